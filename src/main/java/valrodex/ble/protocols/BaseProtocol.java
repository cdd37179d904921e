/*
 * Runs one BLE exchange with a device through m_stateMachine, exposing protected Action fields for
 * use as entry actions of its states. Each SanitaryAction cancels the shared m_timer, arms a fresh
 * timeout for the new state and starts one asynchronous Device operation. The matching on...Ready
 * or onStatusChanged callback then fires the next Trigger, or Error. Write progress, received
 * bytes, the last error text and the last password written live in fields shared across states.
 * start may be called once; m_callFinish or abort stops the timer, unregisters both receivers and
 * makes most later callbacks no-ops.
 */
package valrodex.ble.protocols;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.oxo42.stateless4j.delegates.Action;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import valrodex.ble.BleHelper;
import valrodex.ble.Device;
import valrodex.ble.DeviceManager;
import valrodex.ble.DeviceManagerCallback;
import valrodex.ble.DeviceUiData;

/**
 * Subclasses supply the bytes to send through getData2s, getData2s2 and getCommand, and may
 * override getData2s3, getData2pLength and modifyDataBeforeReturning.
 */
public abstract class BaseProtocol {

    /**
     * Action of the local broadcast sent by m_callAskForPassword; the device id goes in the "id"
     * extra, and the run resumes on a "passwordEntered" broadcast.
     */
    public final static String INTENT_OPEN_PASSWORD_DIALOG = "openPasswordDialog";

    /*
     * State machine definition
     *
     */
    protected enum Trigger {
        /**
         * Events fed to m_stateMachine, either by the actions below when a step is decided at once
         * or cannot start, or by the callbacks when the device reports back.
         */
        Start,
        Connected,
        DiscoveredServices,
        BondCreated,
        StatusNotificationsEnabled,
        Disconnect, Error, Data2sWritten, Data2s2Written, Data2s3Written, Data2sEmpty, Data2s2Empty, Data2s3Empty, LocationWritten, LocationEmpty, LocationRead, SecWritten, CmdWritten, Data2pRead, Data2p2Read, Data2p3Read, SensorIdle, SensorBusy, CopiedToSensor, PasswordError, PasswordOK, GotPassword, MoreData, NoMoreData, ConnectionResetted, Finish, TimeWritten
    }
    /**
     * States of one protocol run; the constructor puts the machine in Start.
     */
    protected enum State {
        Start,
        WaitingForConnection,
        ResettingConnection,
        HandleExpectedError,
        Error,
        Finished,
        DiscoveringServices,
        CreateBond,
        EnableStatusNotifications,
        WaitingForDeviceReady,
        WritingPassword,
        WritingData2s,
        WritingData2s2,
        WritingData2s3,
        WritingData2sCmd,
        WritingLocation,
        WritingLocationCmd,
        ReadingLocation,
        WaitingForResult,
        CheckingForMoreData, ReadingData2p, ReadingData2p2, ReadingData2p3, AskingForPassword, NotifyingUi, WritingTime

    }

    /**
     * Uses the runtime subclass name, so log lines show which protocol is running.
     */
    private final String TAG = this.getClass().getSimpleName();
    protected final Context m_context;
    private final DeviceManagerCallback m_callback;
    private DeviceUiData m_data;
    /**
     * Offset into getData2s() of the next chunk to send. Both data2s write actions advance it
     * before the write completes, m_callCheckForMoreData reads it, and m_callAskForPassword resets
     * it to 0 so a retry starts again from byte 0.
     */
    private int m_bytesWritten = 0;
    /**
     * Text that m_callHandleError puts into the UI data; set by a timeout or an error status, and
     * while still empty a generic message is used instead.
     */
    private String m_lastError = "";

    /**
     * Guards start so that one instance runs only once.
     */
    private boolean m_started = false;
    private Device m_device;
    protected final SynchronizedStateMachine<State, Trigger> m_stateMachine;
    /**
     * Set by m_callFinish and abort; most callbacks check it first so late BLE results cannot move
     * the machine after the run has ended.
     */
    private boolean m_protocolFinished = false;
    /**
     * A java.util.Timer cannot schedule again after cancel(), so SanitaryAction replaces it with a
     * new Timer each time it arms a timeout; after an action with timeout 0 it stays cancelled.
     */
    private Timer m_timer = new Timer();
    /**
     * Only reassigned in this class by the truncation in callWriteLocation; null or empty makes
     * that action fire LocationEmpty.
     */
    protected byte[] m_locationData;
    /**
     * Set to true once m_resetConnection has closed and reopened GATT; nothing in this class
     * clears it.
     */
    boolean m_adapter_resetted = false;
    /**
     * Becomes true as soon as callWriteLocation runs, even when there was nothing to write.
     */
    protected boolean m_callWriteLocationDone = false;
    /**
     * All bytes read from data2p, data2p2 and data2p3, joined in arrival order by addReceivedData;
     * null until the first successful read.
     */
    private byte[] m_receivedData;
    /**
     * Password whose write to the sec characteristic was started; m_callFinish keeps it as session
     * password only if the data has no error.
     */
    private byte[] m_lastUsedPassword;


    /**
     * Nothing happens until start() fires Trigger.Start; the data object is filled in along the
     * run and handed to the callback when the run finishes.
     */
    public BaseProtocol(Context context, DeviceManagerCallback callback, DeviceUiData data){
        m_context = context;
        m_callback = callback;
        m_data = data;
        m_stateMachine = new SynchronizedStateMachine<>(State.Start, context);
    }

    /**
     * Registered with LocalBroadcastManager only by m_callAskForPassword. The broadcast just
     * resumes the run with GotPassword; the password itself is read later from DeviceManager by
     * m_callWritePassword, not from this intent.
     */
    private BroadcastReceiver m_gotPasswordReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "The password was entered, we can now continue in our state machine");
            m_stateMachine.fire(Trigger.GotPassword);
        }
    };

    /**
     * Registered on the context by m_callCreateBond as a system broadcast, not a local one. Both
     * extras default to -1 when absent; only a change to BOND_BONDED fires BondCreated, other bond
     * states are only logged.
     */
    private BroadcastReceiver m_bondStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            Log.w(TAG, "BOND STATE CHANGED. Prev: " + previousState + "  Now: " + state);
            if(state == BluetoothDevice.BOND_BONDED){
                Log.w(TAG, "Fire BondCreated from receiver");
                Log.w(TAG, "Waiting a bit before going to next step so things can settle down");
                // onEncryptionResult can fire BondCreated for the same bond; whichever path fires
                // first moves the machine on.
                m_stateMachine.fireDelayed(Trigger.BondCreated, 500);
            }
        }
    };

    /*
     * Actions
     * These actions can stop processing so the onXYZCallback methods can be called, but they need to call the respective fire methods for the state
     * machine to know when processing has finished
     */

    protected Action m_callCheckConnection = new SanitaryAction() {
        @Override
        public void execute() {
            // Three cases: already connected fires Connected at once; a connection in progress
            // just waits for onConnectionChanged to fire Connected; otherwise a reconnect starts
            // and the same callback ends the step. The 20000 timeout covers a connect that never
            // completes.
            if(m_device.isConnected()){
                Log.i(TAG, "Device is already connected, continuing.");
                m_stateMachine.fire(Trigger.Connected);
            }
            else if(m_device.isConnecting()){
                Log.i(TAG, "Device is not yet connected. Waiting for connection.");
            }
            else {
                Log.i(TAG, "Device has been disconnected earlier (e.g. signal loss). Reconnecting.");
                m_device.connect();
            }
        }

        @Override
        public int getTimeout() {
            return 20000;
        }
    };
    /**
     * Drops the link and leaves the next step to the trigger that follows the disconnect; if none
     * arrives within 2000 the timeout fires Error.
     */
    protected Action m_callHandleExpectedError = new SanitaryAction() {
        @Override
        public void execute() {
            m_device.disconnect();
        }

        @Override
        public int getTimeout() {
            return 2000;
        }
    };
    /**
     * Closes and reopens GATT on the main thread and fires ConnectionResetted from there without
     * waiting for the new connection; the 500 timeout fires Error if the posted work has not run
     * and moved the machine on by then.
     */
    protected Action m_resetConnection = new SanitaryAction() {

        @Override
        public void execute() {
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
            {
                m_device.gattClose();
                m_device.gattConnect();
                m_adapter_resetted = true;
                m_stateMachine.fire(Trigger.ConnectionResetted);
            } });
        }

        @Override
        public int getTimeout() {
            return 500;
        }
    };
    /**
     * discoverServices only starts discovery, whose result arrives in onDiscoverServicesReady; a
     * false return means it could not even start, so Error fires at once.
     */
    protected Action m_callDiscoverServices = new SanitaryAction() {
        @Override
        public void execute() {
            if(!m_device.discoverServices()){
                Log.e(TAG, "Could not start service discovery");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting service discovery now");
            }
        }

        @Override
        public int getTimeout() {
            return 10000;
        }
    };
    /**
     * Two paths can end this state with BondCreated: the bond-state receiver registered here and
     * onEncryptionResult reporting success. Unregistering first keeps the receiver from being
     * registered twice if this state is entered again.
     */
    protected Action m_callCreateBond = new SanitaryAction() {
        @Override
        public void execute()
        {

            unregisterBondStateReceiver();
            Log.w(TAG, "REGISTER FOR BOND_STATE_CHANGED");

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            m_context.registerReceiver(m_bondStateReceiver, filter);

            Log.i(TAG, "Check if we need to wait for bonding by reading a characteristic");
            // checkEncryption only starts the check; false means it could not be started at all.
            if(!m_device.checkEncryption()){
                Log.e(TAG, "Could not checkEncryption");
                m_stateMachine.fire(Trigger.Error);
            }
        }

        @Override
        public int getTimeout() {
            return 8000;
        }
    };
    /**
     * One retry after 1000 on the main thread; the 4000 timeout, armed before execute(), still
     * covers the retry, and success is reported through onEnableStatusNotificationsReady.
     */
    protected Action m_callEnableStatusNotifications = new SanitaryAction() {
        @Override
        public void  execute(){
            if(!m_device.enableStatusNotifications()){
                Log.w(TAG, "Could not start to enable status notifications. Trying again in 1000 ms");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(!m_device.enableStatusNotifications()){
                            Log.e(TAG, "Could not start to enable status notifications. Giving up.");
                            m_stateMachine.fire(Trigger.Error);
                        }
                        else
                        {
                            Log.i(TAG, "Starting to enable status notifications now (2nd try)");
                        }
                    }
                }, 1000);
            }
            else {
                Log.i(TAG, "Starting to enable status notifications now");
            }
        }

        @Override
        public int getTimeout() {
            return 4000;
        }
    };
    /**
     * Reads the status characteristic once; the value comes back in onStatusChanged, which maps it
     * to a trigger.
     */
    protected Action m_callWaitForDeviceReady = new SanitaryAction() {
        @Override
        public void execute() {
            if(!m_device.readStatus()){
                Log.e(TAG, "Could not start reading state characteristic");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to read state characteristic now");
            }
        }

        @Override
        public int getTimeout() {
            return 10000;
        }
    };
    /**
     * Does nothing itself: it only arms a 10000 timeout while waiting for a status notification to
     * reach onStatusChanged.
     */
    protected Action m_callWaitForDeviceReadyWithNotification = new SanitaryAction() {
        @Override
        public void execute() { }

        @Override
        public int getTimeout() {
            return 10000;
        }
    };
    /**
     * Sends the next chunk of getData2s() from m_bytesWritten on: at most 20 bytes, cut shorter so
     * the expected data2p reply fits in getData2pLength(). Each byte adds a weight to a running
     * total, 63 for 0xd4, 32 for 0xd3 and 4 for any other byte; the byte that pushes the total
     * past the limit is left for the next chunk.
     */
    protected Action m_callWriteData2sForReading = new SanitaryAction() {
        @Override
        public void execute() {
            byte[] data = getData2s();
            if(data == null || data.length == 0){
                Log.i(TAG, "No data available to write to data2s. Continue.");
                m_stateMachine.fire(Trigger.Data2sEmpty);
                return;
            }

            // Math.min keeps the scanned window inside the array when fewer than 20 bytes remain.
            int maxBytes = Math.min(20, data.length - m_bytesWritten); // Only send maximum of 20 bytes
            int maxDataLengthByIncomingData = getData2pLength();
            int currentLength = 0;
            int pos = 0;
            // With the default limit 120, 20 ordinary bytes sum to 80 and all are sent; for a
            // chunk starting 0xd4, 0xd4 the totals are 63 then 126, so the loop breaks with pos 1
            // and one byte is sent.
            for (byte b : Arrays.copyOfRange(data, m_bytesWritten, m_bytesWritten + maxBytes)) {
                if ((byte) 0xd4 == b) {
                    currentLength += 63;
                } else if ((byte) 0xd3 == b) {
                    currentLength += 32;
                } else {
                    currentLength += 4;
                }
                if (currentLength > maxDataLengthByIncomingData) {
                    Log.i(TAG, "Only writing " + pos + " bytes to data2s otherwise the result in data2p would be too long.");
                    break;
                }
                pos++;
            }
            byte[] dataToWrite = Arrays.copyOfRange(data, m_bytesWritten, m_bytesWritten + pos);

            Log.i(TAG, "Trying to write " + pos + " bytes of " + data.length + " bytes");
            Log.i(TAG, "Complete data: " + BleHelper.prettyBytes(data));
            Log.i(TAG, "Current chunk: " + BleHelper.prettyBytes(dataToWrite));
            // Advanced before the write completes, so m_callCheckForMoreData already counts this
            // chunk as sent.
            m_bytesWritten += pos;

            if(!m_device.writeData2s(dataToWrite)){
                Log.e(TAG, "Could not write data to data2s");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to write data to data2s: " + BleHelper.prettyBytes(dataToWrite));
            }
        }

        @Override
        public int getTimeout() {
            return 6000;
        }
    };
    /**
     * Plain chunking without the reply-length limit: 45 bytes go out as 20, 20 and 5, one chunk
     * per run of this action, each advancing m_bytesWritten.
     */
    protected Action m_callWriteData2s = new SanitaryAction() {

        @Override
        public void execute() {
            byte[] data = getData2s();
            if(data == null || data.length == 0){
                Log.i(TAG, "No data available to write to data2s. Continue.");
                m_stateMachine.fire(Trigger.Data2sEmpty);
                return;
            }

            int maxBytes = Math.min(20, data.length - m_bytesWritten); // Only send maximum of 20 bytes
            byte[] dataToWrite = Arrays.copyOfRange(data, m_bytesWritten, m_bytesWritten + maxBytes);

            Log.i(TAG, "Trying to write " + maxBytes + " bytes of " + data.length + " bytes");
            Log.i(TAG, "Complete data: " + BleHelper.prettyBytes(data));
            Log.i(TAG, "Current chunk: " + BleHelper.prettyBytes(dataToWrite));
            m_bytesWritten += maxBytes;

            if(!m_device.writeData2s(dataToWrite)){
                Log.e(TAG, "Could not write data to data2s");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to write data to data2s: " + BleHelper.prettyBytes(dataToWrite));
            }
        }

        @Override
        public int getTimeout() {
            return 6000;
        }
    };
    /**
     * Sent in one piece; more than 20 bytes fires Error instead of being split. The default
     * getData2s3 throws, so this action works only where that method is overridden.
     */
    protected Action m_callWriteData2s3 = new SanitaryAction() {

        @Override
        public void execute() {
            byte[] data = getData2s3();
            if(data == null || data.length == 0){
                Log.i(TAG, "No data available to write to data2s3.");
                m_stateMachine.fire(Trigger.Data2s3Empty);
                return;
            }

            if(data.length > 20) {
                Log.e(TAG, "Data2s3 can only hold 20 bytes, but we try to write " + data.length);
                m_stateMachine.fire(Trigger.Error);
                return;
            }

            if(!m_device.writeData2s3(data)){
                Log.e(TAG, "Could not write data to data2s3");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to write data to data2s3: " + BleHelper.prettyBytes(data));
            }
        }

        @Override
        public int getTimeout() {
            return 6000;
        }
    };

    /**
     * A plain Action rather than a SanitaryAction, so it neither cancels nor arms m_timer: a
     * timeout armed by the previous state keeps running here and would be reported under that
     * state's name. It logs the current state itself for the same reason.
     */
    protected Action callWriteLocation = new Action() {

        @Override
        public void doIt() {
            Log.i(TAG, "Now in state: " + m_stateMachine.getState());
            m_callWriteLocationDone = true;
            // The done flag is set before this check, so an empty location still counts as done.
            if(m_locationData == null || m_locationData.length == 0) {
                Log.i(TAG, "No data available to write to location. Continue.");
                m_stateMachine.fire(Trigger.LocationEmpty);
                return;
            }

            Log.i(TAG, "Trying to write location: " + BleHelper.prettyBytes(m_locationData));

            if(m_locationData.length > 20) {
                Log.w(TAG, "More than 20 bytes for location. Truncating.");
                // copyOfRange's end index is exclusive, so this keeps 20 bytes (indices 0 to 19).
                m_locationData = Arrays.copyOfRange(m_locationData, 0, 20);
            }

            if(!m_device.writeData2loc(m_locationData)){
                Log.e(TAG, "Could not write data to loc");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to write data to loc: " + BleHelper.prettyBytes(m_locationData));
            }
        }
    };
    /**
     * Passing null makes writeCmd use getCommand(); the write result arrives in
     * onWriteCommandReady.
     */
    protected Action m_callWriteCmd = new SanitaryAction() {
        @Override
        public void execute() {
            writeCmd(null);
        }

        @Override
        public int getTimeout() {
            return 25000;
        }
    };
    /**
     * Writes the fixed one-byte command 0xb0 instead of getCommand(), with a 30000 timeout.
     */
    protected Action m_callWriteLocationCmd = new SanitaryAction() {
        @Override
        public void execute() {
            final byte[] dsCommandNoError = {(byte)0xb0 };
            writeCmd(dsCommandNoError);
        }

        @Override
        public int getTimeout() {
            return 30000;
        }
    };
    /**
     * Same status read as m_callWaitForDeviceReady, but with a 2000 timeout.
     */
    protected Action m_callWaitForResult = new SanitaryAction() {
        @Override
        public void execute() {
            if(!m_device.readStatus()){
                Log.e(TAG, "Could not start reading state characteristic");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to read state characteristic now");
            }
        }

        @Override
        public int getTimeout() {
            return 2000;
        }
    };
    /**
     * Empty like m_callWaitForDeviceReadyWithNotification, waiting up to 35000 for the result to
     * arrive as a status notification.
     */
    protected Action m_callWaitForResultWithNotification = new SanitaryAction() {
        @Override
        public void execute() { }

        @Override
        public int getTimeout() {
            return 35000;
        }
    };


    /**
     * Starts a read of data2p; onReadDataReady appends the bytes to m_receivedData before
     * Data2pRead fires.
     */
    protected Action m_callReadData2p = new SanitaryAction() {
        @Override
        public void execute() {
            Log.i(TAG, "Data has finally arrived. Now fetching data.");
            if(!m_device.readData2p()){
                Log.e(TAG, "Could not start reading from data2p characteristic");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to read from data2p characteristic");
            }
        }

        @Override
        public int getTimeout() {
            return 15000;
        }
    };
    /**
     * Starts a read of data2p3; onReadData2p3Ready appends the bytes before Data2p3Read fires.
     */
    protected Action m_callReadData2p3 = new SanitaryAction() {
        @Override
        public void execute() {
            if(!m_device.readData2p3()){
                Log.e(TAG, "Could not start reading from data2p3 characteristic");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to read from data2p3 characteristic");
            }
        }

        @Override
        public int getTimeout() {
            return 10000;
        }
    };
    /**
     * Decided at once with no timeout: any bytes of getData2s() past m_bytesWritten fire MoreData,
     * none fire NoMoreData.
     */
    protected Action m_callCheckForMoreData = new SanitaryAction() {
        @Override
        public void execute() {
            int bytesRemaining = getData2s().length - m_bytesWritten;
            if(bytesRemaining > 0){
                m_stateMachine.fire(Trigger.MoreData);
            }
            else {
                m_stateMachine.fire(Trigger.NoMoreData);
            }
        }

        @Override
        public int getTimeout() {
            return 0;
        }
    };
    /**
     * The password comes from DeviceManager for this device id, with one retry after 1000 if the
     * write cannot start. m_lastUsedPassword is set only when a write actually started; the write
     * result arrives in onWriteData2secReady.
     */
    protected Action m_callWritePassword = new SanitaryAction() {
        @Override
        public void execute() {
            final byte[] sha1Pwd = DeviceManager.getInstance(m_context).getPassword(m_device.getId());
            Log.i(TAG, "Trying to write password");

            // If we cannot write to the characteristic, wait a bit and try again
            if(!m_device.writeData2sec(sha1Pwd))
            {
                Log.w(TAG, "Could not start writing to sec characteristic. Trying again in 1000 ms");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(!m_device.writeData2sec(sha1Pwd))
                        {
                            Log.w(TAG, "Could not start writing to sec characteristic. Giving up.");
                            m_stateMachine.fire(Trigger.Error);
                        }
                        else
                        {
                            m_lastUsedPassword = sha1Pwd;
                            Log.i(TAG, "Starting to write sec characteristic now");
                        }
                    }
                }, 1000);
            }
            // If this works, write password as valid session password
            else
            {
                m_lastUsedPassword = sha1Pwd;
                Log.i(TAG, "Starting to write sec characteristic now");
            }
        }

        @Override
        public int getTimeout() {
            return 2000;
        }
    };
    /**
     * Stops timeouts, marks the run finished so later callbacks are ignored and removes both
     * receivers before deciding on the session password. A run with an error or with no password
     * write stores nothing; otherwise the password written becomes the session password.
     * modifyDataBeforeReturning may then reshape the data before it is posted to the callback on
     * the main thread.
     */
    protected Action m_callFinish = new SanitaryAction() {
        @Override
        public void execute() {
            m_timer.cancel();
            m_protocolFinished = true;
            Log.i(TAG, "Protocol finished. Sending all data to UI");
            LocalBroadcastManager.getInstance(m_context).unregisterReceiver(m_gotPasswordReceiver);
            unregisterBondStateReceiver();
            if(m_data.hasError() || m_lastUsedPassword == null)
            {
                m_lastUsedPassword = null;
            }
            else
            {
                DeviceManager.getInstance(m_context).setSessionPassword(m_lastUsedPassword);
            }
            modifyDataBeforeReturning(m_data);
            callCallbackOnMainThread(m_data);
        }

        @Override
        public int getTimeout() {
            return 0;
        }
    };
    /**
     * Turns any error into a normal finish: m_lastError, or a generic text when it is empty,
     * becomes the error message, and Finish lets m_callFinish report it.
     */
    protected Action m_callHandleError = new SanitaryAction() {
        @Override
        public void execute() {
            Log.e(TAG, "An error has occured in this protocol");
            String message = m_lastError.isEmpty() ? "Something went wrong" : m_lastError;
            m_data.setErrorMessage(message);
            m_stateMachine.fire(Trigger.Finish);
        }

        @Override
        public int getTimeout() {
            return 0;
        }
    };
    /**
     * Timeout 0 leaves the user unlimited time. Rewinding m_bytesWritten makes data2s be sent
     * again from its start once the password is in; removing the receiver before registering keeps
     * one registration across repeated prompts.
     */
    protected Action m_callAskForPassword = new SanitaryAction() {
        @Override
        public void execute() {
            Log.i(TAG, "Password was wrong, so we are resetting our write progress");
            m_bytesWritten = 0;
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(m_context);
            broadcastManager.unregisterReceiver(m_gotPasswordReceiver);
            broadcastManager.registerReceiver(m_gotPasswordReceiver, new IntentFilter("passwordEntered"));
            Log.i(TAG, "Sending intent to open password dialog");
            Intent intent = new Intent(INTENT_OPEN_PASSWORD_DIALOG);
            intent.putExtra("id", m_device.getId());
            broadcastManager.sendBroadcast(intent);
        }

        @Override
        public int getTimeout() {
            return 0;
        }
    };
    /**
     * Eight bytes: bytes 0 to 3 hold the current time in seconds since the epoch cast to int,
     * bytes 4 to 7 the value of BleHelper.getStartOfDay(), each converted by BleHelper.intToBytes.
     */
    protected Action m_callWriteTime = new SanitaryAction() {
        @Override
        public void execute() {
            // Current time in seconds followed by the start of the day
            byte[] time = new byte[8];
            BleHelper.copyIntoArray(time, BleHelper.intToBytes((int) (System.currentTimeMillis() / 1000)), 0);
            BleHelper.copyIntoArray(time, BleHelper.intToBytes(BleHelper.getStartOfDay()), 4);
            Log.i(TAG, "Trying to write time characteristic: " + BleHelper.prettyBytes(time));
            if(!m_device.writeTime(time)){
                Log.e(TAG, "Could not start writing to timec characteristic");
                m_stateMachine.fire(Trigger.Error);
            }
            else {
                Log.i(TAG, "Starting to write time characteristic now");
            }
        }

        @Override
        public int getTimeout() {
            return 1000;
        }
    };
    /**
     * Base for timed actions: doIt cancels the previous state's timer, arms a new one when
     * getTimeout() is positive, then runs execute(). When the timer expires, Error is fired from
     * the timer's thread with a message naming the state that was current at arming time.
     */
    private abstract class SanitaryAction implements Action{
        /**
         * Shadows the outer TAG, so logs from doIt and the timer task carry this fixed tag rather
         * than the subclass name.
         */
        private final String TAG = "SanitaryAction";

        @Override
        public void doIt() {
            // Reset timer
            m_timer.cancel();
            Log.i(TAG, "Now in state: " + m_stateMachine.getState());
            int timeout = getTimeout();
            // A timeout of 0 leaves the state untimed, with the cancelled timer left in place.
            if(timeout > 0) {
                m_timer = new Timer();
                Log.i(TAG, "Setting timeout: " + timeout);
                m_timer.schedule(new SanitaryTimerTask(timeout, m_stateMachine.getState().toString()), timeout);
            }
            execute();
        }

        public abstract void execute();
        public abstract int getTimeout();

        /**
         * Captures the state name at arming time, so the message names the state that ran out of
         * time even if the machine has since passed through a state whose action does not reset
         * the timer.
         */
        private class SanitaryTimerTask extends TimerTask {
            private int m_timeout;
            private String m_currentState;
            public SanitaryTimerTask(int timeout, String state){
                m_timeout = timeout;
                m_currentState = state;
            }

            @Override
            public void run() {
                String message = "Timeout: " + m_currentState + " took more than " +  m_timeout + " ms to execute.";
                Log.e(TAG, message);
                // Stored so m_callHandleError shows the timeout text instead of the generic one.
                m_lastError = message;
                m_stateMachine.fire(Trigger.Error);
            }
        };
    }


    protected abstract byte[] getData2s();

    /**
     * Fails loudly by default; any subclass whose states use m_callWriteData2s3 must override it.
     */
    protected byte[] getData2s3(){
        throw new RuntimeException("Unimplemented");
    }

    /**
     * Upper bound on the summed byte weights that m_callWriteData2sForReading uses to size each
     * chunk.
     */
    protected int getData2pLength(){
        return 120;
    }

    protected abstract byte[] getData2s2();

    protected abstract byte[] getCommand();

    /**
     * Called by m_callFinish just before the data is posted; the default leaves the data
     * unchanged.
     */
    protected void modifyDataBeforeReturning(DeviceUiData data){
    }

    /**
     * Null or empty falls back to getCommand(); m_callWriteLocationCmd is the action here that
     * passes its own bytes.
     */
    private void writeCmd(byte[] cmdValue){
        // If cmdValue is set, use this value
        // otherwise, use the command from getCommand() which might need to be overriden by subclasses
        byte[] command;
        if(cmdValue == null || cmdValue.length == 0)
        {
            Log.d(TAG, "Using values from getCommand()");
            command = getCommand();
        }
        else
        {
            Log.d(TAG, "Using values from method parameter");
            command = cmdValue;
        }

        Log.i(TAG, "Trying to write command to command characteristic. Command: " + BleHelper.prettyBytes(command));
        if(!m_device.writeCommand(command)){
            Log.e(TAG, "Could not write command to command characteristic");
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            Log.i(TAG, "Starting to write command to command characteristic");
        }
    }

    /**
     * Throws on a second call. The device is set before Start fires because the first action
     * already uses it.
     */
    public void start(final Device device) {
        if (m_started) {
            throw new IllegalStateException("Protocols can only be run once. Please create new instance for each invocation");
        }
        m_device = device;
        m_started = true;
        m_stateMachine.fire(Trigger.Start);
    }

    /**
     * A connect fires Connected after a delay of 500 so the link can settle; a disconnect fires
     * Disconnect at once.
     */
    public void onConnectionChanged(boolean currentConnectionState){
        Log.i(TAG, "Connection state changed to " + (currentConnectionState ? "connected" : "disconnected"));

        if(currentConnectionState)
        {
            // Wait a bit before continuing after the connection
            m_stateMachine.fireDelayed(Trigger.Connected, 500);
        }
        else
        {
            m_stateMachine.fire(Trigger.Disconnect);
        }
    }

    /**
     * Like the other result callbacks: ignored after the run ended, Error on failure, otherwise
     * the next trigger, which here is delayed by 500.
     */
    public void onDiscoverServicesReady(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onDiscoverServicesReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            // Wait a bit after the discovery of the services before continuing
            m_stateMachine.fireDelayed(Trigger.DiscoveredServices, 500);
        }
    }

    public void onEnableStatusNotificationsReady(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onEnableStatusNotificationsReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.StatusNotificationsEnabled);
        }
    }

    /**
     * Success appends the bytes to m_receivedData before the trigger fires, so the next state
     * already sees them in getReceivedData().
     */
    public void onReadDataReady(boolean success, byte[] data){
        if(m_protocolFinished) {
            Log.i(TAG, "onReadDataReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            Log.i(TAG, "Got data: " + BleHelper.prettyBytes(data));
            addReceivedData(data);
            m_stateMachine.fire(Trigger.Data2pRead);
        }
    }

    public void onReadData2p2Ready(boolean success, byte[] data){
        if(m_protocolFinished) {
            Log.i(TAG, "onReadData2p2Ready: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            Log.i(TAG, "Got data: " + BleHelper.prettyBytes(data));
            addReceivedData(data);
            m_stateMachine.fire(Trigger.Data2p2Read);
        }
    }

    public void onReadData2p3Ready(boolean success, byte[] data){
        if(m_protocolFinished) {
            Log.i(TAG, "onReadData2p3Ready: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            Log.i(TAG, "Got data: " + BleHelper.prettyBytes(data));
            addReceivedData(data);
            m_stateMachine.fire(Trigger.Data2p3Read);
        }
    }

    /**
     * Both data2s write actions report here, so each chunk written fires Data2sWritten.
     */
    public void onWriteDataReady(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onWriteDataReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.Data2sWritten);
        }
    }

    public void onWriteData2s2Ready(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onWriteData2s2Ready: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.Data2s2Written);
        }
    }

    public void onWriteData2s3Ready(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onWriteData2s3Ready: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.Data2s3Written);
        }
    }

    public void onWriteCommandReady(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onWriteCommandReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.CmdWritten);
        }
    }

    public void onWriteData2locReady(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onWriteData2locReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.LocationWritten);
        }
    }

    public void onWriteData2secReady(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onWriteData2secReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.SecWritten);
        }
    }

    public void onWriteTimeReady(boolean success){
        if(m_protocolFinished) {
            Log.i(TAG, "onWriteTimeReady: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            m_stateMachine.fire(Trigger.TimeWritten);
        }
    }

    /**
     * Acts only while in CreateBond. Removing the bond receiver keeps it from firing a second
     * BondCreated for the same bond.
     */
    public void onEncryptionResult(boolean success){
        if(success && m_stateMachine.isInState(State.CreateBond))
        {
            Log.w(TAG, "Trigger BondCreated from onEncryptionResult()");
            unregisterBondStateReceiver();
            m_stateMachine.fireDelayed(Trigger.BondCreated, 500);
        }
    }

    /**
     * registerReceiver, finish and abort may each try to remove the receiver. The
     * IllegalArgumentException for a receiver that is not registered is ignored, so calling this
     * twice is harmless.
     */
    private void unregisterBondStateReceiver()
    {
        try
        {
            m_context.unregisterReceiver(m_bondStateReceiver);
        }
        catch (IllegalArgumentException e){}
    }

    /**
     * Serves both the polled status reads and status notifications.
     */
    public void onStatusChanged(boolean success, byte[] data){
        if(m_protocolFinished) {
            Log.i(TAG, "onStatusChanged: Protocol finished, not reacting to callback anymore");
            return;
        }

        if(!success){
            m_stateMachine.fire(Trigger.Error);
        }
        else {
            Log.i(TAG, "Got data: " + BleHelper.prettyBytes(data));
            handleDataFromStateCharacteristic(data);
        }
    }

    /**
     * Only the first two bytes count. A zero in either is checked first and fires SensorIdle, so
     * {1, 0} is idle. Otherwise a first byte of 1 or 2 with second byte 7 means copied, 6 password
     * error, 1 busy, 0xa0 password OK, and 4 or 3 an error with its own text. The pairs 0xb0 0xb2
     * and 0xa0 0xa2 also mean password error; any other pair is an error naming both bytes.
     */
    private void handleDataFromStateCharacteristic(byte[] data) {
        Log.i(TAG, "handleDataFromStateCharacteristic: Got data from state characteristic");
        if(data[0] == 0 || data[1] == 0) {
            m_stateMachine.fire(Trigger.SensorIdle);
        }
        else if(1 == data[0] && 7 == data[1]) {
            m_stateMachine.fire(Trigger.CopiedToSensor);
        }
        else if(2 == data[0] && 7 == data[1]) {
            m_stateMachine.fire(Trigger.CopiedToSensor);
        }
        else if(1 == data[0] && 6 == data[1]) {
            m_stateMachine.fire(Trigger.PasswordError);
        }
        else if(2 == data[0] && 6 == data[1]) {
            m_stateMachine.fire(Trigger.PasswordError);
        }
        else if((byte)0xb0 == data[0] && (byte)0xb2 == data[1]) {
            m_stateMachine.fire(Trigger.PasswordError);
        }
        else if(1 == data[0] && 1 == data[1]) {
            m_stateMachine.fire(Trigger.SensorBusy);
        }
        else if(2 == data[0] && 1 == data[1]) {
            m_stateMachine.fire(Trigger.SensorBusy);
        }
        else if(1 == data[0] && (byte) 0xa0 == data[1]) {
            m_stateMachine.fire(Trigger.PasswordOK);
        }
        else if(2 == data[0] && (byte) 0xa0 == data[1]) {
            m_stateMachine.fire(Trigger.PasswordOK);
        }
        else if((byte) 0xa0 == data[0] && (byte) 0xa2 == data[1]) {
            m_stateMachine.fire(Trigger.PasswordError);
        }
        else if(1 == data[0] && 4 == data[1]) {
            // m_lastError is set before Error fires so m_callHandleError shows this specific text.
            Log.e(TAG, "Communication between adapter and sensor failed (0x04)");
            m_lastError = "Communication between adapter and sensor failed (0x04)";
            m_stateMachine.fire(Trigger.Error);
        }
        else if(2 == data[0] && 4 == data[1]) {
            Log.e(TAG, "Communication between adapter and sensor failed (0x04)");
            m_lastError = "Communication between adapter and sensor failed (0x04)";
            m_stateMachine.fire(Trigger.Error);
        }
        else if(1 == data[0] && 3 == data[1]) {
            Log.e(TAG, "Communication between adapter and sensor failed (0x03)");
            m_lastError = "Communication between adapter and sensor failed (0x03)";
            m_stateMachine.fire(Trigger.Error);
        }
        else if(2 == data[0] && 3 == data[1]) {
            Log.e(TAG, "Communication between adapter and sensor failed (0x03)");
            m_lastError = "Communication between adapter and sensor failed (0x03)";
            m_stateMachine.fire(Trigger.Error);
        }
        else
        {
            String message = "Unkonwn status: " + BleHelper.prettyBytes(data[0]) + " " + BleHelper.prettyBytes(data[1]);
            Log.i(TAG, message);
            m_lastError = message;
            m_stateMachine.fire(Trigger.Error);
        }
    }

    /**
     * Posted to the main looper so the callback runs on the UI thread; the device id is read when
     * the Runnable runs.
     */
    protected void callCallbackOnMainThread(final DeviceUiData data){
        Log.i(TAG, "Sending data to UI");
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run()
        {
               if(m_callback != null) {
                   m_callback.onDeviceDataRead(m_device.getId(), data);
               }
               else
               {
                   Log.w(TAG, "Callback is null. That should not happen.");
               }
        } });
    }

    /**
     * Same cleanup as m_callFinish, but it neither touches the session password nor calls the
     * callback; the flag makes most later callbacks return early.
     */
    public void abort(){
        Log.i(TAG, "Aborting the protocol");
        m_timer.cancel();
        m_protocolFinished = true;
        LocalBroadcastManager.getInstance(m_context).unregisterReceiver(m_gotPasswordReceiver);
        unregisterBondStateReceiver();
    }

    protected boolean isFinished(){
        return m_protocolFinished;
    }

    /**
     * The first chunk is kept as the given array; later chunks grow a copy and append to it. With
     * 3 bytes stored and a 2-byte chunk the new length is 5 and copying starts at index 3.
     */
    private void addReceivedData(byte[] data) {
        if(m_receivedData == null){
            m_receivedData = data;
        }
        else {
            int length = m_receivedData.length + data.length;
            m_receivedData = Arrays.copyOf(m_receivedData, length);
            int pos = m_receivedData.length - data.length;
            for(byte b : data){
                m_receivedData[pos] = b;
                pos++;
            }
        }
    }

    /**
     * Returns null when no read has succeeded, so callers have to handle that.
     */
    protected byte[] getReceivedData() {
        if(m_receivedData != null){
            Log.i(TAG, "Complete received data: " + BleHelper.prettyBytes(m_receivedData));
        }
        else {
            Log.e(TAG, "No data received");
        }
        return m_receivedData;
    }
}
