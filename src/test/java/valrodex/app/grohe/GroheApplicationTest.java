/*
 * Robolectric tests of app start: the application registers seven sensor types, the splash screen
 * moves on to PermissionActivity once both Bluetooth permissions are held, and PermissionActivity
 * without location stays and asks for it through its right button.
 */
package valrodex.app.grohe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import valrodex.ble.SensorRegistry;
import valrodex.ui.generic.R;
import valrodex.ui.generic.activities.PermissionActivity;
import valrodex.ui.generic.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class GroheApplicationTest {

    @Test
    public void startRegistersTheSevenTypesAndMovesFromSplashToThePermissionScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GroheApplication);
        // Registration happens at application start, before any activity is built.
        assertEquals(7, SensorRegistry.instance().getSupportedSensors().size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(android.R.id.content).isShown());
        // The move to the next screen is posted with a delay; two seconds of main-looper time let
        // it run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withOnlyConnectHeldTheSplashMovesOnOnceScanIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With BLUETOOTH_SCAN missing, the splash asks for permissions with request code 1.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The grant alone does not move the splash on; the result callback with the same code 1
        // must be delivered too.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_SCAN},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(PermissionActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationThePermissionScreenStaysAndAsksForIt() {
        // This test grants no permission, so location is missing when the screen starts.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        assertNull(shadowOf(permission).getNextStartedActivity());
        assertFalse(permission.isFinishing());
        // The right button asks for the coarse location permission alone.
        permission.findViewById(R.id.button_right).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(permission).getLastRequestedPermission().requestedPermissions);
    }
}
