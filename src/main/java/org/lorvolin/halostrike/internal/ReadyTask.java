/*
 * Runnable that acts only while the app is not yet ready and its activity is still the current,
 * live one. Once the activity has window focus, it shows a toast, sets Entry.ready and starts
 * UpdateCheck. Until then, it re-posts itself every 250 ms, up to 20 more times.
 */
package org.lorvolin.halostrike.internal;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import org.lorvolin.halostrike.Entry;

public final class ReadyTask implements Runnable {
    public int attempts;
    public final Activity activity;
    public final Handler handler;

    public ReadyTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (!Entry.isReady() && Entry.currentActivity.get() == this.activity
                && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            if (this.activity.hasWindowFocus()) {
                Toast.makeText(this.activity, "TOOLBOX.EXAMPLE", Toast.LENGTH_LONG).show();
                // Setting ready before the update check makes every later scheduled task stop at
                // the first condition, even if the check throws.
                Entry.ready = true;
                Log.i("AV-HALO-STRIKE", "ready " + this.activity.getClass().getName());
                try {
                    UpdateCheck.start(this.activity);
                } catch (RuntimeException e) {
                    Log.w("AV-HALO-STRIKE", "Update check unavailable", e);
                }
            } else if (this.attempts++ < 20) {
                // Retry until the activity gains window focus
                this.handler.postDelayed(this, 250);
            }
        }
    }
}
