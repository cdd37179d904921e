package valrodex.ui.generic.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import valrodex.ui.generic.R;

/**
 * Small help button beside a label. It stays hidden until its owner gives it a text and shows it;
 * a tap shows that text in a popup.
 */
public class HelpPopupView extends ImageView {
    private String m_text;

    public HelpPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.drawable.ic_help);
        // setText alone does not show it; the owner has to make it visible.
        setVisibility(View.GONE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    public void setText(String text) {
        // Read at tap time, so a later setText changes the next popup.
        m_text = text;
    }

    private void showPopup() {
        // Each tap builds a new popup with a text view made in code.
        TextView textView = new TextView(getContext());
        textView.setText(m_text);
        textView.setTextColor(getResources().getColor(R.color.default_text));
        int padding = getResources().getDimensionPixelSize(R.dimen.help_popup_padding);
        textView.setPadding(padding, padding, padding, padding);

        // Focusable, so a tap outside or Back closes the popup.
        PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        // Opens just below this button.
        popup.showAsDropDown(this);
    }
}
