/*
 * Simulates a device without a radio link. Each connect, discover, notify, read or write call
 * schedules its matching ready callback on m_timer 100 ms later, always reporting success, and
 * returns at once. Because of this, callers must drive their next step from the callback, never
 * from the return value. Reads return fixed data: a block of twenty 0xff bytes and a fixed
 * two-byte status, and written data is ignored.
 */
package valrodex.app.grohe.sensors.typeBase;

import android.content.Context;

import java.util.TimerTask;

import valrodex.app.grohe.GroheSensorTypes;
import valrodex.ble.DummyDevice;
import valrodex.ble.SensorType;

abstract public class MonteverdiBaseDummyDevice extends DummyDevice
{
    public MonteverdiBaseDummyDevice(Context context, String device_addr)
    {
        super(context, device_addr);
    }

    /**
     * Reports MONTEVERDI_TYPE_10 for every subclass that does not override this method.
     */
    @Override
    public SensorType getSensorType()
    {
        return GroheSensorTypes.MONTEVERDI_TYPE_10;
    }

    /**
     * Returns true straight away; the connected event reaches onConnectionChanged only after 100
     * ms, from the timer task and not from within this call.
     */
    @Override
    public boolean doGattConnect()
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onConnectionChanged(true, true);
            }
        }, 100);
        return true;
    }

    /**
     * Reports the disconnect through onConnectionChanged with false as its second argument, again
     * after 100 ms.
     */
    @Override
    public void disconnect()
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onConnectionChanged(true, false);
            }
        }, 100);
    }

    /**
     * Does nothing and raises no callback; gattDisconnectAndClose below behaves the same way.
     */
    @Override
    public void doGattClose()
    {
    }

    @Override
    public void gattDisconnectAndClose()
    {
    }

    /**
     * Behaves the same as doGattConnect: it reports connected after 100 ms and returns true.
     */
    @Override
    public boolean doConnect()
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onConnectionChanged(true, true);
            }
        }, 100);
        return true;
    }

    @Override
    public boolean discoverServices()
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onDiscoverServicesReady(true);
            }
        }, 100);
        return true;
    }

    @Override
    public boolean enableStatusNotifications()
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onEnableStatusNotificationsReady(true);
            }
        }, 100);
        return true;
    }

    /**
     * No RSSI callback is ever raised, so code waiting for an RSSI value gets nothing from this
     * device.
     */
    @Override
    public void readRemoteRssi()
    {
    }

    /**
     * The data passed in is ignored; only success is reported after 100 ms. The other write
     * methods below follow the same pattern.
     */
    @Override
    public boolean writeData2s(byte[] data)
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onWriteData2sReady(true);
            }
        }, 100);
        return true;
    }

    /**
     * Delivers a fixed 20-byte block with every byte 0xff, whatever was written before.
     */
    @Override
    public boolean readData2p3()
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onReadData2p3Ready(true, new byte[]{
                        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
                        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
                        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
                        (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
                });
            }
        }, 100);
        return true;
    }

    @Override
    public boolean writeData2s3(byte[] data)
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onWriteData2s3Ready(true);
            }
        }, 100);
        return true;
    }

    @Override
    public boolean writeData2loc(byte[] data)
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onWriteData2locReady(true);
            }
        }, 100);
        return true;
    }

    /**
     * Replies in two stages: write-ready after 100 ms, then 100 ms later a status change carrying
     * the same two bytes that readStatus reports. The status change arrives about 200 ms after the
     * call.
     */
    @Override
    public boolean writeCommand(byte[] data)
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onWriteCommandReady(true);
                m_timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        onStatusChanged(true, new byte[]{0x02, 0x07});
                    }
                }, 100);
            }
        }, 100);
        return true;
    }

    @Override
    public boolean writeTime(byte[] data)
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onWriteTimeReady(true);
            }
        }, 100);
        return true;
    }

    @Override
    public boolean writeData2sec(byte[] data)
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onWriteData2secReady(true);
            }
        }, 100);
        return true;
    }

    /**
     * Always answers with the same fixed status bytes; earlier writes never change them.
     */
    @Override
    public boolean readStatus()
    {
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onStatusChanged(true, new byte[]{0x02, 0x07});
            }
        }, 100);
        return true;
    }
}
