/*
 * Describes one sensor kind as a fixed set of values: an integer id, the classes used to build its
 * live data, its profile data, its detail and profile screens and its action dialog, and the
 * resource ids of its type name and icon. SensorRegistry keys its map by getType() and creates the
 * two data classes by reflection. For ids that are not registered, it builds a placeholder with
 * null classes and icon id 0.
 */
package valrodex.ble;

public class SensorType
{
    private int m_type;
    private Class m_deviceUiDataClass;
    private Class m_profileDataClass;
    private Class m_detailActivityClass;
    private Class m_profileActivityClass;
    private Class m_actionDialogClass;
    /**
     * Resource ids: an icon id of 0 makes SensorRegistry.getTypeIcon return null instead of
     * loading a drawable.
     */
    private int   m_typeStringRes;
    private int   m_typeIconRes;

    public SensorType(int type,
                      Class deviceUiDataClass,
                      Class profileDataClass,
                      Class detailActivityClass,
                      Class profileActivityClass,
                      Class actionDialogClass,
                      int typeStringRes,
                      int typeIconRes)
    {

        m_type = type;
        m_deviceUiDataClass = deviceUiDataClass;
        m_profileDataClass = profileDataClass;
        m_detailActivityClass = detailActivityClass;
        m_profileActivityClass = profileActivityClass;
        m_actionDialogClass = actionDialogClass;
        m_typeStringRes = typeStringRes;
        m_typeIconRes = typeIconRes;
    }


    public int getType()
    {
        return m_type;
    }

    public Class getDeviceUiDataClass()
    {
        return m_deviceUiDataClass;
    }

    public Class getProfileDataClass()
    {
        return m_profileDataClass;
    }

    public Class getDetailActivityClass()
    {
        return m_detailActivityClass;
    }

    public Class getProfileActivityClass()
    {
        return m_profileActivityClass;
    }

    public Class getActionDialogClass()
    {
        return m_actionDialogClass;
    }

    public int getTypeStringRes()
    {
        return m_typeStringRes;
    }

    public int getTypeIconRes()
    {
        return m_typeIconRes;
    }


    /**
     * Two descriptors are equal when their integer ids match, whatever classes or resources they
     * carry.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == null || !(other instanceof SensorType))
            return false;

        return ((SensorType) other).m_type == this.m_type;
    }
}
