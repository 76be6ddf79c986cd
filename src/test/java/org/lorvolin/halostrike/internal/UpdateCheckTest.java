/*
 * Runs the update check end to end against a local file URL. It assumes the installed versionName
 * compares as 1.0, so "1.1" is offered and "1.0" is not. check stores update_url in the package's
 * metadata, focuses a fresh activity, and advances 700 ms so the check starts. It then waits in
 * real time for the background thread to post its result. Each test then inspects the dialog or
 * the log.
 */
package org.lorvolin.halostrike.internal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvolin.halostrike.Entry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    // Points update_url at a file that serves the version (none when it is null), lets ReadyTask
    // start the check, and waits up to 2 s for its answer on the main thread.
    private static void check(String served) throws Exception {
        File version = new File("target/version");
        // Deleting first means the null case leaves no file, so opening the URL fails.
        version.delete();
        if (served != null) {
            Files.writeString(version.toPath(), served);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("org.lorvolin.halostrike").applicationInfo.metaData
                .putString("update_url", version.toURI().toString());
        Entry.ready = false;
        Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        int waits = 0;
        // The fetch runs on a real thread, so the looper stays idle until its post arrives. The
        // loop polls every 10 ms, up to 200 times (2 s).
        while (shadowOf(getMainLooper()).isIdle() && waits++ < 200) {
            Thread.sleep(10);
        }
        // Runs the posted task, which may show the dialog.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        check("1.1");
        assertEquals("Version 1.1 is available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        check("1.0");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedFetchIsLogged() throws Exception {
        check(null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AV-HALO-STRIKE");
        // Only the last entry is checked, since earlier runs may have logged under the same tag.
        assertEquals("Update check unavailable", logs.get(logs.size() - 1).msg);
    }
}
