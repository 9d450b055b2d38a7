package com.fenviro.bearguard.child.util;

import android.app.Application;
import android.content.Intent;

import com.fenviro.bearguard.child.activity.LockActivity;
import com.fenviro.bearguard.child.bean.CustomDate;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.GuardController;
import com.fenviro.bearguard.child.common.TimePolicy;
import com.fenviro.bearguard.child.user.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local clock read the given day of this week and time, by a time zone that far from UTC. */
    private static void clockAt(DayOfWeek day, String time) {
        long target = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(day))
                .atTime(LocalTime.parse(time)).toInstant(ZoneOffset.UTC).toEpochMilli();
        TimeZone.setDefault(new SimpleTimeZone((int) (target - new Date().getTime()), "test"));
    }

    /** The lock-time job: today's sections from the server's week key, compared as HH:mm text. */
    private static boolean autoLock(int week, String begin, String end) {
        TimePolicy policy = new TimePolicy();
        policy.enabled = true;
        policy.data = Collections.singletonMap(week, Collections.singletonList(new TimeSection(begin, end)));
        GuardArgs.setTimePolicies(policy);
        return GuardController.startAutoLockScreen(RuntimeEnvironment.getApplication());
    }

    @Test
    public void weekAndTimeRulesDriveTheAutoLock() {
        Application app = RuntimeEnvironment.getApplication();
        clockAt(DayOfWeek.MONDAY, "09:05:30");
        assertEquals(1, DateTimeUtils.getWeekday());
        assertEquals("09:05", DateTimeUtils.getStandardHourMinute());
        // inside 08:30~10:00 only if "09:05" is zero-padded ("9:05" sorts after "10:00")
        assertTrue(autoLock(1, "08:30", "10:00"));
        assertTrue(GuardArgs.isInEnableTimeSection());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("action.screen.unlock", broadcasts.get(broadcasts.size() - 1).getAction());
        // the end time is excluded
        assertTrue(autoLock(1, "08:00", "09:05"));
        assertFalse(GuardArgs.isInEnableTimeSection());
        assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // a policy for another day leaves today alone
        assertFalse(autoLock(7, "08:30", "10:00"));

        clockAt(DayOfWeek.SUNDAY, "21:40:10");
        assertEquals(7, DateTimeUtils.getWeekday());
        assertTrue(autoLock(7, "21:00", "22:00"));
        assertTrue(GuardArgs.isInEnableTimeSection());
    }

    @Test
    public void customDateRoundTripsThroughUserUtils() {
        for (CustomDate date : new CustomDate[]{new CustomDate(2010, 2, 5), new CustomDate(2009, 11, 31),
                new CustomDate(2012, 0, 1)}) {
            CustomDate back = UserUtils.parseCustomDate(date.toString());
            assertEquals(date.toString(), date.year + "-" + date.month + "-" + date.day,
                    back.year + "-" + back.month + "-" + back.day);
        }
        assertEquals("2010-3-5", new CustomDate(2010, 2, 5).toString());
        assertNull(UserUtils.parseCustomDate(""));
    }

    @Test
    public void fileMd5IsTheKnownDigest() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // RFC 1321 test vector; its byte 01 checks the zero padding of the hex
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getFileMd5(file));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getFileMD5(file));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getMd5("abc"));
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", FileUtils.getFileBase64Md5(file));
        assertNull(FileUtils.getFileMd5(new File(file.getParent(), "missing")));
    }
}
