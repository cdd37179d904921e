/*
 * Keeps a single, application-wide list of nearby sensors, fed by a BLE scanner whose results are
 * filtered by supported sensor type and merged by MAC. Whenever that list changes it is re-sorted
 * by name and observers are notified on the main thread. A timer drops entries that stop
 * advertising, except simulator devices added through addDummyDevice. Operations take a device ID,
 * look up its DeviceInfo, connect GATT and hand a protocol object to the Device, remembering that
 * device so the protocol can be aborted. Passwords are kept as SHA-1 hashes, Base64-encoded in
 * SharedPreferences under the device's MAC, with an optional session password used when nothing is
 * stored.
 */
package valrodex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import valrodex.ble.protocols.ActionProtocol;
import valrodex.ble.protocols.BaseProtocol;
import valrodex.ble.protocols.PasswordChangeProtocol;
import valrodex.ble.protocols.ReadProtocol;
import valrodex.ble.protocols.WriteProtocol;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DeviceManager extends Observable {

    private static DeviceManager m_instance;
    private final String TAG = this.getClass().getSimpleName();
    private final String PREFS_ACCOUNTS = "accounts";
    // Simulator entries are searched by findDeviceInfo after the scanned list and are never pruned
    // by age.
    ArrayList<DeviceInfo> m_simulatorDevices = new ArrayList<>();
    private Context m_context;
    private Device m_currentDevice;
    private IBleScanner m_bleScanner;
    private ArrayList<DeviceInfo> m_devices;
    private List<SensorType> m_includedSensorTypes;
    // Fallback hash that getPassword returns for a device with no stored password.
    private byte[] m_sessionPassword;
    private BluetoothAdapter m_bluetoothAdapter;
    // One timer thread; each scan start replaces its task instead of adding another.
    private Timer m_removeOldEntriesTimer = new Timer("RemoveOldEntriesTimer");
    private RemoveOldEntriesTask m_removeOldEntriesTask;

    private DeviceManager(Context context) {
        m_context = context;
        m_devices = new ArrayList<>();
        m_includedSensorTypes = SensorRegistry.instance().getSupportedSensors();

        final BluetoothManager bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        m_bluetoothAdapter = bluetoothManager.getAdapter();

        m_bleScanner = new LollipopBleScanner(context);

        m_bleScanner.setListener(new IBleScanner.Listener() {
            @Override
            public void onDeviceFound(DeviceInfo device) {
                // An empty list of included types accepts every device; otherwise only devices
                // whose type is listed are merged.
                if (m_includedSensorTypes.isEmpty() || m_includedSensorTypes.contains(device.getType())) {
                    addOrUpdateDeviceInfo(device);
                }
            }
        });
    }

    // Stores the application context, so the singleton never holds a shorter-lived context such as
    // an activity.
    public static DeviceManager getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new DeviceManager(context.getApplicationContext());
        }
        return m_instance;
    }

    public int getCount() {
        return m_devices.size();
    }

    // Positions refer to the name-sorted list and can shift after any sort or prune.
    public DeviceInfo get(int position) {
        return m_devices.get(position);
    }

    // The old task is cancelled before a new one is scheduled so only one prune job runs; purge
    // drops cancelled tasks from the timer queue.
    private synchronized void startCleanupTimer() {
        Log.i(TAG, "Start cleanup timer");
        if (m_removeOldEntriesTask != null) {
            m_removeOldEntriesTask.cancel();
        }
        m_removeOldEntriesTask = new RemoveOldEntriesTask();
        // First prune 5000 ms after scanning starts, then once every 1000 ms.
        m_removeOldEntriesTimer.schedule(m_removeOldEntriesTask, 5000, 1000);
        m_removeOldEntriesTimer.purge();
    }

    private synchronized void stopCleanupTimer() {
        Log.i(TAG, "Stop cleanup timer");
        if (m_removeOldEntriesTask != null) {
            m_removeOldEntriesTask.cancel();
        }
        m_removeOldEntriesTimer.purge();
    }

    /**
     * Find the DeviceInfo for the device with the specified ID.
     *
     * @param id The device ID
     * @return The DeviceInfo or null if not found
     */
    private DeviceInfo findDeviceInfo(long id) {
        // Scanned devices are searched first and stop at the first match; in the simulator list
        // the loop keeps going, so the last matching entry wins.
        DeviceInfo foundDevice = null;
        // Check the list of scanned devices
        for (DeviceInfo device : m_devices) {
            if (device.getId() == id) {
                foundDevice = device;
                break;
            }
        }
        // If not found - try the list of simulator devices
        if (foundDevice == null) {
            for (DeviceInfo device : m_simulatorDevices) {
                if (device.getId() == id) {
                    foundDevice = device;
                }
            }
        }
        if (foundDevice == null) {
            Log.i(TAG, "Could not find device with ID: " + id);
        }
        return foundDevice;
    }

    // Returns the literal text "null" rather than null when the ID is unknown.
    public String getDeviceName(long id) {
        DeviceInfo deviceInfo = findDeviceInfo(id);
        if (deviceInfo == null) {
            return "null";
        }
        return deviceInfo.getName();
    }

    public boolean getDeviceIsBonded(long id) {
        DeviceInfo deviceInfo = findDeviceInfo(id);
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.isBonded();
    }

    public SensorType getDeviceType(long deviceId) {
        DeviceInfo info = findDeviceInfo(deviceId);
        if (info == null) {
            return null;
        }
        return info.getType();
    }

    // getDevice may have to create a BleDevice here if none existed yet.
    public void disconnect(long deviceId) {
        DeviceInfo deviceInfo = findDeviceInfo(deviceId);
        if (deviceInfo != null) {
            Log.i(TAG, "Disconnecting device: " + deviceId);
            Device device = deviceInfo.getDevice();
            device.gattDisconnectAndClose();
        }
    }

    // RSSI is only requested when the device is already connected; otherwise the call does
    // nothing.
    public void readRssi(long deviceId) {
        DeviceInfo info = findDeviceInfo(deviceId);
        if (info != null && info.getDevice() != null && info.getDevice().isConnected()) {
            Log.d(TAG, "Trying to read RSSI");
            Device device = info.getDevice();
            if (device != null) {
                device.readRemoteRssi();
            }
        }
    }

    @SuppressWarnings({"DeprecatedIsStillUsed", "deprecation"})
    @Deprecated
    public void readData(final long deviceId, final DeviceManagerCallback callback, byte[] readCommand, DeviceUiData receiveState) {
        // Same sequence as the other operations: look up by ID, connect GATT, then start the
        // protocol.
        DeviceInfo deviceInfo = findDeviceInfo(deviceId);
        if (deviceInfo == null) {
            Log.e(TAG, "Could not find device with id: " + deviceId);
            return;
        }
        ReadProtocol readProtocol = new ReadProtocol(m_context, readCommand, callback, receiveState);
        Device device = deviceInfo.getDevice();
        device.gattConnect();
        startProtocol(device, readProtocol);
    }

    // Generic entry point for any BaseProtocol; connecting comes before startProtocol so the
    // protocol runs on an opened GATT session.
    public void executeProtocol(long deviceId, BaseProtocol protocol) {
        DeviceInfo deviceInfo = findDeviceInfo(deviceId);
        if (deviceInfo == null) {
            Log.e(TAG, "Could not find device with id: " + deviceId);
            return;
        }
        Device device = deviceInfo.getDevice();
        device.gattConnect();
        startProtocol(device, protocol);
    }

    public void writeData(DeviceUiData sendState, long deviceId, final DeviceManagerCallback callback) {
        DeviceInfo deviceInfo = findDeviceInfo(deviceId);
        if (deviceInfo == null) {
            Log.e(TAG, "Could not find device with id: " + deviceId);
            return;
        }
        // Clears any earlier error before a new write reports into the same state object.
        sendState.setErrorMessage(null);
        WriteProtocol writeProtocol = new WriteProtocol(m_context, callback, sendState);
        Device device = deviceInfo.getDevice();
        device.gattConnect();
        startProtocol(device, writeProtocol);
    }

    public void sendActionCommand(long id, final DeviceManagerCallback callback, byte[] command, DeviceUiData sendState) {
        DeviceInfo deviceInfo = findDeviceInfo(id);
        if (deviceInfo == null) {
            Log.e(TAG, "Could not find device with id: " + id);
            return;
        }
        ActionProtocol actionProtocol = new ActionProtocol(m_context, id, callback, command, sendState);
        Device device = deviceInfo.getDevice();
        device.gattConnect();
        startProtocol(device, actionProtocol);
    }

    // Changing password - i.e changing the password in the actual BLE sensor
    public void changePassword(long id, final DeviceManagerCallback callback, String password, DeviceUiData sendState) {
        // Unknown IDs only log an error; the callback is never invoked.
        DeviceInfo deviceInfo = findDeviceInfo(id);
        if (deviceInfo == null) {
            Log.e(TAG, "Could not find device with id: " + id);
            return;
        }
        // The new password is sent as its SHA-1 hash
        try {
            // SHA-1 yields a 20-byte digest, the form the device and storage both use here.
            final MessageDigest sha1 = MessageDigest.getInstance("SHA1");

            // Any failure, including an unsupported charset or lookup error, is caught below and
            // only logged.
            sha1.update(password.getBytes("utf8"));
            byte[] newPasswordHash = sha1.digest();

            PasswordChangeProtocol protocol = new PasswordChangeProtocol(m_context, id, callback, newPasswordHash, sendState);
            Device device = deviceInfo.getDevice();
            device.gattConnect();
            startProtocol(device, protocol);
        } catch (Exception e) {
            Log.e(TAG, "Could not change password. Error: " + e);
        }
    }

    // Remembers the device so abortCurrentProtocol can reach the most recently started protocol.
    private void startProtocol(Device device, BaseProtocol protocol) {
        m_currentDevice = device;
        device.startProtocol(protocol);
    }

    // Merges one scan result by MAC; a new MAC is appended, while an existing entry copies over
    // name, status, type and RSSI only when they differ. Only a real change triggers sorting and a
    // notification.
    private synchronized void addOrUpdateDeviceInfo(DeviceInfo newDeviceInfo) {
        DeviceInfo existingDevice = null;
        for (DeviceInfo info : m_devices) {
            if (info.getMac().equals(newDeviceInfo.getMac())) {
                existingDevice = info;
                break;
            }
        }
        boolean deviceListChanged = false;
        if (existingDevice == null) {
            m_devices.add(newDeviceInfo);
            deviceListChanged = true;
        } else {
            // Refreshed on every sighting, even when no field changed, so the entry keeps escaping
            // the 15-second prune.
            existingDevice.markAsUpdated();
            // Device already exists - update its fields
            if (!existingDevice.getName().equals(newDeviceInfo.getName())) {
                existingDevice.setName(newDeviceInfo.getName());
                deviceListChanged = true;
            }
            if (existingDevice.getStatus() != newDeviceInfo.getStatus()) {
                existingDevice.setStatus(newDeviceInfo.getStatus());
                deviceListChanged = true;
            }
            // Types are compared by reference.
            if (existingDevice.getType() != newDeviceInfo.getType()) {
                existingDevice.setType(newDeviceInfo.getType());
                deviceListChanged = true;
            }
            if (existingDevice.getRssi() != newDeviceInfo.getRssi()) {
                existingDevice.setRssi(newDeviceInfo.getRssi());
                deviceListChanged = true;
            }
        }

        if (deviceListChanged) {
            // Keep the list sorted by name
            Collections.sort(m_devices);
            // Observable ignores notifyObservers unless setChanged was called first.
            setChanged();

            // Notify observers on the main thread
            new Handler(m_context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers();
                }
            });
        }
    }

    // Called from the timer thread; the scan and removal run later on the main looper, the thread
    // observers are notified on.
    private synchronized void removeOldEntries() {
        // Runs on the main thread, where observers are notified
        new Handler(m_context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceInfo> entriesToRemove = new ArrayList<>();
                for (DeviceInfo info : m_devices) {
                    // Never remove simulator devices, no matter how old they are
                    if (m_simulatorDevices.contains(info)) {
                        continue;
                    }

                    // If the device hasn't been observed recently, remove it
                    long age = info.getAge();
                    // Entries unseen for more than 15000 ms are dropped; with a 1000 ms tick, a
                    // device last seen 15.4 s ago goes at the next run.
                    if (age > 15 * 1000) {
                        entriesToRemove.add(info);
                    }
                }
                // Observers are told only when something was actually removed.
                if (entriesToRemove.size() > 0) {
                    Log.i(TAG, "Removing " + entriesToRemove.size() + " old/invalid devices");
                    m_devices.removeAll(entriesToRemove);
                    setChanged();
                    notifyObservers();
                }
            }
        });
    }

    // Hashes the plain password with SHA-1 over its UTF-8 bytes, then stores it through
    // setPasswordHash.
    public void setPassword(long deviceId, String password) {
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA1");

            sha1.update(password.getBytes("utf8"));
            byte[] newPasswordHash = sha1.digest();

            setPasswordHash(deviceId, newPasswordHash);
        } catch (Exception e) {
            Log.e(TAG, "Could not set password. Error: " + e.toString());
        }
    }

    // Stored under the device's MAC in the private "accounts" preferences; apply writes
    // asynchronously.
    public void setPasswordHash(long deviceId, byte[] passwordHash) {
        String passwordBase64 = Base64.encodeToString(passwordHash, Base64.DEFAULT);
        DeviceInfo device = findDeviceInfo(deviceId);
        String mac = device.getMac();
        SharedPreferences accounts = m_context.getSharedPreferences(PREFS_ACCOUNTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accounts.edit();
        editor.putString(mac, passwordBase64);
        editor.apply();
        Log.i(TAG, "Saved hashed password to storage.");
    }

    // Reads the Base64 hash stored for the device's MAC; when none is stored and a session
    // password is set, that session password is returned instead.
    public byte[] getPassword(long deviceId) {
        DeviceInfo device = findDeviceInfo(deviceId);
        String mac = device.getMac();
        SharedPreferences accounts = m_context.getSharedPreferences(PREFS_ACCOUNTS, Context.MODE_PRIVATE);
        String passwordBase64 = accounts.getString(mac, "");
        if (passwordBase64.isEmpty()) {
            Log.w(TAG, "Could not find password for: " + mac);
            if (m_sessionPassword != null) {
                Log.i(TAG, "Trying to use session password for: " + mac);
                return m_sessionPassword;
            }
        }
        return Base64.decode(passwordBase64, Base64.DEFAULT);
    }

    // Not persisted; it applies to any device with no stored hash until replaced.
    public void setSessionPassword(byte[] sessionPassword) {
        Log.i(TAG, "Setting session password");
        m_sessionPassword = sessionPassword;
    }

    // Only the device of the last started protocol is aborted; it has no effect before any
    // protocol has started.
    public void abortCurrentProtocol() {
        if (m_currentDevice != null) {
            m_currentDevice.abortProtocol();
        }
    }

    // Matches by reference equality on the SensorType.
    public List<DeviceInfo> getAllOfType(SensorType type) {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo info : m_devices) {
            if (info.getType() == type) {
                list.add(info);
            }
        }
        return list;
    }

    // Uses the list's contains, so matching follows SensorType.equals.
    public List<DeviceInfo> getAllOfType(List<SensorType> types) {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo info : m_devices) {
            if (types.contains(info.getType())) {
                list.add(info);
            }
        }
        return list;
    }

    // A device without a Bluetooth adapter reports disabled instead of failing.
    public boolean isBluetoothEnabled() {
        return m_bluetoothAdapter != null && m_bluetoothAdapter.isEnabled();
    }

    // Scanning and the prune timer start together, and only when Bluetooth is on.
    public synchronized void enableBleScan() {
        if (isBluetoothEnabled()) {
            m_bleScanner.enableBleScan();
            startCleanupTimer();
        } else {
            Log.w(TAG, "Not starting to scan. BLE is disabled.");
        }

    }

    // The timer is stopped before the scanner, and both only when Bluetooth is still on.
    public synchronized void disableBleScan() {
        if (isBluetoothEnabled()) {
            stopCleanupTimer();
            m_bleScanner.disableBleScan();
        } else {
            Log.i(TAG, "Not stopping to scan. BLE is disabled.");
        }

    }

    // Registered as a simulator first so pruning skips it, then merged like a scan result, which
    // notifies observers.
    public void addDummyDevice(DeviceInfo info) {
        m_simulatorDevices.add(info);
        addOrUpdateDeviceInfo(info);
    }

    // Each tick delegates to removeOldEntries.
    private class RemoveOldEntriesTask extends TimerTask {
        @Override
        public void run() {
            removeOldEntries();
        }
    }
}
