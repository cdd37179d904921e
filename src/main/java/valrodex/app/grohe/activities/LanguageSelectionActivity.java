/*
 * Lets the user choose the app language from English, French, German and Spanish. On creation,
 * only the check mark of the current language is shown. A tap changes the language in the
 * application, sends a local "recreate_activity" broadcast, and recreates this screen.
 */
package valrodex.app.grohe.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import valrodex.app.grohe.GroheApplication;
import valrodex.app.grohe.R;
import valrodex.ui.generic.activities.PermissionActivity;

public class LanguageSelectionActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        View checkMarkEn = findViewById(R.id.check_mark_en);
        View checkMarkFr = findViewById(R.id.check_mark_fr);
        View checkMarkEs = findViewById(R.id.check_mark_es);
        View checkMarkDe = findViewById(R.id.check_mark_de);

        String language = ((GroheApplication)getApplication()).getCurrentLanguage();

        // Only these four codes get a check mark. Any other value leaves all marks as the layout
        // sets them and logs a warning.
        switch (language) {
            case "en":
                checkMarkEn.setVisibility(View.VISIBLE);
                break;
            case "fr":
                checkMarkFr.setVisibility(View.VISIBLE);
                break;
            case "de":
                checkMarkDe.setVisibility(View.VISIBLE);
                break;
            case "es":
                checkMarkEs.setVisibility(View.VISIBLE);
                break;
            default:
                Log.w(TAG, "Could not display unknown language: " + language);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionActivity.onResume(this);
    }

    /**
     * Maps the tapped row's id to a language code. An id not listed changes no language, but the
     * broadcast and the recreation below still run.
     */
    public void onLanguageClicked(View view) {
        GroheApplication app = (GroheApplication)this.getApplication();
        switch (view.getId()) {
            case R.id.lang_en:
                app.changeLanguage("en");
                break;
            case R.id.lang_fr:
                app.changeLanguage("fr");
                break;
            case R.id.lang_de:
                app.changeLanguage("de");
                break;
            case R.id.lang_es:
                app.changeLanguage("es");
                break;
        }
        // Sent before this screen recreates itself. Recreating reruns onCreate, which moves the
        // check mark to the new language.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("recreate_activity"));
        this.recreate();
    }

    public void openProfilesActivity(View view) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MonteverdiProfileListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
