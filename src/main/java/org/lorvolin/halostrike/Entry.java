/*
 * Application that records the most recently resumed activity in a weak reference and, on each
 * resume, schedules a delayed ReadyTask for it on the main thread. Pause, stop and destroy
 * callbacks clear the reference only if it still points to that same activity, so a late callback
 * from an older activity cannot erase a newer one. A dotted numeric version parser and a
 * comparison built on it are also provided.
 */
package org.lorvolin.halostrike;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.lorvolin.halostrike.internal.ReadyTask;

public final class Entry extends Application implements Application.ActivityLifecycleCallbacks {
    public static volatile boolean ready;
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here delivers the lifecycle events of every activity in the process, which
        // is what keeps currentActivity up to date.
        registerActivityLifecycleCallbacks(this);
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean canPresent(Activity act) {
        return act != null && currentActivity.get() == act && !act.isFinishing() && !act.isDestroyed() && act.hasWindowFocus();
    }

    public static boolean isNewer(String installed, String remote) {
        long[] a = parseVersion(installed);
        long[] b = parseVersion(remote);
        if (a != null && b != null) {
            int i = 0;
            // Missing trailing parts count as zero, so "1.2" against "1.2.0" compares equal and
            // returns false, while "1.2" against "1.10" returns true because 10 > 2 numerically.
            while (i < Math.max(a.length, b.length)) {
                long av = i < a.length ? a[i] : 0;
                long bv = i < b.length ? b[i] : 0;
                if (av != bv) {
                    return bv > av;
                }
                i++;
            }
        }
        // Also reached when either string fails to parse, so malformed input never reports a newer
        // version.
        return false;
    }

    // Parses a dotted numeric version; returns null for anything malformed or too long.
    public static long[] parseVersion(String v) {
        if (v != null && v.length() <= 256) {
            String v2 = v.trim();
            if (v2.length() == 0) {
                return null;
            }
            // The -1 limit keeps empty trailing parts, so "1.2." yields an empty last part that is
            // rejected below.
            String[] parts = v2.split("\\.", -1);
            if (parts.length > 32) {
                return null;
            }
            long[] out = new long[parts.length];
            int i = 0;
            while (i < parts.length) {
                String p = parts[i];
                // Capping a part at 18 digits keeps its value below 10^18, so the accumulation
                // below cannot overflow a long.
                if (p.length() == 0 || p.length() > 18) {
                    return null;
                }
                long value = 0;
                int j = 0;
                while (j < p.length()) {
                    char c = p.charAt(j);
                    if (c < '0' || c > '9') {
                        return null;
                    }
                    value = 10 * value + (c - '0');
                    j++;
                }
                out[i] = value;
                i++;
            }
            return out;
        }
        return null;
    }

    public static void show(Activity activity) {
        if (activity != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The first check waits 700 ms, and the task re-posts itself on this same handler.
            handler.postDelayed(new ReadyTask(activity, handler), 700);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        show(activity);
    }

    public static void clearActivity(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        clearActivity(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        clearActivity(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        clearActivity(activity);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
