/*
 * Writes one stored profile, picked by the intent's type and profile index, to the devices a user
 * selects in a list. Taps toggle a row's selection until start runs the writes. writeNext takes
 * the first pending row, marks it busy and hands the profile data to DeviceManager, whose callback
 * marks the result and calls writeNext again, so writes run one after another. A PIN request
 * during a write opens the PIN dialog, and its cancel marks the device failed and moves on.
 * m_writing and the disabled start button hold the selection fixed until no row is pending.
 */
package valrodex.ui.generic.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import valrodex.ble.DeviceManager;
import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;
import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ble.protocols.BaseProtocol;
import valrodex.ui.generic.MassActionConfig;
import valrodex.ui.generic.MassDistributionListAdapter;
import valrodex.ui.generic.ModelEntry;
import valrodex.ui.generic.R;
import valrodex.ui.generic.fragments.EnterPasswordDialogFragment;

/**
 * Writes one stored profile to several devices of its type. A tap on a device selects it; start
 * writes the profile to each selected device in turn, and each row shows progress, then ok or
 * error.
 */
public class MassDistributionActivity extends BaseSanitaryActivity
{
    /**
     * Extra with the device type that gets the profile; -1 when the intent lacks it.
     */
    public static final String INTENT_EXTRA_TYPE = "type";

    /**
     * Extra with the profile's index in ProfileManager; -1 when the intent lacks it.
     */
    public static final String INTENT_EXTRA_INDEX = "index";

    private final String TAG = getClass().getSimpleName();

    /**
     * Holds the profile name and its data under the device type, built once in onCreate.
     */
    private MassActionConfig m_config;

    private MassDistributionListAdapter m_adapter;

    // Rows still to be written, in list order.
    private List<Integer> m_pending = new ArrayList<>();

    /**
     * Set from start until writeNext finds no row left; the item click listener ignores taps while
     * it is set.
     */
    private boolean m_writing = false;

    private View m_startButton;

    private DeviceManagerCallback m_writeCallback = new DeviceManagerCallback()
    {
        // Called once per write, on success or error; it marks the device's row and then goes on
        // with the next pending row, which keeps the writes in sequence.
        @Override
        public void onDeviceDataRead(long deviceId, DeviceUiData data)
        {
            if(data.hasError())
            {
                Log.w(TAG, "Could not write profile to device " + deviceId + ": " + data.errorMessage());
                m_adapter.setState(deviceId, MassDistributionListAdapter.State.ERROR);
                m_adapter.setMessage(deviceId, getString(R.string.basis_nachricht_schreiben_fehler));
            }
            else
            {
                m_adapter.setState(deviceId, MassDistributionListAdapter.State.OK);
                m_adapter.setMessage(deviceId, getString(R.string.basis_status_ok));
            }
            writeNext();
        }
    };

    // A device asks for its PIN: the PIN dialog stores it and lets the write go on. Its cancel
    // aborts the write, which then calls nobody back, so the device is marked as failed here.
    private BroadcastReceiver m_passwordRequestReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // -1 when the broadcast carries no device id.
            final long deviceId = intent.getLongExtra("id", -1);
            new EnterPasswordDialogFragment.CustomPasswordClass(MassDistributionActivity.this, deviceId)
            {
                @Override
                public void onClick(View v)
                {
                    super.onClick(v);
                    if(v == no)
                    {
                        m_adapter.setState(deviceId, MassDistributionListAdapter.State.ERROR);
                        m_adapter.setMessage(deviceId, getString(R.string.basis_nachricht_schreiben_fehler));
                        writeNext();
                    }
                }
            }.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mass_distribution);

        Intent intent = getIntent();
        int type = intent.getIntExtra(INTENT_EXTRA_TYPE, -1);
        int index = intent.getIntExtra(INTENT_EXTRA_INDEX, -1);

        // The profile at the intent's index supplies the title, the config name and the data to
        // write.
        ProfileData profileData = ProfileManager.getInstance(this).get(index);
        setTitle(profileData.getProfileName());

        m_config = new MassActionConfig(profileData.getProfileName());
        m_config.addData(type, DeviceUiData.fromProfile(profileData));

        // The adapter lists rows for the config's type ids, here the single type from the intent.
        m_adapter = new MassDistributionListAdapter(this, m_config.getTypeIds());
        ListView listView = (ListView) findViewById(R.id.mass_distribution_list);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The selection stays as it is while the profile is being written.
                if(!m_writing)
                {
                    m_adapter.toggleState(position);
                }
            }
        });

        m_startButton = findViewById(R.id.mass_distribution_start);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered only while the screen is shown, so a PIN request sent while it is paused
        // opens no dialog here.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_passwordRequestReceiver,
                new IntentFilter(BaseProtocol.INTENT_OPEN_PASSWORD_DIALOG));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_passwordRequestReceiver);
    }

    public void onStartClicked(View view)
    {
        // Replaces any earlier pending list with the rows selected now; with none selected nothing
        // is written and the button stays enabled.
        m_pending = m_adapter.getSelectedIndexes();
        if(m_pending.isEmpty())
        {
            return;
        }
        m_writing = true;
        m_startButton.setEnabled(false);
        writeNext();
    }

    /**
     * Writes the profile to the next pending device; the write callback comes back here until no
     * device is left.
     */
    private void writeNext()
    {
        if(m_pending.isEmpty())
        {
            m_writing = false;
            m_startButton.setEnabled(true);
            return;
        }

        // remove(0) takes the front position, so rows are written in list order; e.g. selected
        // positions [0, 2] write row 0, then row 2 after its callback, then the next call finds
        // the list empty and enables start again.
        int position = m_pending.remove(0);
        ModelEntry entry = (ModelEntry) m_adapter.getItem(position);
        m_adapter.setState(position, MassDistributionListAdapter.State.PROGRESS);
        m_adapter.setMessage(position, getString(R.string.basis_status_beschaeftigt));

        // The data was added under the intent's type in onCreate and is looked up here by the
        // device's own type id.
        DeviceUiData data = m_config.getData(entry.device.getType().getType());
        Log.i(TAG, "Writing profile " + m_config.getName() + " to " + entry.device.getName());
        DeviceManager.getInstance(this).writeData(data, entry.device.getId(), m_writeCallback);
    }
}
