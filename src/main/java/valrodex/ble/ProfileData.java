package valrodex.ble;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profiles are identified by UUID, not name: equals() compares UUIDs only, while compareTo()
 * orders by name, so two profiles can compare as 0 without being equal.
 */
public abstract class ProfileData extends DeviceUiData implements Comparable<ProfileData>
{
    private static final String TAG = "ProfileData";

    /**
     * This field initializer runs before every constructor, so SensorRegistry.create() must
     * already have been called or building any profile throws IllegalStateException.
     */
    private SensorRegistry m_sensorRegistry = SensorRegistry.instance();

    private static final String PROFILE_NAME = "profile_name";
    private static final String PROFILE_TAG = "profile_tag";
    private static final String PROFILE_UUID = "profile_uuid";
    private static final String PROFILE_TYPE = "profile_type";

    private int m_type;
    private UUID m_uuid;
    private String m_profileName;
    private String m_tag;

    private boolean m_isDefault;

    // Section & ressource profile names
    private boolean m_isSection;
    private int m_profileNameResId;
    private Context m_context;

    public ProfileData()
    {
        m_uuid = UUID.randomUUID();
        m_profileName = "";
        m_tag = "";

        initDefaults();
    }

    /**
     * The copy keeps the other profile's UUID and default flag, so saving the copy overwrites the
     * original's stored entry. Name, tag and type are not copied; the tag stays null here.
     */
    public ProfileData(ProfileData other)
    {
        if (other != null)
        {
            m_uuid = other.m_uuid;
            m_isDefault = other.m_isDefault;
        }

        else
            m_uuid = UUID.randomUUID();

        m_profileName = "";

        initDefaults();
    }


    /**
     * Sets the application context, so string resources can be accessed in getProfileName()
     * @param context Context from ProfileManager
     */
    public void setContext(Context context)
    {
        m_context = context;
    }

    public String toString()
    {
        return m_uuid.toString() + " - " + m_profileName;
    }

    /**
     * Compares this with another ProfileData object.
     * They are equal if the UUID is the same
     * @param o Other object
     * @return true if equal, false if not
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof ProfileData))
            return false;

        ProfileData other = (ProfileData) o;

        if (other.m_uuid.equals(this.m_uuid))
            return true;
        else
            return false;
    }

    /**
     * For ordering ProfileData objects by name
     * @param other Other ProfileData to compare
     * @return negative, zero or positive for less than, equal, greater than
     */
    @Override
    public int compareTo(ProfileData other)
    {
        // The order is reversed (other before this) and ignores case, so "b" sorts before "a".
        // ProfileManager sorts with its own comparator, not this one.
        return other.m_profileName.toLowerCase().compareTo(this.m_profileName.toLowerCase());
    }

    /**
     * Gets the profile UUID (can be used to identify profiles)
     * @return Profile's UUID
     */
    public UUID getUuid()
    {
        return m_uuid;
    }


    public int getType()
    {
        return m_type;
    }


    public void setType(int type)
    {
        m_type = type;
    }

    /**
     * Gets the profile tag
     * @return Profile tag
     */
    public String getTag()
    {
        return m_tag;
    }

    public void setTag(String tag)
    {
        m_tag = tag;
    }

    /**
     * Creates JSON representation of this profile
     * @return Profile as JSON string
     */
    public String toJson()
    {
        // new JSONObject(this) also copies the bean getters' values (for example isSection, tag
        // and profileName). fromJson() later treats every unrecognised key as an Integer, so any
        // non-integer getter value makes parsing fail.
        JSONObject jsonObject = new JSONObject(this);

        try
        {
            jsonObject.put(PROFILE_NAME, m_profileName);
            jsonObject.put(PROFILE_TAG, m_tag);
            // The UUID is stored as an object, and the written text is its toString() form, which
            // fromJson() reads back with UUID.fromString.
            jsonObject.put(PROFILE_UUID, m_uuid);
            jsonObject.put(PROFILE_TYPE, m_type);

        } catch (JSONException e)
        {
            Log.e(TAG, "Cannot create JSON from profile: " + e.toString());
            return "";
        }
        return jsonObject.toString();
    }


    /**
     * Creates a profile for a JSON representation of a profile
     * @param json JSON representation which is to be expected of a ProfileData class
     * @param uuid UUID to use for the profile instead of the stored one, or null
     * @return ProfileData
     */
    private static ProfileData fromJson(JSONObject json, UUID uuid)
    {
        ProfileData profileData = null;

        try
        {
            // The type must be read before any other key, because it selects which subclass
            // receives the remaining fields.
            int type = (Integer) json.get(PROFILE_TYPE);
            profileData = SensorRegistry.instance().createProfileData(type);
            // If the type is unregistered, createProfileData returns null and this line throws the
            // NullPointerException caught below, so the method returns null.
            profileData.m_type = type;

            Iterator<String> jsonIt = json.keys();

            while (jsonIt.hasNext())
            {
                String key = jsonIt.next();
                Object value = json.get(key);

                if (key.equals(PROFILE_NAME))
                {
                    profileData.m_profileName = (String) value;
                    continue;
                }

                if (key.equals(PROFILE_TAG))
                {
                    profileData.m_tag = (String) value;
                    continue;
                }

                if (key.equals(PROFILE_UUID))
                {
                    profileData.m_uuid = UUID.fromString((String) value);
                    continue;
                }

                if (key.equals(PROFILE_TYPE))
                    continue;


                // Every key that is not a known profile key is treated as an integer setting. Any
                // other value type throws ClassCastException, which is not caught here.
                profileData.put(key, (Integer) value);
            }

            // Use given UUID if not null
            if (uuid != null)
                profileData.m_uuid = uuid;

        } catch (JSONException e)
        {
            Log.e(TAG, "Cannot create profile from JSON object.\nObject: " + json.toString() + "\nError: " + e.toString());

        } catch (NullPointerException e)
        {
            Log.e(TAG, "Cannot create profile for unknown type: " + e.toString());
        }

        return profileData;
    }

    public static ProfileData fromJson(JSONObject json)
    {
        return ProfileData.fromJson(json, null);
    }


    public static ProfileData fromJson(String json, UUID uuid)
    {
        try
        {
            return ProfileData.fromJson(new JSONObject(json), uuid);
        } catch (JSONException e)
        {
            Log.e(TAG, "Cannot create profile from JSON object.\nObject: " + json + "\nError: " + e.toString());
            return null;
        }
    }

    public static ProfileData fromJson(String json)
    {
        return ProfileData.fromJson(json, null);
    }


    /**
     * Prints the section header of this class's type
     * Used to display sections in profile lists.
     * @return Section header (sensor type string's name)
     */
    public String getSectionHeader()
    {
        return m_sensorRegistry.getTypeString(m_type);
    }

    /**
     * Returns true if this is an object which just displays a section without profile data
     * @return Whether this is just a section
     */
    public boolean isSection()
    {
        return m_isSection;
    }

    /**
     * Sets whether this profile data is a profile or just a section (for use by ProfileSection class)
     * @param isSection true for sections, false for profiles
     */
    void setIsSection(boolean isSection)
    {
        m_isSection = isSection;
    }

    /**
     * Resolves the profile name by geting the string from R file is set, or returning m_profileName
     * @return Name of this profile (R file accessed when possible)
     */
    public String getProfileName()
    {
        // A resource id of 0 or below means "no resource", and a profile without a context always
        // falls back to the plain name.
        if ((m_profileNameResId > 0) && (m_context != null))
            return m_context.getResources().getString(m_profileNameResId);
        else
            return m_profileName;
    }



    public void setProfileName(String profileName)
    {
        m_profileName = profileName;
    }


    /**
     * This only sets the resource id. m_profileName is left as is, and that is the value toJson()
     * and toString() still use.
     */
    public void setProfileName(int resIdProfileName)
    {
        m_profileNameResId = resIdProfileName;
    }


    /**
     * Sets this profile to a default profile which will not be saved
     * @param isDefault set to true if you don't want this profile data to be saved
     */
    public void setIsDefaultProfile(boolean isDefault)
    {
        m_isDefault = isDefault;
    }


    /**
     * Check if this profile is to be stored in Storage or not
     * @return true if this profile is not to be saved
     */
    public boolean isDefaultProfile()
    {
        return m_isDefault;
    }


    /**
     * Subclasses should return integer of their type's icon's resource id
     * @return typeIconRes resId of this type's icon
     */
    public int getIconRes()
    {
        return 0;
    }


    /**
     * Initializes default values for the class.
     */
    protected abstract void initDefaults();


    /**
     * Serialization method which should return a byte array representing this profile
     * @return byte[] BLE-compatible byte array (empty by default)
     */
    @Override
    protected byte[] getRawData()
    {
        return new byte[0];
    }


    /**
     * Overrides DeviceUiData.getRawData for use with profiles (byte array serialization)
     * Result should be a byte[] which can be transmitted via BLE
     * @param changedFields ArrayList of field names that changed in the last data delivery from the sensor
     * @return byte[] BLE compatible byte[] (empty by default)
     */
    @Override
    protected byte[] getRawData(List<String> changedFields)
    {
        return new byte[0];
    }
}
