/*
 * Reads values from a BLE sensor with a stateless4j machine. The sequence is connect, discover
 * services, try to create a bond, enable status notifications and wait for readiness. It then
 * writes the requested IDs and the read command, waits for CopiedToSensor, reads the data back,
 * and repeats while more data is signalled. No password is written, and neither a bonding error
 * nor a readiness error stops the read. The received bytes are parsed into the DeviceUiData by
 * modifyDataBeforeReturning.
 */
package valrodex.ble.protocols;

import android.content.Context;

import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;

public class ReadProtocol extends BaseProtocol
{
    private final String TAG = this.getClass().getSimpleName();

    /**
     * IDs to read, held by reference and returned unchanged by getData2s.
     */
    private byte[] m_idsToRead;

    /**
     * @param appContext            Context passed on to the base protocol.
     * @param idsToRead             Which values to read from the sensor.
     * @param deviceManagerCallback
     * @param deviceUiData          Receives the parsed raw data.
     */
    public ReadProtocol(
            Context appContext,
            byte[] idsToRead,
            DeviceManagerCallback deviceManagerCallback,
            DeviceUiData deviceUiData
    ) {
        super(appContext, deviceManagerCallback, deviceUiData);
        m_idsToRead = idsToRead;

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
                .permit(Trigger.DiscoveredServices, State.CreateBond)
        ;

        // Both BondCreated and Error lead to EnableStatusNotifications; the local Error transition
        // overrides the Start superstate, so a failed bond does not end in Error.
        m_stateMachine.configure(State.CreateBond)
                .substateOf(State.Start)
                .onEntry(m_callCreateBond)
                .permit(Trigger.Error, State.EnableStatusNotifications)
                .permit(Trigger.BondCreated, State.EnableStatusNotifications)
        ;

        // A BondCreated that arrives after an Error has already moved the machine here is dropped
        // instead of being unhandled.
        m_stateMachine.configure(State.EnableStatusNotifications)
                .substateOf(State.Start)
                .onEntry(m_callEnableStatusNotifications)
                .permit(Trigger.StatusNotificationsEnabled, State.WaitingForDeviceReady)
                .ignore(Trigger.BondCreated)
        ;

        // Every readiness outcome, including PasswordError and Error, leads to WritingData2s,
        // because this flow has no password step.
        m_stateMachine.configure(State.WaitingForDeviceReady)
                .substateOf(State.Start)
                .onEntryFrom(Trigger.StatusNotificationsEnabled, m_callWaitForDeviceReady)
                .onEntryFrom(Trigger.SensorBusy, m_callWaitForDeviceReadyWithNotification)
                .permit(Trigger.SensorIdle, State.WritingData2s)
                .permit(Trigger.CopiedToSensor, State.WritingData2s)
                .permit(Trigger.PasswordOK, State.WritingData2s)
                .permit(Trigger.PasswordError, State.WritingData2s)
                .permit(Trigger.Error, State.WritingData2s)  // @todo We start anyways...
                .permitReentry(Trigger.SensorBusy)  // @todo Is this a dangerous endless loop here?
        ;

        // Entry uses m_callWriteData2sForReading rather than m_callWriteData2s; this state is also
        // the target of the MoreData loop.
        m_stateMachine.configure(State.WritingData2s)
                .substateOf(State.Start)
                .onEntry(m_callWriteData2sForReading)
                .permit(Trigger.Data2sWritten, State.WritingData2sCmd)
        ;
        // Without the ignore, a SensorBusy here would be unhandled, as neither this state nor
        // Start permits it.
        m_stateMachine.configure(State.WritingData2sCmd)
                .substateOf(State.Start)
                .onEntry(m_callWriteCmd)
                .permit(Trigger.CmdWritten, State.WaitingForResult)
                .ignore(Trigger.SensorBusy) // SensorBusy is ignored while the command is written
        ;
        // Only CopiedToSensor leads on, to ReadingData2p. SensorIdle has no transition here,
        // unlike in the other protocols' result states.
        m_stateMachine.configure(State.WaitingForResult)
                .substateOf(State.Start)
                .onEntry(m_callWaitForResultWithNotification)
                .permit(Trigger.CopiedToSensor, State.ReadingData2p)
                .permitReentry(Trigger.SensorBusy)
        ;
        m_stateMachine.configure(State.ReadingData2p)
                .substateOf(State.Start)
                .onEntry(m_callReadData2p)
                .permit(Trigger.Data2pRead, State.CheckingForMoreData)
        ;
        // MoreData starts another write, command and read round at WritingData2s; NoMoreData ends
        // in Finished. For two rounds the path is … → CheckingForMoreData → MoreData →
        // WritingData2s → … → CheckingForMoreData → NoMoreData → Finished.
        m_stateMachine.configure(State.CheckingForMoreData)
                .substateOf(State.Start)
                .onEntry(m_callCheckForMoreData)
                .permit(Trigger.MoreData, State.WritingData2s)
                .permit(Trigger.NoMoreData, State.Finished)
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
        return m_idsToRead;
    }

    @Override
    protected void modifyDataBeforeReturning(DeviceUiData deviceUiData) {
        // If getReceivedData yields null, the given DeviceUiData is left unchanged; otherwise the
        // bytes are parsed into it.
        byte[] rawData = getReceivedData();
        if (rawData != null) {
            deviceUiData.parseRawData(rawData);
        }
    }

    @Override
    protected byte[] getCommand() {
        // The read command is the single byte 1, in a new array per call.
        byte[] cmd = new byte[1];
        cmd[0] = 1;
        return cmd;
    }

    @Override
    protected byte[] getData2s2() {
        // No second data block: a new zero-length array.
        return new byte[0];
    }
}
