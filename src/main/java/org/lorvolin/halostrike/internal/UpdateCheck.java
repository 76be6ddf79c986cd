/*
 * Checks whether a newer version than the installed one is available and, if so, tells the user in
 * a dialog. start reads the package info on the caller's thread, then reads one line from the
 * update_url meta-data URL on a new background thread. It posts that line back to the main looper,
 * where Entry.isNewer and Entry.canPresent decide whether the activity shows the notice.
 */
package org.lorvolin.halostrike.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.lorvolin.halostrike.Entry;

public final class UpdateCheck {
    private UpdateCheck() {
    }

    public static void start(final Activity activity) {
        final PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing here throws on the caller's thread, before any background work starts.
            throw new RuntimeException(e);
        }
        // The fetch blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first line is read. A missing file, a missing update_url (null metaData
                // gives a NullPointerException) or an empty response (NoSuchElementException) all
                // land in the catch below.
                try (Scanner in = new Scanner(new URL(info.applicationInfo.metaData.getString("update_url")).openStream(), "UTF-8")) {
                    final String remote = in.nextLine();
                    // The dialog must be built on the main thread. canPresent is checked only when
                    // the post runs, because the activity may have lost its place during the
                    // fetch.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Entry.isNewer(info.versionName, remote) && Entry.canPresent(activity)) {
                                new AlertDialog.Builder(activity)
                                        .setMessage("Version " + remote + " is available")
                                        .setPositiveButton("OK", null)
                                        .show();
                            }
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // This catch covers only the fetch; exceptions inside the posted Runnable run
                    // later and escape it.
                    Log.w("AV-HALO-STRIKE", "Update check unavailable", e);
                }
            }
        }).start();
    }
}
