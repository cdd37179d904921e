/*
 * Checks that picking German on the language screen relabels screens that are already open. First
 * a details screen for an advertised type 10 fitting and the settings screen are built. Then the
 * German entry is clicked and the queued main-thread work is run. The test reads the shown
 * language, a label, a reading, the save item's state and both check marks through the controllers
 * it kept from before the click. The DeviceManager singleton is cleared first so the details
 * screen looks up its fitting through a manager built for this test's application.
 */
package valrodex.app.grohe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import valrodex.app.grohe.R;
import valrodex.app.grohe.sensors.type10.Type10DeviceDetailsActivity;
import valrodex.ble.DeviceManager;
import valrodex.ble.StandInFitting;
import valrodex.ui.generic.views.SanitaryView;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {

    /**
     * Reads the language name shown by the settings screen; it is called on the same controller
     * before and after the click, so both reads come from the screen that was open all along.
     */
    private static String currentLanguage(Activity settings) {
        return ((TextView) settings.findViewById(R.id.current_language)).getText().toString();
    }

    @Test
    public void choosingGermanRecreatesTheOpenScreensInGerman() {
        // Clears the static singleton so the getInstance call below builds a manager for this
        // test's application instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        // The Bluetooth runtime permissions are granted and the shadow adapter switched on before
        // the scan is enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String mac = "00:11:22:33:44:72";
        StandInFitting.advertise(mac, 10, "Urinal 1", "1234");
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).enableBleScan();
        // The details screen is opened with the MAC string's hashCode, widened to long, as its id
        // and 10 as its type.
        Intent fitting = new Intent().putExtra("id", (long) mac.hashCode()).putExtra("type", 10);
        ActivityController<Type10DeviceDetailsActivity> details = Robolectric.buildActivity(Type10DeviceDetailsActivity.class, fitting).setup();
        // Ten seconds of main-looper time let the details screen finish reading the fitting before
        // the language changes; the reading of 50 checked after the switch depends on that read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("English", currentLanguage(settings.get()));

        ActivityController<LanguageSelectionActivity> languages = Robolectric.buildActivity(LanguageSelectionActivity.class).setup();
        languages.get().findViewById(R.id.lang_de).performClick();
        // Runs the work queued by the click before any label is checked.
        ShadowLooper.idleMainLooper();

        assertEquals("Deutsch", currentLanguage(settings.get()));
        TextView maximallaufzeit = details.get().findViewById(R.id.maximallaufzeit).findViewById(R.id.label);
        assertEquals("Maximale Laufzeit", maximallaufzeit.getText().toString());
        // The recreated details screen still shows what it read, with nothing to save
        assertEquals(50, ((SanitaryView) details.get().findViewById(R.id.wasserverbrauch_strahlregler)).getValue());
        RoboMenu menu = new RoboMenu(details.get());
        details.get().onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_save).isEnabled());
        // The German mark is VISIBLE and the English one INVISIBLE, not GONE, so the check
        // compares against those exact constants.
        assertEquals(View.VISIBLE, languages.get().findViewById(R.id.check_mark_de).getVisibility());
        assertEquals(View.INVISIBLE, languages.get().findViewById(R.id.check_mark_en).getVisibility());
    }
}
