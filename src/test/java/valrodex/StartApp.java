package valrodex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import valrodex.ble.StandInFitting;

/**
 * Starts the app on this host as Android would, for a person to see what it shows: not a test.
 * Run it with `mvn -q test -Dtest=StartApp`. Permissions are granted as a user would, Bluetooth
 * is on, two stand-in fittings are nearby (stubs/fitting: type 10 "Urinal 1" with PIN 1234 and
 * type 13 "Shower 2" with PIN 5678), the launcher activity starts, and each screen the app moves
 * on to is started in turn (on the device list, the first fitting is tapped);
 * each screen's texts are printed and its picture is saved as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    // The protocols' state machine logs every step through java.util.logging; only the screens are
    // printed here.
    private static final Logger LOG = Logger.getLogger("");

    @Test
    public void start() throws Exception {
        // Set on the root logger, so every logger without its own level inherits WARNING.
        LOG.setLevel(Level.WARNING);
        Application application = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the permission checks pass as they would after a
        // user's consent.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Bluetooth is on, so the device list scans instead of showing its warning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInFitting.advertise("00:11:22:33:44:10", 10, "Urinal 1", "1234");
        StandInFitting.advertise("00:11:22:33:44:13", 13, "Shower 2", "5678");

        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // At most five screens. The loop stops early once a screen starts no other.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            // Each screen is built from the intent its predecessor started.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            Activity activity = controller.get();
            // As on Android, an activity that finishes in onCreate goes no further.
            if (!activity.isFinishing())
                controller.start().postCreate(null).resume().visible();
            // Runs work posted up to 3 s ahead, such as a splash screen's delayed move on, before
            // the screen is read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            show(screen, activity);
            // Only the first activity the screen started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
            ListView list = findList(activity.getWindow().getDecorView());
            // A list is tapped only when it has rows beyond its headers.
            if (intent == null && list != null && list.getCount() > list.getHeaderViewsCount()) {
                // The device list waits for a user: tap the first fitting, as a user would.
                int position = list.getHeaderViewsCount();
                System.out.println("   (tap on the first fitting)");
                list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "   ");
        // A view that was never laid out has zero size, and createBitmap throws on a zero width or
        // height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory.
            File file = new File("target/screen-" + screen + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (picture: " + file + ")");
        }
    }

    private static ListView findList(View view) {
        // Only a shown list counts; the search is depth-first and the first match wins.
        if (view instanceof ListView && view.isShown())
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    private static void printTexts(View view, String indent) {
        // Invisible and gone subtrees are skipped, since a user would not see their texts.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), indent);
    }
}
