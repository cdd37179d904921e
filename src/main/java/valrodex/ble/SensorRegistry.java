package valrodex.ble;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * create(context) must run once before instance(); a second create call is ignored and the first
 * context is kept.
 */
public class SensorRegistry
{
    private static final String TAG = "SensorRegistry";

    private static SensorRegistry m_instance;
    private HashMap<Integer, SensorType> m_sensors;
    private Context m_context;

    private SensorRegistry(Context context)
    {
        m_sensors = new HashMap<>();
        m_context = context;
    }


    public static void create(Context context)
    {
        if (m_instance == null)
            m_instance = new SensorRegistry(context);
        else
            Log.w(TAG, "SensorRegistry already created. No need to call create() more then once.");
    }


    public static SensorRegistry instance()
    {
        if (m_instance == null)
            throw new IllegalStateException("Call create(context) once before calling instance()");

        return m_instance;
    }


    /**
     * Creates correct DeviceUiData object from SensorType definition
     * @param type Sensor type for desired DeviceUiData subclass
     * @return DeviceUiData subclass from SensorType
     */
    public DeviceUiData createDeviceUiData(SensorType type)
    {
        DeviceUiData data = null;

        try
        {
            // Any failure, including a null class on an unregistered type, is logged and gives
            // null rather than throwing.
            data = (DeviceUiData) type.getDeviceUiDataClass().newInstance();
        }

        catch (Exception e)
        {
            Log.e(TAG, "Could not create DeviceUiData. Error: " + e.toString());
        }

        // Will return null, if it occurs
        return data;
    }


    /**Creates ProfileData subclass from SensorType's profile data class and sets defaults**
     * Subclass should initialize ProfileData defaults in constructor
     * @param type SensorType for getting correct profile data type
     * @return Correct ProfileData subclass
     */
    public ProfileData createProfileData(SensorType type)
    {
        ProfileData data = null;

        try
        {
            // newInstance needs a public no-argument constructor. An unregistered type has a null
            // class, which ends up as a null result here.
            data = (ProfileData) type.getProfileDataClass().newInstance();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Could not create ProfileData for type '" + type.getType() + "' Error: " + e.toString());
        }

        return data;
    }


    public ProfileData createProfileData(int type)
    {
        return createProfileData(findById(type));
    }


    /**
     * Gets correct class for profile activity for specified sensor type
     * @param type SensorType
     * @return Class[Sensor]ProfileActivity corresponding to the sensor type
     */
    public Class getProfileActivityClass(SensorType type)
    {
        return type.getProfileActivityClass();
    }

    public Class getProfileActivityClass(int type)
    {
        return getProfileActivityClass(findById(type));
    }


    public Class getDetailsActivityClass(SensorType type)
    {
        return type.getDetailActivityClass();
    }

    public Class getActionDialogFragmentClass(SensorType type)
    {
        return type.getActionDialogClass();
    }


    public String getTypeString(SensorType type)
    {
        return m_context.getString(type.getTypeStringRes());
    }


    public String getTypeString(int type)
    {
        return getTypeString(findById(type));
    }


    public Drawable getTypeIcon(SensorType type)
    {
        int resId = type.getTypeIconRes();

        // An icon resource of 0 means no icon, and the caller gets null.
        if (resId == 0)
            return null;
        else
            return m_context.getResources().getDrawable(resId);
    }


    public List<SensorType> getSupportedSensors()
    {
        List<SensorType> types = new ArrayList<>(m_sensors.size());

        for (SensorType type: m_sensors.values())
            types.add(type);

        return types;
    }


    public void add(SensorType sensorType)
    {
        // Registering the same type id again replaces the earlier entry.
        m_sensors.put(sensorType.getType(), sensorType);
    }


    public SensorType findById(int type)
    {
        // Unregistered ids get a placeholder type with the "unknown" string and no icon,
        // so there is no need for error handling to get the type string or icon
        SensorType result = m_sensors.get(type);
        if (result == null)
            result = new SensorType(type, null, null, null, null, null, R.string.basis_unbekannt, 0);

        return result;
    }

}
