/*
 * Describes what the app reads from and sends to a type 20 device. It lists the ids fetched on the
 * first read and the named settings packed into raw data. Its water-use figure comes from the
 * flush volume and the actuation count, not from a rate and a duration.
 */
package valrodex.app.grohe.sensors.type20;

import java.util.ArrayList;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;

public class Type20DeviceUiData extends MonteverdiBaseDeviceUiData
{
    public Type20DeviceUiData()
    {
        super();
    }

    /**
     * Unlike types 15 and 19, this list reads SPUELMENGE, VERZOEGERUNGSZEIT and DIAGNOSE_SENSOR
     * and leaves out the disinfection, jet regulator and flow duration ids. A new array is built
     * on each call.
     */
    @Override
    public byte[] getInitialIdsToRead()
    {
        return new byte[]{
                KEY_SPUELMENGE, KEY_VERZOEGERUNGSZEIT, KEY_SCHALTER_LESEN,
                KEY_AUTO_SPUELUNG_INTERVALL, KEY_REINIGUNGSMODUS_LAUFZEIT,
                KEY_KUNDEN_MODELLBEZEICHNUNG1, KEY_KUNDEN_MODELLBEZEICHNUNG2,
                KEY_KUNDEN_MODELLBEZEICHNUNG3, KEY_KUNDEN_MODELLBEZEICHNUNG4,
                KEY_KUNDEN_MODELLBEZEICHNUNG5, KEY_KUNDEN_MODELLBEZEICHNUNG6, KEY_SOFTWARE_VERSION,
                KEY_KUNDEN_SERIENNUMMER1, KEY_KUNDEN_SERIENNUMMER2, KEY_KUNDEN_SERIENNUMMER3,
                KEY_KUNDEN_SERIENNUMMER4, KEY_KUNDEN_SERIENNUMMER5, KEY_PRODUKTIONS_DATUM,
                KEY_SPANNUNGSUNTERBRECHUNGEN, KEY_DIAGNOSE_SENSOR, KEY_AUTO_SPUELUNG_TOTAL,
                KEY_AUTO_SPUELUNG_NAECHSTE, KEY_AUTO_SPUELUNG_LETZTE_DAUER,
                KEY_BETRIEBSSTUNDEN_TOTAL, KEY_BETAETIGUNGEN_TOTAL1, KEY_BETAETIGUNGEN_TOTAL2,
                KEY_BETAETIGUNGEN_USER_RESET1, KEY_BETAETIGUNGEN_USER_RESET2,
                KEY_LETZER_USER_RESET1, KEY_LETZER_USER_RESET2, KEY_WASSERVERBRAUCH_MENGE,
                KEY_BETAETIGUNGEN_LETZTE_DATUM1, KEY_BETAETIGUNGEN_LETZTE_DATUM2,
                KEY_AUTO_SPUELUNG_LETZTE_DATUM1, KEY_AUTO_SPUELUNG_LETZTE_DATUM2, KEY_DIAGRAMM_WERTE,
            };
    }

    /**
     * Sixteen settings are packed. They include spuelmenge, mindestverweilzeit,
     * spuelung_bei_dauerdetektion and vorspuelung, and there are no run-time or disinfection
     * settings. Only names listed here reach the base getRawData.
     */
    @Override
    public byte[] getRawData()
    {
        // Genutzte System IDs (gefiltert)
        ArrayList<String> system_ids = new ArrayList<>();

        system_ids.add("erfassungsbereich");
        system_ids.add("mindestverweilzeit");
        system_ids.add("spuelmenge");
        system_ids.add("auto_spuelung_nutzungsabhaenig");
        system_ids.add("auto_spuelung_nutzungsunabhaenig");
        system_ids.add("sanitary_flush_interval");
        system_ids.add("kurzzeitaus");
        system_ids.add("kurzzeitaus_laufzeit");
        system_ids.add("spuelung_bei_dauerdetektion");
        system_ids.add("vorspuelung");
        system_ids.add("sperrung_programmwahlmodus");
        system_ids.add("auto_spuelung_initial");
        system_ids.add("sperrung_armatur_fenster1_von");
        system_ids.add("sperrung_armatur_fenster1_bis");
        system_ids.add("sperrung_armatur_fenster2_von");
        system_ids.add("sperrung_armatur_fenster2_bis");

        return getRawData(system_ids);
    }

    /**
     * Uses int arithmetic. If spuelmenge is missing, the method returns 0 without checking the
     * count, and a missing count also gives 0. For example, a flush volume of 6 and 1200
     * actuations give 7200.
     */
    @Override
    protected int calculateWaterConsumptionFallback()
    {
        // Brutto-Wasserverbrauch: Spuelmenge mal Anzahl Betaetigungen
        return (containsKey("spuelmenge")) ? get("spuelmenge").intValue() * (containsKey("betaetigungen_total") ? get("betaetigungen_total").intValue() : 0) : 0;
    }
}
