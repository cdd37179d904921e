/*
 * Shows read-only details about one device: adapter and sensor values read over the device link,
 * plus app and phone build details. onCreate takes the device id from the intent and builds a
 * DeviceUiData for the device's sensor type. It then starts an asynchronous read through the
 * shared DeviceManager and marks the screen busy. m_readDataCallback receives the result and
 * either shows an error dialog or fills the views and clears the busy state. onDestroy aborts the
 * running protocol so a read does not outlive the screen.
 */
package valrodex.ui.generic.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import valrodex.ble.BleHelper;
import valrodex.ble.DeviceManager;
import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;
import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;
import valrodex.ui.generic.AdapterConstants;
import valrodex.ui.generic.BaseApplication;
import valrodex.ui.generic.R;
import valrodex.ui.generic.fragments.ErrorDialogFragment;
import valrodex.ui.generic.views.DoubleLabelView;

public class SensorInfoActivity extends BaseSanitaryBusyActivity
{
    private final String TAG = getClass().getSimpleName();

    private long m_id;

    private DeviceManager m_deviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extras are read before super.onCreate, so m_id already holds the intent's id if
        // getId() is used during the base class's creation.
        Intent startIntent = getIntent();
        // Without the extra the id is 0.
        m_id = startIntent.getLongExtra(DeviceDetailsActivity.INTENT_EXTRA_ID, 0);
        startIntent.getIntExtra(DeviceDetailsActivity.INTENT_EXTRA_TYPE, -1);
        String deviceName = startIntent.getStringExtra(DeviceDetailsActivity.INTENT_EXTRA_NAME);
        boolean bonded = startIntent.getBooleanExtra(DeviceDetailsActivity.INTENT_EXTRA_BONDED, false);

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            // The title is set only when an action bar exists; bonded devices get a symbol in
            // front of the name.
            setTitle(bonded ? "\uD83D\uDD12 " + deviceName : deviceName);
        }

        m_deviceManager = DeviceManager.getInstance(this);
        // The device is read on every creation, since onDestroy aborts a read that is still
        // running.
        DeviceUiData data = SensorRegistry.instance().createDeviceUiData(getSensorType());

        // Marking the operation Read is what makes the callback's switch take the branch that
        // fills the views.
        data.setOperation(DeviceUiData.Operation.Read);
        m_deviceManager.readData(m_id, m_readDataCallback, data.getExtraInfoIdsToRead(), data);
        // The busy state is cleared only by a successful read in the callback.
        setUiBusy(true);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_sensor_info;
    }

    @Override
    protected long getId()
    {
        return m_id;
    }

    @Override
    protected void onDestroy()
    {
        m_deviceManager.abortCurrentProtocol();
        super.onDestroy();
    }

    @Override
    public SensorType getSensorType()
    {
        // Looked up in DeviceManager on every call, not cached.
        return DeviceManager.getInstance(this).getDeviceType(m_id);
    }

    private final DeviceManagerCallback m_readDataCallback = new DeviceManagerCallback()
    {
        @Override
        public void onDeviceDataRead(long id, final DeviceUiData deviceData)
        {
            // The read can finish after the screen was closed; returning early avoids touching
            // views or showing dialogs on a destroyed activity.
            if(isDestroyed())
            {
                Log.w(TAG, "Activity already destroyed, not updating UI or showing dialogs");
                return;
            }

            // A null result shows the read error, but unlike the hasError case below the screen
            // stays open and busy.
            if(deviceData == null)
            {
                Log.e(TAG, "deviceData is null. This should not happen.");
                showErrorDialog(getString(R.string.basis_nachricht_nicht_lesen));
                return;
            }

            if(deviceData.hasError())
            {
                switch(deviceData.getOperation())
                {
                    case Read:
                    {
                        // The same handler is passed for both handler arguments of
                        // showErrorDialog, so either event closes the screen.
                        ErrorDialogFragment.EventHandler eventHandler = new ErrorDialogFragment.EventHandler()
                        {
                            @Override
                            public void onEvent()
                            {
                                finish();
                            }
                        };
                        showErrorDialog(getString(R.string.basis_nachricht_nicht_lesen), eventHandler, eventHandler);
                        return;
                    }
                }
            }

            // Only the Read operation is handled; results of other operations change nothing.
            switch(deviceData.getOperation())
            {

                case Read:
                {
                    setAllUiValues(deviceData);
                    setUiBusy(false);
                    break;
                }
            }
        }
    };

    /**
     * Each setUiFromData call maps one AdapterConstants key to one view. Voltage and production
     * date are formatted here, and the remaining fields come from the app and the OS.
     */
    protected void setAllUiValues(DeviceUiData data)
    {
        setUiFromData(data, R.id.extras_adapter_typ, AdapterConstants.ADAPTER_TYPE);
        setUiFromData(data, R.id.extras_adapter_status, AdapterConstants.ADAPTER_STATUS);
        setUiFromData(data, R.id.extras_adapter_connection, AdapterConstants.ADAPTER_CONNECTION);
        setUiFromData(data, R.id.extras_adapter_hw_version, AdapterConstants.ADAPTER_HW_VERSION);
        setUiFromData(data, R.id.extras_adapter_sw_version, AdapterConstants.ADAPTER_SW_VERSION);
        setUiFromData(data, R.id.extras_adapter_serial, AdapterConstants.ADAPTER_SERIAL);

        setUiFromData(data, R.id.extras_sensor_typ, AdapterConstants.SENSOR_TYPE);
        setUiFromData(data, R.id.extras_sensor_hw_version, AdapterConstants.SENSOR_HW_VERSION);
        setUiFromData(data, R.id.extras_sensor_sw_version, AdapterConstants.SENSOR_SW_VERSION);
        setUiFromData(data, R.id.extras_sensor_serial, AdapterConstants.SENSOR_SERIAL);

        DoubleLabelView txt_voltage = (DoubleLabelView) findViewById(R.id.extras_sensor_voltage);
        // The stored value is divided by 1000.0 and printed with two decimals, so 3300 shows as
        // "3.30 V". Without the key the view keeps its layout text.
        if(data.containsKey(AdapterConstants.POWER_VOLTAGE))
        {
            txt_voltage.setValueText(String.format("%.2f", data.get(AdapterConstants.POWER_VOLTAGE) / 1_000.0) + " V");
        }

        DoubleLabelView txt_prodDate = (DoubleLabelView) findViewById(R.id.extras_sensor_production_date);
        if(data.containsKey(AdapterConstants.SENSOR_PRODUCTION_DATE))
        {
            // The stored int is split into an array by BleHelper.intToBytes. Element 1 is printed,
            // then a slash, then elements 3 and 2 side by side with no separator. The view is made
            // visible only when the key is present.
            byte[] prodDate = BleHelper.intToBytes(data.get(AdapterConstants.SENSOR_PRODUCTION_DATE));
            txt_prodDate.setValueText(String.format("%d/%d%d", prodDate[ 1 ], prodDate[ 3 ], prodDate[ 2 ]));
            txt_prodDate.setVisibility(View.VISIBLE);
        }

        // These rows come from BaseApplication and android.os.Build, not from the device read.
        BaseApplication application = (BaseApplication) getApplication();

        DoubleLabelView txtPackage = (DoubleLabelView) findViewById(R.id.extras_app_package);
        txtPackage.setValueText(application.getApplicationId());

        DoubleLabelView txtVersion = (DoubleLabelView) findViewById(R.id.extras_app_version);
        txtVersion.setValueText(application.getVersionName());

        DoubleLabelView txtBuild = (DoubleLabelView) findViewById(R.id.extras_app_build);
        txtBuild.setValueText(application.getBuildType());

        DoubleLabelView txtManufacturer = (DoubleLabelView) findViewById(R.id.extras_android_manufacturer);
        txtManufacturer.setValueText(Build.MANUFACTURER);

        DoubleLabelView txtModel = (DoubleLabelView) findViewById(R.id.extras_android_model);
        txtModel.setValueText(Build.MODEL);

        DoubleLabelView txtVersionDevice = (DoubleLabelView) findViewById(R.id.extras_android_version);
        txtVersionDevice.setValueText(Build.VERSION.RELEASE);

        DoubleLabelView txtBaseband = (DoubleLabelView) findViewById(R.id.extras_android_radio_fw);
        // getRadioVersion can return null when the radio version is unknown.
        txtBaseband.setValueText(Build.getRadioVersion());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch(id)
        {
            // Home closes the screen; any other id is logged as an error, and the superclass is
            // called in both cases.
            case android.R.id.home:
            {
                finish();
                break;
            }
            default:
            {
                Log.e(TAG, "Unknown action with ID: " + id);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
