/*
 * Start screen that makes sure the Bluetooth scan and connect runtime permissions are held on
 * Android 12 and later. It also checks that a Bluetooth adapter exists, then after 2000 ms
 * replaces itself with PermissionActivity. enableBluetooth requests whichever permissions are
 * missing and schedules the hand-over only when none are. onRequestPermissionsResult continues the
 * chain: after the scan answer it requests connect or reruns enableBluetooth. Once connect is
 * granted it starts a fresh SplashActivity, which runs the whole check again. Below Android 12
 * both flags stay false, so the flow goes straight to the adapter check.
 */
package valrodex.ui.generic.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import valrodex.ui.generic.R;

public class SplashActivity extends Activity
{

    private final String TAG = getClass().getSimpleName();

    /**
     * Set by deviceSupportsBluetooth and only used there for the null check.
     */
    private static BluetoothAdapter mAdapter;

    /**
     * Created with the activity on the main thread, so the delayed start runs on the main thread;
     * onDestroy clears it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            actionBar.hide();
        }
        enableBluetooth();
    }

    private void enableBluetooth()
    {
        boolean scanMissing = false;
        boolean connectMissing = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            scanMissing = isBluetoothScanNotOk();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            connectMissing = isBluetoothConnectNotOk();
        }

        // The two requests use codes 1 and 2, so onRequestPermissionsResult can tell the answers
        // apart.
        if(scanMissing)
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_SCAN }, 1);
        }
        if(connectMissing)
        {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_CONNECT }, 2);
        }

        // If anything is missing, nothing is scheduled here; the flow continues from
        // onRequestPermissionsResult.
        if(!scanMissing && !connectMissing)
        {
            if(this.deviceSupportsBluetooth())
            {
                /* Start the permission screen and close this screen after a delay. */
                mHandler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Intent mainIntent = new Intent(SplashActivity.this, PermissionActivity.class);
                        SplashActivity.this.startActivity(mainIntent);
                        SplashActivity.this.finish();
                        // The fade replaces the default transition for this hand-over.
                        SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }, 2000);
            }
            else
            {
                // Without an adapter, only the toast appears and the screen stays without moving
                // on.
                Toast.makeText(SplashActivity.this, "Bluetooth not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // A screen that is gone does not move the flow on
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean deviceSupportsBluetooth()
    {
        // BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        return mAdapter != null;
    }

    private boolean isBluetoothScanNotOk()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean isBluetoothConnectNotOk()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean connectMissing = false;
        switch(requestCode)
        {
            case 1:
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    connectMissing = isBluetoothConnectNotOk();
                }
                else
                {
                    Log.e("", "");
                }
                // Connect is requested next whatever the scan answer was. If connect is already
                // held but scan was denied, neither branch runs and the splash screen stays
                // without moving on.
                if(connectMissing)
                {
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_CONNECT }, 2);
                }
                else if(!isBluetoothScanNotOk())
                {
                    // Connect was held already: with scan granted too, the flow goes on
                    enableBluetooth();
                }
            }
        }

        // A denied connect answer leaves the screen as it is; only a grant restarts the check.
        if(requestCode == 2)
        {
            // Once connect is granted, a new SplashActivity is started to run the check again, in
            // place of this one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isBluetoothConnectNotOk())
            {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
