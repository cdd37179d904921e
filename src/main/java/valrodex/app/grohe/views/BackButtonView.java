/*
 * Inflates the view_back_button layout into this view and makes a tap on its back_button act like
 * the system back key on the hosting Activity.
 */
package valrodex.app.grohe.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import valrodex.app.grohe.R;

public class BackButtonView extends LinearLayout {

    private final String TAG = getClass().getSimpleName();

    public BackButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below can reach the button.
        factory.inflate(R.layout.view_back_button,
                this, true);
        ImageButton button = (ImageButton) findViewById(R.id.back_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                // getContext may be a wrapper around the Activity rather than the Activity itself;
                // in that case the tap is only logged.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                } else {
                    Log.w(TAG, "Parent is not an Activity. Doing nothing.");
                }
            }
        });
    }
}
