/*
 * Robolectric tests of changing a fitting's PIN: settings, PIN change and the new-PIN screen are
 * opened in turn from each screen's started intent, and a new PIN typed twice must reach the
 * fitting so a later save asks for no PIN. A fitting that connects without services makes the
 * change fail with a toast while the stored PIN stays. The last test checks that a PIN request
 * opens its dialog on the screen shown now, not on one already destroyed.
 */
package valrodex.app.grohe.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import valrodex.app.grohe.R;
import valrodex.app.grohe.sensors.type10.Type10DeviceDetailsActivity;
import valrodex.ble.DeviceManager;
import valrodex.ble.StandInFitting;
import valrodex.ui.generic.views.SliderView;

@RunWith(RobolectricTestRunner.class)
public class EnterNewPinActivityTest {

    private static final String MAC = "00:11:22:33:44:60";
    /**
     * The id the app gives a device is the hash code of its MAC address.
     */
    private static final long ID = MAC.hashCode();
    // The extras the details screen gives the settings
    private final Intent m_intent = new Intent().putExtra("id", ID).putExtra("type", 10);

    @Before
    public void setUp() {
        // The device manager outlives a test: each test gets a new one, with its Bluetooth adapter
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // A fitting with PIN 1234 is found, and the app knows its PIN
        StandInFitting.advertise(MAC, 10, "Urinal 1", "1234");
        // The scan runs only long enough for the advertised fitting to be found and then stops, so
        // each test starts with a known device and a stored PIN.
        DeviceManager deviceManager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        deviceManager.enableBleScan();
        ShadowLooper.idleMainLooper();
        deviceManager.disableBleScan();
        // Stored as the app's known PIN; getPassword returns it as a SHA-1 digest, which the
        // failed-change test compares.
        deviceManager.setPassword(ID, "1234");
    }

    // The fitting answers on the main thread, step by step
    private static void idle() {
        // 50 steps of 200 ms give the fitting ten seconds of main-looper time to answer.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    /** Settings, then PIN change, then the screen where the new PIN is typed. */
    private Activity openEnterNewPin() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, m_intent).setup().get();
        // Called directly instead of through a button; the intent it starts is read back and used
        // to build the next screen.
        settings.openChangePinActivity(null);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ChangePinActivity changePin = Robolectric.buildActivity(ChangePinActivity.class, intent).setup().get();
        changePin.openEnterNewPinActivity(null);
        intent = shadowOf(changePin).getNextStartedActivity();
        return Robolectric.buildActivity(EnterNewPinActivity.class, intent).setup().get();
    }

    @Test
    public void theNewPinTypedTwiceReachesTheFitting() {
        Activity enterNewPin = openEnterNewPin();
        EditText pin = enterNewPin.findViewById(R.id.hidden_pin_field);
        TextView prompt = enterNewPin.findViewById(R.id.enter_pin_text);

        // The first entry asks for the PIN again; a different second entry, 5679, starts over with
        // the first prompt.
        pin.setText("5678");
        assertEquals("Enter the new PIN again", prompt.getText().toString());
        pin.setText("5679");
        assertEquals("Enter the new PIN", prompt.getText().toString());
        // Two equal entries complete the change, which is then written to the fitting.
        pin.setText("5678");
        pin.setText("5678");
        idle();
        // After the write the screen goes back to settings.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(enterNewPin).getNextStartedActivity().getComponent().getClassName());

        // The fitting takes the new PIN the app stored: a save goes through without asking
        Activity details = Robolectric.buildActivity(Type10DeviceDetailsActivity.class, m_intent).setup().get();
        idle();
        SliderView slider = details.findViewById(R.id.maximallaufzeit);
        slider.setValue(45);
        // handleChanged reports the new value as a change, so the save has something to write.
        slider.handleChanged(slider);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
        // No dialog means the fitting accepted the PIN the app stored, without a PIN request.
        assertNull(ShadowDialog.getLatestDialog());
        // A new details screen reads the value back; 45 shows the save was written.
        details = Robolectric.buildActivity(Type10DeviceDetailsActivity.class, m_intent).setup().get();
        idle();
        assertEquals(45, ((SliderView) details.findViewById(R.id.maximallaufzeit)).getValue());
    }

    @Test
    public void aFailedChangeShowsItsMessageAndKeepsTheOldPin() throws Exception {
        // Something else answers at the fitting's address: it connects but offers no service
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC))
                .setGattConnectionInterceptor(gatt -> gatt.connect());
        Activity enterNewPin = openEnterNewPin();
        EditText pin = enterNewPin.findViewById(R.id.hidden_pin_field);

        pin.setText("5678");
        pin.setText("5678");
        idle();

        // The failure is shown as a toast, and the screen stays where it is.
        assertEquals("The fitting could not be written.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(enterNewPin).getNextStartedActivity());
        // The stored PIN is still the SHA-1 digest of 1234 in UTF-8, so the failed change left it
        // untouched.
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest("1234".getBytes("utf8")),
                DeviceManager.getInstance(RuntimeEnvironment.getApplication()).getPassword(ID));
    }

    @Test
    public void aPinRequestOpensTheDialogOnTheScreenShownNow() {
        // An earlier screen is created and destroyed first; it must not be the one that takes the
        // request.
        Robolectric.buildActivity(EnterNewPinActivity.class, m_intent).setup().pause().stop().destroy();
        Activity shown = Robolectric.buildActivity(EnterNewPinActivity.class, m_intent).setup().get();

        // A local PIN request broadcast, as the protocols send it.
        LocalBroadcastManager.getInstance(shown).sendBroadcast(new Intent("openPasswordDialog"));
        ShadowLooper.idleMainLooper();

        // The dialog's context wraps the activity shown now.
        assertSame(shown, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
