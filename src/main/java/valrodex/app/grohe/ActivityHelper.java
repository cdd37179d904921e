/*
 * Lets an activity be recreated by a local broadcast with action "recreate_activity". Registering
 * builds a receiver that calls recreate() on that activity and keeps it in a static map keyed by
 * the activity. Unregistering looks that receiver up to detach it, so each register call needs a
 * matching unregister, and the map holds the activity until then.
 */
package valrodex.app.grohe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public class ActivityHelper {
    private static HashMap<android.app.Activity, BroadcastReceiver> m_receivers = new HashMap<android.app.Activity, BroadcastReceiver>();

    public static void registerForRecreationOnLanguageChange(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.recreate();
            }
        };
        // A second register for the same activity replaces this entry, leaving the earlier
        // receiver attached with no way to remove it here.
        m_receivers.put(activity, receiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("recreate_activity"));
    }

    public static void unregisterForRecreationOnLanguageChange(Activity activity) {
        BroadcastReceiver receiver = m_receivers.get(activity);
        m_receivers.remove(activity);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }
}
