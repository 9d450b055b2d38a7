package com.fenviro.bearguard.child.common.phone;

import android.Manifest;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.db.GuardDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    @Before
    public void setUp() {
        TestSupport.device();
    }

    /**
     * One entry per row: the name and a space if the name view is visible, then the info text and
     * ';'. For example, "爸爸 13800000001;".
     */
    private static String rows(ListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.tv_name);
            // Some rows hide the name view, as the common numbers show, so only visible names are
            // taken.
            if (name.getVisibility() == View.VISIBLE) {
                shown.append(name.getText()).append(' ');
            }
            shown.append(((TextView) row.findViewById(R.id.tv_info)).getText()).append(';');
        }
        return shown.toString();
    }

    /**
     * The family tab lists the stored numbers and dials one; the calls tab lists the call log's
     * family calls; the common tab holds 110, 119, 120.
     */
    @Test
    public void listsFamilyNumbersFamilyCallsAndCommonNumbers() throws Exception {
        FamilyPhone dad = new FamilyPhone("13800000001", "爸爸");
        dad.id = 1;
        FamilyPhone mum = new FamilyPhone("13900000002", "妈妈");
        mum.id = 2;
        GuardDB.updateFamilyPhone(Arrays.asList(dad, mum));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        RoboCursor log = new RoboCursor();
        log.setColumnNames(Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION));
        long date = new GregorianCalendar(2024, 0, 5, 9, 30).getTimeInMillis();
        // Only the second call is from a stored family number. The first, 13700000009, must not
        // appear on the calls tab. Its 75 s shows as 1分钟15秒.
        log.setResults(new Object[][]{{"13700000009", CallLog.Calls.INCOMING_TYPE, date, 40L},
                {"13900000002", CallLog.Calls.INCOMING_TYPE, date, 75L}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, log);

        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ListView phones = activity.findViewById(R.id.lv_phones);
        // The family list fills asynchronously, so the test waits for both rows.
        assertTrue(TestSupport.waitFor(() -> phones.getAdapter().getCount() == 2));
        assertEquals("爸爸 13800000001;妈妈 13900000002;", rows(phones));
        // Position 1 is the second row, the number of 妈妈.
        phones.performItemClick(null, 1, 1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        activity.findViewById(R.id.bn_calls).performClick();
        ListView calls = activity.findViewById(R.id.lv_calls);
        assertEquals(View.VISIBLE, calls.getVisibility());
        assertEquals("妈妈 2024-1-5 9:30 呼入 1分钟15秒;", rows(calls));

        activity.findViewById(R.id.bn_common_phones).performClick();
        ListView common = activity.findViewById(R.id.lv_common_phones);
        assertEquals(View.VISIBLE, common.getVisibility());
        assertEquals(View.GONE, phones.getVisibility());
        assertEquals("110;119;120;", rows(common));
    }
}
