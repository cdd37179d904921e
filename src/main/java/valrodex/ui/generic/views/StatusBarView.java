/*
 * A status row showing a signal-strength icon, chosen from an RSSI reading, and a device-type
 * text. The icon and its label are hidden when the poll_rssi boolean resource is false.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valrodex.ui.generic.R;

public class StatusBarView extends LinearLayout {
    private ImageView m_imageView;

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_status_bar, this, true);

        m_imageView = (ImageView) v.findViewById(R.id.image);

        View label = v.findViewById(R.id.label);

        // setRssi still updates the hidden icon when polling is off.
        if (!getResources().getBoolean(R.bool.poll_rssi)) {
            m_imageView.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        }
    }

    public void setRssi(int rssi) {
        // Integer.MIN_VALUE has its own signalx case. Otherwise, -60 and above shows signal3, down
        // to -80 signal2, down to -85 signal1, and lower values signalx; for example, -82 gives
        // signal1.
        if ( rssi == Integer.MIN_VALUE ) {
            m_imageView.setImageResource(R.drawable.signalx);
        } else if ( rssi >= -60 ) {
            m_imageView.setImageResource(R.drawable.signal3);
        } else if ( rssi >= -80 ) {
            m_imageView.setImageResource(R.drawable.signal2);
        } else if ( rssi >= -85 ) {
            m_imageView.setImageResource(R.drawable.signal1);
        } else {
            m_imageView.setImageResource(R.drawable.signalx);
        }
    }

    public void setDeviceType(String deviceType) {
        TextView textView = (TextView)findViewById(R.id.device_type);
        textView.setText(deviceType);
    }
}
