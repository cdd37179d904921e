/*
 * Runs one action on a BLE sensor through a stateless4j state machine that is fully configured in
 * the constructor. The sequence is connect, discover services, enable status notifications, wait
 * until the sensor is ready, write the password, write the action bytes, write the command, then
 * wait for completion. The entry actions named m_call... are inherited from BaseProtocol, and the
 * machine moves on only when the matching trigger is fired. Every working state is a substate of
 * Start, so an Error or Disconnect that a state does not handle itself falls through to the Error
 * state, which can only lead to Finished.
 */
package valrodex.ble.protocols;

import android.content.Context;

import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;

public class ActionProtocol extends BaseProtocol {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Action payload as the caller passed it; getData2s returns this same array, so later changes
     * by the caller show up there.
     */
    private byte[] m_action;

    /**
     * deviceId is accepted but not stored or used here.
     */
    public ActionProtocol(
            Context appContext,
            long deviceId,
            DeviceManagerCallback deviceManagerCallback,
            byte[] action,
            DeviceUiData deviceUiData
    ) {
        super(appContext, deviceManagerCallback, deviceUiData);
        m_action = action;

        // Connect stateless4j actions to superstates
        m_stateMachine.configure(State.Start)
                .permit(Trigger.Error, State.Error)
                .permit(Trigger.Disconnect, State.Error)
                .permit(Trigger.Start, State.WaitingForConnection)
        ;

        // Entered from Start via Trigger.Start. Connected is the only local exit; Error or
        // Disconnect is taken by the Start superstate into Error.
        m_stateMachine.configure(State.WaitingForConnection)
                .substateOf(State.Start)
                .onEntry(m_callCheckConnection)
                .permit(Trigger.Connected, State.DiscoveringServices)
        ;

        m_stateMachine.configure(State.DiscoveringServices)
                .substateOf(State.Start)
                .onEntry(m_callDiscoverServices)
                .permit(Trigger.DiscoveredServices, State.EnableStatusNotifications)
        ;

        m_stateMachine.configure(State.EnableStatusNotifications)
                .substateOf(State.Start)
                .onEntry(m_callEnableStatusNotifications)
                .permit(Trigger.StatusNotificationsEnabled, State.WaitingForDeviceReady)
        ;

        // onEntryFrom chooses the entry action by trigger: arriving via StatusNotificationsEnabled
        // runs m_callWaitForDeviceReady, while a SensorBusy reentry runs the notification variant.
        // The local Error transition overrides the superstate, so an error here also goes on to
        // WritingPassword instead of to Error.
        m_stateMachine.configure(State.WaitingForDeviceReady)
                .substateOf(State.Start)
                .onEntryFrom(Trigger.StatusNotificationsEnabled, m_callWaitForDeviceReady)
                .onEntryFrom(Trigger.SensorBusy, m_callWaitForDeviceReadyWithNotification)
                .permit(Trigger.SensorIdle, State.WritingPassword)
                .permit(Trigger.CopiedToSensor, State.WritingPassword)
                .permit(Trigger.PasswordOK, State.WritingPassword)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permit(Trigger.Error, State.WritingPassword)
                .permitReentry(Trigger.SensorBusy)  // @todo Is this a dangerous endless loop here?
        ;
        m_stateMachine.configure(State.WritingPassword)
                .substateOf(State.Start)
                .onEntry(m_callWritePassword)
                .permit(Trigger.SecWritten, State.WritingData2s)
        ;
        m_stateMachine.configure(State.WritingData2s)
                .substateOf(State.Start)
                .onEntry(m_callWriteData2s)
                .permit(Trigger.Data2sWritten, State.WritingData2sCmd)
        ;

        // A PasswordError after the command leads to AskingForPassword, and GotPassword from there
        // restarts at WritingPassword, so the data and command are written again.
        m_stateMachine.configure(State.WritingData2sCmd)
                .substateOf(State.Start)
                .onEntry(m_callWriteCmd)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permit(Trigger.CmdWritten, State.WaitingForResult)
        ;
        // Either SensorIdle or CopiedToSensor ends the action in Finished; each SensorBusy exits
        // and reenters this state, running m_callWaitForResultWithNotification again.
        m_stateMachine.configure(State.WaitingForResult)
                .substateOf(State.Start)
                .onEntry(m_callWaitForResultWithNotification)
                .permit(Trigger.SensorIdle, State.Finished)
                .permit(Trigger.CopiedToSensor, State.Finished)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permitReentry(Trigger.SensorBusy)
        ;
        m_stateMachine.configure(State.AskingForPassword)
                .substateOf(State.Start)
                .onEntry(m_callAskForPassword)
                .permit(Trigger.GotPassword, State.WritingPassword)
        ;

        // Generic states applicable for *all* protocols!
        m_stateMachine.configure(State.Error)
                .onEntry(m_callHandleError)
                .permit(Trigger.Finish, State.Finished)
        ;
        // Finished has no outgoing transitions and is not under Start, so any later trigger is
        // unhandled here.
        m_stateMachine.configure(State.Finished)
                .onEntry(m_callFinish)
        ;
    }



    @Override
    protected byte[] getData2s() {
        return m_action;
    }

    @Override
    protected byte[] getCommand() {
        // The command for an action is the single byte 2 (ReadProtocol uses 1,
        // PasswordChangeProtocol 0xa0), built in a new array on each call.
        byte[] cmd = new byte[1];
        cmd[0] = 2;
        return cmd;
    }

    @Override
    protected byte[] getData2s2() {
        // No second data block for actions: a new zero-length array.
        return new byte[0];
    }
}
