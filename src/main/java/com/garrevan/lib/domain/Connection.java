/*
 * Tracks one socket connection: its channel, a byte buffer that grows by one byte per pushBuffer
 * call, a message list that addMsg appends to under the list's own lock, and send and receive
 * timestamps. recvTimeout uses lastRecvTime, which starts at construction, to decide whether a
 * receive timeout has occurred. When the id is "server" the check is strict on every call;
 * otherwise it counts misses and reports a timeout on the third.
 */
package com.garrevan.lib.domain;

import com.garrevan.lib.message.Message;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备连接
 * 
 */
public class Connection {

    /**
     * Compared with "server" by isServer, which picks the timeout rule in recvTimeout.
     */
    private String id = "0";

    private SocketChannel channel;

    private ArrayList<Byte> buffer = null;

    private List<Message> msgs = null;

    private boolean connected;

    private long lastSendTime;

    private long lastRecvTime;

    private int heartbeatTimeoutCount;

    public Connection(String id, SocketChannel channel)
    {
        this.channel = null;
        this.buffer = null;
        this.msgs = null;
        this.connected = false;
        this.lastSendTime = 0;
        this.lastRecvTime = 0;
        this.heartbeatTimeoutCount = 0;

        buffer = new ArrayList<Byte>();
        msgs = new ArrayList<Message>();

        this.channel = channel;
        // Starting the receive clock here means the first timeout is measured from construction;
        // from zero, the elapsed time would be the whole clock value.
        this.lastRecvTime = System.currentTimeMillis();
        this.id = id;
    }

    /**
     * @return the channel
     */
    public SocketChannel getChannel()
    {
        return channel;
    }

    public ArrayList<Byte> getBuffer()
    {
        return buffer;
    }

    public void pushBuffer(Byte buffer)
    {
        this.buffer.add(buffer);
    }

    public List<Message> getMsgs()
    {
        return msgs;
    }

    /**
     * getMsgs hands out this same list without any lock; only additions made here synchronize on
     * it.
     */
    public void addMsg(Message msg)
    {
        synchronized (msgs) {
            this.msgs.add(msg);
        }
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    public long getLastSendTime()
    {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime)
    {
        this.lastSendTime = lastSendTime;
    }

    public long getLastRecvTime()
    {
        return lastRecvTime;
    }

    public void setLastRecvTime(long lastRecvTime)
    {
        this.lastRecvTime = lastRecvTime;
    }

    /**
     * 接收是否超时
     * 
     * @param time 超时时间(毫秒)
     * @return 是否超时
     */
    public boolean recvTimeout(int time)
    {
        // Starts true, and each branch clears it when no timeout applies.
        boolean result = true;
        if (isServer()) {
            // Server rule: true only when more than time ms have passed since the last receive,
            // e.g. time 30000 with 30001 ms elapsed.
            long timeout = System.currentTimeMillis() - lastRecvTime;
            if (timeout <= time) {
                result = false;
            }
        }else
        {
            long timeout = System.currentTimeMillis() - lastRecvTime;
            // Client rule: each call that finds the gap exceeded counts one miss and restarts the
            // clock, so three misses need three separate overdue calls.
            if (timeout > time)
            {
                heartbeatTimeoutCount++;
                lastRecvTime = System.currentTimeMillis();
            }
            
            // On the third miss the count resets to zero and true is returned once; below three
            // the result is false.
            if(heartbeatTimeoutCount >= 3)
            {
                heartbeatTimeoutCount = 0;
            }else
            {
                result = false;
            }
        }
        
        return result;
    }

    public boolean isServer()
    {
        return id.equals("server");
    }

    public String getId()
    {
        return id;
    }
    
    public void setHeartbeatTimeoutCount(int heartbeatTimeoutCount)
    {
        this.heartbeatTimeoutCount = heartbeatTimeoutCount;
    }
}
