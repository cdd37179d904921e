/*
 * Lists the supported sensor types by name and opens the profile screen that the registry assigns
 * to the chosen type, passing the type as the "type" extra. Cancel only closes the dialog.
 */
package valrodex.ui.generic.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;
import valrodex.ui.generic.R;

public class SensorTypePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{

    private SensorRegistry m_sensorRegistry;
    private List<SensorType> m_supportedSensors;

    public SensorTypePickerDialogFragment() {
        m_sensorRegistry = SensorRegistry.instance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        m_supportedSensors = m_sensorRegistry.getSupportedSensors();
        // Labels are filled in list order, so a tapped position indexes the same entry in
        // m_supportedSensors.
        String[] sensorStrings = new String[m_supportedSensors.size()];
        int i=0;
        for (SensorType sensor : m_supportedSensors) {
            sensorStrings[i] = m_sensorRegistry.getTypeString(sensor);
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(getString(R.string.basis_dialog_abbrechen), this)
                .setItems(sensorStrings,this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // exit on negative button
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }

        SensorType sensorType = m_supportedSensors.get(which);
        // Example: tapping the second entry gives which 1, so the activity class for
        // m_supportedSensors.get(1) is started.
        Class profileActivity = m_sensorRegistry.getProfileActivityClass(sensorType);
        Intent intent = new Intent(getActivity(), profileActivity);
        intent.putExtra("type", sensorType.getType());
        startActivity(intent);
    }
}
