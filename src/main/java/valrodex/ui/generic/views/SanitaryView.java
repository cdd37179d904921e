package valrodex.ui.generic.views;

import android.view.ViewGroup;

/**
 * A view that shows one value of a sanitary device and reports changes to its handler.
 */
public interface SanitaryView {

    /**
     * Receives the view whose value changed.
     */
    interface ChangedHandler {
        void onChanged(SanitaryView view);
    }

    void setValue(int value);

    void setString(String s);

    int getValue();

    boolean isWritable();

    boolean hasChildren();

    ViewGroup getChildContainer();

    void setChangedHandler(ChangedHandler handler);

    void handleChanged(SanitaryView view);
}
