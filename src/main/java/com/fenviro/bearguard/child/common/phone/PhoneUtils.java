/*
 * Reads the device call log into one PhoneCall per family number, and formats one call as a line
 * of text. getPhoneCalls queries the log newest first and keeps only numbers that exactly match an
 * entry in the given family list. It keeps only the first row seen for each number, so the result
 * holds each member's latest call. makePhoneCall joins the formatted date, a localized type label
 * and the formatted duration. getPhoneCalls is synchronized on the class, so calls from several
 * threads run one at a time.
 */
package com.fenviro.bearguard.child.common.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneUtils {

    /**
     * 获取电话通话记录
     *
     * @return
     */
    public synchronized static List<PhoneCall> getPhoneCalls(Context context, List<FamilyPhone> familyPhones) {
        // READ_CALL_LOG is checked only when PermissionUtils says runtime permissions apply; if it
        // is missing, the method returns null rather than an empty list.
        if (PermissionUtils.needPermission()) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        // Sorting newest first is what makes the first row kept for each number its latest call.
        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,                // 系统中存储通话记录的Uri
                new String[]{                            // 要返回的内容
                        CallLog.Calls.NUMBER,            // 号码
                        CallLog.Calls.TYPE,            // 通话类型
                        CallLog.Calls.DATE,            // 通话日期
                        CallLog.Calls.DURATION        // 通话时长
                },
                null, null,
                CallLog.Calls.DATE + " DESC"
        );


        // A null cursor also gives null.
        if (cursor == null) return null;

        List<PhoneCall> calls = null;
        try {
            calls = new ArrayList<>();
            // Holds the numbers already added, so each family number appears only once.
            Set<String> numbers = new HashSet<>();

            //循环遍历
            while (cursor.moveToNext()) {
                //手机号
                String phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                // A null family list skips every row, giving an empty list rather than null.
                if (phoneNumber == null || familyPhones == null) continue;

                FamilyPhone familyPhone = findFamilyPhone(phoneNumber, familyPhones);
                // Example: log rows A at 10:05, B at 09:00 and A at 08:00, with A and B in the
                // family list, give A at 10:05 then B; the 08:00 row for A is skipped because A is
                // already in numbers.
                if (familyPhone == null || numbers.contains(phoneNumber)) continue;
                numbers.add(phoneNumber);

                //通话类型
                int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                //通话时间，Long型
                long callDate = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                //通话时长，秒
                long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));

                PhoneCall call = new PhoneCall(phoneNumber, callType, callDate, duration, familyPhone);
                calls.add(call);
                Dbg.print("callType=" + callType);
            }

            return calls;

        } catch (Exception e) {
            e.printStackTrace();
            Dbg.error("getPhoneCalls", e);
            return calls;
        } finally {
            // Closes the cursor on every path, including the normal return.
            cursor.close();
        }
    }

    /**
     * Exact string match, so 123 and +123 count as different numbers; the first match in list
     * order wins.
     */
    private static FamilyPhone findFamilyPhone(String phoneNumber, List<FamilyPhone> familyPhones) {
        for (FamilyPhone phone : familyPhones) {
            if (phone.phoneNumber == null) continue;
            if (phoneNumber.equals(phone.phoneNumber)) return phone;
        }
        return null;
    }


    /**
     * 一次通话记录描述
     *
     * @param call
     * @return
     */
    public static String makePhoneCall(Context context, PhoneCall call) {
        String dateTime = DateTimeUtils.unixTimeToDateTime(call.callDate);
        String type;
        switch (call.callType) {
            case CallLog.Calls.INCOMING_TYPE:
                type = context.getString(R.string.incoming);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                type = context.getString(R.string.outgoing);
                // A zero-second outgoing call gets the uncall string added to its label.
                if (call.duration == 0) {
                    type += context.getString(R.string.uncall);
                }
                break;
            case CallLog.Calls.MISSED_TYPE:
                type = context.getString(R.string.missed);
                break;
            case CallLog.Calls.REJECTED_TYPE:
                type = context.getString(R.string.rejected);
                break;
            case CallLog.Calls.BLOCKED_TYPE:
                type = context.getString(R.string.blocked);
                break;
            // Any other code, such as voicemail, gets the unknown label.
            default:
                type = context.getString(R.string.unknown);
                break;
        }
        String duration = DateTimeUtils.makeDurationBySecond(call.duration);
        // Date, type label and duration joined by single spaces.
        return dateTime + " " + type + " " + duration;
    }
}
