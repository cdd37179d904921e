/*
 * Settings screen that shows the current language and opens the language picker, the change-PIN
 * flow and the profile list.
 */
package valrodex.app.grohe.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import valrodex.app.grohe.ActivityHelper;
import valrodex.app.grohe.GroheApplication;
import valrodex.app.grohe.R;
import valrodex.ui.generic.activities.PermissionActivity;

public class SettingsActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityHelper.registerForRecreationOnLanguageChange(this);

        TextView currentLanguage = findViewById(R.id.current_language);
        String language = ((GroheApplication)getApplication()).getCurrentLanguage();
        // Maps the stored code to a localized language name. An unknown code leaves the text view
        // as the layout sets it and logs a warning.
        switch (language) {
            case "en":
                currentLanguage.setText(getString(R.string.basis_sprache_englisch));
                break;
            case "fr":
                currentLanguage.setText(getString(R.string.basis_einstellungen_sprache_franzoesisch));
                break;
            case "de":
                currentLanguage.setText(getString(R.string.basis_einstellungen_sprache_deutsch));
                break;
            case "es":
                currentLanguage.setText(getString(R.string.basis_einstellungen_sprache_spanisch));
                break;
            default:
                Log.w(TAG, "Could not display unknown language: " + language);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.unregisterForRecreationOnLanguageChange(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionActivity.onResume(this);
    }

    /**
     * Starts the picker with no extras, since it reads the language from the application.
     */
    public void openLanguageSelectionActivity(View view) {
        Intent intent = new Intent(this, LanguageSelectionActivity.class);
        startActivity(intent);
    }

    public void openChangePinActivity(View view) {
        Intent intent = new Intent(this, ChangePinActivity.class);
        // The incoming extras pass to ChangePinActivity and from there to EnterNewPinActivity,
        // which reads its device "id" and "type" from them.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    public void openProfilesActivity(View view) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MonteverdiProfileListActivity.class);
        // Copies the incoming intent with its extras. With CLEAR_TOP and SINGLE_TOP, an existing
        // profile list in the task is brought back and the screens above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
