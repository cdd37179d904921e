package valrodex.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * This is a process-wide singleton. The list holds the stored profiles plus ProfileSection
 * dividers, so positions count the sections too.
 */
public class ProfileManager extends Observable
{
    private final String TAG = getClass().getSimpleName();

    private final String PREFS_PROFILES = "profiles";

    // Current profile state
    private ArrayList<ProfileData> m_profiles;
    private Context m_context;

    private static ProfileManager m_instance;

    /**
     * Constructor loads all profiles from SharedPreferences and notifies all observers
     */
    private ProfileManager(Context context)
    {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        m_context = context.getApplicationContext();

        m_profiles = new ArrayList<>();

        SharedPreferences prefs = m_context.getSharedPreferences(PREFS_PROFILES, Context.MODE_PRIVATE);
        Collection<?> entries = prefs.getAll().values();

        // Load JSON from prefs and add to profile list
        for (Object obj : entries)
        {
            // Every entry in the "profiles" preferences is expected to be a JSON string keyed by
            // profile UUID. Any other value type throws ClassCastException here.
            String json = (String) obj;
            ProfileData profile = ProfileData.fromJson(json);

            if (profile != null)
            {
                Log.i(TAG, "Loaded profile from storage: " + profile.getProfileName());

                // Each add() re-sorts the whole list and notifies observers, so loading n profiles
                // sorts n times.
                add(profile);
            }

            else
            {
                Log.w(TAG, "Could not load profile from JSON");
            }
        }
    }


    /*
     * STATIC (SINGLETON) INTERFACE
     */
    public static ProfileManager getInstance(Context context)
    {
        if (m_instance == null)
            m_instance = new ProfileManager(context);

        return m_instance;
    }


    /*
     * LIST INTERFACE
     */
    public int getCount()
    {
        return m_profiles.size();
    }


    public ProfileData get(int position)
    {
        // An out-of-range position gives null instead of throwing. position + 1 > size is the same
        // test as position >= size.
        if (position < 0 || position + 1 > m_profiles.size())
            return null;

        return m_profiles.get(position);
    }


    public void add(ProfileData data)
    {
        data.setContext(m_context);
        m_profiles.add(data);
        // The default name uses the list size after the add, including section entries. For
        // example, one section plus one profile gives "Profile 2".
        if (data.getProfileName().isEmpty())
            data.setProfileName("Profile " + m_profiles.size());

        // The list is replaced by a new object on every add, so callers must not keep a reference
        // to the old m_profiles.
        m_profiles = sortAndAddSections(m_profiles);

        setChanged();
        notifyObservers();
    }


    /**
     * Sorts the given array of profiles by type and inserts ProfileSections for each type
     * @return ArrayList with ProfileSection objects as dividers between types.
     */
    private ArrayList<ProfileData> sortAndAddSections(ArrayList<ProfileData> profiles)
    {
        // The list is checked for emptiness twice: before removing sections and again after, since
        // a list of only sections becomes empty.
        if (profiles.size() == 0)
            return new ArrayList<>();


        // Remove all sections so that list can be added again
        Iterator<ProfileData> it = profiles.iterator();
        while (it.hasNext())
        {
            ProfileData data = it.next();
            if (data.isSection())
                it.remove();
        }



        if (profiles.size() == 0)
            return new ArrayList<>();


        // Sort by device type
        Collections.sort(profiles, new Comparator<ProfileData>()
        {
            @Override
            public int compare(ProfileData l, ProfileData r)
            {
                if (l.getType() == r.getType())
                {
                    // Within one type, names are compared with case, unlike ProfileData.compareTo.
                    return l.getProfileName().compareTo(r.getProfileName());
                }

                else
                {
                    // Subtraction is fine for small type ids; values far apart could overflow the
                    // int.
                    return l.getType() - r.getType();
                }
            }
        });


        ArrayList<ProfileData> sortedProfiles = new ArrayList<>();

        // Add ProfileSection before each profile
        int group = profiles.get(0).getType();

        ProfileData section = new ProfileSection();
        section.setType(group);
        sortedProfiles.add(section);


        // This loop walks the field m_profiles, not the sorted parameter. The two are the same
        // list only when the caller passes m_profiles, which every call here does.
        for (ProfileData profile : m_profiles)
        {
            if (profile.getType() == group)
            {
                sortedProfiles.add(profile);
            }

            else
            {
                section = new ProfileSection();
                section.setType(profile.getType());
                sortedProfiles.add(section);

                sortedProfiles.add(profile);
                group = profile.getType();
            }
        }

        return sortedProfiles;
    }


    /**
     * Removing and re-adding places the profile again by type and name, so its position can
     * change.
     */
    private void update(int position, ProfileData data)
    {
        Log.i(TAG, "Updating profile");

        // TODO find way to update properly
        m_profiles.remove(position);
        add(data);
    }


    /**
     * Deletes the profiles at the given positions and notifies observers
     */
    public void deleteAll(List<Integer> positions)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(PREFS_PROFILES, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // Deleting in descending order keeps the lower positions valid while earlier removals
        // shift later elements. Positions must refer to the current list, including sections, and
        // the caller's list is sorted in place.
        Collections.sort(positions, Collections.<Integer>reverseOrder());

        for (int position : positions)
        {
            editor.remove(m_profiles.get(position).getUuid().toString());
            m_profiles.remove(position);
        }

        editor.apply();

        // Just to make sure sections are correct (maybe they change after a delete)
        m_profiles = sortAndAddSections(m_profiles);

        setChanged();
        notifyObservers();
    }


    /**
     * Saves the passed ProfileData object to storage
     * @param data    ProfileData to save.
     * @return position in ProfileManager profile ArrayList
     */
    public int save(ProfileData data)
    {
        Log.i(TAG, "SAVING JSON:\n" + data.toJson());

        // If default profile, do not save
        if (data.isDefaultProfile())
        {
            Log.i(TAG, "Not saving profile because it is a default profile: " + data.getProfileName());
            // Default profiles are never written to storage. The returned index is -1 if the
            // profile is not in the list.
            return m_profiles.indexOf(data);
        }

        // Store in memory profile list
        int position = m_profiles.indexOf(data);
        if (position == -1)
            add(data);
        else
            update(position, data);

        // Store in SharedPreferences
        SharedPreferences prefs = m_context.getSharedPreferences(PREFS_PROFILES, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Profiles are stored under their UUID, so saving the same profile again overwrites its
        // entry rather than adding a new one.
        editor.putString(data.getUuid().toString(), data.toJson());
        editor.apply();
        Log.i(TAG, "Saved profile to storage: " + data.getProfileName());

        return m_profiles.indexOf(data);
    }


    /**
     * Gets ArrayList<ProfileData> of all profiles
     * @return ArrayList of ProfileData
     */
    public ArrayList<ProfileData> getAllAsCopy()
    {
        // This is a shallow copy: the list is new, but the ProfileData objects are shared.
        return (ArrayList<ProfileData>) m_profiles.clone();
    }


    /**
     * Gets all profiles from given sensor type
     * @param type Type defined in SensorType
     * @return ArrayList<ProfileData> of filtered profiles
     */
    public ArrayList<ProfileData> getAllOfType(int type)
    {
        ArrayList<ProfileData> filteredProfiles = new ArrayList<>();

        for (ProfileData profile : m_profiles)
            if (profile.getType() == type)
                filteredProfiles.add(profile);

        return filteredProfiles;
    }

}
