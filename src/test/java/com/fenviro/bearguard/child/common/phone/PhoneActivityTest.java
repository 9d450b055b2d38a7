package com.fenviro.bearguard.child.common.phone;

import android.content.Intent;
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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    @Before
    public void setUp() {
        TestSupport.device();
    }

    private static String rows(ListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.tv_name);
            if (name.getVisibility() == View.VISIBLE) {
                shown.append(name.getText()).append(' ');
            }
            shown.append(((TextView) row.findViewById(R.id.tv_info)).getText()).append(';');
        }
        return shown.toString();
    }

    /** The family tab lists the stored numbers and dials one; the common tab holds 110, 119, 120. */
    @Test
    public void listsFamilyNumbersAndCommonNumbers() throws Exception {
        FamilyPhone dad = new FamilyPhone("13800000001", "爸爸");
        dad.id = 1;
        FamilyPhone mum = new FamilyPhone("13900000002", "妈妈");
        mum.id = 2;
        GuardDB.updateFamilyPhone(Arrays.asList(dad, mum));

        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ListView phones = activity.findViewById(R.id.lv_phones);
        assertTrue(TestSupport.waitFor(() -> phones.getAdapter().getCount() == 2));
        assertEquals("爸爸 13800000001;妈妈 13900000002;", rows(phones));
        phones.performItemClick(null, 1, 1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        activity.findViewById(R.id.bn_common_phones).performClick();
        ListView common = activity.findViewById(R.id.lv_common_phones);
        assertEquals(View.VISIBLE, common.getVisibility());
        assertEquals(View.GONE, phones.getVisibility());
        assertEquals("110;119;120;", rows(common));
    }
}
