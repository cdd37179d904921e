package valrodex.ble;

import java.util.List;

/**
 * This is a list divider with no profile data. Only its type, which is set after construction, is
 * used to show the section header.
 */
public class ProfileSection extends ProfileData
{

    @Override
    protected void initDefaults()
    {
    }

    /**
     * The superclass constructor has already given this object a random UUID, so each section is
     * distinct under equals().
     */
    public ProfileSection()
    {
        setIsSection(true);
    }

    /**
     * Serialization method which should return a byte array representing this profile
     *
     * @return byte[] BLE-compatible byte array
     */
    @Override
    protected byte[] getRawData()
    {
        return new byte[0];
    }


    /**
     * Overrides DeviceUiData.getRawData for use with profiles (byte array serialization)
     * Result should be a byte[] which can be transmitted via BLE
     *
     * @param changedFields ArrayList of field names that changed in the last data delivery from the sensor
     * @return byte[] BLE compatible byte[]
     */
    @Override
    protected byte[] getRawData(List<String> changedFields)
    {
        return new byte[0];
    }
}
