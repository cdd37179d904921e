package valrodex.ble;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Byte helpers for the data exchanged with the devices. Bytes are always taken as unsigned.
 */
public class BleHelper {

    private BleHelper() {
    }

    /**
     * @return The bytes as one unsigned number, the first byte the most significant (big-endian)
     */
    public static int toInt(byte... bytes) {
        int result = 0;
        // E.g. {0x01, 0x02} gives 258. Four bytes with the top bit set give a negative int. From a
        // fifth byte on, the first bytes are shifted out. No bytes give 0.
        for (byte b : bytes)
            result = (result << 8) | (b & 0xFF);
        return result;
    }

    /**
     * @return The bytes as one unsigned number, the first byte the least significant (little-endian)
     */
    public static int toIntReverse(byte... bytes) {
        int result = 0;
        // E.g. {0x01, 0x02} gives 513.
        for (int i = bytes.length - 1; i >= 0; i--)
            result = (result << 8) | (bytes[i] & 0xFF);
        return result;
    }

    /**
     * @return The four bytes of value, the most significant first (big-endian)
     */
    public static byte[] intToBytes(int value) {
        // E.g. 258 gives {0x00, 0x00, 0x01, 0x02}.
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    /**
     * @return 1 if any bit of mask is set in data, else 0
     */
    public static int contains(byte data, int mask) {
        // E.g. data 0x05 gives 1 with mask 0x04 and 0 with mask 0x02.
        return (data & mask) != 0 ? 1 : 0;
    }

    /**
     * @return The start of the current day in seconds since the epoch
     */
    public static int getStartOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Midnight in the phone's default time zone.
        return (int) (calendar.getTimeInMillis() / 1000L);
    }

    /**
     * Copies all of source into target, starting at offset.
     */
    public static void copyIntoArray(byte[] target, byte[] source, int offset) {
        System.arraycopy(source, 0, target, offset, source.length);
    }

    /**
     * Appends a 4-byte record: the key, then the value's low byte, then two zero bytes.
     */
    public static void addSettingToData(ArrayList<Byte> data, byte key, int value) {
        // E.g. 300 keeps only 300 & 0xFF = 0x2C, giving key, 0x2C, 0x00, 0x00.
        add3ByteSettingToData(data, key, value & 0xFF);
    }

    /**
     * Appends a 4-byte record: the key, then the low three bytes of value, least significant first.
     */
    public static void add3ByteSettingToData(ArrayList<Byte> data, byte key, int value) {
        data.add(key);
        data.add((byte) value);
        data.add((byte) (value >> 8));
        // E.g. 0x012345 gives key, 0x45, 0x23, 0x01. The top byte of value is dropped.
        data.add((byte) (value >> 16));
    }

    /**
     * @return The longest start of value that takes at most 20 bytes in UTF-8, never splitting a
     *         character
     */
    public static String shortenStringToMax20Bytes(String value) {
        if (value == null)
            return null;
        int end = value.length();
        // Drops one code point per pass, so surrogate pairs stay whole. E.g. eleven "ä" (2 bytes
        // each, 22 in all) become ten (20 bytes). An empty string comes back as is.
        while (value.substring(0, end).getBytes(StandardCharsets.UTF_8).length > 20)
            end = value.offsetByCodePoints(end, -1);
        return value.substring(0, end);
    }

    /**
     * @return The bytes in hex, separated by spaces, for logs
     */
    public static String prettyBytes(byte... bytes) {
        if (bytes == null)
            return "null";
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0)
                builder.append(' ');
            builder.append(prettyByteHex(b));
        }
        return builder.toString();
    }

    /**
     * @return The byte in hex, as 0x0F
     */
    public static String prettyByteHex(byte b) {
        // The mask gives 0 to 255, so the byte always prints as two hex digits.
        return String.format("0x%02X", b & 0xFF);
    }
}
