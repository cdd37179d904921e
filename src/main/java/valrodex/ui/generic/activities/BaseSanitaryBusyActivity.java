/*
 * Extends the sanitary base with a busy state that crossfades between a progress spinner and the
 * content view, and with signal strength tracking for one device. A local broadcast receiver,
 * registered from onResume to onPause, takes the "rssi" extra of "rssiChanged" intents, optionally
 * averages it, updates the status bar and keeps the latest value. When a resource flag enables
 * polling, a timer asks the DeviceManager every two seconds to read the RSSI of getId(). The kept
 * value decides whether error dialogs and error toasts get a weak-signal note appended. Subclasses
 * supply the layout, the device id and the sensor type.
 */
package valrodex.ui.generic.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

import valrodex.ble.DeviceManager;
import valrodex.ble.SensorType;
import valrodex.ui.generic.Helper;
import valrodex.ui.generic.R;
import valrodex.ui.generic.fragments.ErrorDialogFragment;
import valrodex.ui.generic.views.StatusBarView;

public abstract class BaseSanitaryBusyActivity extends BaseSanitaryActivity {

    private final String TAG = getClass().getSimpleName();

    private View m_progressSpinner;
    private View m_contentView;
    private int m_animationDuration;
    private Timer m_rssiTimer;
    private boolean m_pollRssi;
    private boolean m_smoothRssi;
    private DeviceManager m_deviceManager;

    private StatusBarView m_statusBarView;
    private int m_signalStrength;

    private LocalBroadcastManager m_broadcastManager;

    /**
     * Starts true because onCreate hides the content. So the first setUiBusy(false) reveals it and
     * enables the menu, while setUiBusy(true) before that does nothing.
     */
    private boolean m_uiBusy = true;
    private boolean m_enable_menu = false;

    private BroadcastReceiver m_signalStrengthReceiver = new BroadcastReceiver() {

        // Ring buffer of recent readings, seeded with -80, so early averages lean toward that
        // value until four real readings arrive.
        private int[] lastRssiValues = {-80, -80, -80, -80};
        private int measureIndex = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (m_statusBarView != null) {
                int rssi = intent.getIntExtra("rssi", 0);
                // An intent without the extra yields 0, which is ignored so it cannot overwrite
                // the last reading.
                if (rssi != 0) {
                    if (m_smoothRssi) {
                        // collect the last four rssi measurements and average them
                        lastRssiValues[measureIndex] = rssi;
                        measureIndex = (measureIndex + 1) % lastRssiValues.length;
                        rssi = getAverageRssi();
                    }
                    m_statusBarView.setRssi(rssi);
                    m_signalStrength = rssi;
                }
            }

            int rssi = intent.getIntExtra("rssi", 0);
            if (rssi != 0) {
                if (m_smoothRssi) {
                    // collect the last four rssi measurements and average them
                    lastRssiValues[measureIndex] = rssi;
                    measureIndex = (measureIndex + 1) % lastRssiValues.length;
                    rssi = getAverageRssi();
                }
                m_signalStrength = rssi;
            }
        }

        private int getAverageRssi() {
            int sum = 0;
            for (int rssi : lastRssiValues) {
                sum += rssi;
            }
            // Rounds the mean, e.g. after one reading of -60 goes into the seeded buffer, (-60 -
            // 240) / 4 = -75.
            return Math.round((float)sum / lastRssiValues.length);
        }
    };

    protected abstract long getId();

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the lookups below, and a layout without either required id
        // makes onCreate throw.
        setContentView(getLayoutResource());

        m_progressSpinner = findViewById(R.id.progress_spinner);
        m_contentView = findViewById(R.id.details_content);

        m_animationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        m_deviceManager = DeviceManager.getInstance(this);
        m_smoothRssi = getResources().getBoolean(R.bool.smooth_rssi);

        if (m_progressSpinner == null) {
            throw new RuntimeException("Sub class needs to have R.id.progress_spinner in its layout file");
        }

        if (m_contentView == null) {
            throw new RuntimeException("Sub class needs to have R.id.details_content in its layout file");
        }

        // The view is GONE rather than transparent, so hideProgressSpinner has to make it visible
        // again before fading it in.
        m_contentView.setVisibility(View.GONE);

        m_statusBarView = (StatusBarView) findViewById(R.id.status_bar);
        if (getSensorType() == null) {
            Log.d(TAG, "Not setting sensor name on status bar");
        } else {
            m_statusBarView.setDeviceType(getString(getSensorType().getTypeStringRes()));
        }

        // show back button in ActionBar
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            Drawable icon = getResources().getDrawable(R.drawable.ic_ab_back_holo_light_am);
            Helper.colorize(getResources(), icon, R.color.actionbar_icons);
            actionBar.setHomeAsUpIndicator(icon);
        }

        // Read once here; onResume and onPause both branch on it, so the timer they create and
        // cancel stay paired.
        m_pollRssi = getResources().getBoolean(R.bool.poll_rssi);
    }

    protected void onResume() {
        super.onResume();

        // Registering on resume and unregistering in onPause means readings that arrive while
        // paused are dropped. onPause relies on this line having set m_broadcastManager.
        m_broadcastManager = LocalBroadcastManager.getInstance(this);
        m_broadcastManager.registerReceiver(m_signalStrengthReceiver, new IntentFilter("rssiChanged"));

        if (m_pollRssi) {
            // Cancels a leftover timer so two polling timers never run at once.
            if (m_rssiTimer != null) {
                m_rssiTimer.cancel();
                m_rssiTimer = null;
            }
            m_rssiTimer = new Timer();
            m_rssiTimer.schedule(new TimerTask() {
                public void run() {
                    // Runs on the Timer's background thread, first after 2000 ms and then every
                    // 2000 ms.
                    m_deviceManager.readRssi(getId());
                }
            }, 2000, 2000);
        }
    }

    protected void onPause() {
        m_broadcastManager.unregisterReceiver(m_signalStrengthReceiver);

        if (m_pollRssi) {
            m_rssiTimer.cancel();
            m_rssiTimer = null;
        }

        super.onPause();
    }

    protected View getContentView() {
        return m_contentView;
    }

    protected boolean isMenuEnabled() {
        return m_enable_menu;
    }

    protected boolean isUiBusy() {
        return m_uiBusy;
    }

    protected void setUiBusy(boolean uiBusy) {
        // Repeated calls with the same state do nothing, so the animations are not restarted.
        if (m_uiBusy != uiBusy) {
            m_uiBusy = uiBusy;
            if (uiBusy) {
                m_enable_menu = false;
                // The menu is rebuilt so subclasses can consult isMenuEnabled, which is false
                // while busy.
                invalidateOptionsMenu();
                showProgressSpinner();
            } else {
                m_enable_menu = true;
                invalidateOptionsMenu();
                hideProgressSpinner();
            }
        }
    }

    public abstract SensorType getSensorType();

    private void showProgressSpinner() {
        // crossfade animation
        m_progressSpinner.setAlpha(0f);
        m_progressSpinner.setVisibility(View.VISIBLE);
        m_contentView.animate().alpha(0f).setDuration(m_animationDuration).setListener(null);
        m_progressSpinner.animate().alpha(1f).setDuration(m_animationDuration).setListener(null);
    }

    private void hideProgressSpinner() {
        // crossfade animation
        m_contentView.setAlpha(0f);
        m_contentView.setVisibility(View.VISIBLE);
        m_contentView.animate().alpha(1f).setDuration(m_animationDuration).setListener(null);
        // The spinner only fades to transparent; its visibility is left VISIBLE.
        m_progressSpinner.animate().alpha(0f).setDuration(m_animationDuration).setListener(null);
    }

    protected final void showErrorDialog(String message, ErrorDialogFragment.EventHandler okHandler, ErrorDialogFragment.EventHandler cancelHandler) {
            // Readings below -80 add the weak-signal text, e.g. -85 adds it and -80 does not.
            // Before any reading the value is 0, so nothing is added.
            if (m_signalStrength < -80) {
                message += " - " + getString(R.string.basis_signalstaerke_schwach);
            }
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setMessage(message);
            errorDialogFragment.setOkHandler(okHandler);
            errorDialogFragment.setCancelHandler(cancelHandler);
            errorDialogFragment.show(getFragmentManager(), null);
    }

    protected final void showSuccessToast(final String message) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected final void showErrorToast(final String message) {
        // A null message shows the fixed text and skips the weak-signal note.
        if (message == null) {
            Toast.makeText(this, "Error" , Toast.LENGTH_SHORT).show();
        }
        else
        {
            String newMessage = message;
            if (m_signalStrength < -80) {
                newMessage = message + " - " + getString(R.string.basis_signalstaerke_schwach);
            }
            Toast.makeText(this, newMessage, Toast.LENGTH_SHORT).show();
        }
    }

    protected final void showErrorDialog(String message) {
        showErrorDialog(message, null, null);
    }
}
