/*
 * Runs one background loop thread that owns every socket over a single NIO selector: a
 * login-server link, a long-lived 'server' link and direct links to devices. Logging in moves the
 * state field from 0 to 6. The code connects to the login server and sends a LoginMessage, takes
 * the server address and session key from the reply, connects to 'server' and sends a
 * ConnectMessage, then goes online when that reply validates. Callers queue connects and messages
 * or set request flags, and each loop pass handles them in a fixed order, then selects, reads and
 * writes, and times out stale links and messages. Incoming packets are framed, decrypted and
 * checksummed, then passed to CommandDispatcher, and UI notice goes out as BaseHandler codes.
 */
package com.garrevan.process;

import android.os.Bundle;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.BaseThread;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.ConnectInfo;
import com.garrevan.base.domain.Connection;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.User;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.message.Message;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.R;
import com.garrevan.process.message.JsonCommandMessage;
import com.garrevan.process.message.channel.AuthMessage;
import com.garrevan.process.message.channel.ConnectMessage;
import com.garrevan.process.message.channel.DeviceSubscribe;
import com.garrevan.process.message.channel.HeartbeatMessage;
import com.garrevan.process.message.channel.LoginMessage;
import com.garrevan.result.LocalLoginResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 本地消息管理类.
 */
public class ConnectionManager extends BaseThread {
    private static final String tag = "b";
    /**
     * Shared singleton, assigned only inside the synchronized block of getInstance and set back to
     * null by reset; volatile so a thread that sees it non-null also sees a fully built object.
     */
    private static volatile ConnectionManager instance = null;

    /**
     * Time of the last automatic login attempt; autoReconnect waits until more than 20000 ms have
     * passed since it.
     */
    private long lastReconnectTime = 0;
    /**
     * Stamped by checkBackground on every loop pass; isHealthy treats a stamp older than 10000 ms
     * as a stalled loop.
     */
    private long lastLoopTime = 0;
    /**
     * When checkHeartbeat last started a BroadcastThread; starting at 0 makes the first eligible
     * check fire at once.
     */
    private long lastHeartbeatCheck = 0;
    /**
     * login stores its reason unless it is 10002, the value autoReconnect passes, so an automatic
     * retry keeps the earlier reason; the server-unreachable tips (codes 1008 and 1010) are only
     * posted while this is not 10002.
     */
    public static int connectReason = 10000;

    /**
     * Open or opening connections, found by id through getConnection; 'loginServer' and 'server'
     * are the fixed ids of the two server links, and any other id is a device id.
     */
    private java.util.List<Connection> connections = null;

    /**
     * Connect requests waiting for the loop, guarded by locking the list itself; addConnectInfo
     * and its DNS thread fill it and buildConnections empties it on every pass.
     */
    private final java.util.List<ConnectInfo> pendingConnects = new ArrayList<ConnectInfo>();
    /**
     * Outgoing messages not yet assigned to a connection, guarded by locking the list itself;
     * filled by addMessage and drained by dispatchPendingMessages.
     */
    private final java.util.List<ChannelMessage> pendingMessages = new ArrayList<ChannelMessage>();
    /**
     * Opened lazily by the first buildConnections that opens a channel; processSelect does nothing
     * while it is null.
     */
    private Selector selector = null;
    /**
     * Set by disconnect and consumed on the loop thread by closeConnections, which clears it first
     * so one request tears down once.
     */
    private boolean disconnectRequested = false;
    private boolean logoutRequested = false;
    /**
     * Remembers that 9010 was already posted, so 9010 and 9011 go out once per loss and once per
     * recovery instead of on every pass.
     */
    private boolean networkLost = false;
    /**
     * Session id from the login reply, stored by startServerConnect and sent in the ConnectMessage
     * once the 'server' channel connects.
     */
    private String handshakeKey = null;

    /**
     * Login progress: 0 idle, 1 login-server connect queued, 2 LoginMessage sent, 3 login reply
     * accepted, 4 'server' connect queued, 5 ConnectMessage sent, 6 online; closing a server link
     * (except the login link during the state-3 hand-off), a failed server connect or
     * closeConnections returns it to 0.
     */
    private int state = 0;
    /**
     * Millisecond time the app was marked as in the background, or -1 in the foreground and after
     * checkBackground has sent the unsubscribe.
     */
    private long backgroundSince = -1;

    /**
     * True once checkBackground has sent the unsubscribe; enterForeground and the move to online
     * send a subscribe and clear it.
     */
    private boolean unsubscribed = false;

    /**
     * 私有的构造函数.
     */
    private ConnectionManager() {
        connections = new ArrayList<Connection>();
        // sleepTime is inherited from BaseThread; 50 is the foreground value, and enterBackground
        // and checkBackground raise it to 300.
        sleepTime = 50;
        // Backdates the last attempt by 19000 ms so the 20000-ms gap in autoReconnect passes about
        // one second after construction; built at t=100000, the first automatic login may run once
        // the clock passes 101000.
        lastReconnectTime = System.currentTimeMillis() - 20000 + 1000;
        lastHeartbeatCheck = 0;
        this.setName("ConnectionManager");
    }

    /**
     * 判断该线程的健康状态.
     * 
     * @return 是否健康.
     */
    public boolean isHealthy() {
        long curtime = System.currentTimeMillis();
        // lastLoopTime starts at 0, so this reports false until the first loop pass stamps it.
        if (curtime - lastLoopTime > 10000 || !this.isAlive()) {
            Log.e(tag, "Message manager die, restart it.");
            return false;
        }
        return true;
    }

    public void enterBackground() {
        Log.i(tag, "后台运行中...");
        // The 300 ms pause slows the loop, the background clock starts the two-minute wait in
        // checkBackground, and clearing AppState.pending stops the 10-second broadcasts that
        // checkHeartbeat runs while not logged in.
        sleepTime = 300;
        backgroundSince = System.currentTimeMillis();
        AppState.pending = false;
    }

    public void setBackground(boolean background) {
        // Only the pending flag and the background clock change here; sleepTime is left as it is,
        // and the false branch does not reset backgroundSince.
        if (background) {
            AppState.pending = false;
            backgroundSince = System.currentTimeMillis();
            Log.i(tag, "程序在后台运行");
        } else {
            AppState.pending = true;
        }
    }

    public void enterForeground() {
        Log.i(tag, "程序在前台运行.");
        // Stopping the background clock keeps checkBackground from sending an unsubscribe.
        backgroundSince = -1;
        sleepTime = 50;
        AppState.pending = true;
        // Resubscribes only if an unsubscribe was sent and the link is online; if not yet online,
        // handlePacket sends the subscribe when state reaches 6.
        if(unsubscribed&&isOnline()){
        	CommandDispatcher.getInstance().sendSubscribe();// 订阅设备消息状态
        	unsubscribed = false;
        }
    }

    public void setHeartbeatInterval(int sec) {
        // A non-positive value falls back to 5 seconds; the value is stored in milliseconds (30
        // becomes 30000) and is dropped if no 'server' connection exists.
        if (sec <= 0)
            sec = 5;
        Log.i(tag, "服务器要求的心跳时间间隔是" + sec + "秒");
        Connection conn = getConnection("server");
        if (conn != null)
            conn.setHeartbeatTime(sec * 1000);
    }

    /**
     * 读取该类的唯一对象.
     * 
     * @return 该类的唯一对象.
     */
    public static ConnectionManager getInstance() {
        // Double-checked locking: the outer check skips the lock after creation, and the inner
        // check stops two racing threads from each building an instance.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加待分发处理的消息项.
     * 
     * @param message
     *            消息项.
     */
    public void addMessage(ChannelMessage message) {
        // Only queues; the message is routed to a connection on the next loop pass, so callers
        // never touch the connection list.
        synchronized (pendingMessages) {
            pendingMessages.add(message);
        }
    }

    /**
     * 重置该例.
     */
    public static void reset() {
        // Only clears the static reference; the running thread and its sockets are not touched,
        // and the next getInstance builds a new manager.
        instance = null;
    }

    /**
     * 请求断开连接.
     */
    public void disconnect() {
        AppState.setPassword("");
        // The sockets are closed later, on the loop thread, by closeConnections.
        disconnectRequested = true;
    }

    /**
     * 请求注销.
     */
    private void sendLogout() {
        // Acts only after requestLogout; the 'server' connection is closed with reason 1002 and
        // removed from the list.
        if (!logoutRequested)
            return;
        logoutRequested = false;
        closeConnection(getConnection("server"), 1002, true);
    }

    /**
     * 请求注销.
     */
    public void requestLogout() {
        logoutRequested = true;
    }

    /**
     * 断开连接，等待关机、重启、等待重新登录等.
     */
    private void closeConnections() {
        if (!disconnectRequested)
            return;
        disconnectRequested = false;
        // Each queued message except the three handshake kinds is marked timed out before its
        // channel closes.
        for (Connection con : connections) {
            List<ChannelMessage> msgs = con.getMsgs();
            if (msgs != null) {
                for (ChannelMessage msg : msgs) {
                    if (msg instanceof LoginMessage
                            || msg instanceof ConnectMessage
                            || msg instanceof AuthMessage) {
                        // 局域网连接消息必须等待被删除,不能够超时
                    } else {
                        msg.timeout();
                    }
                }
            }
            SocketChannel sc = con.getChannel();
            if (sc != null) {
                SelectionKey key = sc.keyFor(selector);
                if (key != null)
                    key.cancel();
                try {
                    sc.close();
                    Log.i(tag, "断开连接id:" + con.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(tag, "断开连接id:" + con.getId() + " 出错");
                }
            }
        }
        // Unlike closeConnection this posts no BaseHandler codes; clearing pendingConnects also
        // drops connects not yet built, and state 0 lets login and autoReconnect start over.
        connections.clear();
        pendingConnects.clear();
        state = 0;
    }

    public boolean isBusy() {
        // Busy covers states 1 to 5, a login in progress; online is state 6 only.
        return (state != 0) && (state != 6);
    }

    public boolean isOnline() {
        return state == 6;
    }

    private void startServerConnect(String server, int port, String key) {
        // Only valid right after the login reply was accepted; in any other state it logs and does
        // nothing.
        if (state != 3) {
            Log.e(tag, "当前连接状态有误." + state);
            return;
        }
        handshakeKey = key;
        state = 4;
        // The 'server' id skips the password check in addConnectInfo.
        addConnectInfo("server", server, port, false);
    }

    public void login(User user, int reason) {
        // Reason 10002 leaves connectReason unchanged, even when the call is then refused.
        if (reason != 10002)
            connectReason = reason;
        // A login starts only from idle; while one is in progress or online the call is logged and
        // ignored.
        if (state != 0) {
            Log.e(tag, "当前连接状态有误." + state);
            return;
        }
        AppState.thirdUser = null;
        AppState.user = user;
        // State 1 is the only state in which checkRecvTimeouts checks the login-server link for a
        // receive timeout.
        state = 1;
        BaseHandler.sendMsg(9004, "reconnecting");
        addConnectInfo("loginServer", Server.loginAddr, Server.loginPort, false);
    }

    /**
     * Same flow as the two-argument login but also records a third-party user; autoReconnect calls
     * this form with the saved users.
     */
    public void login(User thirdUser, User user, int reason) {
        if (reason != 10002)
            connectReason = reason;

        if (state != 0) {
            Log.e(tag, "当前连接状态有误." + state);
            return;
        }
        AppState.thirdUser = thirdUser;
        AppState.user = user;
        state = 1;
        BaseHandler.sendMsg(9004, "reconnecting");
        addConnectInfo("loginServer", Server.loginAddr, Server.loginPort, false);
        Log.i(tag, "登录服务器IP:" + Server.loginAddr + " 端口：" + Server.loginPort);
    }

    /**
     * 定义连接服务器地址.
     * 
     * @param id
     *            设备ID.
     * @param ip
     *            设备IP地址.
     * @param port
     *            设备端口.
     * @param old 是不是独联版.
     */
    public void addConnectInfo(String id, String ip, int port, boolean old) {
        if (id == null) {
            Log.e(tag, "无效的设备，建立局域网连接失败");
            return;
        }
        // Device connects are dropped silently unless AppState reports a password; the two server
        // links are exempt.
        if (!"loginServer".equals(id) && !"server".equals(id)
                && !AppState.hasPassword()) {
            return;
        }

        synchronized (pendingConnects) {
            // Rejects an id already waiting in the queue; an id that already has a connection is
            // skipped later in buildConnections.
            for (ConnectInfo cInfo : pendingConnects) {
                if (cInfo.getId() != null && cInfo.getId().equals(id)) {
                    Log.e(tag, "连接正在队列中，不能重复发送." + id);
                    return;
                }
            }
            // The login server's host is resolved on a separate thread, because building an
            // InetSocketAddress from a host name does a lookup that can block; the ip and port
            // arguments are not used for this id, and the entry joins the queue only after the
            // lookup finishes.
            if ("loginServer".equals(id)) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InetSocketAddress socketAddress = new InetSocketAddress(
                                Server.loginAddr, Server.loginPort);
                        synchronized (pendingConnects) {
                            pendingConnects.add(new ConnectInfo("loginServer", socketAddress,
                                    false));
                        }
                    }
                }, "DNSThread");
                t.start();
            } else {
                // Other ids keep the raw ip and port, which buildConnections turns into an
                // address.
                pendingConnects.add(new ConnectInfo(id, ip, port, old));
            }
        }
    }

    /**
     * 读取设备连接.
     * 
     * @param did
     *            设备ID.
     * @return 设备连接.
     */
    public Connection getConnection(String did) {
        // Linear search over the live list; a null id gives null, and every stored Connection must
        // have a non-null id.
        if (did == null)
            return null;
        for (Connection con : connections) {
            if (con.getId().equals(did)) {
                return con;
            }
        }
        return null;
    }

    private void buildConnections() {
        // Holds the queue lock for the whole build, so addConnectInfo and the DNS thread wait
        // until the queue is built and cleared.
        synchronized (pendingConnects) {
            for (ConnectInfo cInfo : pendingConnects) {
                if (getConnection(cInfo.getId()) != null) {
                    Log.e(tag, "连接已经存在" + cInfo.getId());
                    continue;
                }
                SocketChannel socketChannel = null;
                try {
                    SocketAddress socketAddress = null;
                    if ("loginServer".equals(cInfo.getId())) {
                        socketAddress = cInfo.getSocketAddress();
                    } else {
                        socketAddress = new InetSocketAddress(cInfo.getIp(), cInfo.getPort());
                    }
                    // The channel is made non-blocking and registered for OP_CONNECT with its id
                    // attached before connect is called; processSelect uses that attachment to
                    // find the Connection when the connect completes.
                    socketChannel = SocketChannel.open();
                    if (selector == null) {
                        selector = Selector.open();
                    }
                    socketChannel.configureBlocking(false);
                    socketChannel.register(selector, SelectionKey.OP_CONNECT).attach(cInfo.getId());
                    socketChannel.connect(socketAddress);
                    // The Connection is listed at once, still not connected, so repeated requests
                    // for the same id are skipped while the connect is pending.
                    connections.add(new Connection(cInfo.getId(), socketChannel, cInfo.isOld()));
                } catch (Exception ex) {
                    if (socketChannel != null) {
                        try {
                            socketChannel.socket().close();
                            socketChannel.close();
                        } catch (IOException e) {
                            Log.e(tag,
                                    "close socket channel fail, buildConnect fail:"
                                            + ex.getMessage());
                        }
                    }
                    // A failed connect to either server link returns the flow to idle so
                    // autoReconnect can retry after its 20-second gap; the tip is skipped for
                    // automatic retries.
                    if ("loginServer".equals(cInfo.getId())
                            || "server".equals(cInfo.getId())) {
                        state = 0;
                        BaseHandler.sendMsg(9012);
                        if (connectReason != 10002)
                            BaseHandler.sendMsg(1010,
                                    Util.getString(R.string.tip_server_unconnect));
                    }
                    Log.e(tag, "buildConnect fail:" + ex.getMessage());
                    BaseHandler.sendMsg(1012);
                }
            }
            // The whole queue is cleared, failed entries included; nothing is retried from here.
            pendingConnects.clear();
        }
    }

    public boolean isUnsubscribed() {
        Log.i(tag, "设备消息退订状态："+unsubscribed);
        return unsubscribed;
    }
    
    private void checkBackground() {
    	// Stamped before the password check, so isHealthy sees a live loop even with no user
    	// logged in.
    	lastLoopTime = System.currentTimeMillis();
    	if(!AppState.hasPassword()){
    		return ;
    	}
    	long currentTime = lastLoopTime;
    	//判断进入后台时间是否超过一定时间，是则发送取消订阅消息
    	if(backgroundSince != -1 && currentTime-backgroundSince> 2*60*1000){
    		Log.i(tag, "发送取消订阅消息");
	    	CommandDispatcher.getInstance().sendRegister();//退订设备消息状态
			sleepTime = 300;
			backgroundSince = -1;
			unsubscribed = true;
    	}
    }

    /**
     * 按间隔启动广播线程.
     */
    private void checkHeartbeat() {
        if (!AppState.hasPassword()) {
            return;
        }
        int interval = 0;
        // Logged in: every 1000 ms; not logged in but pending (foreground): every 10000 ms;
        // otherwise nothing is started.
        if (AppState.isLogined) {
            interval = 1000;
        } else if (AppState.pending) {
            interval = 10000;
        } else {
            return;
        }

        long currentTime = System.currentTimeMillis();
        final long elapsed = currentTime - lastHeartbeatCheck;
        // A negative elapsed means the clock moved backwards, so the check fires instead of
        // stalling; a new BroadcastThread is started each time.
        if (elapsed > interval || elapsed < 0) {
            lastHeartbeatCheck = System.currentTimeMillis();
            BroadcastThread bt = new BroadcastThread();
            bt.start();
        }
    }

    /**
     * These three JSON commands always go through the 'server' link, even when an authenticated
     * direct link to the target exists.
     */
    private boolean isPriorityMessage(Message message) {
        if (message instanceof JsonCommandMessage) {
            final JsonCommandMessage jsonMessage = (JsonCommandMessage) message;
            final String cmd = jsonMessage.getCmd();
            if ("upgrade".equals(cmd) || "report".equals(cmd)
                    || "actsOpt".equals(cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将未分发的消息分发到各个连接中.
     */
    private void dispatchPendingMessages() {
        synchronized (pendingMessages) {
            for (ChannelMessage msg : pendingMessages) {

                Connection con = getConnection(msg.getTo());
                // Routing: use the link named by the target id, and fall back to 'server' when
                // that link is missing or not authenticated, or the message is a priority command.
                if (con == null || !con.isAuthenticated() || isPriorityMessage((Message) msg)) {
                    con = getConnection("server"); // 找不到目标连接，放到云端服务器去
                }
                if (con != null && con.isAuthenticated()) {
                    // Setting the time restarts the 10-second clock in checkMessageTimeouts, and
                    // clearing the sent flag lets writeChannel pick the message up.
                    msg.setTime(System.currentTimeMillis());
                    msg.setSend(false);
                    if (con.isConnected()) {
                        con.addMsg(msg); // 将消息添加到发送队列中
                    } else {
                        msg.timeout(); // 数据已经没有意义，直接当作是超时的
                        Log.e(tag, "没有连接，消息丢弃。");
                    }
                } else {
                    msg.timeout(); // 数据已经没有意义，直接当作是超时的
                    Log.e(tag, "没有有效连接，消息丢弃" + msg);
                }
            }
            pendingMessages.clear();
        }
    }

    @Override
    protected void loop() throws InterruptedException {
        // Request flags are handled before routing, so messages are not put on links that
        // closeConnections is about to drop; stale links are removed before select waits up to
        // 2000 ms, and autoReconnect runs last because it may sleep 1500 ms while offline.
        checkHeartbeat();
        checkBackground();
        sendLogout(); // 注销
        closeConnections(); // 关闭所有连接
        dispatchPendingMessages();
        buildConnections();
        checkRecvTimeouts(); // 检测连接数据读取是否超时
        processSelect(); // 处理连接数据读取和发送
        checkMessageTimeouts(); // 检测消息是否超时
        autoReconnect();
    } // end loop

    private void autoReconnect() throws InterruptedException {
        // With no network no reconnect is tried, and the sleep slows the loop while offline.
        if (!NetworkUtil.isNetworkAvailable(Global.context)) {
            if (!networkLost) {
                BaseHandler.sendMsg(9010);
                networkLost = true;
            }
            Thread.sleep(1500);
            return;
        }
        if (networkLost) {
            networkLost = false;
            BaseHandler.sendMsg(9011);
        }

        // 自动重新连接...
        int connectInverval = 20000;
        // An automatic login needs idle state, no current login, more than 20000 ms since the last
        // attempt and a user whose canLogin allows it; AppState.user must be set by then.
        if (state == 0) {
            final long elapsed = System.currentTimeMillis() - lastReconnectTime;
            if (!AppState.isLogined && elapsed > connectInverval && AppState.user.canLogin()) {
                Log.i(tag, "正在重连中..");
                lastReconnectTime = System.currentTimeMillis();
                // For VALCODE users the password is rebuilt from Util.md5 of the API key before
                // retrying.
                if (AppState.user.getUserType() == Constant.USER_LOGIN_TYPE.VALCODE) {
                    AppState.user.setPassword(Util.md5(AppState.user.getAPIkey(), 32));
                }
                // 连接断开，请求重新登陆
                ConnectionManager.this.login(AppState.thirdUser, AppState.user, 10002);
            }
        }
    }

    /**
     * 检测连接读取的消息是否超时.
     */
    private void checkMessageTimeouts() {
        if (connections == null || connections.size() == 0) {
            return;
        }
        List<ChannelMessage> timeoutMsgs = null;
        long curret = System.currentTimeMillis();
        for (Connection con : connections) {
            List<ChannelMessage> msgs = con.getMsgs();
            if (msgs == null || msgs.size() == 0) {
                continue;
            }
            // A message times out once more than 10000 ms have passed since its time was last set,
            // which happens when it is routed and again when it is written.
            int timeout = 1000 * 10;
            timeoutMsgs = null;
            for (ChannelMessage msg : msgs) {
                if (curret - msg.getTime() > timeout) {
                    if (msg instanceof JsonCommandMessage) {
                        JsonCommandMessage cm = (JsonCommandMessage) msg;
                        Log.e(tag, "Message timeout, remove it(" + cm.getJson() + ").", true);
                    }
                    msg.timeout();
                    // Timed-out messages are collected and removed after the scan, because
                    // removing inside the for-each would break its iterator.
                    if (timeoutMsgs == null) {
                        timeoutMsgs = new ArrayList<ChannelMessage>();
                    }
                    timeoutMsgs.add(msg);
                    // A timed-out handshake closes and removes the whole connection; the method
                    // returns at once because the connection list being iterated has just changed,
                    // leaving other links for the next pass.
                    if (msg instanceof LoginMessage
                            || msg instanceof ConnectMessage
                            || msg instanceof AuthMessage) {
                        Log.e(tag, "登陆超时，连接断开" + msg);
                        closeConnection(con, 1003, true);
                        return;
                    }
                }
            }
            if (timeoutMsgs != null && timeoutMsgs.size() > 0) {
                msgs.removeAll(timeoutMsgs);
                timeoutMsgs.clear();
            }
        }
    }

    /**
     * 检测连接读取是否超时.
     */
    private void checkRecvTimeouts() {
        // Links are closed with removeCon false inside the loop and removed afterwards, since
        // removal would change the list under the iterator.
        ArrayList<Connection> timeoutCons = new ArrayList<Connection>();
        for (Connection con : connections) {
            if (con.isLoginServer()) {
                if (state == 1 && con.recvTimeout()) {
                    Log.e(tag, "与登陆服务器的连接超时！");
                    closeConnection(con, 1003, false);
                    timeoutCons.add(con);
                    BaseHandler.sendMsg(1010);
                }
            } else if (con.isServer()) {
                // During state 4 a stalled 'server' link posts 1010; in any other state its
                // receive timeout counts as a missed heartbeat and posts 1011.
                if (state == 4 && con.recvTimeout()) {
                    Log.e(tag, "与长连接服务器的连接超时！");
                    closeConnection(con, 1003, false);
                    timeoutCons.add(con);
                    BaseHandler.sendMsg(1010);
                } else if (con.recvTimeout()) {
                    Log.e(tag, "与服务器的心跳超时，连接断开！");
                    closeConnection(con, 1003, false);
                    timeoutCons.add(con);
                    BaseHandler.sendMsg(1011);//心跳超时，发送服务器断开连接消息
                }
            } else {
                // Device links post no code here; closeConnection itself posts 10003 with the
                // device id.
                if (con.recvTimeout()) {
                    Log.e(tag, "与设备" + con.getId() + "的心跳超时，连接断开！");
                    closeConnection(con, 1003, false);
                    timeoutCons.add(con);
                }
            }
        }

        // Because removal was deferred, every queued message of these links is timed out here,
        // handshake messages included.
        for (Connection con : timeoutCons) {
            List<ChannelMessage> msgs = con.getMsgs();
            if (msgs != null) {
                for (ChannelMessage msg : msgs) {
                    msg.timeout();
                }
            }
        }
        connections.removeAll(timeoutCons);
    }

    /**
     * 处理连接数据读取和发送.
     */
    private void processSelect() {
        try {
            if (selector == null || connections == null || connections.size() == 0) {
                return;
            }
            selector.select(2000);// 阻塞直到有操作发生，超时时间2000毫秒
            Set<SelectionKey> keys = selector.selectedKeys();
            Iterator<SelectionKey> it = keys.iterator();
            while (it.hasNext()) {
                SelectionKey key = it.next();
                // The key must be removed from the selected set, or the selector would keep it
                // there and report it again on the next select.
                it.remove();
                // Connect completion: finishConnect completes the pending non-blocking connect,
                // and the handshake sent depends on the kind of link.
                if (key.isConnectable()) { // 可以完成连接
                    SocketChannel sc = (SocketChannel) key.channel();
                    if (sc.isConnectionPending()) {
                        sc.finishConnect();
                    }
                    if (sc.isConnected()) {// 接入时，使用附加对象作为关键字
                        final String id = (String) key.attachment();
                        Connection con = getConnection(id);
                        con.setConnected(true);
                        // Stamping the receive time starts the receive-timeout window when the
                        // link comes up.
                        con.setLastRecvTime(System.currentTimeMillis());
                        if (con.isLoginServer()) {
                            Log.i(tag, "连接到登录服务器，发送登录握手消息！");
                            state = 2;
                            con.addMsg(new LoginMessage(AppState.thirdUser, AppState.user));
                            writeChannel(key);
                        } else if (con.isServer()) {
                            Log.i(tag, "连接到长连接服务器，发送连接握手消息！");
                            state = 5;
                            con.addMsg(new ConnectMessage(handshakeKey));
                            con.setLastRecvTime(System.currentTimeMillis());
                            writeChannel(key);
                        } else if (con.isOld()) {// 独联版无需发送认证信息,直接标记为认证成功.
                            con.setAuthenticated(true);
                            // Old-protocol devices are authenticated at once, and the result is
                            // posted as an Android message with what 10001 carrying a
                            // LocalLoginResult for the id.
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 10001;
                            Bundle data = new Bundle();
                            data.putParcelable("message", new LocalLoginResult(id, (byte) 1));
                            msg.setData(data);
                            BaseHandler.sendMsg(msg);
                            Log.i(tag, "连接" + id + "成功,设备成功上线！");
                        } else {
                            Log.i(tag, "连接" + id + "成功，发送连接鉴权消息！");
                            // 如果是本地连接向云端请求认证的，需要进行认证
                            con.addMsg(new AuthMessage(id));
                            writeChannel(key);
                        }
                        // Re-registering swaps OP_CONNECT for read and write interest and keeps
                        // the id attached; with OP_WRITE set the key is reported writable whenever
                        // the socket can take data, so writeChannel runs on most passes and sends
                        // queued messages and heartbeats.
                        sc.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE)
                                .attach(id);
                    }
                    // A key that just connected is not read or written again in this iteration.
                    continue;
                }
                if (key.isReadable()) {
                    readChannel(key);
                }
                // readChannel may have closed the link and cancelled its key, so validity is
                // checked before writing.
                if (!key.isValid()) {
                    Log.e(tag, "Socket通道无效");
                } else if (key.isWritable()) {
                    writeChannel(key);
                }
            }
        } catch (IOException e1) {
            Log.e(tag, e1.getMessage());
        }
    }

    /**
     * 关闭一个连接.
     * 
     * @param con
     *            连接.
     * @param removeCon
     *            是否删除连接.
     */
    private void closeConnection(Connection con, int reason, boolean removeCon) {
        SocketChannel sc = con.getChannel();
        // A connection without a channel is left untouched, including the state handling below.
        if (sc == null) {
            return;
        }
        // Marked disconnected first, so dispatchPendingMessages and writeChannel stop using it.
        con.setConnected(false);
        SelectionKey key = sc.keyFor(selector);
        if (key != null) {
            key.cancel();
        }
        try {
            sc.close();
        } catch (IOException e) {
            Log.e(tag, e.getMessage());
        }
        // Callers pass 1000 on socket errors or unreadable data, 1001 after a good login reply,
        // 1002 on logout, 1003 on timeouts, 1004 on handshake failures and 1005 for a device
        // missing from the database.
        if (con.isServer()) {
            // Losing the 'server' link always resets the flow to idle; the tip is skipped when the
            // link was already online or the attempt was automatic, and reason 1000 also posts
            // 9001.
            if (state != 6&&connectReason != 10002) {
                BaseHandler.sendMsg(1008,
                        Util.getString(R.string.tip_server_unconnect));
            }
            state = 0;
            BaseHandler.sendMsg(9012);
            BaseHandler.sendMsg(10002);
            if (reason == 1000) {
                BaseHandler.sendMsg(9001);
            }
        } else if (con.isLoginServer()) {
            // In state 3 closing the login link is the normal hand-off after a good reply, so
            // state and UI are left alone; otherwise the flow returns to idle, with the tip
            // skipped for automatic retries and for reason 1004.
            if (state != 3) {
                BaseHandler.sendMsg(9012);
                state = 0;
                if (connectReason != 10002&&reason != 1004) {
                    BaseHandler.sendMsg(1008,
                            Util.getString(R.string.tip_server_unconnect));
                }
            }
        } else {
            // Device closes post 10003 with the device id, except for reason 1005.
            if (reason != 1005) {
                BaseHandler.sendMsg(10003, con.getId());
            }
        }
        // Handshake messages are not timed out here, all others are; callers that iterate
        // connections must pass false and remove afterwards.
        if (removeCon) {
            List<ChannelMessage> msgs = con.getMsgs();
            if (msgs != null) {
                for (ChannelMessage msg : msgs) {
                    if (!(msg instanceof LoginMessage) && !(msg instanceof ConnectMessage)
                            && !(msg instanceof AuthMessage)) {
                        msg.timeout();
                    }
                }
            }
            connections.remove(con);
        }
    }

    /**
     * 读通道值.
     * 
     * @param key
     *            SelectionKey.
     * @return true 成功， false 失败.
     */
    private boolean readChannel(SelectionKey key) {
        SocketChannel sc = (SocketChannel) key.channel();
        // The attachment is the connection id set in buildConnections and processSelect.
        String did = (String) key.attachment();
        Connection con = getConnection(did);
        if (con == null) {
            return false;
        }
        Device dev = null;
        // Device links need the device stored for the current user; its full LAN pin is the
        // decryption key below.
        if (!"loginServer".equals(did) && !"server".equals(did)) {
            dev = DBUtil.instance().getUserDeviceByDid(did, AppState.user.getUid());
            if (dev == null) {
                Log.e(tag, "设备不存在" + did);
                closeConnection(con, 1005, true);
                return false;
            }
        }
        // Any readable event counts as activity and pushes back the receive timeout, even when no
        // complete packet is parsed.
        con.setLastRecvTime(System.currentTimeMillis());
        if (con.isOld()) {// 独联版使用独立的协议解析
            readOldProtocol(con, sc);
            return true;
        }
        try {
            // 逐个字节接收数据，解析包头。
            ByteBuffer buffer = ByteBuffer.allocate(1); // 一次缓冲1个字节
            buffer.clear(); // 将缓冲区初始化为空

            int steps = 0; // 0：等待 0xAA，1：等待 0xBB，2：包头接收完成
            int readCount = 0; // 未能匹配包头的次数
            // Frame: 0xAA 0xBB, five bytes (type, header length, checksum, two-byte body length),
            // the header bytes, then the encrypted body; readFully returns 0 after about a second
            // with no byte, ending the search without a packet.
            while (readFully(sc, buffer, 1, con) > 0) { // 接收数据
                // Bytes before an 0xAA are discarded and do not count toward the limit, because
                // this branch continues before readCount is incremented.
                if (steps == 0) { // 等待包头 0xAA
                    if (buffer.get(0) == (byte) 0xAA) {
                        ++steps;
                    }
                    buffer.clear(); // 将缓冲区初始化为空
                    continue;
                }
                if (steps == 1) {
                    if (buffer.get(0) == (byte) 0xBB) { // 接收到包头 0xBB
                        buffer.clear();
                        ++steps;
                    } else {
                        buffer.clear();
                        steps = 0;
                    }
                }
                if (steps == 2) {// 包头接收完成。这里接收包类型、头数据长度、校验和、加密数据长度共5字节
                    buffer = ByteBuffer.allocate(5);
                    if (readFully(sc, buffer, 5, con) < 5) {
                        return false;
                    }
                    buffer.clear();
                    break;
                }
                final int max_steps = 100;
                // More than 100 cases of 0xAA not followed by 0xBB in one read close and remove
                // the link with reason 1000.
                if (++readCount > max_steps) {
                    Log.e(tag, "无法读取到有效数据.");
                    closeConnection(con, 1000, true); // 无法读取到数据，关闭某些连接
                    return false;
                }
            }
            if (steps != 2) {
                return false;
            }
            // Rewinds to read the five bytes from the start; the body length is read big-endian,
            // ByteBuffer's default order.
            buffer.clear();
            byte type = buffer.get(); // 包类型
            // Masking turns the signed bytes into unsigned lengths, so the header holds 0 to 255
            // bytes and the body 0 to 65535.
            int len = buffer.get() & 0xFF; // 头数据长度
            int checkSum = buffer.get() & 0xFF; // 校验和
            int encryptedLen = buffer.getShort() & 0xFFFF;
            int sum = 0;
            // The checksum is the low byte of the sum of both length bytes, every header byte and
            // every decrypted body byte; with body length 0 and header bytes 0x10 0x20 the sum is
            // 0+0+16+32=48, so the checksum byte must be 48.
            sum += encryptedLen >> 8 & 0xFF;
            sum += encryptedLen & 0xFF;

            byte[] encoding = null;
            if (len > 0) {
                buffer = ByteBuffer.allocate(len);
                if (readFully(sc, buffer, len, con) < len) {
                    return false;
                }
                buffer.clear();
                encoding = new byte[len];
                buffer.get(encoding);
                for (int i = 0; i < len; ++i) {
                    sum += encoding[i] & 0xFF;
                }
            }

            byte[] encryptedData = null;
            if (encryptedLen > 0) {
                buffer = ByteBuffer.allocate(encryptedLen);
                if (readFully(sc, buffer, encryptedLen, con) < encryptedLen) {
                    return false;
                }
                buffer.clear();
                byte[] data = new byte[encryptedLen];
                buffer.get(data);
                // Both server links decrypt with the user's password; device links use the
                // device's full LAN pin.
                if ("loginServer".equals(did)) {// 登陆服务器通信，使用登陆密码
                    encryptedData = Util.decrypt(data, AppState.user.getPassword());
                } else if ("server".equals(did)) {
                    encryptedData = Util.decrypt(data, AppState.user.getPassword());
                } else if (dev != null) {
                    encryptedData = Util.decrypt(data, dev.getFullLanPin());
                }

                // A null result drops the packet without closing the link.
                if (encryptedData == null) {
                    Log.i(tag, "数据解密错误");
                    return false;
                }
                for (int i : encryptedData) {
                    sum += i & 0xFF;
                }
                // The first two decrypted bytes are a serial checked by judgeRecvSerial; on
                // acceptance they are stripped, and a body holding only the serial becomes null,
                // though they were already added to the checksum sum.
                int serial = Util.getShort(encryptedData, 0);
                if (con.judgeRecvSerial(serial)) {
                    if (encryptedData.length > 2) {
                        byte[] temp = new byte[encryptedData.length - 2];
                        System.arraycopy(encryptedData, 2, temp, 0, encryptedData.length - 2);
                        encryptedData = temp;
                    } else {
                        encryptedData = null;
                    }
                } else {
                    Log.e(tag, "数据包序号错误");
                    return false;
                }
            }

            if ((sum & 0xFF) != checkSum) {
                Log.e(tag, "数据校验和错误" + (sum & 0xFF) + "  " + checkSum);
                return false;
            }
            // type is widened from a signed byte; every type handled below is under 0x80.
            handlePacket(con, type, encoding, encryptedData);
            return true;
        } catch (IOException e) {
            Log.e(tag, "读取时Socket连接异常，删除连接" + e.getMessage());
            closeConnection(con, 1000, true);
            return false;
        }
    }

    /**
     * 读取完整的数据.
     * 
     * @param sc
     *            连接通道
     * @param buffer
     *            数据缓冲区
     * @param len
     *            需要读取的长度
     * @param con
     *            连接对象
     * @return 已经读取到的数据长度
     * @throws IOException
     *             异常信息
     */
    private int readFully(SocketChannel sc, ByteBuffer buffer, int len, Connection con)
            throws IOException {
        // Reads until len bytes arrive; the buffer must have at least len bytes of space.
        int readLength = 0;
        int waitCount = 0;
        while (readLength < len) {
            int readed = sc.read(buffer); // 接收数据
            // End of stream closes and removes the link and returns the negative count, which
            // every caller's less-than-len check treats as failure.
            if (readed < 0) {
                Log.w(tag, "读取时Socket错误，删除连接");
                closeConnection(con, 1000, true); // 读数据时出现错误
                return readed;
            } else if (readed == 0) { // 已经没有数据可接受了
                // Up to 1000 empty reads in a row are allowed, each followed by a 1 ms sleep, and
                // any progress resets the count; with len 5, three bytes followed by silence
                // return 3.
                if (waitCount < 1000) {
                    waitCount++;
                } else {
                    break;
                }
                try {
                    sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                readLength += readed;
                waitCount = 0;
            }
        }
        return readLength;
    }

    /**
     * 读取通道中的数据，独联版使用新的协议.
     * 
     * @param con
     *            连接.
     * @param sc
     *            通道.
     */
    private void readOldProtocol(Connection con, SocketChannel sc) {
        ByteBuffer bb;
        try {
            bb = ByteBuffer.allocate(1);
            bb.clear();
            // Bytes of an unfinished line are kept in the connection's own buffer, so a line split
            // across readable events is completed on a later call.
            ArrayList<Byte> buffer = con.getBuffer();
            while (true) {
                int readed = sc.read(bb);
                if (readed < 0) {
                    Log.e(tag, "读取时Socket错误，删除连接");
                    closeConnection(con, 1000, true);
                    return;
                } else if (readed == 0) {
                    // No more data for now; the line continues on the next readable event.
                    return;
                } else if (readed > 0) {
                    // A newline ends one command and carriage returns are dropped; only one
                    // command is handled per call, leaving later bytes for the next event.
                    if (bb.get(0) == '\n') {
                        byte[] msg = new byte[buffer.size()];
                        for (int i = 0; i < buffer.size(); i++) {
                            msg[i] = buffer.get(i);
                        }
                        String command = new String(msg, "utf-8");
                        buffer.clear();
                        Log.i(tag, "RECV Old Local:" + command);
                        // A line of exactly '{1}' is consumed without dispatching.
                        if ("{1}".equals(command)) {
                            return;
                        }
                        // 填写发送者为设备ID
                        JSONObject json = new JSONObject(command);
                        // The connection id is written into 'from', so the dispatched command
                        // names the device it came from.
                        json.put("from", con.getId());
                        CommandDispatcher.getInstance().dispatchCommand(con, json.toString());
                        return;
                    } else if (bb.get(0) != '\r') {
                        buffer.add(bb.get(0));
                    }
                    bb.clear();
                }
            }
        } catch (Exception e) {
            Log.e(tag, "读取时Socket连接异常，删除连接" + e.getMessage());
            closeConnection(con, 1000, true);
        }
    }

    /**
     * 写通道值.
     * 
     * @param key
     *            SelectionKey.
     * @return true 成功， false 失败.
     */
    private boolean writeChannel(SelectionKey key) {
        SocketChannel sc = (SocketChannel) key.channel();
        final String did = (String) key.attachment();
        Connection con = getConnection(did);
        if (con == null || !con.isConnected()) {
            Log.e(tag, "发送消息时，连接为空或正在连接中");
            return false;
        }
        try {
            HeartbeatMessage heartbeat = null;
            // The login-server link never gets heartbeats; other links get one when
            // con.sendTimeout() is true.
            if (!con.isLoginServer()) { // 给设备、服务器发送心跳包
                if (con.sendTimeout()) {// 长时间没有发送数据，发送心跳检测数据包
                    if (con.isServer()) {
                        Log.i(tag, "向长连接服务器发送心跳包.");
                    } else {
                        Log.i(tag, "向设备 " + did + " 发送心跳包.");
                    }
                    heartbeat = new HeartbeatMessage();
                }
            }
            List<ChannelMessage> msgs = con.getMsgs();
            if (heartbeat != null) {
                con.addMsg(heartbeat);
            }
            if (msgs.size() == 0) {
                return true;
            }

            Iterator<ChannelMessage> it = msgs.iterator();
            while (it.hasNext()) {
                ChannelMessage msg = it.next();
                // Messages already written stay queued while awaiting a reply and are skipped
                // here.
                if (msg.isSend()) {
                    continue; // 已经发送过，不再发送
                }
                if (msg instanceof JsonCommandMessage) {
                    JsonCommandMessage cm = (JsonCommandMessage) msg;
                    Log.i(tag, "SEND(" + con.getId() + "):" + cm.getJson());
                }
                byte[] data = msg.getData(con);
                // A message whose data cannot be built is dropped from the queue.
                if (data == null) {
                    Log.e(tag, "数据异常." + String.valueOf(msg.getClass()));
                    it.remove();
                    continue;
                }
                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.clear();
                // When write returns 0 the pass ends and the message keeps its unsent mark, so a
                // later writable event picks it up again.
                while (buffer.hasRemaining()) {
                    int writed = sc.write(buffer);
                    if (writed < 0) {
                        closeConnection(con, 1000, true); // 写数据时，系统异常关闭连接
                        Log.e(tag, "写入时Socket错误，删除连接");
                        return false;
                    } else if (writed == 0) {
                        Log.e(tag, "写缓冲区不可用,结束本次写操作");
                        return false;
                    }
                }
                // The send time restarts the 10-second response clock in checkMessageTimeouts.
                msg.setTime(System.currentTimeMillis());
                msg.setSend(true); // 标记为发送过
                if (msg instanceof HeartbeatMessage) {
                    con.setLastSendTime(System.currentTimeMillis());// 发送心跳消息后设置最新的发送时间
                    it.remove(); // 心跳包仅仅发送，不用等待接收，直接删除
                }
                // Messages that expect a reply stay queued, marked sent, until they are removed on
                // reply or timed out.
                if (!msg.isNeedResponse()) {
                    it.remove(); // 不用等待返回，直接清除。
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(tag, "写入时Socket连接异常，删除连接" + e.getMessage());
            closeConnection(con, 1000, true);
            return false;
        }
    }

    /**
     * 处理接收到的数据包.
     * 
     * @param con
     *            连接.
     * @param type
     *            包类型.
     * @param json
     *            头数据.
     * @param data
     *            解密后的数据.
     */
    private void handlePacket(Connection con, int type, byte[] json, byte[] data) {
        switch (type) {
            // The decrypted body is read as UTF-8 JSON; a null body throws inside the try and is
            // only logged.
            case 0x11:// 请求包
                try {
                    String jsonString = new String(data, "utf-8");
                    Log.i(tag, "RECV[" + con.getId() + "]:" + jsonString);
                    CommandDispatcher.getInstance().dispatchCommand(con, jsonString);
                } catch (Exception e1) {
                    Log.e(tag, "接收数据格式错误：");
                    e1.printStackTrace();
                }
                break;
            // Types 0x02 and 0x10 are accepted and ignored.
            case 0x02:
            case 0x10:
                break;
            case 0x03: // 系统下线
                if (data == null || data.length == 0) {
                    Log.e(tag, "系统下线数据包格式错误");
                    break;
                }
                // disconnect only sets the flag, so teardown happens on the next pass; 10004
                // carries the first byte as an unsigned number, so byte 0xFF gives "255".
                disconnect();
                BaseHandler.sendMsg(10004, String.valueOf(data[0] & 0xff));
                break;
            // 0x0B answers a handshake: the login reply in state 2, the connect reply in state 5,
            // or a device's authentication reply; on a server link in any other state it is
            // ignored.
            case 0x0B:
                if (con.isServer() || con.isLoginServer()) { // 登陆返回数据包
                    LoginMessage loginMessage = null;
                    ChannelMessage cm = null;
                    if (state == 2) { // 登陆服务器返回数据
                        if (!con.getId().equals("loginServer")) {
                            closeConnection(con, 1004, true);
                            Log.e(tag, "收到登陆包，但当前连接不是登陆连接，系统异常.");
                            return;
                        }
                        // The reply is matched to the LoginMessage still waiting in this link's
                        // send queue.
                        List<ChannelMessage> msgs = con.getMsgs();
                        if (msgs.size() == 0) {
                            Log.e(tag, "无法在消息发送缓冲区中发现登陆消息.");
                            closeConnection(con, 1004, true);
                            return;
                        }
                        for (ChannelMessage msg : msgs) {
                            if (msg instanceof LoginMessage) {
                                loginMessage = (LoginMessage) msg;
                                cm = loginMessage;
                                break;
                            }
                        }
                        if (cm == null) {
                            Log.e(tag, "无法在消息发送缓冲区中发现登陆消息.");
                            closeConnection(con, 1004, true);
                            return;
                        }
                        // state is set to 3 before closing the login link, so closeConnection
                        // treats it as the hand-off and keeps the state that startServerConnect
                        // requires.
                        if (loginMessage.handle(json, data)) {
                            state = 3;
                            closeConnection(con, 1001, true);
                            startServerConnect(loginMessage.getServerIp(),
                                    loginMessage.getServerPort(), loginMessage.getSessionId());
                        } else {
                            closeConnection(con, 1004, true);
                        }
                    } else if (state == 5) {// 服务器返回连接包
                        if (!con.getId().equals("server")) {
                            closeConnection(con, 1004, true);
                            Log.e(tag, "收到连接包，但当前连接不是到长连接服务器的连接，系统异常.");
                            return;
                        }
                        List<ChannelMessage> msgs = con.getMsgs();
                        if (msgs.size() == 0) {
                            Log.e(tag, "无法在消息发送缓冲区中发现连接消息.");
                            closeConnection(con, 1004, true);
                            return;
                        }
                        for (ChannelMessage msg : msgs) {
                            if (msg instanceof ConnectMessage) {
                                cm = msg;
                                break;
                            }
                        }
                        if (cm == null) {
                            Log.e(tag, "无法在消息发送缓冲区中发现连接消息.");
                            closeConnection(con, 1004, true);
                            return;
                        }
                        // The ConnectMessage is removed whatever the result, so it can neither
                        // time out nor be matched again.
                        boolean valid = cm.handle(json, data);
                        msgs.remove(cm);
                        if (valid) {
                            // Online: the link becomes authenticated, so dispatchPendingMessages
                            // can route through it, and a DeviceSubscribe is queued.
                            state = 6;
                            con.setAuthenticated(true);
                            BaseHandler.sendMsg(9012);
                            addMessage(new DeviceSubscribe());
                           // In the background the two-minute unsubscribe clock starts now and the
                           // loop slows; in the foreground a pending resubscribe is sent.
                           if (!AppState.pending) {
                                sleepTime = 300;
                                backgroundSince = System.currentTimeMillis();
                            }else{
                            	if(unsubscribed){
                            		CommandDispatcher.getInstance().sendSubscribe();//订阅设备消息状态
                            		unsubscribed = false;
                            	}
                            }
                        } else {
                            closeConnection(con, 1004, true);
                        }
                    }
                } else {
                    // Device links: the reply is matched to the queued AuthMessage, and success
                    // marks the link authenticated so messages for the device can use it.
                    boolean valid = false;
                    ChannelMessage cm = null;
                    List<ChannelMessage> msgs = con.getMsgs();
                    if (msgs.size() == 0) {
                        Log.e(tag, "无法在消息发送缓冲区中发现连接消息.");
                        closeConnection(con, 1004, true);
                        return;
                    }

                    for (ChannelMessage msg : msgs) {
                        if (msg instanceof AuthMessage) {
                            cm = msg;
                            break;
                        }
                    }

                    if (cm == null) {
                        Log.e(tag, "无法在消息发送缓冲区中发现局域网认证包.");
                        closeConnection(con, 1004, true);
                        return;
                    }
                    valid = cm.handle(json, data);
                    msgs.remove(cm);
                    if (!valid) {
                        closeConnection(con, 1004, true);
                    } else {
                        con.setAuthenticated(true);
                    }
                }
                break;
            default:
                Log.e(tag, "未识别的包类型" + type);
                break;
        }
    }
} // end class
