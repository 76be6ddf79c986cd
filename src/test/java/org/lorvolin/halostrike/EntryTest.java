/*
 * Checks Entry's tracking of the current activity and its version comparison under Robolectric.
 * The first test focuses two activities in order and pauses them out of order. The second fixes
 * which version strings count as newer, including numeric segment order and rejection of malformed
 * input.
 */
package org.lorvolin.halostrike;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    @Test
    public void latePauseOfOlderActivityLeavesNewerCurrent() {
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        // a is no longer current, so its late pause must not clear b.
        a.pause();
        assertSame(b.get(), Entry.currentActivity.get());
        assertTrue(Entry.canPresent(b.get()));
        assertFalse(Entry.canPresent(a.get()));
        b.pause();
        assertFalse(Entry.canPresent(b.get()));
    }

    @Test
    public void versionRules() {
        // Segments compare as numbers: 10 beats 2.
        assertTrue(Entry.isNewer("1.2", "1.10"));
        assertFalse(Entry.isNewer("1.10", "1.2"));
        // An extra zero segment is not newer, and a trailing dot, a letter, one very long number,
        // or a malformed installed version all give false.
        assertFalse(Entry.isNewer("1.2", "1.2.0"));
        assertFalse(Entry.isNewer("1.0", "1.2."));
        assertFalse(Entry.isNewer("1.0", "1.x"));
        assertFalse(Entry.isNewer("1.0", "1234567890123456789"));
        assertFalse(Entry.isNewer("1.x", "2.0"));
    }
}
