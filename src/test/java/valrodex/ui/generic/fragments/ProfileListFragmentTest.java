/*
 * Checks that ProfileListFragment adds itself as an observer of ProfileManager while it is shown
 * and is no longer counted once its activity is destroyed. ProfilesActivity only hosts the
 * fragment and ignores taps on the list.
 */
package valrodex.ui.generic.fragments;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import valrodex.ble.ProfileManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileListFragmentTest {

    /** A screen that shows the profile list. */
    public static class ProfilesActivity extends FragmentActivity implements ProfileListFragment.OnFragmentInteractionListener {
        @Override public void onProfileListFragmentInteraction(int position) { }
    }

    @Test
    public void aListThatIsGoneIsNoLongerKeptByTheProfileManager() {
        // Resetting the singleton makes the observer count start from this test alone, with
        // nothing left over from earlier tests.
        ReflectionHelpers.setStaticField(ProfileManager.class, "m_instance", null);
        ActivityController<ProfilesActivity> controller = Robolectric.buildActivity(ProfilesActivity.class).setup();
        // commitNow attaches the fragment at once, so the count that follows already includes it.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ProfileListFragment.newInstance()).commitNow();
        ProfileManager profileManager = ProfileManager.getInstance(controller.get());
        assertEquals(1, profileManager.countObservers());

        // Running pause, stop and destroy takes the activity through its full teardown, after
        // which no observer may remain.
        controller.pause().stop().destroy();
        assertEquals(0, profileManager.countObservers());
    }
}
