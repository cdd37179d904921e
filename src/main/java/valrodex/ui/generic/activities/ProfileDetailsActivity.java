/*
 * Base screen for editing one stored profile. Subclasses supply the layout, sensor type and name
 * field, plus the copying between ProfileData and the views. onCreate loads the profile at the
 * intent's index from ProfileManager, or builds a new one through SensorRegistry when none is
 * returned. It then fills the views and disables them for the default profile. Each onPause copies
 * the view values back and saves them. The upload action also saves first, then opens
 * MassDistributionActivity with the profile's type and the index that saving returned.
 */
package valrodex.ui.generic.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;
import valrodex.ui.generic.AfterTextChangedWatcher;
import valrodex.ui.generic.Helper;
import valrodex.ui.generic.R;

public abstract class ProfileDetailsActivity extends BaseSanitaryActivity
{
    /**
     * Intent extra keys read in onCreate and reused when starting MassDistributionActivity.
     */
    public static final String INTENT_EXTRA_TYPE = "type";

    public static final String INTENT_EXTRA_INDEX = "index";

    private final String TAG = getClass().getSimpleName();

    /**
     * Profile position in ProfileManager: -1 when the extra is missing, then replaced by the value
     * each save returns. Later saves and uploads therefore use the stored index.
     */
    private int m_index;

    /**
     * Type passed in the intent, -1 if absent; this class only hands it to subclasses through
     * getTypeFromScanning.
     */
    private int m_type;

    private ProfileData m_profileData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResource());

        ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_ab_back_holo_light_am);
            Helper.colorize(getResources(), drawable, R.color.actionbar_icons);
            actionBar.setHomeAsUpIndicator(drawable);
        }

        Intent intent = getIntent();
        m_index = intent.getIntExtra(INTENT_EXTRA_INDEX, -1);
        m_type = intent.getIntExtra(INTENT_EXTRA_TYPE, -1);

        ProfileManager profileManager = ProfileManager.getInstance(this);
        m_profileData = profileManager.get(m_index);

        // A null result, for example with no index extra, starts a new profile of the subclass's
        // sensor type, named with the new-profile hint text.
        if(m_profileData == null)
        {
            SensorRegistry registry = SensorRegistry.instance();
            m_profileData = registry.createProfileData(getSensorType());
            m_profileData.setProfileName(getString(R.string.basis_hint_neues_profil));
        }

        TextView profileNameTextView = getProfileNameTextView();
        // The watcher is added before setText, so the title follows the initial name as well as
        // every later edit.
        profileNameTextView.addTextChangedListener(new AfterTextChangedWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                setTitle(s.toString());
            }
        });
        profileNameTextView.setText(m_profileData.getProfileName());

        View view = findViewById(R.id.details_content);
        // Order matters: change handlers are attached first, then the subclass hook runs, and only
        // then are the profile values written into the views.
        setChangedHandlers(view);
        beforeSettingUiValues();
        setAllUiValues(m_profileData);

        // The default profile is shown read-only by disabling the whole content tree.
        if(m_profileData.isDefaultProfile())
        {
            disableView(view);
        }
    }

    /**
     * Recurses through view groups and disables only leaf views; the groups themselves keep their
     * enabled state. A null view ends that branch.
     */
    private void disableView(View view)
    {
        if(view == null)
        {
            return;
        }

        if(view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = 0, c = viewGroup.getChildCount(); i <= c; i++)
            {
                disableView(viewGroup.getChildAt(i));
            }
        }
        else
        {
            view.setEnabled(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Menu is rebuilt each time the screen comes back to the front.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saving on every pause persists edits whether the user leaves the screen or another
        // activity is opened on top.
        saveProfile();
    }

    private void saveProfile()
    {
        // The subclass copies view values into the profile; storing the returned index gives a new
        // profile its position on its first save.
        m_profileData = getAllUiValues(m_profileData);
        m_index = ProfileManager.getInstance(this).save(m_profileData);
        Log.i(TAG, "Saved profile. Index is: " + m_index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.profile_details, menu);

        // The inflated menu must contain action_upload, since its icon is used without a null
        // check.
        Drawable icon = menu.findItem(R.id.action_upload).getIcon();
        Helper.colorize(getResources(), icon, R.color.actionbar_icons);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == R.id.action_upload)
        {
            // Saving first means MassDistributionActivity gets the current values and the index
            // that save returned, also for a profile that was new until now.
            saveProfile();
            Intent intent = new Intent(this, MassDistributionActivity.class);
            intent.putExtra(INTENT_EXTRA_TYPE, m_profileData.getType());
            intent.putExtra(INTENT_EXTRA_INDEX, m_index);
            startActivity(intent);
        }

        // The superclass is still called for every item, the upload item included.
        return super.onOptionsItemSelected(item);
    }

    protected abstract int getLayoutResource();

    protected abstract SensorType getSensorType();

    protected abstract TextView getProfileNameTextView();

    /**
     * Override this method, if you need to do something between getting the view objects and set the values from the profile.
     */
    protected void beforeSettingUiValues() {}

    protected abstract void setAllUiValues(ProfileData profileData);

    protected abstract ProfileData getAllUiValues(ProfileData profileData);

    protected ProfileData getProfileData()
    {
        return m_profileData;
    }

    protected int getTypeFromScanning()
    {
        return m_type;
    }
}
