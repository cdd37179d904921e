/*
 * Base for devices that protocols drive: it holds the connection flags and the one protocol
 * currently served, while subclasses supply the GATT work through the do... methods and the
 * abstract operations. gattConnect and connect raise m_connecting before calling into the subclass
 * and lower it when the start fails. onConnectionChanged then sets m_connected from the reported
 * result and always lowers m_connecting. Each on... callback forwards to m_protocol only once
 * startProtocol has set one, so events before any protocol are dropped.
 */
package valrodex.ble;

import android.content.Context;
import android.util.Log;

import valrodex.ble.protocols.BaseProtocol;

/**
 * A sensor that protocols talk to. Subclasses start the GATT operations; each operation reports
 * its result through the matching on... callback, which hands it to the running protocol.
 */
public abstract class Device {

    private final String TAG = this.getClass().getSimpleName();
    protected final Context m_context;
    private final long m_id;
    /**
     * Set by startProtocol and replaced by the next one; nothing in this class clears it.
     */
    private BaseProtocol m_protocol;
    private boolean m_connected = false;
    /**
     * m_connecting stays true from a connect attempt until onConnectionChanged or gattClose, and
     * m_connected is true only after a successful connected report.
     */
    private boolean m_connecting = false;

    public Device(Context context, long id) {
        m_context = context;
        m_id = id;
    }

    public long getId() {
        return m_id;
    }

    public abstract String getMac();

    public boolean isConnected() {
        return m_connected;
    }

    public boolean isConnecting() {
        return m_connecting;
    }

    // Called before every protocol; an open or opening connection is kept.
    public void gattConnect() {
        // A call while a connection is open or pending returns at once, so it can be made before
        // every protocol without opening a second client.
        if (m_connected || m_connecting) {
            Log.i(TAG, "Already connected or connecting");
            return;
        }
        m_connecting = true;
        // A failed start resets the flag at once, so both flags are false again, as they were
        // before the call.
        if (!doGattConnect()) {
            Log.e(TAG, "Could not start to connect");
            m_connecting = false;
        }
    }

    // Reconnects after a lost connection.
    public void connect() {
        // Unlike gattConnect there is no flag check, so a reconnect is tried even while one is
        // pending.
        m_connecting = true;
        if (!doConnect()) {
            Log.e(TAG, "Could not start to reconnect");
            m_connecting = false;
        }
    }

    public void gattClose() {
        // Both flags drop at once instead of waiting for onConnectionChanged.
        doGattClose();
        m_connected = false;
        m_connecting = false;
    }

    protected abstract boolean doGattConnect();

    protected abstract boolean doConnect();

    protected abstract void doGattClose();

    public abstract void disconnect();

    public abstract void gattDisconnectAndClose();

    public abstract boolean isBonded();

    public abstract boolean discoverServices();

    public abstract boolean checkEncryption();

    public abstract boolean enableStatusNotifications();

    public abstract boolean readStatus();

    public abstract boolean readData2p();

    public abstract boolean readData2p3();

    public abstract boolean writeData2s(byte[] data);

    public abstract boolean writeData2s3(byte[] data);

    public abstract boolean writeData2loc(byte[] data);

    public abstract boolean writeData2sec(byte[] data);

    public abstract boolean writeCommand(byte[] data);

    public abstract boolean writeTime(byte[] data);

    public abstract void readRemoteRssi();

    public void startProtocol(BaseProtocol protocol) {
        m_protocol = protocol;
        // m_protocol is set before start, so callbacks raised while start runs already reach the
        // new protocol.
        protocol.start(this);
    }

    public void abortProtocol() {
        if (m_protocol != null) {
            m_protocol.abort();
        }
    }

    public void onConnectionChanged(boolean success, boolean connected) {
        // Connected only when the operation succeeded and reports connected: a success that
        // reports disconnected, or any failure, gives false.
        m_connected = success && connected;
        m_connecting = false;
        if (m_protocol != null) {
            // The protocol gets the combined flag, not the separate success value.
            m_protocol.onConnectionChanged(m_connected);
        }
    }

    public void onDiscoverServicesReady(boolean success) {
        if (m_protocol != null) {
            m_protocol.onDiscoverServicesReady(success);
        }
    }

    public void onEncryptionResult(boolean success) {
        if (m_protocol != null) {
            m_protocol.onEncryptionResult(success);
        }
    }

    public void onEnableStatusNotificationsReady(boolean success) {
        if (m_protocol != null) {
            m_protocol.onEnableStatusNotificationsReady(success);
        }
    }

    public void onStatusChanged(boolean success, byte[] data) {
        if (m_protocol != null) {
            m_protocol.onStatusChanged(success, data);
        }
    }

    public void onReadData2pReady(boolean success, byte[] data) {
        if (m_protocol != null) {
            // The names change here: Data2p read results go to onReadDataReady, and Data2s writes
            // below go to onWriteDataReady, while the other channels keep their names.
            m_protocol.onReadDataReady(success, data);
        }
    }

    public void onReadData2p2Ready(boolean success, byte[] data) {
        if (m_protocol != null) {
            m_protocol.onReadData2p2Ready(success, data);
        }
    }

    public void onReadData2p3Ready(boolean success, byte[] data) {
        if (m_protocol != null) {
            m_protocol.onReadData2p3Ready(success, data);
        }
    }

    public void onWriteData2sReady(boolean success) {
        if (m_protocol != null) {
            m_protocol.onWriteDataReady(success);
        }
    }

    public void onWriteData2s2Ready(boolean success) {
        if (m_protocol != null) {
            m_protocol.onWriteData2s2Ready(success);
        }
    }

    public void onWriteData2s3Ready(boolean success) {
        if (m_protocol != null) {
            m_protocol.onWriteData2s3Ready(success);
        }
    }

    public void onWriteData2locReady(boolean success) {
        if (m_protocol != null) {
            m_protocol.onWriteData2locReady(success);
        }
    }

    public void onWriteData2secReady(boolean success) {
        if (m_protocol != null) {
            m_protocol.onWriteData2secReady(success);
        }
    }

    public void onWriteCommandReady(boolean success) {
        if (m_protocol != null) {
            m_protocol.onWriteCommandReady(success);
        }
    }

    public void onWriteTimeReady(boolean success) {
        if (m_protocol != null) {
            // Like every callback here, a time write result is dropped when no protocol has been
            // started.
            m_protocol.onWriteTimeReady(success);
        }
    }
}
