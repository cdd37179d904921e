/*
 * Keeps the user on this screen until the coarse-location permission is granted, then hands over
 * to the main activity that BaseApplication names. When the permission is already held, onCreate
 * forwards at once without inflating any layout. Otherwise one text and two buttons are shown, and
 * mState decides what the right button does: in state 1 it asks for the permission, in state 2 it
 * opens the app's system settings page. The system's answer reaches onRequestPermissionsResult,
 * which either moves on or picks state 1 or 2. onResume checks again, so a grant made in the
 * settings page also moves on.
 */
package valrodex.ui.generic.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import valrodex.ui.generic.BaseApplication;
import valrodex.ui.generic.R;

public class PermissionActivity extends Activity
{
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult;
     * answers carrying any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    private final String TAG = getClass().getSimpleName();

    /**
     * Screen variant currently shown: 1 after switchToState1, 2 after switchToState2. It stays 0
     * when onCreate forwards at once, and buttonRightClicked does nothing in that case.
     */
    private int mState;

    private TextView mText;

    private Button mButtonLeft, mButtonRight;

    /**
     * Checks if location permissions have been previously granted.
     *
     * @param activity the calling activity
     */
    public static void onResume(Activity activity)
    {
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.app_name);

        // When the permission is already granted, the layout and view fields are never set up.
        // startNextActivity finishes this activity before anything can use those fields.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            startNextActivity();
            return;
        }

        setContentView(R.layout.activity_permission);

        mText = (TextView) findViewById(R.id.text);
        mButtonLeft = (Button) findViewById(R.id.button_left);
        mButtonRight = (Button) findViewById(R.id.button_right);

        // A first visit without the permission starts in state 1, which explains the need and
        // offers to continue.
        switchToState1();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Covers returning from the settings page with the permission granted.
        if(hasPermissions())
        {
            startNextActivity();
        }
    }

    /**
     * Right button handler; its action depends on mState.
     */
    public void buttonRightClicked(View view)
    {
        if(mState == 1)
        {
            // Checking again first means a permission granted in the meantime moves on without
            // showing the system dialog again.
            if(hasPermissions())
            {
                startNextActivity();
            }
            else
            {
                requestPermission();
            }
        }
        else if(mState == 2)
        {
            // State 2 means the system dialog can no longer be shown, so the app-details settings
            // page for this package is the remaining route. onResume picks up a grant made there.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

    /**
     * In both states the left button closes this screen without the permission.
     */
    public void buttonLeftClicked(View view)
    {
        finish();
    }

    private boolean hasPermissions()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch(requestCode)
        {
            case PERMISSION_REQUEST_COARSE_LOCATION:
            {
                // An empty grantResults array, as when the request is interrupted, is treated like
                // a denial.
                if((grantResults.length > 0) && (grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED))
                {
                    startNextActivity();
                }
                else
                {
                    // A rationale flag of true after a denial means asking again is allowed, so
                    // state 1 returns. False after a denial means the dialog will not appear
                    // again, so state 2 offers the settings page instead.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        switchToState1();
                    }
                    else
                    {
                        switchToState2();
                    }
                }
            }
        }
    }

    /**
     * Finishing after the start removes this screen from the back stack, so Back on the main
     * screen does not return here.
     */
    private void startNextActivity()
    {
        BaseApplication application = (BaseApplication) getApplication();
        Class mainActivityClass = application.getMainActivityClass();

        Intent intent = new Intent(PermissionActivity.this, mainActivityClass);
        startActivity(intent);
        finish();
    }

    private void switchToState1()
    {
        mState = 1;
        mText.setText(getString(R.string.basis_android_permissions_message_1));
        mButtonLeft.setText(getString(R.string.basis_android_permissions_button_beenden));
        mButtonRight.setText(getString(R.string.basis_android_permissions_button_weiter));
    }

    /**
     * Only the message and the right button label differ from state 1; the left button keeps the
     * same label and action.
     */
    private void switchToState2()
    {
        mState = 2;
        mText.setText(getString(R.string.basis_android_permissions_message_2));
        mButtonLeft.setText(getString(R.string.basis_android_permissions_button_beenden));
        mButtonRight.setText(getString(R.string.basis_android_permissions_button_einstellungen));
    }
}
