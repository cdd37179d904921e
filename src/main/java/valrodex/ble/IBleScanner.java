/*
 * Contract for scanners: a listener receives each device found while scanning is enabled.
 */
package valrodex.ble;

public interface IBleScanner {

    interface Listener {
        void onDeviceFound(DeviceInfo di);
    }

    void setListener(Listener listener);
    void enableBleScan();
    void disableBleScan();
}
