/*
 * Times when the toast appears after an activity resumes, and checks that it runs only once per
 * process. A focused activity gets "TOOLBOX.EXAMPLE" exactly 700 ms after resume, and Entry
 * becomes ready. A second focused activity then gets no toast. An unfocused activity is tried at
 * 700 ms and then retried 20 times, 250 ms apart. After that nothing is left scheduled and no
 * toast appears.
 */
package org.lorvolin.halostrike.internal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvolin.halostrike.Entry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadyTaskTest {
    @Before
    public void notReady() {
        // ready is static and outlives a test, so each test starts from false or an earlier toast
        // would suppress this one.
        Entry.ready = false;
    }

    @Test
    public void focusedActivityGetsTheToastOnceAfter700ms() {
        long resumed = SystemClock.uptimeMillis();
        Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        // setup() moves the clock on; this stops 1 ms short of the task.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(resumed + 699 - SystemClock.uptimeMillis()));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        // One more millisecond reaches resumed + 700, where the task fires.
        assertEquals("TOOLBOX.EXAMPLE", ShadowToast.getTextOfLatestToast());
        assertTrue(Entry.isReady());

        Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        // ready is already true, so the second activity adds no toast and the count stays 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void unfocusedActivityGivesUpAfterItsRetries() {
        long resumed = SystemClock.uptimeMillis();
        Robolectric.buildActivity(Activity.class).setup();
        // The first try, at 700 ms, is followed by 20 retries 250 ms apart.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(resumed + 700 + 19 * 250 - SystemClock.uptimeMillis()));
        // At 700 + 19 × 250 = 5450 ms the 19th retry has run and the 20th, due at 5700 ms, is
        // still queued.
        assertFalse(shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        // A zero next task time means the queue is empty, so the 20th retry scheduled nothing
        // further.
        assertTrue(shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
