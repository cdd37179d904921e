package valrodex.ui.generic.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import valrodex.ui.generic.R;

/**
 * Represents a button which can be toggled.
 * To communicate that the button has no state at the moment, a spinner is displayed instead.
 */
public class ToggleActionButton
	extends FrameLayout {

	/**
	 * Index 0 holds the off text and index 1 the on text; both stay null until setTexts is called.
	 */
	private CharSequence[] m_texts = new CharSequence[2];
	private Button m_button;
	private ProgressBar m_spinner;
	private Messages m_messages;
	private State m_state = State.UNKOWN;

	public ToggleActionButton(Context context) {
		super(context);
		LayoutInflater inflater =
			(LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_toggle_action_button, this, true);
		m_button = (Button) findViewById(R.id.button);
		m_spinner = (ProgressBar) findViewById(R.id.spinner);
	}

	/**
	 * Configures the texts and messages of the button.
	 * 
	 * @param offText text shown while the state is off
	 * @param onText text shown while the state is on
	 * @param msgOnSuccess message for successfully switching on
	 * @param msgOnError message for failing to switch on
	 * @param msgOffSuccess message for successfully switching off
	 * @param msgOffError message for failing to switch off
	 */
	public void setTexts(
		CharSequence offText, 
		CharSequence onText, 
		String msgOnSuccess,
		String msgOnError,
		String msgOffSuccess,
		String msgOffError) {

		m_texts[0] = offText;
		m_texts[1] = onText;
		// The button starts on the off text whatever the current state is, until setState is
		// called again.
		m_button.setText(offText);

		// Replaces the whole message set, so callers that kept the previous Messages still see the
		// old texts.
		m_messages = new Messages(msgOnSuccess, msgOnError,msgOffSuccess, msgOffError);
	}
	
	public Messages getMessages(){
		return m_messages;
	}

	/**
	 * UNKOWN shows only the spinner; the other states show only the button.
	 */
	public enum State {
		UNKOWN,
		OFF,
		ON,
		ERROR
	}

	public void setState(State state) {
		m_state = state;

		// A null state is stored, so getState returns null, but the views keep whatever the
		// previous state showed.
		if (m_state == null) {
			return;
		}

		switch (m_state) {
		case UNKOWN:
			m_spinner.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not jump
			// while the spinner shows.
			m_button.setVisibility(View.INVISIBLE);
			break;
		case OFF:
			m_button.setEnabled(true);
			m_button.setText(m_texts[0]);
			m_button.setVisibility(View.VISIBLE);
			// hide spinner
			m_spinner.setVisibility(View.INVISIBLE);
			break;
		case ON:
			m_button.setEnabled(true);
			m_button.setText(m_texts[1]);
			m_button.setVisibility(View.VISIBLE);
			// hide spinner
			m_spinner.setVisibility(View.INVISIBLE);
			break;
		case ERROR:
			// The error state disables the button and shows a question mark instead of either
			// configured text.
			m_button.setEnabled(false);
			m_button.setText("?");
			m_button.setVisibility(View.VISIBLE);
			// hide spinner
			m_spinner.setVisibility(View.INVISIBLE);
			break;
		default:
			break;

		}
	}

	public State getState() {
		return m_state;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Listeners, tags and enabling are forwarded to the inner button, because it takes the
		// clicks and the frame around it does not.
		m_button.setOnClickListener(l);
	}

	@Override
	public void setTag(Object tag) {
		m_button.setTag(tag);
	}
	
	@Override
	public Object getTag(){
		return m_button.getTag();
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_button.setEnabled(enabled);
	}

	/**
	 * Holds the message templates.
	 * 
	 * The on(off) success/error messages are displayed
	 * if a command to switch the device on(off) returned
	 * successfully or erroneously, respectively.
	 *  
	 */
	public class Messages {
		private String m_msgOnSuccess;
		private String m_msgOnError;
		private String m_msgOffSuccess;
		private String m_msgOffError;

		public Messages(String msgOnSuccess, String msgOnError, String msgOffSuccess,
			String msgOffError) {
			m_msgOnSuccess = msgOnSuccess;
			m_msgOnError = msgOnError;
			m_msgOffSuccess = msgOffSuccess;
			m_msgOffError = msgOffError;
		}

		public String getMsgOnSuccess() {
			return m_msgOnSuccess;
		}

		public String getMsgOnError() {
			return m_msgOnError;
		}

		public String getMsgOffSuccess() {
			return m_msgOffSuccess;
		}

		public String getMsgOffError() {
			return m_msgOffError;
		}
	}
}
