/*
 * Tests DateHelper.getRencentTime's relative-time texts and FileCache's keep-first rule. Before
 * building a fresh DateHelper, at() sets the JVM default time zone so that the local time now
 * falls at a chosen hour. ago() then formats a moment that many milliseconds back in that zone.
 * The original zone is captured when the test is constructed and put back after each test.
 */
package com.peltebex.ishare;

import android.content.Context;

import com.zentenix.sharelibrary.utils.DateHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import utils.FileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The feed's and favourites' times (DateHelper.getRencentTime) and FileCache's rules. */
public class TimeAndCacheTest extends AppTestBase {
    /**
     * These are durations in milliseconds: a minute is 60000, an hour 3600000 and a day 86400000.
     */
    private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private final TimeZone mZone = TimeZone.getDefault();
    private DateHelper mHelper;

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /** A new DateHelper in a zone where the local time now is localMs past midnight. */
    private void at(long localMs) throws Exception {
        // The offset makes the local time of day equal localMs and is brought into the range
        // [-12h, 12h). For example, with UTC at 20:00 and a target of 12:00, the difference is
        // -28800000, which comes to -28800000 again after (x % DAY + DAY + DAY/2) % DAY - DAY/2, a
        // zone of UTC-8.
        long offset = ((localMs - new Date().getTime() % DAY) % DAY + DAY + DAY / 2) % DAY - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
        // The Context constructor is reached by reflection, so each test gets a DateHelper built
        // after its own zone change.
        Constructor<DateHelper> c = DateHelper.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        mHelper = c.newInstance(RuntimeEnvironment.getApplication());
    }

    private String ago(long ms) {
        // SimpleDateFormat uses the default zone just set, so the string is local time in the test
        // zone.
        return mHelper.getRencentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - ms)));
    }

    @Test
    public void sameLocalDayShowsMinutesOrHours() throws Exception {
        // Local noon leaves twelve hours either way, so 3 hours back is still the same local day.
        at(12 * HOUR);
        assertEquals("1分钟前", ago(10000));
        assertEquals("45分钟前", ago(45 * MIN + 5000));
        assertEquals("3小时前", ago(3 * HOUR + 5000));
        assertEquals("1分钟前", mHelper.getRencentTime("not a time")); // read as now
    }

    @Test
    public void earlierDaysShowDaysThenTheDate() throws Exception {
        at(12 * HOUR);
        // At local noon, one and two days back give the two day-name texts; up to 10 days give
        // "N天前", and 11 days give the plain yyyy-MM-dd date.
        assertEquals("昨天", ago(DAY));
        assertEquals("前天", ago(2 * DAY));
        assertEquals("5天前", ago(5 * DAY));
        assertEquals("10天前", ago(10 * DAY));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() - 11 * DAY)), ago(11 * DAY));
    }

    @Test
    public void pastLocalMidnightWithinTheDay() throws Exception {
        while (new Date().getTime() % DAY < 2 * MIN) { // days are counted in UTC: keep both times in one UTC day
            Thread.sleep(1000);
        }
        // Local time is 30 seconds past midnight, so both 40 s and 70 s back lie on the previous
        // local day, yet both must still be shown as same-day texts.
        at(30000);
        assertEquals("刚刚", ago(40000));
        assertEquals("1分钟前", ago(70000));
    }

    @Test
    public void fileCacheKeepsTheFirstNameUntilRemoved() {
        FileCache cache = FileCache.getInstance();
        cache.addToCache("?op=3009&id=90", "a.png");
        // A second add under the same key keeps "a.png", and adding a null value leaves the key
        // reading null.
        cache.addToCache("?op=3009&id=90", "b.png");
        cache.addToCache("?op=3009&id=91", null);
        assertEquals("a.png", cache.getFromCache("?op=3009&id=90"));
        assertNull(cache.getFromCache("?op=3009&id=91"));
        // A null key must give null rather than throw.
        assertNull(cache.getFromCache(null));
        cache.removeKey("?op=3009&id=90");
        assertNull(cache.getFromCache("?op=3009&id=90"));
    }
}
