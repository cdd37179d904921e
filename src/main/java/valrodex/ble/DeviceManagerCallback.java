/*
 * Callback with an empty default for read results, so subclasses override only what they need.
 */
package valrodex.ble;

@SuppressWarnings("WeakerAccess")
public abstract class DeviceManagerCallback {

    public void onDeviceDataRead(long deviceId,  DeviceUiData data) {
    }

}
