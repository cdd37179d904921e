/*
 * Changes a BLE sensor's password by driving a stateless4j machine through connect, service
 * discovery, status notifications, the device-ready wait, a password write, a data write carrying
 * the new password, and the command write. Unlike the action flow, a Disconnect or Error right
 * after the command write is treated as expected. It leads through a connection reset back to
 * WaitingForConnection, and the inherited m_adapter_resetted flag then sends the machine past all
 * writes straight to waiting for the result. A PasswordError in the write or result states detours
 * through AskingForPassword and back to WritingPassword.
 */
package valrodex.ble.protocols;

import android.content.Context;

import com.github.oxo42.stateless4j.delegates.Func;

import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;

public class PasswordChangeProtocol extends BaseProtocol {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * New password as the caller passed it; getData2s returns it by reference, not as a copy.
     */
    private byte[] m_newPassword;

    public PasswordChangeProtocol(
            Context appContext,
            long deviceId,
            DeviceManagerCallback deviceManagerCallback,
            byte[] newPassword,
            DeviceUiData deviceUiData
    ) {
        super(appContext, deviceManagerCallback, deviceUiData);
        m_newPassword = newPassword;

        // Connect stateless4j actions to superstates
        m_stateMachine.configure(State.Start)
                .permit(Trigger.Error, State.Error)
                .permit(Trigger.Disconnect, State.Error)
                .permit(Trigger.Start, State.WaitingForConnection)
        ;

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

        // permitDynamic picks the target when the trigger fires. On a first pass with the flag
        // false, the machine goes to WaitingForDeviceReady and the full write sequence. After
        // Disconnect → ResettingConnection → ConnectionResetted → reconnect, with the flag true,
        // it jumps to WaitingForResult.
        m_stateMachine.configure(State.EnableStatusNotifications)
                .substateOf(State.Start)
                .onEntry(m_callEnableStatusNotifications)
                .permitDynamic(Trigger.StatusNotificationsEnabled, new Func<State>() {
                    @Override
                    public State call() {
                        if (m_adapter_resetted) {
                            // After a connection reset go straight to waiting for the result
                            return State.WaitingForResult;
                        } else {
                            return State.WaitingForDeviceReady;
                        }
                    }
                })
        ;

        // Readiness handling matches ActionProtocol. Because the local transition overrides the
        // Start superstate, an Error here also proceeds to WritingPassword.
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
        // Disconnect and Error are permitted locally, overriding the Start superstate that would
        // send them to Error. A Disconnect goes straight to a reset, while an Error first passes
        // through HandleExpectedError.
        m_stateMachine.configure(State.WritingData2sCmd)
                .substateOf(State.Start)
                .onEntry(m_callWriteCmd)
                .permit(Trigger.CmdWritten, State.WaitingForResult)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permit(Trigger.Disconnect, State.ResettingConnection)
                .permit(Trigger.Error, State.HandleExpectedError)
        ;
        // Only Disconnect leaves locally, into ResettingConnection; another Error here falls to
        // the Start superstate and ends in the Error state.
        m_stateMachine.configure(State.HandleExpectedError)
                .substateOf(State.Start)
                .onEntry(m_callHandleExpectedError)
                .permit(Trigger.Disconnect, State.ResettingConnection)

        ;
        // ConnectionResetted restarts the whole connect sequence from WaitingForConnection.
        m_stateMachine.configure(State.ResettingConnection)
                .substateOf(State.Start)
                .onEntry(m_resetConnection)
                .permit(Trigger.ConnectionResetted, State.WaitingForConnection)
        ;
        // There are two entries: arriving via StatusNotificationsEnabled after a reset runs
        // m_callWaitForResult, and arriving via CmdWritten runs the notification variant.
        // PasswordOK also counts as success here, alongside SensorIdle and CopiedToSensor.
        m_stateMachine.configure(State.WaitingForResult)
                .substateOf(State.Start)
                .onEntryFrom(Trigger.StatusNotificationsEnabled, m_callWaitForResult)
                .onEntryFrom(Trigger.CmdWritten, m_callWaitForResultWithNotification)
                .permit(Trigger.PasswordOK, State.Finished)
                .permit(Trigger.SensorIdle, State.Finished)
                .permit(Trigger.CopiedToSensor, State.Finished)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permitReentry(Trigger.SensorBusy)
        ;
        // Without this ignore, CmdWritten here would be unhandled, since neither this state nor
        // Start permits it.
        m_stateMachine.configure(State.AskingForPassword)
                .substateOf(State.Start)
                .onEntry(m_callAskForPassword)
                .ignore(Trigger.CmdWritten)  // CmdWritten may still arrive while asking
                .permit(Trigger.GotPassword, State.WritingPassword)
        ;

        // Generic states applicable for *all* protocols!
        m_stateMachine.configure(State.Error)
                .onEntry(m_callHandleError)
                .permit(Trigger.Finish, State.Finished)
        ;
        m_stateMachine.configure(State.Finished)
                .onEntry(m_callFinish)
        ;
    }

    @Override
    protected byte[] getData2s() {
        return m_newPassword;
    }

    @Override
    protected byte[] getCommand() {
        byte[] cmd = new byte[1];
        // 0xa0 is 160, beyond Java's signed byte range, so the cast is required and the stored
        // value is -96.
        cmd[0] = (byte)0xa0;
        return cmd;
    }

    @Override
    protected byte[] getData2s2() {
        // No second data block: a new zero-length array per call.
        return new byte[0];
    }
}
