/*
 * Unit checks on type 10 UI data. One checks the raw action record built when a reset key is 0
 * while thermal disinfection and immediate flush are 1. The other checks the min and max strings
 * the diagram helper formats for data with no statistics.
 */
package valrodex.app.grohe.sensors.typeBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import valrodex.app.grohe.sensors.MonteverdiDiagram;
import valrodex.app.grohe.sensors.type10.Type10DeviceUiData;

@RunWith(RobolectricTestRunner.class)
public class MonteverdiBaseDeviceUiDataTest {

    @Test
    public void aResetKeyThatIsNotSetLeavesFlushAndDisinfectionInTheActionRecord() {
        // Each reset key is tried on its own new data object, and the key is the assertion
        // message, so a failure names the key.
        for (String reset : new String[]{"action_factory_reset", "action_user_reset"}) {
            MonteverdiBaseDeviceUiData data = new Type10DeviceUiData();
            data.put(reset, 0);
            data.put("thermische_desinfektion", 1);
            data.put("sofortspuelung", 1);

            byte[] record = data.getRawData(Arrays.asList(reset, "thermische_desinfektion", "sofortspuelung"));

            // The whole record is compared byte for byte with the expected four bytes.
            assertArrayEquals(reset, new byte[]{0x1F, 0x0C, 0, 0}, record);
        }
    }

    @Test
    public void minAndMaxOfAFittingWithoutStatisticsAreZero() {
        Pair<String, String> minMax =
                MonteverdiDiagram.createMinMaxValueStrings(new Type10DeviceUiData(), "Min", "Max");

        // Only the prefix up to "0 " is fixed; whatever follows in each string is not checked.
        assertTrue(minMax.first, minMax.first.startsWith("Min: 0 "));
        assertTrue(minMax.second, minMax.second.startsWith("Max: 0 "));
    }
}
