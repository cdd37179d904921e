/*
 * Drives a write of settings to a device through a state machine: connect, discover services,
 * enable notifications, wait until ready, and write the password. It then writes data2s with
 * command 0x02 and waits for the result, then writes the location with its command, and finally
 * writes data2s3. The inherited flag m_callWriteLocationDone is read when a dynamic transition
 * fires. After notifications it chooses between resuming the result wait and the normal start, and
 * after NoMoreData it chooses between data2s3 and the location. Password errors go to
 * AskingForPassword and back to WritingPassword. A disconnect while the location command is
 * written resets the connection and runs the sequence again from WaitingForConnection.
 */
package valrodex.app.grohe.protocols;

import android.content.Context;
import android.util.Log;

import com.github.oxo42.stateless4j.delegates.Func;

import java.nio.charset.Charset;
import java.util.Arrays;

import valrodex.app.grohe.sensors.typeBase.MonteverdiBaseDeviceUiData;
import valrodex.ble.BleHelper;
import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.protocols.BaseProtocol;

public class MonteverdiWriteProtocol extends BaseProtocol {
    private final String TAG = getClass().getSimpleName();

    private byte[] m_data2s;
    private byte[] m_data2s3;


    public MonteverdiWriteProtocol(Context context, DeviceManagerCallback deviceManagerCallback, MonteverdiBaseDeviceUiData deviceUiData) {
        super(context, deviceManagerCallback, deviceUiData);
        // Both data blocks are built from the UI data once and returned unchanged by the getters.
        m_data2s = deviceUiData.toRawData();
        m_data2s3 = deviceUiData.toRawData2();

        // With a null device name, m_locationData is not assigned here.
        if ((deviceUiData.getDeviceName() != null)){
            String shortenedDeviceName = BleHelper.shortenStringToMax20Bytes(deviceUiData.getDeviceName());
            Log.i(TAG, "20 Bytes device name is: " + shortenedDeviceName);
            // Arrays.copyOf pads with zero bytes or cuts to exactly 20. For example, a 4-byte
            // UTF-8 name becomes 4 name bytes followed by 16 zeros.
            m_locationData = Arrays.copyOf(shortenedDeviceName.getBytes(Charset.forName("utf8")), 20);
        }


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
                .permitDynamic(Trigger.StatusNotificationsEnabled, new Func<State>() {
                    @Override
                    public State call() {
                        // When the flag is set, for example on the pass after a connection reset,
                        // the password and data steps are skipped. WaitingForResult is then
                        // entered through StatusNotificationsEnabled, which runs
                        // m_callWaitForResult rather than the notification variant.
                        return (m_callWriteLocationDone)? State.WaitingForResult : State.WaitingForDeviceReady;
                    }
                });

        //Sometimes the first sensor state will not be read from the sensor, instead the first notification
        //will reach our callback. When on notification was already read it should not be waited for a new one
        m_stateMachine.configure(State.WaitingForDeviceReady).substateOf(State.Start)
                .onEntryFrom(Trigger.StatusNotificationsEnabled, m_callWaitForDeviceReady)
                .onEntryFrom(Trigger.SensorBusy, m_callWaitForDeviceReadyWithNotification)
                .permit(Trigger.SensorIdle, State.WritingPassword)
                .permit(Trigger.CopiedToSensor, State.WritingPassword)
                .permit(Trigger.PasswordOK, State.WritingPassword)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permit(Trigger.Error, State.WritingPassword)
                .permitReentry(Trigger.SensorBusy);

        // Reached from WaitingForDeviceReady and, after GotPassword, from AskingForPassword.
        m_stateMachine.configure(State.WritingPassword).substateOf(State.Start)
                .onEntry(m_callWritePassword)
                .permit(Trigger.SecWritten, State.WritingData2s);

        // Data2sEmpty skips the data command and goes straight to writing the location.
        m_stateMachine.configure(State.WritingData2s).substateOf(State.Start)
                .onEntry(m_callWriteData2s)
                .permit(Trigger.Data2sWritten, State.WritingData2sCmd)
                .permit(Trigger.Data2sEmpty, State.WritingLocation);

        m_stateMachine.configure(State.WritingData2sCmd).substateOf(State.Start)
                .onEntry(m_callWriteCmd)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permit(Trigger.CmdWritten, State.WaitingForResult);

        m_stateMachine.configure(State.WritingLocation).substateOf(State.Start)
                .onEntry(callWriteLocation)
                .permit(Trigger.LocationWritten, State.WritingLocationCmd)
                .permit(Trigger.LocationEmpty, State.CheckingForMoreData);

        // Here Disconnect and Error override Start's mapping. Disconnect resets the connection and
        // Error goes to HandleExpectedError, so neither ends in the Error state.
        m_stateMachine.configure(State.WritingLocationCmd).substateOf(State.Start)
                .onEntry(m_callWriteLocationCmd)
                .permit(Trigger.CmdWritten, State.WaitingForResult)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permit(Trigger.Disconnect, State.ResettingConnection)
                .permit(Trigger.Error, State.HandleExpectedError);

        // Only a following Disconnect leads on, to the connection reset; any other Error falls
        // through to Start and ends in Error.
        m_stateMachine.configure(State.HandleExpectedError).substateOf(State.Start)
                .onEntry(m_callHandleExpectedError)
                .permit(Trigger.Disconnect, State.ResettingConnection);

        // ConnectionResetted restarts from WaitingForConnection, so discovery and notifications
        // run again before the dynamic branch on the flag.
        m_stateMachine.configure(State.ResettingConnection).substateOf(State.Start)
                .onEntry(m_resetConnection)
                .permit(Trigger.ConnectionResetted, State.WaitingForConnection);

        // The entry action depends on the trigger: a plain wait after reconnecting, and a
        // notification-based wait after a command write.
        m_stateMachine.configure(State.WaitingForResult).substateOf(State.Start)
                .onEntryFrom(Trigger.StatusNotificationsEnabled, m_callWaitForResult)
                .onEntryFrom(Trigger.CmdWritten, m_callWaitForResultWithNotification)
                .permit(Trigger.SensorIdle, State.CheckingForMoreData)
                .permit(Trigger.CopiedToSensor, State.CheckingForMoreData)
                .permit(Trigger.PasswordError, State.AskingForPassword)
                .permitReentry(Trigger.SensorBusy);

        // After a result, MoreData repeats the data2s write; NoMoreData branches on the flag.
        m_stateMachine.configure(State.CheckingForMoreData).substateOf(State.Start)
                .onEntry(m_callCheckForMoreData)
                .permit(Trigger.MoreData, State.WritingData2s)
                .permitDynamic(Trigger.NoMoreData, new Func<State>() {
                    @Override
                    public State call() {
                        // Before the location write is done, NoMoreData leads to WritingLocation;
                        // afterwards it leads to WritingData2s3.
                        return (m_callWriteLocationDone)? State.WritingData2s3 : State.WritingLocation;
                    }
                });

        // Whether data2s3 is empty or written, the sequence ends in Finished.
        m_stateMachine.configure(State.WritingData2s3).substateOf(State.Start)
            .onEntry(m_callWriteData2s3)
            .permit(Trigger.Data2s3Empty, State.Finished)
            .permit(Trigger.Data2s3Written, State.Finished);

        m_stateMachine.configure(State.AskingForPassword).substateOf(State.Start)
                .onEntry(m_callAskForPassword)
                .permit(Trigger.GotPassword, State.WritingPassword);

        // Outside Start's hierarchy, so only Finish leaves Error.
        m_stateMachine.configure(State.Error)
                .onEntry(m_callHandleError)
                .permit(Trigger.Finish, State.Finished);

        m_stateMachine.configure(State.Finished)
                .onEntry(m_callFinish);

    }

    @Override
    protected byte[] getData2s() {
        return m_data2s;
    }

    @Override
    protected byte[] getData2s2() {
        // Returns a fresh empty array, not null.
        return new byte[0];
    }

    @Override
    protected byte[] getData2s3() {
        return m_data2s3;
    }

    @Override
    protected byte[] getCommand() {
        // Command byte 0x02 is used for writing; the read protocol sends 0x01.
        return new byte[]{0x02};
    }

}
