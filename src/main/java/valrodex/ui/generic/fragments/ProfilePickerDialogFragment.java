/*
 * Lets the user pick one profile for the current sensor type and applies it in the hosting
 * DeviceDetailsActivity. The list shows only the profiles the filtered adapter keeps for that
 * type, and Cancel only closes the dialog.
 */
package valrodex.ui.generic.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import valrodex.ble.ProfileData;
import valrodex.ble.SensorType;
import valrodex.ui.generic.ProfileListAdapterFiltered;
import valrodex.ui.generic.R;
import valrodex.ui.generic.activities.DeviceDetailsActivity;

public class ProfilePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    private ProfileListAdapterFiltered m_adapter;
    private SensorType m_sensorType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A fragment that the system recreated gets the type from its host screen again.
        if (m_sensorType == null) {
            m_sensorType = ((DeviceDetailsActivity) getActivity()).getSensorType();
        }
        // Rebuilt on each dialog creation, with the type's getType value as the filter.
        m_adapter = new ProfileListAdapterFiltered(getActivity(), m_sensorType.getType());


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(m_adapter, this)
                .setNegativeButton(R.string.basis_dialog_abbrechen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is a position in the filtered adapter, so the item is taken from the adapter and
        // not from the full profile list.
        ProfileData data = (ProfileData) m_adapter.getItem(which);

        ((DeviceDetailsActivity) getActivity()).applyProfile(data);
    }


    /**
     * Call before showing; otherwise the type is taken from the host activity.
     */
    public void setSensorType(SensorType sensorType) {
        m_sensorType = sensorType;
    }

}
