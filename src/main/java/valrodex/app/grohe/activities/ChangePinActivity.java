/*
 * Shows the change-PIN screen with two exits: one opens the new-PIN entry screen and the other
 * returns to the profile list. Both pass on the extras this screen was started with, so the "id"
 * and "type" extras that EnterNewPinActivity reads travel along.
 */
package valrodex.app.grohe.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import valrodex.app.grohe.ActivityHelper;
import valrodex.app.grohe.R;
import valrodex.ui.generic.activities.PermissionActivity;

public class ChangePinActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        ActivityHelper.registerForRecreationOnLanguageChange(this);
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

    public void openEnterNewPinActivity(View ignored) {
        Intent intent = new Intent(this, EnterNewPinActivity.class);
        // Copies only the extras of the incoming intent, not its component or flags.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    public void openProfilesActivity(View view) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MonteverdiProfileListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing profile list in the task is reused and every
        // screen above it is finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
