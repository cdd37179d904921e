package valrodex.app.grohe.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import valrodex.app.grohe.R;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {

    private static String currentLanguage(Activity settings) {
        return ((TextView) settings.findViewById(R.id.current_language)).getText().toString();
    }

    @Test
    public void choosingGermanRecreatesTheOpenScreensInGerman() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("English", currentLanguage(settings.get()));

        ActivityController<LanguageSelectionActivity> languages = Robolectric.buildActivity(LanguageSelectionActivity.class).setup();
        languages.get().findViewById(R.id.lang_de).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Deutsch", currentLanguage(settings.get()));
        assertEquals(View.VISIBLE, languages.get().findViewById(R.id.check_mark_de).getVisibility());
        assertEquals(View.INVISIBLE, languages.get().findViewById(R.id.check_mark_en).getVisibility());
    }
}
