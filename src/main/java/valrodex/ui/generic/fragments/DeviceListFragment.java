package valrodex.ui.generic.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import valrodex.ble.DeviceManager;
import valrodex.ui.generic.DeviceListAdapter;
import valrodex.ui.generic.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class DeviceListFragment extends ListFragment {

	/**
	 * Lists known devices and shows a warning while Bluetooth is off. The host activity must
	 * implement OnFragmentInteractionListener, or onAttach throws.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private OnFragmentInteractionListener m_Listener;
	private DeviceListAdapter m_listAdapter;
	private View m_listHeader;
	private View m_btWarningLabel;
	private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// MIN_VALUE marks a missing extra; it is treated like STATE_OFF, so the warning is
				// shown.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				switch (state) {
				case Integer.MIN_VALUE:
				case BluetoothAdapter.STATE_OFF:
					showBTWarning(true);
					break;
				case BluetoothAdapter.STATE_ON:
					showBTWarning(false);
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call and the adapter's observer in onCreateView.
		getActivity().unregisterReceiver(m_receiver);
		DeviceManager.getInstance(getActivity()).deleteObserver(m_listAdapter);
		super.onDestroy();
	}
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment DeviceListFragment.
	 */
	public static Fragment newInstance(boolean showHeader) {
		DeviceListFragment fragment = new DeviceListFragment();
		Bundle args = new Bundle();
		args.putBoolean("showHeader", showHeader);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public DeviceListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_device_list, container, false);

		m_btWarningLabel = ret.findViewById(R.id.bt_warning_label);
		m_listAdapter = new DeviceListAdapter(getActivity());

		Bundle args = getArguments();
		// Without arguments the header is off.
		if(args != null && args.getBoolean("showHeader", false)) {
			m_listHeader = inflater.inflate(R.layout.device_list_header, null);
		}

		// Sets the starting warning state. Later changes arrive through m_receiver.
		if(!DeviceManager.getInstance(getActivity()).isBluetoothEnabled()) {
			showBTWarning(true);
		}
		IntentFilter f = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		getActivity().registerReceiver(m_receiver, f);

		ret.findViewById(R.id.bt_enable_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, Activity.RESULT_FIRST_USER);
			}
		});

		return ret;
	}

	private void showBTWarning(boolean show) {
		// The null check covers broadcasts that arrive before the view is inflated.
		if(m_btWarningLabel != null) {
			m_btWarningLabel.setVisibility(show
					? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adds the header only once, so a recreated activity does not stack duplicate headers. It
		// must be added before setListAdapter.
		if (getListView().getHeaderViewsCount() == 0 && m_listHeader != null) {
			getListView().addHeaderView(m_listHeader);
		}
		if (getListAdapter() == null) {
			setListAdapter(m_listAdapter);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			m_Listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		m_Listener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (m_Listener != null) {
			//Do not pass click event on header
			if(m_listHeader != null && position == 0) {
				return;
			}
			m_Listener.onDeviceListFragmentInteraction(id);
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onDeviceListFragmentInteraction(long id);
	}

}
