/*
 * Manages three named profile slots for one device type. Profiles from ProfileManager are matched
 * to slots by the tags "1" to "3". A tagged profile enables its slot's load button and fills its
 * name view, and placeholder names are shown as localized default labels. Save builds a profile
 * from the "profileData" JSON extra, load returns a slot's JSON as the activity result, and name
 * edits rename the saved profile in that slot.
 */
package valrodex.app.grohe.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import valrodex.app.grohe.R;
import valrodex.app.grohe.views.ExpandableProfileView;
import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ui.generic.activities.PermissionActivity;

public class MonteverdiProfileListActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Device type taken from the "type" extra, or -1 when missing; every ProfileManager lookup
     * here filters by it.
     */
    private int m_typeId;

    // Reserved names for default profiles.
    private static final String NONAME_1 = "___noname_1___";
    /**
     * A blank name, or one equal to the slot's localized default label, is stored as that slot's
     * placeholder. The placeholder is shown again as the label in whatever language is active.
     */
    private static final String NONAME_2 = "___noname_2___";
    private static final String NONAME_3 = "___noname_3___";

    private ExpandableProfileView m_profileName1;
    private ExpandableProfileView m_profileName2;
    private ExpandableProfileView m_profileName3;

    /**
     * JSON passed in by the caller; onSaveProfileClicked parses it into every profile it saves.
     */
    private String m_jsonProfileData;

    private ProfileManager m_profileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monteverdi_profile_list);

        Intent intent = this.getIntent();
        m_typeId = intent.getIntExtra("type", -1);
        m_jsonProfileData = intent.getStringExtra("profileData");

        m_profileManager = ProfileManager.getInstance(this);

        m_profileName1 = findViewById(R.id.profil_1_name);
        m_profileName2 = findViewById(R.id.profil_2_name);
        m_profileName3 = findViewById(R.id.profil_3_name);

        // Slots with no profile keep the load button state and name given by the layout. Tags
        // other than "1" to "3" are ignored.
        List<ProfileData> profiles = m_profileManager.getAllOfType(m_typeId);

        for (ProfileData profile : profiles) {
            if (profile.getTag().equals("1")) {
                View button = findViewById(R.id.profil_1_load_button); button.setEnabled(true);
                String profileName = profile.getProfileName();
                // A placeholder is replaced by the localized default; for example, NONAME_1 shows
                // basis_profile_name_1.
                if (profileName.equals(NONAME_1)) {
                    m_profileName1.setText(getResources().getString(R.string.basis_profile_name_1));
                } else {
                    m_profileName1.setText(profileName);
                }
            } else if (profile.getTag().equals("2")) {
                View button = findViewById(R.id.profil_2_load_button); button.setEnabled(true);
                String profileName = profile.getProfileName();
                if (profileName.equals(NONAME_2)) {
                    m_profileName2.setText(getResources().getString(R.string.basis_profile_name_2));
                } else {
                    m_profileName2.setText(profileName);
                }
            } else if (profile.getTag().equals("3")) {
                View button = findViewById(R.id.profil_3_load_button); button.setEnabled(true);
                String profileName = profile.getProfileName();
                if (profileName.equals(NONAME_3)) {
                    m_profileName3.setText(getResources().getString(R.string.basis_profile_name_3));
                } else {
                    m_profileName3.setText(profileName);
                }
            }
        }

        m_profileName1.setNameChangedHandler(m_nameChangedHandler);
        m_profileName2.setNameChangedHandler(m_nameChangedHandler);
        m_profileName3.setNameChangedHandler(m_nameChangedHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionActivity.onResume(this);
    }

    /**
     * Called back by any of the three name views with the view and its new name, and saves the
     * rename at once.
     */
    private ExpandableProfileView.NameChangeHandler m_nameChangedHandler = new ExpandableProfileView.NameChangeHandler() {
        @Override
        public void nameChanged(ExpandableProfileView ep, String newName) {
            Log.d(TAG, "Changed to: " + newName);
            updateProfileName(ep, newName);
        }
    };

    /**
     * Maps the view id to its slot and normalizes the name, then saves it into the first stored
     * profile with that tag. For example, clearing slot 2's name stores NONAME_2.
     */
    private void updateProfileName(ExpandableProfileView ep, String newName) {
        ProfileData profile = null;
        // Stays "-1" for an unknown view. No tag set by this screen matches it, so the method logs
        // and returns.
        String profileSlot = "-1";
        switch (ep.getId()) {
            case R.id.profil_1_name:
                profileSlot = "1";
                if (newName.isEmpty() || newName.equals(getResources().getString(R.string.basis_profile_name_1))) {
                    newName = NONAME_1;
                }
                break;
            case R.id.profil_2_name:
                profileSlot = "2";
                if (newName.isEmpty() || newName.equals(getResources().getString(R.string.basis_profile_name_2))) {
                    newName = NONAME_2;
                }
                break;
            case R.id.profil_3_name:
                profileSlot = "3";
                if (newName.isEmpty() || newName.equals(getResources().getString(R.string.basis_profile_name_3))) {
                    newName = NONAME_3;
                }
                break;
        }
        List<ProfileData> profiles = m_profileManager.getAllOfType(m_typeId);
        for (ProfileData pd : profiles) {
            if (profileSlot.equals(pd.getTag())) {
                profile = pd;
                break;
            }
        }
        // Renaming never creates a profile; the slot must be saved first.
        if (profile == null) {
            Log.w(TAG, "Could not write profile name, because the profile itself doesn't exist.");
            return;
        }
        profile.setTag(profileSlot);
        profile.setProfileName(newName);
        m_profileManager.save(profile);
    }

    /**
     * Forwards the whole incoming intent, extras included, so the change-PIN path in settings
     * still gets the device extras.
     */
    public void openSettingsActivity(View view) {
        Intent intent = new Intent(this.getIntent());
        intent.setClass(this, SettingsActivity.class);
        this.startActivity(intent);
    }

    /**
     * Saves the caller's JSON data into the pressed slot under the name typed for it. A slot
     * already in use keeps its profile's UUID, and a new slot gets a random one.
     */
    public void onSaveProfileClicked(View view) {
        hideKeyboardAndFocus();

        ProfileData profile = null;

        String profileSlot = null;
        String profileName = null;

        List<ProfileData> profiles;
        switch (view.getId()) {
            case R.id.profil_1_save_button:
                profileSlot = "1";
                findViewById(R.id.profil_1_load_button).setEnabled(true);
                profileName = m_profileName1.getText();
                if (profileName.isEmpty() || profileName.equals(getResources().getString(R.string.basis_profile_name_1))) {
                    profileName = NONAME_1;
                }
                break;
            case R.id.profil_2_save_button:
                profileSlot = "2";
                findViewById(R.id.profil_2_load_button).setEnabled(true);
                profileName = m_profileName2.getText();
                if (profileName.isEmpty() || profileName.equals(getResources().getString(R.string.basis_profile_name_2))) {
                    profileName = NONAME_2;
                }
                break;
            case R.id.profil_3_save_button:
                profileSlot = "3";
                findViewById(R.id.profil_3_load_button).setEnabled(true);
                profileName = m_profileName3.getText();
                if (profileName.isEmpty() || profileName.equals(getResources().getString(R.string.basis_profile_name_3))) {
                    profileName = NONAME_3;
                }
                break;
            default:
                Log.e(TAG, "Could not identify which save button was pressed. Not saving profile.");
                return;
        }

        // There is no break here, so when several profiles share the slot's tag, the last one's
        // UUID is used.
        profiles = m_profileManager.getAllOfType(m_typeId);
        for (ProfileData pd : profiles) {
            if (profileSlot.equals(pd.getTag())) {
                profile = pd;
            }
        }
        UUID uniqueId = null;
        if (profile == null) {
            uniqueId = UUID.randomUUID();
        } else {
            uniqueId = profile.getUuid();
        }
        // The parsed profile replaces the one looked up. Only the UUID carries over; the slot and
        // the name are set again below.
        profile = ProfileData.fromJson(m_jsonProfileData, uniqueId);

        if (profile == null) {
            Log.e(TAG, "Error occured while parsing JSON. Cannot save profile");
            return;
        }

        profile.setTag(profileSlot);
        profile.setProfileName(profileName);

        m_profileManager.save(profile);
    }

    /**
     * Finds the first profile tagged for the pressed slot and sets its JSON as the "profileData"
     * result with RESULT_OK. The activity stays open, and the caller receives the result only when
     * it finishes. An empty slot sets no result.
     */
    public void onLoadProfileClicked(View view) {
        hideKeyboardAndFocus();

        String tag;

        switch (view.getId()) {
            case R.id.profil_1_load_button:
                tag = "1";
                break;
            case R.id.profil_2_load_button:
                tag = "2";
                break;
            case R.id.profil_3_load_button:
                tag = "3";
                break;
            default:
                Log.e(TAG, "Could not identify which load button was pressed. Not loading profile.");
                return;
        }

        Iterator<ProfileData> pdi = m_profileManager.getAllOfType(m_typeId).iterator();
        while (pdi.hasNext()) {
            ProfileData pd = pdi.next();
            if (pd.getTag().equals(tag)) {
                Intent data = new Intent();
                data.putExtra("profileData", pd.toJson());
                setResult(RESULT_OK, data);
                return;
            }
        }
    }

    /**
     * Clears focus from the focused view, such as a name being edited, and hides the keyboard for
     * its window. Nothing happens when no view has focus.
     */
    private void hideKeyboardAndFocus() {
        View view = this.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
