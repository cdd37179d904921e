/*
 * Tests MassDistributionActivity, which writes a saved profile to the devices ticked in its list.
 * The first test adds three SimulatedFitting devices straight to DeviceManager and checks two
 * things: only the ticked rows reach OK, and only their fittings receive data. The second test
 * finds two advertised fittings by a BLE scan and answers their PIN dialogs. It cancels one dialog
 * and gives the other fitting a wrong PIN before the right one. Both tests reset the DeviceManager
 * singleton first. Both open the screen with a profile type and the index that ProfileManager.save
 * returned.
 */
package valrodex.ui.generic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import valrodex.app.grohe.sensors.type10.Type10ProfileData;
import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDummyDevice;
import valrodex.ble.DeviceInfo;
import valrodex.ble.DeviceManager;
import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ble.StandInFitting;
import valrodex.ui.generic.MassDistributionListAdapter.State;
import valrodex.ui.generic.ModelEntry;
import valrodex.ui.generic.R;

@RunWith(RobolectricTestRunner.class)
public class MassDistributionActivityTest {

    @Test
    public void writesTheProfileToTheSelectedDevicesOnly() throws Exception {
        // DeviceManager is a process-wide singleton: start without the devices of earlier tests
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        Application application = RuntimeEnvironment.getApplication();
        // The profile is saved before the screen opens, because the intent passes the profile's
        // type and the index that save returns.
        ProfileData profile = new Type10ProfileData();
        profile.setProfileName("Office");
        profile.put("spuelmenge", 5);
        int index = ProfileManager.getInstance(application).save(profile);
        DeviceManager deviceManager = DeviceManager.getInstance(application);
        SimulatedFitting[] fittings = new SimulatedFitting[3];
        for (int i = 0; i < 3; i++) {
            // The addresses end in 0, 1 and 2, and each fitting is added as a dummy device named
            // Urinal 0, 1 or 2. That gives the three list rows checked below.
            fittings[i] = new SimulatedFitting(application, "00:00:00:00:00:0" + i);
            deviceManager.addDummyDevice(new DeviceInfo(fittings[i], "Urinal " + i));
        }

        Intent intent = new Intent(application, MassDistributionActivity.class)
                .putExtra("type", profile.getType()).putExtra("index", index);
        MassDistributionActivity activity = Robolectric.buildActivity(MassDistributionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.mass_distribution_list);
        assertEquals(3, list.getAdapter().getCount());
        // Rows 0 and 2 are ticked and row 1 is left out, so only two fittings may receive the
        // profile.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        activity.findViewById(R.id.mass_distribution_start).performClick();
        // Right after start the first ticked row is already in PROGRESS, before any fitting has
        // answered.
        assertEquals(State.PROGRESS, row(list, 0).state);

        // The simulated fittings answer on their own timer threads, the protocol's steps on the
        // main looper.
        for (int i = 0; i < 300 && row(list, 2).state != State.OK; i++) {
            // The loop runs at most 300 rounds of a 20 ms sleep plus 100 ms of looper time, which
            // is up to six seconds of real sleeping. It stops as soon as the last ticked row
            // reaches OK.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(State.OK, row(list, 0).state);
        // Row 1 was never ticked, so it keeps DEFAULT.
        assertEquals(State.DEFAULT, row(list, 1).state);
        assertEquals(State.OK, row(list, 2).state);
        assertEquals(activity.getString(R.string.basis_status_ok), row(list, 2).message);
        // m_dataWritten turns true only when writeData2s gets a non-empty array, so this shows
        // exactly which fittings were written.
        assertTrue(fittings[0].m_dataWritten && !fittings[1].m_dataWritten && fittings[2].m_dataWritten);
    }

    @Test
    public void asksEachFittingForItsPinUntilItIsRightOrCancelled() {
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permissions and the enabled shadow adapter are set up before the scan, as in the
        // sensor screen test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Two fittings whose PINs the app does not know
        StandInFitting.advertise("00:11:22:33:44:71", 10, "Urinal 1", "7777");
        StandInFitting.advertise("00:11:22:33:44:72", 10, "Urinal 2", "8888");
        DeviceManager deviceManager = DeviceManager.getInstance(application);
        deviceManager.enableBleScan();
        ShadowLooper.idleMainLooper();
        deviceManager.disableBleScan();
        ProfileData profile = new Type10ProfileData();
        profile.setProfileName("Office");
        profile.put("spuelmenge", 5);
        // The profile is saved after the scan. This intent passes type 10 directly instead of
        // profile.getType().
        int index = ProfileManager.getInstance(application).save(profile);

        Intent intent = new Intent(application, MassDistributionActivity.class)
                .putExtra("type", 10).putExtra("index", index);
        MassDistributionActivity activity = Robolectric.buildActivity(MassDistributionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.mass_distribution_list);
        // Both rows are ticked, so after start each fitting asks for its PIN in turn.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.mass_distribution_start).performClick();

        // The first fitting's PIN dialog is cancelled, the second gets a wrong PIN, then its own
        Dialog first = answerPinDialog(null);
        // Cancelling the PIN dialog fails the first row with the write-error message rather than
        // asking again.
        assertEquals(State.ERROR, row(list, 0).state);
        assertEquals(activity.getString(R.string.basis_nachricht_schreiben_fehler), row(list, 0).message);
        // The second fitting rejects 7777 and opens a new dialog. The assertNotSame checks show
        // that each answer was given in a dialog of its own.
        Dialog wrong = answerPinDialog("7777");
        assertNotSame(first, wrong);
        assertNotSame(wrong, answerPinDialog("8888"));
        assertEquals(State.OK, row(list, 1).state);
    }

    /** Waits for the fitting's answers, then types the PIN into the new PIN dialog, or cancels it. */
    private static Dialog answerPinDialog(String pin) {
        // Idling before the lookup lets the fitting's answer raise its dialog. Idling after the
        // click lets the outcome reach the row before the caller checks it.
        idle();
        // The latest dialog is taken to be the PIN dialog. The callers' assertNotSame checks
        // confirm that a new one appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (pin == null) {
            dialog.findViewById(R.id.btn_no).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.txt_dia)).setText(pin);
            dialog.findViewById(R.id.btn_yes).performClick();
        }
        idle();
        return dialog;
    }

    // The stand-in fittings answer on the main thread, step by step
    private static void idle() {
        // Fifty rounds of 200 ms give ten seconds of looper time, so every step of the exchange
        // gets its turn.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    /** The app's simulated fitting, noting whether settings were written to it. */
    private static class SimulatedFitting extends MonteverdiBaseDummyDevice {
        /**
         * It starts false and is never cleared, so one non-empty write is enough to mark the
         * fitting.
         */
        boolean m_dataWritten = false;

        SimulatedFitting(Context context, String mac) {
            super(context, mac);
        }

        @Override
        public boolean writeData2s(byte[] data) {
            // The |= keeps the flag true even after a later empty write, and the data still goes
            // on to the base device.
            m_dataWritten |= data.length > 0;
            return super.writeData2s(data);
        }

        // a write never reads data2p
        @Override
        public boolean readData2p() {
            // Returning false here skips the base device's read entirely.
            return false;
        }
    }

    private static ModelEntry row(ListView list, int position) {
        // Each row is a ModelEntry, and the adapter updates its state and message as that fitting
        // progresses.
        return (ModelEntry) list.getAdapter().getItem(position);
    }
}
