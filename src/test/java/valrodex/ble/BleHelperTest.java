/*
 * Checks BleHelper's byte-order helpers and its 20-byte string shortening, and that
 * Type10DeviceUiData parses back the record it writes. Each test builds its own inputs, and the
 * tests share no state.
 */
package valrodex.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import valrodex.app.grohe.sensors.type10.Type10DeviceUiData;

@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

    @Test
    public void byteOrders() {
        // toInt takes its first byte as the high byte, so 0x01, 0xFF gives 0x01FF. toIntReverse
        // takes the first byte as the low byte and gives 0xFF01.
        assertEquals(0x01FF, BleHelper.toInt((byte) 0x01, (byte) 0xFF));
        assertEquals(0xFF01, BleHelper.toIntReverse((byte) 0x01, (byte) 0xFF));
        // intToBytes puts the most significant byte first. The value -2 comes back from toInt of
        // its four bytes, so the sign survives the round trip.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, (byte) 0x9A}, BleHelper.intToBytes(0x1234569A));
        assertEquals(-2, BleHelper.toInt(BleHelper.intToBytes(-2)));
    }

    @Test
    public void settingRecordsAreReadBackByTheDevice() {
        Type10DeviceUiData written = new Type10DeviceUiData();
        written.put("erfassungsbereich", 42);
        written.put("wasserverbrauch_strahlregler", 25);
        written.put("detektionsmodus", 2);
        // Writing the three keys together gives a 12-byte record, and a fresh object must parse
        // the same three values out of it.
        byte[] raw = written.getRawData(Arrays.asList("erfassungsbereich", "wasserverbrauch_strahlregler", "detektionsmodus"));

        Type10DeviceUiData read = new Type10DeviceUiData();
        read.parseRawData(raw);
        assertEquals(12, raw.length);
        assertEquals(42, (int) read.get("erfassungsbereich"));
        assertEquals(25, (int) read.get("wasserverbrauch_strahlregler"));
        assertEquals(2, (int) read.get("detektionsmodus"));
    }

    @Test
    public void shortenStringKeepsWholeUtf8Characters() {
        // The input is 21 ASCII bytes, so only the last character is cut to fit 20.
        assertEquals("exactly twenty bytes", BleHelper.shortenStringToMax20Bytes("exactly twenty bytes!"));
        // 'a' and nine two-byte umlauts make 19 bytes; a tenth umlaut would need 21
        assertEquals("a\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4",
                BleHelper.shortenStringToMax20Bytes("a\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4"));
        // a four-byte emoji at bytes 18 to 21 is dropped whole
        assertEquals("eighteen bytes abc", BleHelper.shortenStringToMax20Bytes("eighteen bytes abc\uD83D\uDE00"));
    }
}
