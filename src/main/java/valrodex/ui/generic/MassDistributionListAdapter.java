/*
 * Shows the devices of one or more sensor types as rows, each with a state and a message. init
 * resolves each type id through SensorRegistry and fetches the matching devices once from
 * DeviceManager. It wraps each device in a ModelEntry that starts in DEFAULT with the
 * basis_status_bereit string. Callers then change the state and message by position or by device
 * id. Every change calls notifyDataSetChanged, so getView redraws the icon for the new state.
 */
package valrodex.ui.generic;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valrodex.ble.DeviceInfo;
import valrodex.ble.DeviceManager;
import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;

public class MassDistributionListAdapter extends BaseAdapter
{
	private final String TAG = getClass().getSimpleName();

	private Context m_context;
	private List<ModelEntry> m_devices;
	private int m_type;

	public MassDistributionListAdapter(Context context, int typeId)
	{
		// A single type id is wrapped in a set so that both constructors share init.
		Set<Integer> typeIds = new HashSet<Integer>();
		typeIds.add(typeId);
		init(context, typeIds);
	}

	public MassDistributionListAdapter(Context context, Set<Integer> typeIds)
	{
		init(context, typeIds);
	}
	
	private void init(Context context, Set<Integer> typeIds)
	{
		m_context = context;
		m_devices = new ArrayList<ModelEntry>();
		
		SensorRegistry sensor_registry = SensorRegistry.instance();
		
		ArrayList<SensorType> types = new ArrayList<>();
		for (Integer typeId : typeIds)
		{
			types.add(sensor_registry.findById(typeId));
		}

		// The device list is read once here; devices added to the manager later do not appear.
		List<DeviceInfo> devices = DeviceManager.getInstance(m_context).getAllOfType(types);

		for (DeviceInfo device : devices)
		{
			m_devices.add(new ModelEntry(device, State.DEFAULT, m_context.getString(R.string.basis_status_bereit)));
		}
	}

	@Override
	public int getCount()
	{
		return m_devices.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_devices.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// ModelEntry does not override hashCode, so this is the entry's identity hash, which stays
		// stable for that object.
		return m_devices.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A row is inflated only when none is passed in; a recycled row is refilled with this
		// entry's text and icon.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.view_mass_distribution_list_item, null);
		}
		
		String name = m_devices.get(position).device.getName();
		State state = m_devices.get(position).state;
		String message = m_devices.get(position).message;
		
		TextView title = (TextView) convertView.findViewById(R.id.text1);
		TextView text =  (TextView) convertView.findViewById(R.id.text2);
		ImageView image = (ImageView) convertView.findViewById(R.id.imageView);

		// update texts
		title.setText(name);
		text.setText(message);

		// update image
		switch(state)
		{
		case DEFAULT:
			image.setImageDrawable(m_context.getResources().getDrawable(R.color.transparent));
			break;
		
		case SELECTED:
			image.setImageDrawable(m_context.getResources().getDrawable(R.drawable.check));
			break;
		
		// The spinner drawable is cast to AnimationDrawable and started again on each redraw of a
		// row in PROGRESS.
		case PROGRESS:
			image.setImageDrawable(m_context.getResources().getDrawable(R.drawable.status_spinner));
			((AnimationDrawable)image.getDrawable()).start();
			break;
		
		case ERROR:
			image.setImageDrawable(m_context.getResources().getDrawable(R.drawable.error));
			break;
			
		case OK:
			image.setImageDrawable(m_context.getResources().getDrawable(R.drawable.ok));
			break;
		}
		
		return convertView;
	}
	
	
	public void setState(int position, State state)
	{
		m_devices.get(position).state = state;
		notifyDataSetChanged();
	}

	/**
	 * Updates the first entry whose device id matches; an unknown id only logs a warning and
	 * leaves the list unchanged.
	 */
	public void setState(long deviceId, State state)
	{
		for (ModelEntry m : m_devices)
		{
			if (m.device.getId() == deviceId)
			{
				m.state = state;
				notifyDataSetChanged();
				return;
			}
		}

		Log.w(TAG, "Cannot set state on unkonwn device with id: "+deviceId);
	}
	
	/**
	 * Toggles the selection status of this item.
	 * 
	 * @param position
	 */
	public void toggleState(int position)
	{
		ModelEntry entry = m_devices.get(position);
		// Only DEFAULT becomes SELECTED; any other state, including PROGRESS, ERROR and OK, goes
		// back to DEFAULT.
		if (entry.state == State.DEFAULT)
			entry.state = State.SELECTED;
		else
			entry.state = State.DEFAULT;

		notifyDataSetChanged();
	}

	public void setMessage(int position, String message)
	{
		m_devices.get(position).message = message;
		notifyDataSetChanged();
	}
	
	public void setMessage(long deviceId, String message)
	{
		for (ModelEntry m : m_devices)
		{
			if (m.device.getId() == deviceId)
			{
				m.message = message;
				notifyDataSetChanged();
				return;
			}
		}

		Log.w(TAG, "Cannot set message on unkonwn device with id: "+deviceId);
	}

	
	/**
	 * Positions are returned in ascending order; e.g. with rows 0 and 2 selected, the result is
	 * [0, 2].
	 */
	public List<Integer> getSelectedIndexes()
	{
		List<Integer> selected = new ArrayList<>();
		for (int i = 0, m = m_devices.size(); i < m; i++)
		{
			if (m_devices.get(i).state == State.SELECTED)
				selected.add(i);
		}
		
		return selected;
	}
	
	/**
	 * DEFAULT and SELECTED track the user's choice; PROGRESS, ERROR and OK each select an icon in
	 * getView.
	 */
	public enum State
	{
		DEFAULT,
		SELECTED,
		PROGRESS,
		ERROR,
		OK
	};
}
