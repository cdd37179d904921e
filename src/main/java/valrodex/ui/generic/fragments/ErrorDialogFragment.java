/*
 * Shows a message with a single OK button and reports OK or a cancel to optional callbacks set
 * before it is shown. Without a callback, either one only closes the dialog.
 */
package valrodex.ui.generic.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import valrodex.ui.generic.R;

public class ErrorDialogFragment extends DialogFragment {

    private String          m_message;
    private EventHandler    m_OkHandler;
    private EventHandler    m_CancelHandler;

    public void setMessage( String message )
    {
        m_message = message;
    }
    public void setOkHandler( EventHandler handler )
    {
        m_OkHandler = handler;
    }
    public void setCancelHandler( EventHandler handler )
    {
        m_CancelHandler = handler;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is read once, when the dialog is created, so it must be set before showing.
        builder.setMessage( m_message );
        builder.setPositiveButton( R.string.basis_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog closes after OK either way; the callback only adds a reaction to it.
                if (m_OkHandler != null) {
                    m_OkHandler.onEvent();
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on back or a similar cancel, never on OK, so the two callbacks do not both fire for
        // one closing.
        if (m_CancelHandler!= null) {
            m_CancelHandler.onEvent();
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Commits allowing state loss, so the error can be shown even after the activity has saved
        // its state.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public interface EventHandler {
        void onEvent();
    }
}
