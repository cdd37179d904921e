/*
 * Runs the app's read and PIN-change protocols over Robolectric's GATT shadows against a scripted
 * fitting. The fitting offers a service with the characteristics the protocols use. Its write
 * callback is wrapped so that a command write is answered by filling data2p and notifying the
 * state characteristic. Results come back through a DeviceManagerCallback that keeps the last data
 * read, and each test idles the main looper for five seconds before checking it. The count of
 * writes to the sec characteristic stops the answers from the third write on, and lets the
 * PIN-change test check how often it was written.
 */
package valrodex.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import valrodex.app.grohe.protocols.MonteReadProtocol;
import valrodex.app.grohe.sensors.type10.Type10DeviceUiData;
import valrodex.ble.protocols.PasswordChangeProtocol;
import valrodex.ble.protocols.ReadProtocol;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {

    /**
     * Must be declared before the characteristic fields: their initialisers call add, which puts
     * each one into this service, and field initialisers run in textual order.
     */
    private final BluetoothGattService m_service = new BluetoothGattService(UUIDs.SERVICE_MICAS__UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic m_data2s = add(UUIDs.CHARACTERISTIC_DATA2S, BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic m_data2p = add(UUIDs.CHARACTERISTIC_DATA2P, BluetoothGattCharacteristic.PROPERTY_READ);
    private final BluetoothGattCharacteristic m_cmd = add(UUIDs.CHARACTERISTIC_CMD, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic m_state = add(UUIDs.CHARACTERISTIC_STATE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic m_time = add(UUIDs.CHARACTERISTIC_TIME, BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final BluetoothGattCharacteristic m_data2p3 = add(UUIDs.CHARACTERISTIC_DATA2P3, BluetoothGattCharacteristic.PROPERTY_READ);
    private final BluetoothGattCharacteristic m_sec = add(UUIDs.CHARACTERISTIC_SEC, BluetoothGattCharacteristic.PROPERTY_WRITE);
    /**
     * Starts at 0 in every test, since JUnit makes a new instance of the class per test method.
     */
    private int m_secWrites;
    /**
     * Stays null until a protocol reports its data through the callback.
     */
    private DeviceUiData m_result;

    private BluetoothGattCharacteristic add(java.util.UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        // Every characteristic starts with the value {0, 0}; connect later sets the state
        // characteristic's starting value.
        characteristic.setValue(new byte[]{0, 0});
        m_service.addCharacteristic(characteristic);
        return characteristic;
    }

    /**
     * Connects to a fitting that answers a written command: it puts the value of the requested id
     * into data2p and then notifies "copied to sensor" on the state characteristic. Its state
     * characteristic first reads initialState.
     */
    private DeviceInfo connect(byte[] initialState) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The client configuration descriptor is added to the state characteristic, so that
        // together with allowCharacteristicNotification the app can subscribe to its
        // notifications.
        m_state.addDescriptor(new BluetoothGattDescriptor(UUIDs.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        m_state.setValue(initialState);
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        // Runs when the app connects. It makes the service discoverable and swaps in a callback
        // that passes each listed event to the app's own callback before acting as the fitting.
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt fitting = shadowOf(gatt);
            fitting.addDiscoverableService(m_service);
            fitting.allowCharacteristicNotification(m_state);
            BluetoothGattCallback app = fitting.getGattCallback();
            fitting.setGattCallback(new BluetoothGattCallback() {
                @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
                @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
                @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
                @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
                @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The app sees its write completed first; only then does the fitting answer.
                    app.onCharacteristicWrite(g, c, status);
                    // it answers no command after the third PIN, so a protocol that loops stops
                    m_secWrites += c == m_sec ? 1 : 0;
                    if (c == m_cmd && m_secWrites < 3) {
                        // data2p becomes the first byte written to data2s followed by 42, 0, 0,
                        // which is the value assertRead42 expects under "erfassungsbereich".
                        m_data2p.setValue(new byte[]{m_data2s.getValue()[0], 42, 0, 0});
                        m_state.setValue(new byte[]{1, 7});
                        app.onCharacteristicChanged(g, m_state);
                    }
                }
            });
            // With the service and callback in place, the connection is started here, inside the
            // interceptor.
            gatt.connect();
        });

        // As DeviceManager.executeProtocol does it for the device found by the scan
        DeviceInfo info = new DeviceInfo(bluetoothDevice, application);
        // The GATT connection is opened before any protocol is started on the device.
        info.getDevice().gattConnect();
        return info;
    }

    private final DeviceManagerCallback m_callback = new DeviceManagerCallback() {
        @Override
        public void onDeviceDataRead(long deviceId, DeviceUiData data) {
            m_result = data;
        }
    };

    private void assertRead42() {
        // Five seconds of looper time let the whole exchange run before the result is checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNotNull(m_result);
        assertFalse(m_result.errorMessage(), m_result.hasError());
        assertEquals(42, (int) m_result.get("erfassungsbereich"));
    }

    @Test
    public void readProtocolReadsTheRequestedValueOverGatt() {
        Device device = connect(new byte[]{0, 0}).getDevice();
        device.startProtocol(new ReadProtocol(RuntimeEnvironment.getApplication(), new byte[]{0x2F}, m_callback,
                new Type10DeviceUiData()));

        assertRead42();
        device.gattDisconnectAndClose();
        assertFalse(device.isConnected());
    }

    @Test
    public void bothReadProtocolsGoOnWhenTheFittingFirstReportsPasswordOk() {
        // Here the state characteristic starts at {1, 0xA0} instead of {0, 0}.
        Device device = connect(new byte[]{1, (byte) 0xA0}).getDevice();
        device.startProtocol(new ReadProtocol(RuntimeEnvironment.getApplication(), new byte[]{0x2F}, m_callback,
                new Type10DeviceUiData()));
        assertRead42();

        // Cleared so the check below sees the second protocol's result and not the first one's.
        m_result = null;
        m_data2p3.setValue(new byte[]{(byte) 0xFF, 0, 0, 0});
        // The first read's answer left state at {1, 7}, so it is set back to {1, 0xA0} before the
        // second protocol starts.
        m_state.setValue(new byte[]{1, (byte) 0xA0});
        device.startProtocol(new MonteReadProtocol(RuntimeEnvironment.getApplication(), m_callback,
                new Type10DeviceUiData()));
        assertRead42();
    }

    @Test
    public void aPinChangeWhoseLinkStaysUpFinishesOnTheResultOfItsCommand() {
        // A new DeviceManager is made for this test, and the connected fitting is registered with
        // it before the PIN change starts.
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        DeviceInfo fitting = connect(new byte[]{0, 0});
        DeviceManager.getInstance(RuntimeEnvironment.getApplication()).addDummyDevice(fitting);

        fitting.getDevice().startProtocol(new PasswordChangeProtocol(RuntimeEnvironment.getApplication(), 0,
                m_callback, new byte[20], new Type10DeviceUiData()));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertNotNull(m_result);
        assertFalse(m_result.errorMessage(), m_result.hasError());
        // Exactly one sec write means the protocol finished on its command's result instead of
        // sending the PIN again.
        assertEquals(1, m_secWrites);
    }
}
