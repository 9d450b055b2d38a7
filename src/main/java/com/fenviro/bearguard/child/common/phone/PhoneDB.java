/*
 * Stores family phone numbers in table tb_phones through the shared open helper from DBUtils.
 * Writes bind their values as parameters and find rows by phone_number. queryPhones turns each row
 * into a FamilyPhone. Every method catches and drops exceptions, so a failure shows up only as no
 * change or an empty list.
 */
package com.fenviro.bearguard.child.common.phone;

import android.database.Cursor;

import com.fenviro.bearguard.child.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneDB {

    public static final String TABLE_PHONES = "tb_phones";


    /**
     * 添加电话
     *
     * @param phone
     */
    public static void addPhone(FamilyPhone phone) {
        try {
            // Inserts number and name; the generated id is not written back to the object.
            DBUtils.getOpenHelper().getWritableDatabase().execSQL(
                    "insert into " + TABLE_PHONES + " (phone_number,name)" + "values(?,?)",
                    new Object[]{phone.phoneNumber, phone.name});
        } catch (Exception e) {
        }
    }


    /**
     * 移除电话
     *
     * @param phoneNumber
     */
    public static void removePhone(String phoneNumber) {
        try {
            // Deletes every row with this number, so duplicate entries go too.
            DBUtils.getOpenHelper().getWritableDatabase().execSQL(
                    "delete from " + TABLE_PHONES + " where phone_number=?",
                    new Object[]{phoneNumber});
        } catch (Exception e) {
        }
    }


    /**
     * 更新电话信息
     *
     * @param phone
     */
    public static void updatePhone(FamilyPhone phone) {
        try {
            // Only the name can change; a number with no row updates nothing.
            DBUtils.getOpenHelper().getWritableDatabase().execSQL(
                    "update " + TABLE_PHONES + " set name=? where phone_number=?",
                    new Object[]{phone.name, phone.phoneNumber});
        } catch (Exception e) {
        }
    }


    /**
     * 查询电话列表
     *
     * @return
     */
    public static List<FamilyPhone> queryPhones() {
        List<FamilyPhone> list = new ArrayList<>();
        try {
            // No ordering is requested, so rows come back in the order the database returns them.
            Cursor cursor = DBUtils.getOpenHelper().getReadableDatabase().rawQuery(
                    "select * from " + TABLE_PHONES, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // The id is left at 0.
                    list.add(new FamilyPhone(phoneNumber, name));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }


}
