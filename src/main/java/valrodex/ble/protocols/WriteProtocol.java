/*
 * Drives a write of device settings to a sensor as a stateless4j state machine whose entry
 * actions, inherited from BaseProtocol, perform each step. The constructor keeps the raw settings
 * and an optional fixed-size name. It then wires this path: connect, discover services, bond,
 * enable status notifications, wait until the device is ready, write the password, write the data
 * block and its command, wait for the result, then write the location block and its command before
 * finishing. Every working state is a substate of Start, so Error and Disconnect reach the Error
 * state unless a substate maps them itself.
 */
package valrodex.ble.protocols;

import android.content.Context;
import android.util.Log;

import com.github.oxo42.stateless4j.delegates.Func;

import java.nio.charset.Charset;
import java.util.Arrays;

import valrodex.ble.BleHelper;
import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;

public class WriteProtocol extends BaseProtocol
{
	private final String TAG = getClass().getSimpleName();
	
	private byte[] m_data2s;
	
	public WriteProtocol(Context context, DeviceManagerCallback caller, DeviceUiData ui_data)
	{
		super(context, caller, ui_data);
		
		// The raw settings are fetched once here, and getData2s returns this same array for every
		// write.
		m_data2s = ui_data.toRawData();

		if (ui_data.getDeviceName() != null)
		{
			String name_trunc = BleHelper.shortenStringToMax20Bytes(ui_data.getDeviceName());
			Log.i(TAG, "20 Bytes device name is: "+name_trunc);
			// copyOf pads with zero bytes or cuts, so the location block is exactly 20 bytes; e.g.
			// a 7-byte UTF-8 name becomes those 7 bytes followed by 13 zeros. With a null name,
			// m_locationData is left unchanged here.
			m_locationData = Arrays.copyOf(name_trunc.getBytes(Charset.forName("utf8")), 20);
		}

		m_stateMachine.configure(State.Start)
			.permit(Trigger.Error, State.Error)
			.permit(Trigger.Disconnect, State.Error)
			.permit(Trigger.Start, State.WaitingForConnection);

		m_stateMachine.configure(State.WaitingForConnection)
			.substateOf(State.Start)
			.onEntry(m_callCheckConnection)
			.permit(Trigger.Connected, State.DiscoveringServices);
		
		m_stateMachine.configure(State.DiscoveringServices)
			.substateOf(State.Start)
			.onEntry(m_callDiscoverServices)
			.permit(Trigger.DiscoveredServices, State.CreateBond);

		m_stateMachine.configure(State.CreateBond)
			.substateOf(State.Start)
			.onEntry(m_callCreateBond)
			.permit(Trigger.BondCreated, State.EnableStatusNotifications);

		// BondCreated is ignored in this state, so a repeated bond event arriving after bonding
		// does not count as an unhandled trigger.
		m_stateMachine.configure(State.EnableStatusNotifications)
			.substateOf(State.Start)
			.onEntry(m_callEnableStatusNotifications)
			.permitDynamic(Trigger.StatusNotificationsEnabled, new Func<State>() {
				@Override
				public State call() 
				{
					// if we already wrote the location, we can jump
					// directly to waiting for result, because we will
					// do no more work and jump to finished anyway
					return m_callWriteLocationDone ? State.WaitingForResult : State.WaitingForDeviceReady;								
				}
			})
			.ignore(Trigger.BondCreated);

		// The entry action depends on the trigger: the plain wait after notifications are enabled,
		// and the notifying wait on each SensorBusy re-entry. Idle, copied, PasswordOK and even
		// Error all move on to writing the password, overriding the Start mapping of Error.
		m_stateMachine.configure(State.WaitingForDeviceReady)
			.substateOf(State.Start)
			.onEntryFrom(Trigger.StatusNotificationsEnabled, m_callWaitForDeviceReady)
			.onEntryFrom(Trigger.SensorBusy, m_callWaitForDeviceReadyWithNotification)
			.permit(Trigger.SensorIdle, State.WritingPassword)
			.permit(Trigger.CopiedToSensor, State.WritingPassword)
			.permit(Trigger.PasswordOK, State.WritingPassword)
			.permit(Trigger.PasswordError, State.AskingForPassword)
			.permit(Trigger.Error, State.WritingPassword)
			.permitReentry(Trigger.SensorBusy);
		
		m_stateMachine.configure(State.WritingPassword)
			.substateOf(State.Start)
			.onEntry(m_callWritePassword)
			.permit(Trigger.SecWritten, State.WritingData2s);
		
		// When the data step reports Data2sEmpty, the data command is skipped and the location
		// write follows directly.
		m_stateMachine.configure(State.WritingData2s)
			.substateOf(State.Start)
			.onEntry(m_callWriteData2s)
			.permit(Trigger.Data2sWritten, State.WritingData2sCmd)
			.permit(Trigger.Data2sEmpty, State.WritingLocation);
			
		m_stateMachine.configure(State.WritingData2sCmd)
			.substateOf(State.Start)
			.onEntry(m_callWriteCmd)
			.permit(Trigger.PasswordError, State.AskingForPassword)
			.permit(Trigger.CmdWritten, State.WaitingForResult);
		
		m_stateMachine.configure(State.WritingLocation)
		.substateOf(State.Start)
		.onEntry(callWriteLocation)
		.permit(Trigger.LocationWritten, State.WritingLocationCmd)
		.permit(Trigger.LocationEmpty, State.WaitingForResult);
		
		// Only this state maps Disconnect and Error away from the Error state. A disconnect leads
		// to ResettingConnection, and an error leads to HandleExpectedError, which then waits for
		// the disconnect. Losing the link after the location command therefore restarts the
		// connection instead of failing.
		m_stateMachine.configure(State.WritingLocationCmd)
		.substateOf(State.Start)
		.onEntry(m_callWriteLocationCmd)
		.permit(Trigger.CmdWritten, State.WaitingForResult)
		.permit(Trigger.PasswordError, State.AskingForPassword)

		.permit(Trigger.Disconnect, State.ResettingConnection)
		.permit(Trigger.Error, State.HandleExpectedError);
		
		
		m_stateMachine.configure(State.HandleExpectedError)
			.substateOf(State.Start)
			.onEntry(m_callHandleExpectedError)
			.permit(Trigger.Disconnect, State.ResettingConnection);
		
		// Returns either through WaitingForConnection or, when already connected, straight to
		// service discovery; both paths meet at EnableStatusNotifications, where
		// m_callWriteLocationDone picks the next state.
		m_stateMachine.configure(State.ResettingConnection)
			.substateOf(State.Start)
			.onEntry(m_resetConnection)
			.permit(Trigger.ConnectionResetted, State.WaitingForConnection)
			.permit(Trigger.Connected, State.DiscoveringServices);
		
		// Entry actions are chosen by trigger; a SensorBusy re-entry matches none of them, so it
		// runs no entry action and just waits for the next notification.
		m_stateMachine.configure(State.WaitingForResult)
			.substateOf(State.Start)
			.onEntryFrom(Trigger.StatusNotificationsEnabled, m_callWaitForResult)
			.onEntryFrom(Trigger.CmdWritten, m_callWaitForResultWithNotification)
			.onEntryFrom(Trigger.LocationEmpty, m_callWaitForResult)
			.permit(Trigger.SensorIdle, State.CheckingForMoreData)
			.permit(Trigger.CopiedToSensor, State.CheckingForMoreData)
			.permit(Trigger.PasswordError, State.AskingForPassword)
			.permitReentry(Trigger.SensorBusy);

		// Loops back to WritingData2s while more data is reported, otherwise writes the location
		// once and finishes on the following pass through here.
		m_stateMachine.configure(State.CheckingForMoreData)
			.substateOf(State.Start)
			.onEntry(m_callCheckForMoreData)
			.permit(Trigger.MoreData, State.WritingData2s)
			.permitDynamic(Trigger.NoMoreData, new Func<State>() {
				@Override
				public State call() 
				{
					return m_callWriteLocationDone ? State.Finished : State.WritingLocation;								
				}
			});

		m_stateMachine.configure(State.AskingForPassword)
			.substateOf(State.Start)
			.onEntry(m_callAskForPassword)
			.permit(Trigger.GotPassword, State.WritingPassword);
		
		// Error and Finished are outside Start, so the inherited Error and Disconnect mappings no
		// longer apply; Finish is the only exit from Error, and Finished has none.
		m_stateMachine.configure(State.Error)
			.onEntry(m_callHandleError)
			.permit(Trigger.Finish, State.Finished);

		m_stateMachine.configure(State.Finished)
			.onEntry(m_callFinish);
	}
	
	//
	// Implementation of the abstract data getters required by BaseProtocol
	//
	
	@Override
	protected byte[] getData2s2()
	{
		return new byte[] {};
	}

	@Override
	protected byte[] getData2s()
	{
		return m_data2s;
	}

	@Override
	protected byte[] getCommand()
	{
		// A new one-byte array is built on each call, so no caller can alter a shared copy.
		return new byte[] { 2 };
	}
}
