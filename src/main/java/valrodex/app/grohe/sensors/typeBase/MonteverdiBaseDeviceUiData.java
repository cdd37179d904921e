/*
 * Decodes the device's configuration and statistics records into the inherited key-value map and
 * encodes changed values back into byte payloads. parseRawData walks the input as four-byte
 * records (a key byte and three data bytes) and dispatches on the key. Simple settings and flags
 * go into the map through put. Counters split over two records are joined. Serial number and model
 * name are assembled from several records into the m_ fields. The diagram record computes usage
 * averages and the chart, decodes the trailing 20-byte time block and ends the parse. For writing,
 * getRawData(List) emits only the changed settings plus rebuilt switch and action bitfields, while
 * toRawData2 builds the 20-byte time payload in the same layout that processTimeValues reads.
 */
package valrodex.app.grohe.sensors.typeBase;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valrodex.ble.BleHelper;
import valrodex.ble.DeviceUiData;

/**
 * Subclasses provide calculateWaterConsumptionFallback, getInitialIdsToRead and getRawData(). The
 * decoding and encoding of the shared record set is done here against the inherited map through
 * get, put and containsKey.
 */
public abstract class MonteverdiBaseDeviceUiData extends DeviceUiData {
    /**
     * Built from the runtime class, so log lines carry the concrete subclass name rather than this
     * abstract base.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Setting keys whose value is the single byte data1 on read; getRawData(List) writes them back
     * with addSettingToData. They are final bytes with constant initializers, which makes them
     * compile-time constants and lets parseRawData use them as case labels; two keys with the same
     * value would stop the switch from compiling.
     */
    protected final byte KEY_MAXIMALLAUFZEIT = 0x22;
    protected final byte KEY_NACHLAUFZEIT = 0x2D;
    protected final byte KEY_ERFASSUNGSBEREICH = 0x2F;
    protected final byte KEY_AUTO_SPUELUNG_LAUFZEIT = 0x26;
    protected final byte KEY_AUTO_SPUELUNG_INTERVALL = 0x27;
    protected final byte KEY_REINIGUNGSMODUS_LAUFZEIT = 0x034;
    protected final byte KEY_DESINFEKT_LAUFZEIT = 0x32;
    protected final byte KEY_MINDESTVERWEILZEIT = 0x33;
    protected final byte KEY_SPUELMENGE = 0x23;
    protected final byte KEY_VERZOEGERUNGSZEIT = 0x24;

    /**
     * Record keys for the switch bitfield (read and write forms), sensor diagnosis, the action
     * bitfield and the software version.
     */
    protected final byte KEY_SCHALTER_LESEN = 0x13;
    protected final byte KEY_DIAGNOSE_SENSOR = 0x14;
    protected final byte KEY_SCHALTER_SCHREIBEN = 0x15;
    protected final byte KEY_AKTIONEN_SCHREIBEN = 0x1F;
    protected final byte KEY_SOFTWARE_VERSION = 0x11;

    /**
     * The (byte) casts are needed because literals above 0x7F do not fit a signed byte; the cast
     * keeps the bit pattern, so 0xFF here equals a raw byte 0xFF read from the payload.
     */
    protected final byte KEY_EMPTY = (byte) 0xFF;
    protected final byte KEY_PRODUKTIONS_DATUM = (byte) 0xFD;
    protected final byte KEY_SPANNUNGSUNTERBRECHUNGEN = (byte) 0xEF;
    protected final byte KEY_AUTO_SPUELUNG_TOTAL = (byte) 0xE2;
    protected final byte KEY_AUTO_SPUELUNG_NAECHSTE = (byte) 0xE7;
    protected final byte KEY_AUTO_SPUELUNG_LETZTE_DATUM1 = (byte) 0xEA;
    protected final byte KEY_AUTO_SPUELUNG_LETZTE_DATUM2 = (byte) 0xEB;
    protected final byte KEY_AUTO_SPUELUNG_LETZTE_DAUER = (byte) 0xE6;
    protected final byte KEY_BETRIEBSSTUNDEN_TOTAL = (byte) 0xDF;
    /**
     * Keys ending in 1 and 2 are the first and second record of one value; parseRawData buffers
     * the first and combines it when the second arrives.
     */
    protected final byte KEY_LETZER_USER_RESET1 = 0x6B;
    protected final byte KEY_LETZER_USER_RESET2 = 0x6C;
    protected final byte KEY_BETAETIGUNGEN_TOTAL1 = (byte) 0xDC;
    protected final byte KEY_BETAETIGUNGEN_TOTAL2 = (byte) 0xDD;
    protected final byte KEY_BETAETIGUNGEN_USER_RESET1 = (byte) 0xDA;
    protected final byte KEY_BETAETIGUNGEN_USER_RESET2 = (byte) 0xDB;
    protected final byte KEY_BETAETIGUNGEN_LETZTE_DATUM1 = (byte) 0xE8;
    protected final byte KEY_BETAETIGUNGEN_LETZTE_DATUM2 = (byte) 0xE9;
    protected final byte KEY_WASSERVERBRAUCH_DAUER = (byte) 0xD9;
    protected final byte KEY_WASSERVERBRAUCH_MENGE = (byte) 0xDE;
    protected final byte KEY_WASSERVERBRAUCH_STRAHLREGLER = (byte) 0xF9;
    protected final byte KEY_DESINFEKT_TOTAL = (byte) 0xE3;
    protected final byte KEY_DESINFEKT_USER_RESET = (byte) 0xE4;
    protected final byte KEY_DESINFEKT_LETZTE_DATUM1 = (byte) 0xEC;
    protected final byte KEY_DESINFEKT_LETZTE_DATUM2 = (byte) 0xED;
    protected final byte KEY_DESINFEKT_LETZTE_DAUER = (byte) 0xEE;
    /**
     * Five serial-number records of three bytes give at most 15 characters, and six model-name
     * records give at most 18.
     */
    protected final byte KEY_KUNDEN_SERIENNUMMER1 = (byte) 0xC0;
    protected final byte KEY_KUNDEN_SERIENNUMMER2 = (byte) 0xC1;
    protected final byte KEY_KUNDEN_SERIENNUMMER3 = (byte) 0xC2;
    protected final byte KEY_KUNDEN_SERIENNUMMER4 = (byte) 0xC3;
    protected final byte KEY_KUNDEN_SERIENNUMMER5 = (byte) 0xC4;
    protected final byte KEY_KUNDEN_MODELLBEZEICHNUNG1 = (byte) 0xC6;
    protected final byte KEY_KUNDEN_MODELLBEZEICHNUNG2 = (byte) 0xC7;
    protected final byte KEY_KUNDEN_MODELLBEZEICHNUNG3 = (byte) 0xC8;
    protected final byte KEY_KUNDEN_MODELLBEZEICHNUNG4 = (byte) 0xC9;
    protected final byte KEY_KUNDEN_MODELLBEZEICHNUNG5 = (byte) 0xCA;
    protected final byte KEY_KUNDEN_MODELLBEZEICHNUNG6 = (byte) 0xCB;
    protected final byte KEY_DIAGRAMM_WERTE = (byte) 0xD4;
    protected final int MAX_CHART_COUNT = 62;

    /**
     * Stay null until the last part record of each string (or the date record) is parsed, and keep
     * their value across later parse calls that lack those records.
     */
    private String m_kundenSeriennummer;
    private String m_kundenModellBezeichnung;
    private String m_produktionsDatum;

    public String getKundenModellBezeichnung() {
        return m_kundenModellBezeichnung;
    }

    public String getKundenSeriennummer() {
        return m_kundenSeriennummer;
    }

    public String getProduktionsDatum() {
        return m_produktionsDatum;
    }

    /**
     * Records after a KEY_DIAGRAMM_WERTE record are never dispatched, because that case returns;
     * it consumes the rest of the payload, including the trailing 20-byte time block.
     */
    @Override
    public void parseRawData(byte[] rawData) {
        // These buffers are local to one call, so the parts of a multi-part value must all arrive
        // in the same rawData array to be combined.
        ArrayList<Byte> serialNumberBytesBuffer = new ArrayList<>();
        ArrayList<Byte> modelNameBytesBuffer = new ArrayList<>();

        byte[] userResetBytesBuffer1 = null;
        byte[] betaetigungenTotalBytesBuffer1 = null;
        byte[] betaetigungenResetBytesBuffer1 = null;
        byte[] betaetigungenLetzteDatumBytesBuffer1 = null;
        byte[] autoSpuelungLetzteDatumBytesBuffer1 = null;
        byte[] desinfektLetzteDatumBytesBuffer1 = null;

        // Steps four bytes per record and reads i+1 to i+3 unchecked, so rawData is expected to
        // hold whole four-byte records.
        for (int i = 0; i < rawData.length; i += 4) {
            byte key = rawData[i];
            byte data1 = rawData[i + 1];
            byte data2 = rawData[i + 2];
            byte data3 = rawData[i + 3];

            switch (key) {
                // Padding records are skipped without logging.
                case KEY_EMPTY:
                    break;
                // Only day and month are kept. For example, data1 = 5 and data2 = 3 give "05 03";
                // data3 is not read.
                case KEY_PRODUKTIONS_DATUM:
                    int day = BleHelper.toInt(data1);
                    int month = BleHelper.toInt(data2);
                    m_produktionsDatum = String.format("%02d %02d", day, month);
                    break;
                // Only the second data byte is stored as the version number.
                case KEY_SOFTWARE_VERSION:
                    put("software_versionr", BleHelper.toInt(data2));
                    break;
                // Each flag is one bit of one of the three data bytes, tested with
                // BleHelper.contains against the shown mask.
                case KEY_SCHALTER_LESEN:
                    put("kurzzeitaus", BleHelper.contains(data1, 0b00000001));
                    put("auto_spuelung_nutzungsabhaenig", BleHelper.contains(data1, 0b00000010));
                    put("zwischenspuelung", BleHelper.contains(data1, 0b00000100));
                    put("auto_spuelung_nutzungsunabhaenig", BleHelper.contains(data1, 0b00001000));
                    put("sperrung_armatur", BleHelper.contains(data2, 0b00000010));
                    put("thermische_desinfektion", BleHelper.contains(data2, 0b00000100));
                    put("spuelung_bei_dauerdetektion", BleHelper.contains(data2, 0b00010000));
                    put("erfassungszeit_abhaengige_spuelmenge", BleHelper.contains(data2, 0b00100000));
                    put("vorspuelung", BleHelper.contains(data2, 0b01000000));
                    put("sperrung_programmwahlmodus", BleHelper.contains(data2, 0b10000000));
                    put("testmodus", BleHelper.contains(data3, 0b00000001));
                    break;
                case KEY_DIAGNOSE_SENSOR:
                    put("status_ventil", BleHelper.contains(data1, 0b00000010));
                    put("status_fuehler", BleHelper.contains(data1, 0b00001000));
                    break;
                // The detection mode is the third data byte; createBitFieldForSensor writes values
                // 1 to 3 back into bits 16 and 17 of the switch record.
                case KEY_SCHALTER_SCHREIBEN:
                    put("detektionsmodus", BleHelper.toInt(data3));
                    break;
                // These settings use a plain (int) cast, which keeps the byte's sign, so a byte of
                // 0x80 or above becomes a negative number here.
                case KEY_SPUELMENGE:
                    put("spuelmenge", (int) data1);
                    break;
                case KEY_MINDESTVERWEILZEIT:
                    put("mindestverweilzeit", (int) data1);
                    break;
                case KEY_ERFASSUNGSBEREICH:
                    put("erfassungsbereich", (int) data1);
                    break;
                case KEY_VERZOEGERUNGSZEIT:
                    put("verzoegerungszeit", (int) data1);
                    break;
                case KEY_NACHLAUFZEIT:
                    put("nachlaufzeit", (int) data1);
                    break;
                case KEY_MAXIMALLAUFZEIT:
                    put("maximallaufzeit", (int) data1);
                    break;
                case KEY_AUTO_SPUELUNG_LAUFZEIT:
                    put("sanitary_flush_duration", (int) data1);
                    break;
                case KEY_AUTO_SPUELUNG_INTERVALL:
                    put("sanitary_flush_interval", (int) data1);
                    break;
                case KEY_REINIGUNGSMODUS_LAUFZEIT:
                    put("kurzzeitaus_laufzeit", (int) data1);
                    break;
                case KEY_DESINFEKT_LAUFZEIT:
                    put("thermische_desinfektion_laufzeit", (int) data1);
                    break;
                // The byte holds two decimal digits, one per nibble. For example, 0x25 gives tens
                // = 2 * 10 = 20 and ones = 5, so 25 is stored. The & 0x0F masks remove the sign
                // extension of the shifted byte.
                case KEY_WASSERVERBRAUCH_STRAHLREGLER:
                    int tens = ((data1 >> 4) & 0x0F) * 10;
                    int ones = data1 & 0x0F;
                    put("wasserverbrauch_strahlregler", tens + ones);
                    break;
                // Three-byte counters are decoded from the data bytes with BleHelper.toIntReverse.
                case KEY_WASSERVERBRAUCH_DAUER:
                    put("wasserverbrauch_dauer", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_WASSERVERBRAUCH_MENGE:
                    // if the device reports no water consumption, a calculated fallback is used

                    int wasserverbrauch = BleHelper.toIntReverse(data1, data2, data3);
                    // Zero and any value below zero both fall through to the subclass fallback.
                    if (wasserverbrauch > 0) {
                        put("wasserverbrauch_menge", wasserverbrauch);
                    } else {
                        put("wasserverbrauch_menge", calculateWaterConsumptionFallback());
                    }
                    break;
                case KEY_BETRIEBSSTUNDEN_TOTAL:
                    put("betriebsstunden_total", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                // First half of a split counter: its three bytes are kept until the matching
                // second record arrives.
                case KEY_BETAETIGUNGEN_TOTAL1:
                    betaetigungenTotalBytesBuffer1 = new byte[] {data1, data2, data3};
                    break;
                case KEY_BETAETIGUNGEN_TOTAL2:
                    // Without an earlier first record in this payload, the second record is logged
                    // and dropped, and no value is stored.
                    if (betaetigungenTotalBytesBuffer1 == null) {
                        Log.w(TAG, "KEY_STAT_NUTZUNGEN_GESAMT_1 must be transmitted before KEY_STAT_NUTZUNGEN_GESAMT_2");
                        break;
                    }

                    // Only the first byte of the buffered first record is used, as the fourth byte
                    // passed to toIntReverse together with this record's three bytes.
                    put("betaetigungen_total", BleHelper.toIntReverse(data1, data2, data3, betaetigungenTotalBytesBuffer1[0]));
                    break;
                case KEY_BETAETIGUNGEN_USER_RESET1:
                    betaetigungenResetBytesBuffer1 = new byte[] {data1, data2, data3};
                    break;
                case KEY_BETAETIGUNGEN_USER_RESET2:
                    if (betaetigungenResetBytesBuffer1 == null) {
                        Log.w(TAG, "KEY_BETAETIGUNGEN_USER_RESET1 must be transmitted before KEY_BETAETIGUNGEN_USER_RESET2");
                        break;
                    }

                    put("betaetigungen_seit_reset", BleHelper.toIntReverse(data1, data2, data3, betaetigungenResetBytesBuffer1[0]));
                    break;
                case KEY_BETAETIGUNGEN_LETZTE_DATUM1:
                    betaetigungenLetzteDatumBytesBuffer1 = new byte[] {data1, data2, data3};
                    break;
                case KEY_BETAETIGUNGEN_LETZTE_DATUM2:
                    if (betaetigungenLetzteDatumBytesBuffer1 == null) {
                        Log.e(TAG, "KEY_BETAETIGUNGEN_LETZTE_DATUM1 must be transmitted before KEY_BETAETIGUNGEN_LETZTE_DATUM2");
                        break;
                    }

                    put("betaetigungen_letzte_datum", BleHelper.toIntReverse(data1, data2, data3, betaetigungenLetzteDatumBytesBuffer1[0]));
                    break;
                case KEY_AUTO_SPUELUNG_TOTAL:
                    put("auto_spuelung_total", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_AUTO_SPUELUNG_LETZTE_DAUER:
                    put("auto_spuelung_letzte_dauer", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_AUTO_SPUELUNG_NAECHSTE:
                    put("auto_spuelung_naechste_spuelung", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_AUTO_SPUELUNG_LETZTE_DATUM1:
                    autoSpuelungLetzteDatumBytesBuffer1 = new byte[] {data1, data2, data3};
                    break;
                case KEY_AUTO_SPUELUNG_LETZTE_DATUM2:
                    if (autoSpuelungLetzteDatumBytesBuffer1 == null) {
                        Log.e(TAG, "KEY_AUTO_SPUELUNG_LETZTE_DATUM1 must be transmitted before KEY_AUTO_SPUELUNG_LETZTE_DATUM2");
                        break;
                    }

                    put("auto_spuelung_letzte_datum", BleHelper.toIntReverse(data1, data2, data3, autoSpuelungLetzteDatumBytesBuffer1[0]));
                    break;
                case KEY_DESINFEKT_TOTAL:
                    put("desinfekt_total", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_DESINFEKT_USER_RESET:
                    put("desinfekt_seit_reset", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_DESINFEKT_LETZTE_DATUM1:
                    desinfektLetzteDatumBytesBuffer1 = new byte[] {data1, data2, data3};
                    break;
                case KEY_DESINFEKT_LETZTE_DATUM2:
                    if (desinfektLetzteDatumBytesBuffer1 == null) {
                        Log.e(TAG, "KEY_DESINFEKT_LETZTE_DATUM1 must be transmitted before KEY_DESINFEKT_LETZTE_DATUM2");
                        break;
                    }

                    put("desinfekt_letzte_datum", BleHelper.toIntReverse(data1, data2, data3, desinfektLetzteDatumBytesBuffer1[0]));
                    break;
                case KEY_DESINFEKT_LETZTE_DAUER:
                    put("desinfekt_letzte_dauer", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_SPANNUNGSUNTERBRECHUNGEN:
                    put("spannungsunterbrechungen", BleHelper.toIntReverse(data1, data2, data3));
                    break;
                case KEY_LETZER_USER_RESET1:
                    userResetBytesBuffer1 = new byte[] {data1, data2, data3};
                    break;
                case KEY_LETZER_USER_RESET2:
                    if (userResetBytesBuffer1 == null) {
                        Log.w(TAG, "KEY_LETZER_USER_RESET1 must be transmitted before KEY_LETZER_USER_RESET2");
                        break;
                    }

                    put("letzer_user_reset", BleHelper.toIntReverse(data1, data2, data3, userResetBytesBuffer1[0]));
                    break;
                // All five serial-number records append their three bytes in arrival order; the
                // string is built only when part 5 is seen, from whatever parts were appended
                // before it in this call.
                case KEY_KUNDEN_SERIENNUMMER1:
                case KEY_KUNDEN_SERIENNUMMER2:
                case KEY_KUNDEN_SERIENNUMMER3:
                case KEY_KUNDEN_SERIENNUMMER4:
                case KEY_KUNDEN_SERIENNUMMER5:
                    serialNumberBytesBuffer.add(data1);
                    serialNumberBytesBuffer.add(data2);
                    serialNumberBytesBuffer.add(data3);

                    // On the last part, bytes are copied up to the first zero. For example, 'A',
                    // 'B', 0, 'C' yields "AB", and anything after the terminator is dropped.
                    if (key == KEY_KUNDEN_SERIENNUMMER5) {
                        byte[] array = new byte[serialNumberBytesBuffer.size()];
                        int idx = 0;
                        for (Byte b : serialNumberBytesBuffer) {
                            // 0 is used as "end of string" symbol and must be omitted
                            if (b == 0) {
                                break;
                            }
                            array[idx] = b;
                            idx++;
                        }
                        m_kundenSeriennummer = new String(array, 0, idx, Charset.forName("US-ASCII"));
                    }
                    break;
                case KEY_KUNDEN_MODELLBEZEICHNUNG1:
                case KEY_KUNDEN_MODELLBEZEICHNUNG2:
                case KEY_KUNDEN_MODELLBEZEICHNUNG3:
                case KEY_KUNDEN_MODELLBEZEICHNUNG4:
                case KEY_KUNDEN_MODELLBEZEICHNUNG5:
                case KEY_KUNDEN_MODELLBEZEICHNUNG6:
                    modelNameBytesBuffer.add(data1);
                    modelNameBytesBuffer.add(data2);
                    modelNameBytesBuffer.add(data3);

                    // Same assembly as the serial number, over up to 18 bytes, finished when part
                    // 6 is seen.
                    if (key == KEY_KUNDEN_MODELLBEZEICHNUNG6) {
                        byte[] array = new byte[modelNameBytesBuffer.size()];
                        int idx = 0;
                        for (Byte b : modelNameBytesBuffer) {
                            // 0 is used as "end of string" symbol and must be omitted
                            if (b == 0) {
                                break;
                            }
                            array[idx] = b;
                            idx++;
                        }
                        m_kundenModellBezeichnung = new String(array, 0, idx, Charset.forName("US-ASCII"));
                    }
                    break;
                // The diagram values start right after this key byte, not in the usual three-byte
                // slot.
                case KEY_DIAGRAMM_WERTE:
                    // Calculate how many days are already used!
                    int maxValuesConsumptionTimeTillNow = (int) Math.ceil(get("betriebsstunden_total") / 24d);

                    // calculate how many days are really known about for this type
                    int knownDays = 0;

                    // Reads 31 two-byte daily values starting at the byte after the key, in order
                    // from the first day.
                    ArrayList<Integer> dailyConsumptions = get16BitStatDataAsInts(rawData, i + 1);

                    // start by the first day until the last day with consumption is reached
                    for (int x = 0; x < dailyConsumptions.size(); x ++) {
                        // knownDays becomes one past the index of the last nonzero day. For
                        // example, values 3, 0, 5, 0 and so on give knownDays = 3, which is then
                        // raised to the day count derived from betriebsstunden_total if that is
                        // larger, e.g. 50 hours / 24 = 2.08, rounded up to 3.
                        if (dailyConsumptions.get(x) > 0)
                            knownDays = x + 1; // only do x + 1 because first value is the first day
                    }

                    // use the larger of both day counts
                    knownDays = Math.max(knownDays, maxValuesConsumptionTimeTillNow);

                    // Reads the total stored by the BETAETIGUNGEN_TOTAL2 record, so that record
                    // has to be parsed before this one, in this payload or an earlier one.
                    int betaetigungenTotal = get("betaetigungen_total");
                    // knownDays is zero only when no daily value is nonzero and the
                    // operating-hours value gives no days; this branch avoids dividing by zero.
                    if (knownDays == 0) {
                        put("mittelwert_total", 0);
                    } else {
                        // For example, 100 actuations over 3 known days gives 33.33, rounded to
                        // 33.
                        put("mittelwert_total", Math.round(betaetigungenTotal / (float) knownDays));
                    }

                    // the 30 day average needs at least 30 days, otherwise it is set to '-1'
                    int MAX_AVG_COUNT30 = 30;

                    // Caps the count at 30 so the 30-day average uses at most the first 30 daily
                    // values.
                    if (knownDays > MAX_AVG_COUNT30) {
                        knownDays = MAX_AVG_COUNT30;
                    }

                    // After the cap, knownDays is either below 30 (stored as -1) or exactly 30.
                    // For example, 12 known days gives -1, and 45 known days averages the first 30
                    // values.
                    if (knownDays < MAX_AVG_COUNT30) {
                        put("mittelwert_30_tage", -1);
                    } else {
                        put("mittelwert_30_tage", calculateAverage(dailyConsumptions, knownDays));
                    }

                    // Passes the same start offset and MAX_CHART_COUNT bytes to fill m_stats for
                    // the chart.
                    extractChartData(rawData, i + 1, MAX_CHART_COUNT);

                    // the last 20 bytes hold the time related values
                    final byte[] timeRelatedData = Arrays.copyOfRange(rawData, rawData.length - 20, rawData.length);

                    // Returning here stops the record loop, so the time block at the end of the
                    // payload is not read again as key records.
                    processTimeValues(timeRelatedData);
                    return;
                default:
                    // Unknown keys are only logged, and the loop moves on to the next four-byte
                    // record.
                    Log.d(TAG, "Unknown key: " + BleHelper.prettyBytes(key));
            }
        }
    }

    /**
     * Unlike extractChartData, this does no length check, so rawData must hold at least 62 bytes
     * from startOffset on, or the index goes out of bounds.
     */
    @Override
    protected ArrayList<Integer> get16BitStatDataAsInts(byte[] rawData, final int startOffset) {
        ArrayList<Integer> result = new ArrayList<>();

        // reads 31 values of 2 bytes each
        for (int i = startOffset; i <= (startOffset + 60); i = i + 2) {
            // The loop runs for i = startOffset, startOffset + 2, up to startOffset + 60, which is
            // 31 values, and the last read is at startOffset + 61.
            result.add(BleHelper.toInt(rawData[i], rawData[i + 1]));
        }

        return result;
    }

    /**
     * Averages the first values of the list, at most 30 of them, rounded to the nearest whole
     * number.
     */
    private int calculateAverage(ArrayList<Integer> values, int maxAverageCount) {
        final int MAX_AVG_COUNT30 = 30;

        // The second cap at 30 keeps the loop within the 31 values that get16BitStatDataAsInts
        // returns even if a larger count is passed.
        int maxCount = Math.min(maxAverageCount, MAX_AVG_COUNT30);

        int total = 0;
        for (int i = 0; i < maxCount; i++) {
            total = total + values.get(i);
        }

        // For example, 30 values summing to 95 give 3.17, rounded to 3. A count of zero would give
        // 0f / 0, which is NaN, and Math.round(NaN) returns 0.
        return Math.round((float) total / maxCount);
    }

    /**
     * Bytes 16 to 19 of the 20-byte block are not read here, and toRawData2 leaves them zero.
     */
    private void processTimeValues(byte[] rawData) {
        /*
        4 byte start of day
        4 byte initial auto flush timestamp
        2 byte lock window 1 from
        2 byte lock window 1 to
        2 byte lock window 2 from
        2 byte lock window 2 to
        */

        Log.i(TAG, "Parsing Data2s3: " + BleHelper.prettyBytes(rawData));

        // Both timestamps are in seconds, as the comparison with System.currentTimeMillis() / 1000
        // shows.
        int startTimestamp = BleHelper.toInt(rawData[0], rawData[1], rawData[2], rawData[3]);
        int initialAutoFlushTimestamp = BleHelper.toInt(rawData[4], rawData[5], rawData[6], rawData[7]);

        // only use the initial flush if it is in the future
        if (initialAutoFlushTimestamp - (int)(System.currentTimeMillis() / 1000L) > 0) {
            // reduce the timestamp to the seconds of a single day
            do {
                // The first pass subtracts the start of day, and later passes subtract one day
                // each. For example, with the flush set at start + 2 * 86400 + 3723: first 2 *
                // 86400 + 3723, then 86400 + 3723, then 3723, which stops the loop.
                initialAutoFlushTimestamp = initialAutoFlushTimestamp - startTimestamp;
                // Swapping in 86400 after the first pass is what turns later iterations into
                // whole-day steps.
                startTimestamp = 86400;
            } while (initialAutoFlushTimestamp > 86400);

            // parse the value to return only the time value
            int hours = initialAutoFlushTimestamp / 3600;
            // Continuing the example, 3723 seconds gives hours = 1 and minutes = (3723 - 3600) /
            // 60 = 2. A remainder of exactly 86400 leaves the loop too, since the test is strict,
            // and gives hours 24, which the modulo turns into 0.
            int minutes = (initialAutoFlushTimestamp - (hours * 3600)) / 60;

            hours = hours % 24; // avoid more than 24 hours
            minutes = minutes % 60; // avoid more than 60 minutes

            // initialAutoFlushTimestamp will only have hours and minutes now
            initialAutoFlushTimestamp = BleHelper.toInt(BleHelper.intToBytes(hours)[3], BleHelper.intToBytes(minutes)[3]);
        } else {
            // not in the future
            initialAutoFlushTimestamp = -1;
        }

        // Stores either the packed hours and minutes, which toRawData2 unpacks from bytes 2 and 3
        // of intToBytes, or -1 when the flush is not in the future.
        put("auto_spuelung_initial", initialAutoFlushTimestamp);

        // lock time windows
        int window1FromTime = BleHelper.toInt(rawData[8], rawData[9]);
        int window1ToTime = BleHelper.toInt(rawData[10], rawData[11]);
        int window2FromTime = BleHelper.toInt(rawData[12], rawData[13]);
        int window2ToTime = BleHelper.toInt(rawData[14], rawData[15]);

        // The window values are stored unchanged as two-byte numbers; toRawData2 writes them back
        // at the same offsets 8, 10, 12 and 14.
        put("sperrung_armatur_fenster1_von", window1FromTime);
        put("sperrung_armatur_fenster1_bis", window1ToTime);
        put("sperrung_armatur_fenster2_von", window2FromTime);
        put("sperrung_armatur_fenster2_bis", window2ToTime);

        // if both windows are empty, then disable the time based lock
        if (window1FromTime == window1ToTime && window2FromTime == window2ToTime) {
            // A window with equal from and to counts as empty. For example, 0 to 0 and 0 to 0
            // switch the timed lock off, while 0 to 0 and 8 to 17 switch it on.
            put("sperrung_zeitgesteuert", 0);
        } else {
            put("sperrung_zeitgesteuert", 1);
        }
    }

    @Override
    public abstract byte[] getInitialIdsToRead();

    /**
     * Records are appended in the fixed order of these checks, not in the order of
     * tempChangedKeys, and each value is taken from the map rather than from the list.
     */
    @Override
    public byte[] getRawData(List<String> tempChangedKeys) {
        ArrayList<Byte> bytes = new ArrayList<>();

        if (tempChangedKeys.contains("erfassungsbereich"))
            BleHelper.addSettingToData(bytes, KEY_ERFASSUNGSBEREICH, get("erfassungsbereich"));
        if (tempChangedKeys.contains("mindestverweilzeit"))
            BleHelper.addSettingToData(bytes, KEY_MINDESTVERWEILZEIT, get("mindestverweilzeit"));
        if (tempChangedKeys.contains("spuelmenge"))
            BleHelper.addSettingToData(bytes, KEY_SPUELMENGE, get("spuelmenge"));
        if (tempChangedKeys.contains("verzoegerungszeit"))
            BleHelper.addSettingToData(bytes, KEY_VERZOEGERUNGSZEIT, get("verzoegerungszeit"));
        if (tempChangedKeys.contains("nachlaufzeit"))
            BleHelper.addSettingToData(bytes, KEY_NACHLAUFZEIT, get("nachlaufzeit"));
        if (tempChangedKeys.contains("maximallaufzeit"))
            BleHelper.addSettingToData(bytes, KEY_MAXIMALLAUFZEIT, get("maximallaufzeit"));
        if (tempChangedKeys.contains("sanitary_flush_duration"))
            BleHelper.addSettingToData(bytes, KEY_AUTO_SPUELUNG_LAUFZEIT, get("sanitary_flush_duration"));
        if (tempChangedKeys.contains("sanitary_flush_interval"))
            BleHelper.addSettingToData(bytes, KEY_AUTO_SPUELUNG_INTERVALL, get("sanitary_flush_interval"));
        if (tempChangedKeys.contains("kurzzeitaus_laufzeit"))
            BleHelper.addSettingToData(bytes, KEY_REINIGUNGSMODUS_LAUFZEIT, get("kurzzeitaus_laufzeit"));
        if (tempChangedKeys.contains("thermische_desinfektion_laufzeit"))
            BleHelper.addSettingToData(bytes, KEY_DESINFEKT_LAUFZEIT, get("thermische_desinfektion_laufzeit"));
        // Encodes the two-digit value back into nibbles, the inverse of parsing. For example, 25
        // gives tens 2 and ones 5, so (2 << 4) | 5 = 0x25.
        if (tempChangedKeys.contains("wasserverbrauch_strahlregler")) {
            int strahlregler = get("wasserverbrauch_strahlregler");
            int ones = strahlregler % 10;
            int tens = strahlregler / 10;
            BleHelper.addSettingToData(bytes, KEY_WASSERVERBRAUCH_STRAHLREGLER, (tens << 4) | ones);
        }

        // The switch record carries all switches together, so a change to any one of them rebuilds
        // the whole bitfield from every flag in the map.
        if (tempChangedKeys.contains("testmodus")
                || tempChangedKeys.contains("auto_spuelung_nutzungsabhaenig")
                || tempChangedKeys.contains("auto_spuelung_nutzungsunabhaenig")
                || tempChangedKeys.contains("zwischenspuelung")
                || tempChangedKeys.contains("kurzzeitaus")
                || tempChangedKeys.contains("sperrung_programmwahlmodus")
                || tempChangedKeys.contains("spuelung_bei_dauerdetektion")
                || tempChangedKeys.contains("vorspuelung")
                || tempChangedKeys.contains("detektionsmodus")
                || tempChangedKeys.contains("erfassungszeit_abhaengige_spuelmenge")
                || tempChangedKeys.contains("sperrung_armatur")) {
            // Written as a three-byte record under the write key KEY_SCHALTER_SCHREIBEN, not under
            // the read key KEY_SCHALTER_LESEN.
            int config = createBitFieldForSensor();
            BleHelper.add3ByteSettingToData(bytes, KEY_SCHALTER_SCHREIBEN, config);
        }

        // The action record is built from all action keys present in the map. A requested factory
        // reset or user reset overrides the rest.
        if (tempChangedKeys.contains("action_factory_reset")
                || tempChangedKeys.contains("action_user_reset")
                || tempChangedKeys.contains("thermische_desinfektion")
                || tempChangedKeys.contains("sofortspuelung")) {
                // A single three-byte action record is emitted even when several action keys
                // changed.
                int action = createBitFieldForActions();
                BleHelper.add3ByteSettingToData(bytes, KEY_AKTIONEN_SCHREIBEN, action);
        }

        // convert to byte array
        byte[] result = new byte[bytes.size()];
        // Copies the boxed list into a primitive array; with no changed keys the result is an
        // empty array.
        for (int i = 0; i < bytes.size(); i++)
            result[i] = bytes.get(i);

        return result;
    }

    /**
     * @return Returns the data2 and data3 payload or null if none of the time values changed
     */
    public byte[] toRawData2() {
        // Uses the map's own changed-key list, unlike getRawData, which receives its list from the
        // caller.
        List<String> tempChangedKeys = getChangedKeys();

        // this part handles the changed values (Data2s2 and Data2s3)
        if (tempChangedKeys.contains("sperrung_armatur_fenster1_von")
                || tempChangedKeys.contains("sperrung_armatur_fenster1_bis")
                || tempChangedKeys.contains("sperrung_armatur_fenster2_von")
                || tempChangedKeys.contains("sperrung_armatur_fenster2_bis")
                || tempChangedKeys.contains("sperrung_zeitgesteuert")
                || tempChangedKeys.contains("auto_spuelung_initial")) {
            Log.i(TAG, "One of the the time values has changed. Need to write Data2s3");

            // Same layout as processTimeValues reads: start of day at 0, initial flush at 4 and
            // four two-byte windows from 8 to 15, with bytes 16 to 19 left zero.
            byte[] data2 = new byte[20];

            // The device gets the current start of day, not the value it reported, so the flush
            // timestamp below is computed against today.
            final int todayUTC = BleHelper.getStartOfDay();

            // start of day
            BleHelper.copyIntoArray(data2, BleHelper.intToBytes(todayUTC), 0);

            // initial auto flush timestamp
            int autoFlushInitialTimestamp = get("auto_spuelung_initial");
            // -1 is the marker processTimeValues stores when there is no upcoming flush, and it is
            // sent as timestamp 0.
            if (autoFlushInitialTimestamp == -1) {
                // no initial auto flush, write 0
                BleHelper.copyIntoArray(data2, BleHelper.intToBytes(0), 4);
            } else {
                // calculate the timestamp from the stored hours and minutes

                final byte[] bytes = BleHelper.intToBytes(autoFlushInitialTimestamp);
                // Bytes 2 and 3 of the int hold hours and minutes, matching how processTimeValues
                // packed them from the lowest byte of each number.
                final byte[] timeBytes = Arrays.copyOfRange(bytes, 2, 4);
                int hours = BleHelper.toInt(timeBytes[0]);
                int minutes = BleHelper.toInt(timeBytes[1]);

                // convert the hours and minutes to seconds since the start of day
                int secondsSinceStartOfDay = (hours * 3600) + (minutes * 60);
                // For example, hours 6 and minutes 30 give 23400 seconds after start of day; if
                // that moment is already past, one day (86400 seconds) is added so the flush lands
                // tomorrow.
                int startFlushTimestampUTC = BleHelper.getStartOfDay() + secondsSinceStartOfDay;

                // if this is in the past, then add 24 hours
                if (startFlushTimestampUTC <= System.currentTimeMillis() / 1000L)
                   startFlushTimestampUTC = startFlushTimestampUTC + (24 * 3600);

                // set the timestamp
                BleHelper.copyIntoArray(data2, BleHelper.intToBytes(startFlushTimestampUTC), 4);
            }

            // if the timer based lock is not selected, then set all values to 0
            if ((int) get("sperrung_zeitgesteuert") == 0) {
                // Zeroing happens in the map itself, so after this call the stored windows also
                // read 0, not just the bytes sent.
                put("sperrung_armatur_fenster1_von", 0);
                put("sperrung_armatur_fenster1_bis", 0);
                put("sperrung_armatur_fenster2_von", 0);
                put("sperrung_armatur_fenster2_bis", 0);
            }

            // Only the low two bytes of each window value are written, at offsets 8, 10, 12 and
            // 14.
            byte[] barray = BleHelper.intToBytes(get("sperrung_armatur_fenster1_von"));
            BleHelper.copyIntoArray(data2, Arrays.copyOfRange(barray, 2, 4), 8);

            barray = BleHelper.intToBytes(get("sperrung_armatur_fenster1_bis"));
            BleHelper.copyIntoArray(data2, Arrays.copyOfRange(barray, 2, 4), 10);

            barray = BleHelper.intToBytes(get("sperrung_armatur_fenster2_von"));
            BleHelper.copyIntoArray(data2, Arrays.copyOfRange(barray, 2, 4), 12);

            barray = BleHelper.intToBytes(get("sperrung_armatur_fenster2_bis"));
            BleHelper.copyIntoArray(data2, Arrays.copyOfRange(barray, 2, 4), 14);

            return data2;
        }

        // null means no time value changed, so there is no time payload to send.
        return null;
    }

    /**
     * A flag sets its bit only when its key is present and its value is above zero; absent keys
     * leave the bit at 0.
     */
    private int createBitFieldForSensor() {
        int data = 0;

        if (containsKey("kurzzeitaus") && (int) get("kurzzeitaus") > 0)
            data |= 0b00000000_00000000_00000001;

        if (containsKey("auto_spuelung_nutzungsabhaenig") && (int) get("auto_spuelung_nutzungsabhaenig") > 0)
            data |= 0b00000000_00000000_00000010;

        if (containsKey("zwischenspuelung") && (int) get("zwischenspuelung") > 0)
            data |= 0b00000000_00000000_00000100;

        if (containsKey("auto_spuelung_nutzungsunabhaenig") && (int) get("auto_spuelung_nutzungsunabhaenig") > 0)
            data |= 0b00000000_00000000_00001000;

        if (containsKey("spuelung_bei_dauerdetektion") && (int) get("spuelung_bei_dauerdetektion") > 0)
            data |= 0b00000000_00000000_00010000;

        if (containsKey("vorspuelung") && (int) get("vorspuelung") > 0)
            data |= 0b00000000_00000000_01000000;

        if (containsKey("erfassungszeit_abhaengige_spuelmenge") && (int) get("erfassungszeit_abhaengige_spuelmenge") > 0)
            data |= 0b00000000_00000000_10000000;

        if (containsKey("sperrung_programmwahlmodus") && (int) get("sperrung_programmwahlmodus") > 0)
            data |= 0b00000000_00000001_00000000;

        if (containsKey("testmodus") && (int) get("testmodus") > 0)
            data |= 0b00000000_01000000_00000000;

        if (containsKey("sperrung_armatur") && (int) get("sperrung_armatur") > 0)
            data |= 0b00000100_00000000_00000000;

        // Modes 1 to 3 go into bits 16 and 17, where mode 3 sets both bits.
        if (containsKey("detektionsmodus")) {
            int detektionsmodus = (int) get("detektionsmodus");

            switch (detektionsmodus) {
                case 1:
                    data |= 0b00000000_00000001_00000000_00000000;
                    break;
                case 2:
                    data |= 0b00000000_00000010_00000000_00000000;
                    break;
                case 3:
                    data |= 0b00000000_00000011_00000000_00000000;
                    break;
                default:
                    // Any other mode, including 0, is logged and adds no bits.
                    Log.w(TAG, "Unknown value for 'Detektionsmodus'. Value: " + detektionsmodus);
            }
        }

        return data;
    }
    /**
     * Reset actions are exclusive and returned alone, with factory reset checked first, so it wins
     * when both are requested. Otherwise the disinfection and immediate-flush bits can be
     * combined.
     */
    private int createBitFieldForActions() {
        int data = 0;

        // check if FACTORY_RESET has been requested (all other actions are ignored)
        if (containsKey("action_factory_reset")) {
            int factoryReset = get("action_factory_reset");
            if (factoryReset > 0)
                return 0b00000000_00000000_00000000_10000000;
        }

        // check if USER_RESET has been requested (all other actions are ignored)
        if (containsKey("action_user_reset")) {
            int userReset = get("action_user_reset");
            if (userReset > 0)
                return 0b00000000_00000000_00000010_00000000;
        }

        // check if THERMISCHE_DESINFEKTION has been requested
        if (containsKey("thermische_desinfektion")) {
            int thermischeDesinfektion = get("thermische_desinfektion");
            if (thermischeDesinfektion > 0)
                data |= 0b00000000_00000000_00000000_00001000;
        }

        // check if SOFORTSPUELUNG has been requested
        if (containsKey("sofortspuelung")) {
            int sofortspuelung = get("sofortspuelung");
            if (sofortspuelung > 0)
                data |= 0b00000000_00000000_00000000_00000100;
        }

        // For example, thermische_desinfektion and sofortspuelung both above zero give 0b1000 |
        // 0b0100 = 0x0C.
        return data;
    }

    /**
     * Calculates the water consumption as fallback.
     * @return Returns the calculated water consumption.
     */
    protected abstract int calculateWaterConsumptionFallback();

    /**
     * byteCount counts bytes, not days: 62 bytes make 31 two-byte values. The stats
     * list is cleared first, so a payload that is too short leaves the chart empty rather than
     * stale.
     */
    private void extractChartData(byte[] data, int offset, int byteCount) {
        // m_stats is inherited state read by other code; clearing it before the bounds check is
        // what keeps an old chart from surviving a short payload.
        this.m_stats.clear();

        // Make sure, we do not read too much data
        if (offset + byteCount > data.length) {
            Log.w(TAG, "Not enough data for 30 day diagram. Chart will be empty.");
            return;
        }

        // Steps two bytes per value, so the 62 bytes passed in give 31 chart values in order from
        // the first day.
        for (int i = offset; i < offset + byteCount; i = i + 2) {
            int val = BleHelper.toInt(data[i], data[i+1]);
            m_stats.add(val);
        }
    }

    /**
     * Writes the device internal data of this device into a byte array.
     * @return Returns the device internal byte array.
     */
    @Override
    public abstract byte[] getRawData();
}
