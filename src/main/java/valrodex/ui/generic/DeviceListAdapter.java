/*
 * Lists the devices held by DeviceManager, reading the count and items from it on every call
 * instead of keeping a copy. It registers as an Observer of the manager and refreshes the list on
 * each notification. Each row shows the name, the type text with a status string, and a type icon
 * from SensorRegistry.
 */
package valrodex.ui.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import valrodex.ble.BleHelper;
import valrodex.ble.DeviceInfo;
import valrodex.ble.DeviceManager;
import valrodex.ble.SensorRegistry;

public class DeviceListAdapter extends BaseAdapter implements Observer
{
	private Context m_context;

	private DeviceManager m_deviceManager;
	private SensorRegistry m_sensorRegistry;
	
	private boolean m_showHexValues;
	
	public DeviceListAdapter(Context context)
	{
		m_context = context;
		m_deviceManager = DeviceManager.getInstance(context);
		m_sensorRegistry = SensorRegistry.instance();
		
		// Registering here makes update() run whenever the manager notifies its observers.
		m_deviceManager.addObserver(this);
		
		m_showHexValues = context.getResources().getBoolean(R.bool.show_hex_status);
	}

	@Override
	public int getCount()
	{
		return m_deviceManager.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return m_deviceManager.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		DeviceInfo di = m_deviceManager.get(position);
		// The id is derived from the MAC address string, so it stays the same for a device even
		// when its position changes.
		return di.getMac().hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Recycled rows are reused; a row is inflated only when none is passed in.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.view_device_list_item, null);
		}
		
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		ImageView image = (ImageView) view.findViewById(R.id.image);

		DeviceInfo di = m_deviceManager.get(position);
		if (di != null)
		{
			text1.setText(di.getName());
			// text2 and image are null-checked, so a row layout may leave them out; text1 must
			// exist.
			if (text2 != null)
			{
				text2.setText(m_sensorRegistry.getTypeString(di.getType())
						+ " / " + getStatusString(di.getStatus()));
			}
			
			if (image != null)
			{
				Drawable icon = m_sensorRegistry.getTypeIcon(di.getType());
				if (icon != null)
				{
					// A type without an icon falls back to the device_default drawable.
					image.setImageDrawable(m_sensorRegistry.getTypeIcon(di
							.getType()));
				}
				else
				{
					// no icon was set, apply default icon
					image.setImageDrawable(m_context.getResources().getDrawable(R.drawable.device_default));
				}
			}
		}
		
		return view;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		notifyDataSetChanged();
	}

	private String getStatusString(byte status)
	{
		String s = m_context.getString(R.string.basis_status_bereit);
		// These five status values select basis_status_beschaeftigt; every other value, including
		// 0, keeps basis_status_bereit.
		if(status == -1||status == 15||status == 33||status == 1||status == 2)
			s = m_context.getString(R.string.basis_status_beschaeftigt);
		
		// When the show_hex_status flag is set, the raw byte is appended in hex after the string.
		if (m_showHexValues)
		{
			return s + " (" + BleHelper.prettyByteHex(status) + ")";
		}

		return s;
	}

}
