/*
 * Holds one device's settings as a map from key to integer value, along with its name, the
 * requested operation, success and fail messages and runnables, an error flag and a list of
 * statistics values. Subclasses provide the two abstract getRawData encodings. The parse and
 * read-id methods only log an error unless they are overridden. toRawData encodes every value
 * until updateDiff has recorded a changed-key list, and after that it encodes only the listed
 * keys. toBundle and fromBundle round-trip the map, the name and the concrete class. fromProfile
 * builds the matching subclass through SensorRegistry.
 */
package valrodex.ble;

import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DeviceUiData extends HashMap<String, Integer> implements Serializable {

    public enum Operation {
        Read,
        Reload,
        Write,
        Action,
        Reset,
        ChangePassword
    };

    private static final String TAG = "DeviceUiData";

    private static final String STATE_HASH_MAP = "state_hash_map";
    private static final String STATE_DEVICE_NAME = "state_device_name";
    private static final String STATE_CLASS_NAME = "state_class_name";

    /**
     * Stays null until updateDiff runs. While it is null, toRawData encodes all values and
     * updateKey cannot append.
     */
    private List<String> m_changedKeys;
    private String m_deviceName;
    private Operation m_operation;
    private String m_successMessage;
    private String m_failMessage;
    private Runnable m_successRunnable;
    private Runnable m_failRunnable;
    
    /**
     * Filled by the extract methods, which clear it first, so it only ever holds the latest
     * extraction.
     */
    protected ArrayList<Integer> m_stats = new ArrayList<>();

    private boolean m_hasError = false;
    private String m_errorMessage;

    /**
     * An empty array means there are no ids to read.
     */
    public byte[] getInitialIdsToRead() {
        Log.e(TAG, "DeviceUiData.getInitialIdsToRead() not implemented yet.");
        return new byte[] {};
    }

    public byte[] getExtraInfoIdsToRead() {
        Log.e(TAG, "DeviceUiData.getExtraInfoIdsToRead() not implemented yet.");
        return new byte[] {};
    }
    
    public boolean hasError() {
        return m_hasError;
    }
    
    public String errorMessage() {
        return m_errorMessage;
    }
    
    /**
     * The error flag follows the message, so passing null clears both.
     */
    public void setErrorMessage(String errorMessage) {
        m_errorMessage = errorMessage;
        m_hasError = errorMessage != null;
    }

    public void parseRawData(byte[] data) {
        Log.e(TAG, "DeviceUiData.parseRawData() not implemented yet.");
    }

    /**
     * After updateDiff with an identical reference, keys is an empty list rather than null, so
     * getRawData(keys) is called with nothing to send.
     */
    public final byte[] toRawData() {
        List<String> keys = getChangedKeys();
        if(keys == null) {
            return getRawData();
        }
        else {
            return getRawData(keys);
        }
    }

    protected abstract byte[] getRawData();

    protected abstract byte[] getRawData(List<String> keys);
    
    public String getDeviceName() {
        return m_deviceName;
    }

    public void setDeviceName(String name) {
        m_deviceName = name;
    }

    public ArrayList<Integer> getStats() {
        return m_stats;
    }

    public void setOperation(Operation operation) {
        m_operation = operation;
    }

    public Operation getOperation() {
        return m_operation;
    }

    public void setSuccessMessage(String message) {
        m_successMessage = message;
    }

    public String getSuccessMessage() {
        return m_successMessage;
    }

    public void setFailMessage(String message) {
        m_failMessage = message;
    }

    public String getFailMessage() {
        return m_failMessage;
    }

    public void setSuccessRunnable(Runnable runnable) {
        m_successRunnable = runnable;
    }

    public Runnable getSuccessRunnable() {
        return m_successRunnable;
    }

    public void setFailRunnable(Runnable runnable) {
        m_failRunnable = runnable;
    }

    public Runnable getFailRunnable() {
        return m_failRunnable;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof DeviceUiData))
            return false;

        DeviceUiData other = (DeviceUiData)o;
        // Names match when both are null or equal. After that, only the map entries are compared,
        // so operation, messages, runnables, stats and error state are ignored.
        if((other.m_deviceName == null && m_deviceName == null) || (other.m_deviceName != null && other.m_deviceName.equals(m_deviceName))) {
            // both names are equal, check properties
            if(other.entrySet().equals(this.entrySet())) {
                return true;
            }
        }
        return false;
    }

    private List<String> getDiff(DeviceUiData other) {
        ArrayList<String> changedKeys = new ArrayList<>();
        for(String key : this.keySet()) {
            // A null reference marks every key as changed. Keys present only in the reference are
            // never reported. For example, this {a=1,b=2} against {a=1,b=3,c=4} gives [b].
            if(other == null || !this.get(key).equals(other.get(key))) {
                changedKeys.add(key);
            }
        }
        return changedKeys;
    }

    /**
     * This method changes this object's name: the name is kept only when a non-null reference has
     * a different name. Otherwise it becomes null, including when the reference is null.
     */
    public void updateDiff(DeviceUiData reference) {
        m_changedKeys = getDiff(reference);
        if(reference != null && getDeviceName() != null && !getDeviceName().equals(reference.getDeviceName())) {
            // device name changed since last write - send also device name if it changes
        }
        else {
            // device name did not change - don't send it
            setDeviceName(null);
        }
    }

    /**
     * updateDiff must run first, because m_changedKeys is null before that. Repeated keys are
     * appended again.
     */
    public void updateKey(String key) {
        m_changedKeys.add(key);
    }

    protected List<String> getChangedKeys() {
        return m_changedKeys;
    }

    /**
     * Stores days single-byte values from start, then averages the numberForAverage values after
     * the first one. The average uses integer division, and the divisor stays numberForAverage
     * even if fewer values exist. Example: start=10, days=31, numberForAverage=30 stores bytes
     * 10..40, sums bytes 11..40 and divides by 30. Short data leaves m_stats empty and returns 0.
     */
    protected int extractStatDataAndReturnAverage(byte[] data, int start, int numberForAverage, int days) {
        int sum = 0;
        int last = 0;
        m_stats.clear();
        int end = start + days;
        if(end <= data.length) {
            for(int i=start; i<end; i++) {
                last = BleHelper.toInt(data[i]);
                m_stats.add(last);
                Log.d(TAG, "Added value to diagram " + i + " Val: " + last);
                // i > start skips the first stored value in the average.
                if(i > start && i <= start + numberForAverage) {
                    sum += last;
                    Log.d(TAG, "Added value to average " + i + " Val: " + last);
                }
            }
        }
        else {
            Log.w(TAG, "Not enough data for 30 day diagram. Chart will be empty.");
        }

        if(numberForAverage > 0) {
            return sum / numberForAverage;
        }
        else {
            return 0;
        }
    }

    /**
     * Same as the 8-bit version, but each day takes two bytes and the value is masked to its low
     * 10 bits (0..1023). With days=31, 62 bytes are needed. The sum covers the pairs at offsets 2
     * through 2*numberForAverage.
     */
    protected int extract16BitStatDataAndReturnAverage(byte[] data, int start, int numberForAverage, int days) {
        int sum = 0;
        int last = 0;
        m_stats.clear();
        int end = start + days * 2;
        if(end <= data.length) {
            for(int i=start; i<end; i+=2) {
                last = (BleHelper.toInt(data[i], data[i+1])) & 0x3FF;
                m_stats.add(last);
                Log.d(TAG, "Added value to diagram " + i + " Val: " + last);
                if(i > start && i <= start + numberForAverage * 2) {
                    sum += last;
                    Log.d(TAG, "Added value to average " + i + " Val: " + last);
                }
            }
        }
        else {
            Log.w(TAG, "Not enough data for 30 day diagram. Chart will be empty.");
        }

        if(numberForAverage > 0) {
            return sum / numberForAverage;
        }
        else {
            return 0;
        }
    }

    /**
     * Averages exactly the first 31 entries with float division and rounds the result. Example: a
     * sum of 100 gives 3.23, which rounds to 3. Any extra entries are ignored, and fewer than 31
     * entries returns 0.
     */
    protected int calculateAverage(ArrayList<Integer> stats) {
        int sum = 0;
        int count = 31;
        if(stats.size() >= count) {
            for(int i=0; i<count; i++) {
                sum += stats.get(i);
            }
            float average = sum / (float)count;
            return Math.round(average);
        }
        else {
            Log.w(TAG, "Not enought data to calculate average. This should not happen.");
            return 0;
        }
    }

    /**
     * Reads 31 two-byte values starting at start, without the 10-bit mask that
     * extract16BitStatDataAndReturnAverage applies. Short data returns an empty list.
     */
    protected ArrayList<Integer> get16BitStatDataAsInts(byte[] data, int start) {
        ArrayList<Integer> stats = new ArrayList<>();
        int count = 31 * 2;
        if(data.length >= start + count) {
            for(int i=start; i<start+count; i+=2) {
                stats.add(BleHelper.toInt(data[i], data[i+1]));
            }
        }
        else {
            Log.w(TAG, "Not enought data to display chart. This should not happen.");
        }
        return stats;
    }

    protected ArrayList<Integer> get8BitStatDataAsInts(byte[] data, int start) {
        ArrayList<Integer> stats = new ArrayList<>();
        int count = 31;
        if(data.length >= start + count) {
            for(int i=start; i<start+count; i++) {
                stats.add(BleHelper.toInt(data[i]));
            }
        }
        else {
            Log.w(TAG, "Not enought data to display chart. This should not happen.");
        }
        return stats;
    }

    /**
     * Only the map entries are copied. The name, operation and callbacks stay at the new
     * instance's defaults.
     */
    public static DeviceUiData fromProfile(ProfileData profileData) {
        SensorType sensorType = SensorRegistry.instance().findById(profileData.getType());
        DeviceUiData deviceUiData = SensorRegistry.instance().createDeviceUiData(sensorType);

        for (String key : profileData.keySet()) {
            deviceUiData.put(key, profileData.get(key));
        }

        return deviceUiData;
    }

    protected final int getIndexOfValue(int[] values, int value) {
        // binarySearch needs values sorted in ascending order. A miss returns a negative insertion
        // code, which is passed back unchanged, so callers must check the sign.
        int index = Arrays.binarySearch(values, value);
        if(index < 0) {
            Log.e(TAG, "Could not find index of value: " + value);
        }
        return index;
    }

    /**
     * This map object itself is stored as the serializable. The name is stored separately
     * alongside the concrete class name used by fromBundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(STATE_HASH_MAP, this);
        bundle.putString(STATE_DEVICE_NAME, m_deviceName);
        bundle.putString(STATE_CLASS_NAME, this.getClass().getCanonicalName());
        return bundle;
    }

    /**
     * Rebuilds the object by reflection, which needs a public no-argument constructor. Any failure
     * is logged, and the method then returns null or a partly filled object. Changed keys,
     * operation, messages and error state are not restored.
     */
    public static DeviceUiData fromBundle(Bundle bundle) {
        String className = bundle.getString(STATE_CLASS_NAME);
        DeviceUiData deviceUiData = null;
        try {
            deviceUiData = (DeviceUiData) Class.forName(className).newInstance();
            deviceUiData.putAll((Map<? extends String, ? extends Integer>) bundle.getSerializable(STATE_HASH_MAP));
            deviceUiData.setDeviceName(bundle.getString(STATE_DEVICE_NAME));
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return deviceUiData;
    }
}
