/*
 * Holds the fixed Bluetooth LE identifiers for the sensor's GATT service and its characteristics,
 * as package-private constants parsed from strings once, when the class is loaded.
 */
package valrodex.ble;

import java.util.UUID;

/**
 * BLE service and characteristic UUIDs used to communicate with the sensors
 */
public class UUIDs
{
    static final UUID SERVICE_MICAS__UUID                   = UUID.fromString("1BC51523-0200-F198-E311-972A000024B6");

    /**
     * These characteristics share the service UUID's layout and differ from it only in the first
     * group of hex digits.
     */
    static final UUID CHARACTERISTIC_DATA2S                 = UUID.fromString("1BC51553-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_DATA2P                 = UUID.fromString("1BC51554-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_SEC                    = UUID.fromString("1BC51555-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_CMD                    = UUID.fromString("1BC51556-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_STATE                  = UUID.fromString("1BC51557-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_LOCATION               = UUID.fromString("1BC51558-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_TIME                   = UUID.fromString("1BC51559-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_DATA2S2                = UUID.fromString("1BC51560-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_DATA2P2                = UUID.fromString("1BC51561-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_DATA2S3                = UUID.fromString("1BC51562-0200-F198-E311-972A000024B6");
    static final UUID CHARACTERISTIC_DATA2P3                = UUID.fromString("1BC51563-0200-F198-E311-972A000024B6");

    /**
     * This is the standard Client Characteristic Configuration descriptor from the Bluetooth base
     * UUID range. A client writes it on a characteristic to turn notifications or indications on
     * or off.
     */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG          = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
