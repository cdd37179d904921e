/*
 * A one-line text field for the SanitaryView interface that only carries a string. Text is written
 * with setString, and every edit is passed to a single change handler. A separate keyboard handler
 * is told when the soft keyboard closes, either through the Done action or through Back.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import valrodex.ui.generic.AfterTextChangedWatcher;
import valrodex.ui.generic.R;
import valrodex.ui.generic.drawables.TextFieldStateListDrawable;

public class SingleLineEditText extends EditText implements SanitaryView {
    private ChangedHandler m_changedHandler;
    private KeyboardHandler m_keyboardHandler;

    public SingleLineEditText(Context context) {
        this(context, null);
    }

    public SingleLineEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
        boolean customUi = a.getBoolean(R.styleable.Options_customUi, false);
        a.recycle();

        // The state-list background is skipped in the layout editor and when the customUi
        // attribute asks for its own styling.
        if ( !isInEditMode() && !customUi ) {
            setBackground( new TextFieldStateListDrawable( context.getResources() ));
        }

        setLines(1);
        setTextColor(getResources().getColor(R.color.default_text));

        // Fires after every edit, including programmatic ones through setString, because setText
        // also runs text watchers.
        addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                handleChanged(SingleLineEditText.this);
            }
        });

        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and reports closing only when a keyboard handler is set;
                // returning false leaves the default Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if ( m_keyboardHandler != null ) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindowToken(),0);
                        m_keyboardHandler.onClosed();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public ViewGroup getChildContainer() {
        return null;
    }

    /**
     * Sets the handler for this input.
     *
     * @see ChangedHandler
     */

    @Override
    public void setChangedHandler(ChangedHandler handler) {
        // Only one handler is kept; a later call replaces it, and null turns notifications off.
        m_changedHandler = handler;
    }

    @Override
    public void setValue(int value) {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void setString(String s) {
        // Goes through setText, so the change handler is notified just as for a typed edit.
        setText(s);
    }

    @Override
    public int getValue() {
        throw new RuntimeException();
    }

    /**
     * Handles a change of this view
     *
     * @see SanitaryView#handleChanged(SanitaryView)
     */

    public void handleChanged(SanitaryView input) {
        // Without a handler the change is dropped silently.
        if ( m_changedHandler != null ) {
            m_changedHandler.onChanged(input);
        }
    }

    @Override
    public boolean isWritable() {
        throw new RuntimeException();
    }

    /**
     * Setting this lets the caller learn when the keyboard closes, and it also enables hiding the
     * keyboard on Done.
     */
    public void setKeyboardHandler(KeyboardHandler kbHandler) {
        m_keyboardHandler = kbHandler;
    }

    public interface KeyboardHandler {
        void onClosed();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is reported to the keyboard handler once, on its key-up, as the keyboard closes;
        // returning false lets the IME still handle it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if ( m_keyboardHandler != null && event.getAction() == KeyEvent.ACTION_UP ) {
                m_keyboardHandler.onClosed();
            }
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
