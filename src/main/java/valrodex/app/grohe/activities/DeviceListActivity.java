/*
 * Hosts the device list fragment in its container and keeps the display awake while shown. It is
 * registered for language-change recreation from onCreate until onDestroy.
 */
package valrodex.app.grohe.activities;

import android.os.Bundle;
import android.view.WindowManager;

import valrodex.app.grohe.ActivityHelper;
import valrodex.app.grohe.R;
import valrodex.ui.generic.activities.MainActivityBase;
import valrodex.ui.generic.activities.PermissionActivity;
import valrodex.ui.generic.fragments.DeviceListFragment;

/**
 * Displays a list of all known devices.
 */
public class DeviceListActivity extends MainActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing fragment. Adding it again would stack a second list in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, DeviceListFragment.newInstance(false))
                    .commit();
        }
        ActivityHelper.registerForRecreationOnLanguageChange(this);

        // Keeps the screen from dimming or locking for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.unregisterForRecreationOnLanguageChange(this);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        PermissionActivity.onResume(this);
    }
}
