/*
 * Drives a read of a device through a state machine: connect, discover services, enable status
 * notifications, write the time, and wait for the device to be ready. It then loops through
 * writing data2s, writing the command, waiting for the result, reading data2p and checking for
 * more data. When no more data is left it reads data2p3 and finishes. The ids to read are taken
 * from the device UI data once, in the constructor, and the bytes received are parsed back into
 * the result.
 */
package valrodex.app.grohe.protocols;

import android.content.Context;

import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;
import valrodex.ble.protocols.BaseProtocol;

public class MonteReadProtocol extends BaseProtocol {
    private final String TAG = getClass().getSimpleName();

    /**
     * Assigned only in the constructor, so each pass of the read loop hands the same array to
     * getData2s.
     */
    private byte[] m_idsToRead;

    public MonteReadProtocol(Context context, DeviceManagerCallback deviceManagerCallback, DeviceUiData deviceUiData) {
        super(context, deviceManagerCallback, deviceUiData);
        m_idsToRead = deviceUiData.getInitialIdsToRead();

        // Every later state except Error and Finished is a substate of Start. Start's Error and
        // Disconnect transitions therefore apply in all of them, unless a substate maps the same
        // trigger itself.
        m_stateMachine.configure(State.Start)
                .permit(Trigger.Error, State.Error)
                .permit(Trigger.Disconnect, State.Error)
                .permit(Trigger.Start, State.WaitingForConnection);

        m_stateMachine.configure(State.WaitingForConnection).substateOf(State.Start)
                .onEntry(m_callCheckConnection)
                .permit(Trigger.Connected, State.DiscoveringServices);

        m_stateMachine.configure(State.DiscoveringServices).substateOf(State.Start)
                .onEntry(m_callDiscoverServices)
                .permit(Trigger.DiscoveredServices, State.EnableStatusNotifications);

        m_stateMachine.configure(State.EnableStatusNotifications).substateOf(State.Start)
                .onEntry(m_callEnableStatusNotifications)
                .permit(Trigger.StatusNotificationsEnabled, State.WritingTime);

        // In WaitingForDeviceReady, every listed outcome leads on to WritingData2s, even
        // PasswordError and Error, which overrides Start's Error transition. SensorBusy re-enters
        // the state through the notification-based wait.
        m_stateMachine.configure(State.WritingTime).substateOf(State.Start)
                .onEntry(m_callWriteTime)
                .permit(Trigger.TimeWritten, State.WaitingForDeviceReady);

        //Sometimes the first sensor state will not be read from the sensor, instead the first notification
        //will reach our callback. When on notification was already read it should not be waited for a new one
        m_stateMachine.configure(State.WaitingForDeviceReady).substateOf(State.Start)
                .onEntryFrom(Trigger.TimeWritten, m_callWaitForDeviceReady)
                .onEntryFrom(Trigger.SensorBusy, m_callWaitForDeviceReadyWithNotification)
                .permit(Trigger.SensorIdle, State.WritingData2s)
                .permit(Trigger.CopiedToSensor, State.WritingData2s)
                .permit(Trigger.PasswordOK, State.WritingData2s)
                .permit(Trigger.PasswordError, State.WritingData2s)
                .permit(Trigger.Error, State.WritingData2s)
                .permitReentry(Trigger.SensorBusy);

        // Entered from WaitingForDeviceReady and again from CheckingForMoreData on MoreData, which
        // closes the read loop.
        m_stateMachine.configure(State.WritingData2s).substateOf(State.Start)
                .onEntry(m_callWriteData2sForReading)
                .permit(Trigger.Data2sWritten, State.WritingData2sCmd);

        // SensorBusy is ignored here, so a busy notification during the command write neither
        // re-enters nor leaves the state.
        m_stateMachine.configure(State.WritingData2sCmd).substateOf(State.Start)
                .onEntry(m_callWriteCmd)
                .permit(Trigger.CmdWritten, State.WaitingForResult)
                .ignore(Trigger.SensorBusy);

        // Only CopiedToSensor moves on; SensorBusy restarts the wait through re-entry.
        m_stateMachine.configure(State.WaitingForResult).substateOf(State.Start)
                .onEntry(m_callWaitForResultWithNotification)
                .permit(Trigger.CopiedToSensor, State.ReadingData2p)
                .permitReentry(Trigger.SensorBusy);

        m_stateMachine.configure(State.ReadingData2p).substateOf(State.Start)
                .onEntry(m_callReadData2p)
                .permit(Trigger.Data2pRead, State.CheckingForMoreData);

        m_stateMachine.configure(State.CheckingForMoreData).substateOf(State.Start)
                .onEntry(m_callCheckForMoreData)
                .permit(Trigger.MoreData, State.WritingData2s)
                .permit(Trigger.NoMoreData, State.ReadingData2p3);

        // Runs once after NoMoreData, then finishes.
        m_stateMachine.configure(State.ReadingData2p3).substateOf(State.Start)
                .onEntry(m_callReadData2p3)
                .permit(Trigger.Data2p3Read, State.Finished);

        // Error is not a substate of Start, so Start's transitions do not apply here; only Finish
        // leads out.
        m_stateMachine.configure(State.Error)
                .onEntry(m_callHandleError)
                .permit(Trigger.Finish, State.Finished);

        m_stateMachine.configure(State.Finished)
                .onEntry(m_callFinish);

    }


    @Override
    protected byte[] getData2s() {
        return m_idsToRead;
    }

    /**
     * A null receive buffer leaves the result unchanged instead of parsing.
     */
    @Override
    protected void modifyDataBeforeReturning(DeviceUiData result) {
        byte[] data = getReceivedData();
        if (data != null) {
            result.parseRawData(data);
        }
    }

    @Override
    protected byte[] getCommand() {
        // Command byte 0x01 is used for reading; the write protocol sends 0x02.
        return new byte[]{0x01};
    }

    /**
     * Returns a fresh empty array, not null.
     */
    @Override
    protected byte[] getData2s2() {
        return new byte[0];
    }

}
