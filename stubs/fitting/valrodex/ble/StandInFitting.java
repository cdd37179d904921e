// Stand-in for a real sanitary fitting and its Bluetooth LE radio, which these machines do not
// have (see the class comment).
package valrodex.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for a real sanitary fitting with its Bluetooth LE adapter, which these machines do not
 * have. It plays one fitting on Robolectric's Bluetooth shadows, written from the app's own code
 * (LollipopBleScanner, DeviceInfo, BleDevice, the protocols and MonteverdiBaseDeviceUiData):
 * - it advertises the 62-byte scan record that DeviceInfo.setData reads (company id 0x015A, type,
 *   status, name);
 * - it answers on the service and characteristics of UUIDs. Command 0x01 fills DATA2P with the
 *   records of the ids written to DATA2S, and DATA2P3 holds the 20-byte time block. Command 0x02
 *   stores the DATA2S records, LOCATION and command 0xB0 rename it, command 0xA0 takes DATA2S as
 *   the new PIN hash, and DATA2S3 sets the time block; these need the SHA-1 hash of the PIN on SEC
 *   first, else the state notification reports the password error. TIME is accepted.
 * Its values are kept in memory and every answer is computed from them. Bluetooth must be on when
 * it starts advertising. Answers reach the app later on the main thread, as a fitting's would.
 */
public class StandInFitting {

    private static final int KEY_DIAGRAM = 0xD4;
    private static final int KEY_EMPTY = 0xFF;
    // Bits of the switch record as written (0x15) and where they are read back (0x13)
    private static final int[][] SWITCH_BITS = {{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 12}, {6, 14},
            {7, 13}, {8, 15}, {14, 16}, {18, 9}};
    private static final int SWITCH_DISINFECTING = 1 << 10;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final int m_type;
    private String m_name;
    private byte[] m_pinHash;
    private final BluetoothGattService m_service = new BluetoothGattService(UUIDs.SERVICE_MICAS__UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final byte[] m_advertisement = new byte[62];
    private final ScanResult m_scanResult;

    // Settings and statistics as 4-byte records: key -> the three data bytes, first byte lowest
    private final HashMap<Integer, Integer> m_values = new HashMap<>();
    private final int[] m_dailyUse = new int[31];
    private byte[] m_timeBlock;

    /**
     * Switches on a fitting in range, for example advertise("00:11:22:33:44:10", 10, "Urinal 1",
     * "1234"), and returns it.
     */
    public static StandInFitting advertise(String mac, int type, String name, String pin) {
        return new StandInFitting(mac, type, name, pin);
    }

    private StandInFitting(String mac, int type, String name, String pin) {
        m_type = type;
        m_name = name;
        m_pinHash = sha1(pin);
        setDefaults();

        add(UUIDs.CHARACTERISTIC_DATA2S, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(UUIDs.CHARACTERISTIC_DATA2P, BluetoothGattCharacteristic.PROPERTY_READ);
        add(UUIDs.CHARACTERISTIC_DATA2S3, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(UUIDs.CHARACTERISTIC_DATA2P3, BluetoothGattCharacteristic.PROPERTY_READ);
        add(UUIDs.CHARACTERISTIC_SEC, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(UUIDs.CHARACTERISTIC_CMD, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(UUIDs.CHARACTERISTIC_LOCATION, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(UUIDs.CHARACTERISTIC_TIME, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(UUIDs.CHARACTERISTIC_STATE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .addDescriptor(new BluetoothGattDescriptor(UUIDs.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(m_service);
            shadowGatt.allowCharacteristicNotification(m_service.getCharacteristic(UUIDs.CHARACTERISTIC_STATE));
            shadowGatt.setGattCallback(new Link(gatt, shadowGatt.getGattCallback()));
            // In range, the link comes up as soon as the app asks for it
            gatt.connect();
        });

        // The record keeps this array, so scans see every later change of the advertisement
        updateAdvertisement();
        m_scanResult = new ScanResult(device, ScanRecord.parseFromBytes(m_advertisement), -60, 0);
        scanner().addScanResult(m_scanResult);
        sendAdvertisement();
    }

    private BluetoothGattCharacteristic add(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        // A value must be set, or the shadow never answers a read
        characteristic.setValue(new byte[0]);
        m_service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private void updateAdvertisement() {
        byte[] name = Arrays.copyOf(m_name.getBytes(StandardCharsets.UTF_8), 20);
        byte[] record = m_advertisement;
        Arrays.fill(record, (byte) 0);
        record[0] = 2;                                  // flags
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 13;                                 // shortened name
        record[4] = 0x08;
        System.arraycopy(name, 0, record, 5, 12);
        record[17] = 44;                                // manufacturer data up to the end
        record[18] = (byte) 0xFF;
        record[19] = 0x5A;                              // company id 0x015A, low byte first
        record[20] = 0x01;
        record[21] = (byte) m_type;
        record[22] = (byte) (m_type >> 8);
        record[23] = 0;                                 // status: ready
        record[24] = 1;                                 // revision
        System.arraycopy(name, 0, record, 27, 20);
    }

    // Running scans get it now; scans started later get the stored result when they start
    private void sendAdvertisement() {
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, m_scanResult);
        }
    }

    private static byte[] sha1(String pin) {
        try {
            return MessageDigest.getInstance("SHA1").digest(pin.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A healthy fitting: the diagnosis record (0x14) has the valve (0x02) and sensor (0x08) bits
    // set, which the status views show as OK
    private void setDefaults() {
        int now = (int) (System.currentTimeMillis() / 1000);
        m_values.clear();
        int[][] values = {
                {0x2F, 3}, {0x2D, 3}, {0x22, 60}, {0x26, 30}, {0x27, 24}, {0x34, 10}, {0x32, 5},
                {0x33, 5}, {0x23, 4}, {0x24, 2}, {0xF9, 0x50}, {0x13, 0x1008}, {0x15, 1 << 16},
                {0x14, 0x0A}, {0x11, 12 << 8}, {0xFD, 15 | 3 << 8}, {0xEF, 2}, {0xE2, 40}, {0xE7, 20},
                {0xE6, 30}, {0xDF, 1080}, {0xD9, 5400}, {0xDE, 0}, {0xE3, 3}, {0xE4, 1}, {0xEE, 5}};
        for (int[] value : values) {
            m_values.put(value[0], value[1]);
        }
        put32(0xDC, 0xDD, 1250);
        put32(0xDA, 0xDB, 320);
        put32(0x6B, 0x6C, now - 30 * 86400);
        put32(0xE8, 0xE9, now - 3600);
        put32(0xEA, 0xEB, now - 7200);
        put32(0xEC, 0xED, now - 7 * 86400);
        putText(0xC0, 5, String.format("SN%05d%02d", Math.abs(m_name.hashCode()) % 100000, m_type));
        putText(0xC6, 6, "Stand-in type " + m_type);
        for (int day = 0; day < m_dailyUse.length; day++) {
            m_dailyUse[day] = 30 + day * 7 % 25;
        }
        m_timeBlock = new byte[20];
        BleHelper.copyIntoArray(m_timeBlock, BleHelper.intToBytes(BleHelper.getStartOfDay()), 0);
    }

    private int get(int key) {
        Integer value = m_values.get(key);
        return value == null ? 0 : value;
    }

    // A 32-bit value in two records: the first holds the highest byte, the second the other three
    private void put32(int high, int low, int value) {
        m_values.put(high, value >>> 24);
        m_values.put(low, value & 0xFFFFFF);
    }

    private int get32(int high, int low) {
        return get(high) << 24 | get(low);
    }

    private void putText(int firstKey, int records, String text) {
        byte[] bytes = Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), records * 3);
        for (int i = 0; i < records; i++) {
            m_values.put(firstKey + i, BleHelper.toIntReverse(bytes[3 * i], bytes[3 * i + 1], bytes[3 * i + 2]));
        }
    }

    // Command 0x01: a record for each requested id, the diagram as 31 two-byte values
    private byte[] read(byte[] ids) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (byte id : ids) {
            int key = id & 0xFF;
            if (key == KEY_DIAGRAM) {
                records.write(key);
                for (int use : m_dailyUse) {
                    records.write(use >> 8);
                    records.write(use);
                }
            } else {
                int value = get(key);
                records.write(m_values.containsKey(key) ? key : KEY_EMPTY);
                records.write(value);
                records.write(value >> 8);
                records.write(value >> 16);
            }
        }
        return records.toByteArray();
    }

    // Command 0x02: settings are stored as written, switches and actions are carried out
    private void write(byte[] records) {
        for (int i = 0; i + 3 < records.length; i += 4) {
            int key = records[i] & 0xFF;
            int value = BleHelper.toIntReverse(records[i + 1], records[i + 2], records[i + 3]);
            if (key == 0x15) {
                int switches = get(0x13) & SWITCH_DISINFECTING;
                for (int[] bit : SWITCH_BITS) {
                    switches |= (value >> bit[0] & 1) << bit[1];
                }
                m_values.put(0x13, switches);
                m_values.put(0x15, value & 0x030000);
            } else if (key == 0x1F) {
                act(value);
            } else {
                m_values.put(key, value);
            }
        }
    }

    private void act(int actions) {
        int now = (int) (System.currentTimeMillis() / 1000);
        if ((actions & 0x80) != 0) {                    // factory reset
            setDefaults();
        } else if ((actions & 0x200) != 0) {            // user reset
            put32(0xDA, 0xDB, 0);
            m_values.put(0xE4, 0);
            put32(0x6B, 0x6C, now);
        } else {
            if ((actions & 0x08) != 0) {                // thermal disinfection
                m_values.put(0xE3, get(0xE3) + 1);
                m_values.put(0xE4, get(0xE4) + 1);
                put32(0xEC, 0xED, now);
            }
            if ((actions & 0x04) != 0) {                // flush now
                put32(0xDC, 0xDD, get32(0xDC, 0xDD) + 1);
                put32(0xDA, 0xDB, get32(0xDA, 0xDB) + 1);
                put32(0xE8, 0xE9, now);
            }
        }
    }

    /**
     * One GATT link to the app: it sits between the shadow gatt and the app's callback.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt m_gatt;
        private final BluetoothGattCallback m_app;
        // A new link starts idle and without the PIN
        private byte[] m_state = {0, 0};
        private boolean m_pinOk;
        private byte[] m_data2s = new byte[0];
        private byte[] m_data2p = new byte[0];
        private byte[] m_location = new byte[0];

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            m_gatt = gatt;
            m_app = app;
        }

        // A closed gatt gets no more answers
        private void answer(Runnable answer) {
            m_handler.post(() -> {
                if (!shadowOf(m_gatt).isClosed()) {
                    answer.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            answer(() -> m_app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            answer(() -> m_app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            answer(() -> m_app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            UUID uuid = characteristic.getUuid();
            byte[] answer = uuid.equals(UUIDs.CHARACTERISTIC_STATE) ? m_state
                    : uuid.equals(UUIDs.CHARACTERISTIC_DATA2P) ? m_data2p
                    : uuid.equals(UUIDs.CHARACTERISTIC_DATA2P3) ? m_timeBlock.clone()
                    : value;
            answer(() -> {
                characteristic.setValue(answer);
                m_app.onCharacteristicRead(gatt, characteristic, answer, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            if (uuid.equals(UUIDs.CHARACTERISTIC_SEC)) {
                m_pinOk = Arrays.equals(value, m_pinHash);
            } else if (uuid.equals(UUIDs.CHARACTERISTIC_DATA2S)) {
                m_data2s = value;
            } else if (uuid.equals(UUIDs.CHARACTERISTIC_DATA2S3) && m_pinOk) {
                m_timeBlock = Arrays.copyOf(value, 20);
            } else if (uuid.equals(UUIDs.CHARACTERISTIC_LOCATION)) {
                m_location = value;
            } else if (uuid.equals(UUIDs.CHARACTERISTIC_CMD)) {
                if (command(value[0])) {
                    return;
                }
            }
            answer(() -> m_app.onCharacteristicWrite(gatt, characteristic, status));
            if (uuid.equals(UUIDs.CHARACTERISTIC_CMD)) {
                byte[] state = m_state;
                BluetoothGattCharacteristic stateCharacteristic = m_service.getCharacteristic(UUIDs.CHARACTERISTIC_STATE);
                answer(() -> {
                    stateCharacteristic.setValue(state);
                    m_app.onCharacteristicChanged(gatt, stateCharacteristic);
                });
            }
        }

        /**
         * Carries out a command and sets the state that the notification reports: done (1, 7) or
         * (2, 7), or the password error (2, 6), (0xB0, 0xB2) or (0xA0, 0xA2). Returns true when
         * the fitting restarts after a new PIN and drops the link instead of answering.
         */
        private boolean command(byte command) {
            if (command == 0x01) {
                m_data2p = read(m_data2s);
                m_state = new byte[]{1, 7};
            } else if (command == 0x02) {
                if (m_pinOk) {
                    write(m_data2s);
                }
                m_state = new byte[]{2, (byte) (m_pinOk ? 7 : 6)};
            } else if (command == (byte) 0xB0) {
                if (m_pinOk) {
                    m_name = new String(m_location, StandardCharsets.UTF_8).trim();
                    updateAdvertisement();
                    sendAdvertisement();
                }
                m_state = m_pinOk ? new byte[]{2, 7} : new byte[]{(byte) 0xB0, (byte) 0xB2};
            } else if (command == (byte) 0xA0) {
                if (m_pinOk) {
                    m_pinHash = m_data2s;
                    m_gatt.disconnect();
                    return true;
                }
                m_state = new byte[]{(byte) 0xA0, (byte) 0xA2};
            }
            return false;
        }
    }
}
