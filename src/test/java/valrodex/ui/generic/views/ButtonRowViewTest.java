/*
 * Checks that a ButtonRowView built from an attribute set, with a values array and invert set to
 * true, reports the value that was set and reports 0 once cleared with zero.
 */
package valrodex.ui.generic.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valrodex.ui.generic.R;

@RunWith(RobolectricTestRunner.class)
public class ButtonRowViewTest {

    @Test
    public void anInvertedRowIsClearedByZeroAndThenReportsNothingSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ButtonRowView row = new ButtonRowView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.values, "@array/basis_details_werte_1_10")
                .addAttribute(R.attr.invert, "true")
                .build());

        row.setValue(3);
        assertEquals(3, row.getValue());
        // Zero is set after a real selection, so the test covers clearing a chosen value and not
        // just the starting state.
        row.setValue(0);
        assertEquals(0, row.getValue());
    }
}
