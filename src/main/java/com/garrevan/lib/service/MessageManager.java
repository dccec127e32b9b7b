/*
 * Runs one background thread that keeps non-blocking TCP connections to a server (id "server") and
 * to LAN devices, queues outgoing messages per connection and dispatches incoming
 * newline-terminated lines. Public methods called from other threads only record intent: connect()
 * queues a ConnectInfo, close() and closeServerConnect() set flags, and sendMsg() appends to a
 * connection's queue. Each loop() pass then applies pending closes, opens queued connections,
 * drops silent connections, runs one selector pass that finishes connects, reads and writes,
 * expires stale queued messages, and decides whether to ask for a reconnect. Server lines other
 * than heartbeats are encrypted and decrypted with the user's password while Global says so. A
 * reply is matched to its queued request by "mid"; otherwise a Message subclass is chosen by its
 * "cmd" field.
 */
package com.garrevan.lib.service;

import android.text.TextUtils;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.base.domain.ConnectInfo;
import com.garrevan.lib.domain.Connection;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.message.AddDevMessage;
import com.garrevan.lib.message.AddGroupMessage;
import com.garrevan.lib.message.BindMessage;
import com.garrevan.lib.message.ConnectMessage;
import com.garrevan.lib.message.DelGroupMessage;
import com.garrevan.lib.message.DeleteDeviceMessage;
import com.garrevan.lib.message.DeviceInfoReportMessage;
import com.garrevan.lib.message.DeviceListMessage;
import com.garrevan.lib.message.FaultMessage;
import com.garrevan.lib.message.GetOffLineMessage;
import com.garrevan.lib.message.GetOtaMessage;
import com.garrevan.lib.message.HeartMessage;
import com.garrevan.lib.message.HeartRespMessage;
import com.garrevan.lib.message.MenuMessage;
import com.garrevan.lib.message.Message;
import com.garrevan.lib.message.ModDeviceMessage;
import com.garrevan.lib.message.ModGroupMessage;
import com.garrevan.lib.message.ModuleProgressMessage;
import com.garrevan.lib.message.ModuleUpdateMessage;
import com.garrevan.lib.message.NotifyMessage;
import com.garrevan.lib.message.OfficialMessage;
import com.garrevan.lib.message.OfflineMessage;
import com.garrevan.lib.message.OnlineMessage;
import com.garrevan.lib.message.PostMessage;
import com.garrevan.lib.message.QueryDeviceMessage;
import com.garrevan.lib.message.ResetMessage;
import com.garrevan.lib.message.SaveGroupMessage;
import com.garrevan.lib.message.UnbindMessage;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.lib.util.Util;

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
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager extends BaseThread {
	/**
	 * Minimum gap in ms between reconnect requests in reconnect(), the base of the server
	 * heartbeat limit, and the device heartbeat send interval.
	 */
	private final static int RECONNECT_TIME = 15000;
	/**
	 * Age in ms after which judgeMessage expires a queued message; also the keepLive staleness
	 * limit and the server's receive limit while a connect is pending.
	 */
	private final static int MESSAGE_TIMEOUT = 10000;
	public final static String SERVER_ID = "server";
	private final static String TAG = MessageManager.class.getSimpleName();
	private final int DEVICE_HEARTBEAT = RECONNECT_TIME;// 暂定
	/**
	 * Default 25000 ms; setHeatbeatTime replaces it with 15000 plus the given value.
	 */
	private int SERVER_HEARTBEAT_TIMEOUT = 25000;
	/**
	 * volatile so the double-checked locking in instance() never hands out a partly built object.
	 */
	private static volatile MessageManager manager = null;
	private long lastReconnectTime = 0;
	private long timestamp = 0;
	/**
	 * Nonzero from the start of a server connect attempt until select() sees it connected; while
	 * set, judgeConnect applies the shorter MESSAGE_TIMEOUT.
	 */
	private long startConnectTime = 0;
	private boolean hasSendNetError = false;
	private boolean queryingDevList = false;
	/**
	 * Copy-on-write because other threads read it through sendMsg and isConnected while the loop
	 * thread changes it; iterators walk a snapshot, so remove calls inside the for-each loops
	 * don't throw.
	 */
	private List<Connection> connections = null;
	/**
	 * Plain list guarded by synchronizing on itself in connect() and buildConnect().
	 */
	private List<ConnectInfo> connectInfos = null;
	private Selector selector = null;
	/**
	 * Both flags are set from other threads and consumed by the loop thread at the start of the
	 * next pass.
	 */
	private boolean closeOpera = false;
	private boolean closeServerOpera = false;
	
	private MessageManager() {
		connections = new CopyOnWriteArrayList<Connection>();
		connectInfos = new ArrayList<ConnectInfo>();
		sleepTime = 5000;
		// Starts the clock 14000 ms back so the first reconnect request can go out about a second
		// after construction: at construction time t + 1001 the gap is 15001, which passes the ">
		// RECONNECT_TIME" test.
		lastReconnectTime = (System.currentTimeMillis() - RECONNECT_TIME) + 1000;
		setName("MessageManager");
	}
	
	public boolean keepLive() {
		// False when no loop pass has started in the last 10 s or the thread has stopped, which
		// lets a watchdog restart the manager.
		if(System.currentTimeMillis() - timestamp > MESSAGE_TIMEOUT || !isAlive()) {
			Log.e(TAG, "Message manager die, restart it.");
			return false;
		}
		return true;
	}
	
	public void runInBackGroud() {
		Log.i(TAG, "后台运行中...");
		// Sets the inherited sleepTime value: 5000 in the background, 50 in the foreground.
		sleepTime = 5000;
	}
	
	public void runInFront() {
		sleepTime = 50;
	}
	
	public void setHeatbeatTime(int htime) {
		if(htime <= 0) {
			// A non-positive value becomes 5, e.g. htime 0 gives 15005 ms and htime 10000 gives
			// 25000 ms.
			htime = 5;
		}
		SERVER_HEARTBEAT_TIMEOUT = RECONNECT_TIME + htime;
	}
	
	public static MessageManager instance() {
		if(manager == null) {
			synchronized (MessageManager.class) {
				if(manager == null) {
					manager = new MessageManager();
				}
			}
		}
		
		return manager;
	}
	
	/**
	 * 还原单例
	 */
	public static void reset() {
		// Only drops the reference; the running thread and its channels are not touched.
		manager = null;
	}
	
	public void close() {
		closeOpera = true;
	}
	
	/**
	 * 在manager线程中调用
	 */
	public void tryCloseServer() {
		// Removes the server connection without calling disconnect(), so none of the offline
		// notifications that disconnect() sends are raised.
		if(closeServerOpera) {
			closeServerOpera = false;
			
			for(Connection conn : connections) {
				if(conn.getId().equals(SERVER_ID)) {
					SocketChannel sc = conn.getChannel();
					if(sc != null) {
						SelectionKey sk = sc.keyFor(selector);
						if (sk != null) {
							// The key is cancelled before closing so the selector stops reporting
							// this channel.
							sk.cancel();
						}
						try {
							sc.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					connections.remove(conn);
					break;
				}
			}
		}
	}

	public void closeServerConnect() {
		closeServerOpera = true;
	}	
	/**
	 * 在manager 现场中调用
	 */
	private void tryClose() {
		if(closeOpera) {
			closeOpera = false;
			
			// Closes every channel and empties the list; queued ConnectInfos are kept, and
			// buildConnect runs right after in the same pass.
			for(Connection conn : connections) {
				//关闭已有连接
				SocketChannel sc = conn.getChannel();
				if(sc != null) {
					SelectionKey sk = sc.keyFor(selector);
					if (sk != null) {
						sk.cancel();
					}
					try {
						sc.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			connections.clear();
		}
	}
	
	public boolean isConnected() {
		// Reports the state of the first server connection found; false when there is none.
		for (Iterator<Connection> iterator = connections.iterator(); iterator.hasNext();) {
			Connection conn = iterator.next();
			if(conn.isServer()) {
				return conn.isConnected();
			}
		}
		return false;
	}
	
	public void queryDeviceList() {
		// Cleared again in judgeMessage if the DeviceListMessage times out, or through
		// setQueryingDevList.
		queryingDevList = true;
		sendMsg(new DeviceListMessage());
	}
	
	/**
	 * 查询设备状态
	 * @param deviceId  设备id
	 */
	public void queryDeviceStatus(String deviceId) {
		if(CloudWindowApp.isForeground) {
			CloudWindowApp.queryDevStatusWhenLaunch = false;
			sendMsg(new QueryDeviceMessage(deviceId));
		} else {
			// In the background nothing is sent and the device id is not stored; only the flag
			// records that a status query is due at launch.
			CloudWindowApp.queryDevStatusWhenLaunch = true;
		}
	}
	
	public void queryAllModule() {
		sendMsg(new GetOtaMessage());
	}
	
	//解绑设备
	public void unbindDevice(Device device) {
		if(device != null) {
			//如果设备是子设备 发送删除子设备消息
			if(device.isSubDevice()) {
				DeleteDeviceMessage deleteMessage = new DeleteDeviceMessage();
	            deleteMessage.setDid(device.getId());
	            deleteMessage.setTo(device.getPid());
	            sendMsg(deleteMessage);
			} else if (device.getPid().equals("1")) {
				UnbindMessage message = new UnbindMessage();
				message.setDid(device.getId());
				message.setGateway(true);
				sendMsg(message);
			} else {
				UnbindMessage message = new UnbindMessage();
				message.setDid(device.getId());
				sendMsg(message);
			}
		}
	}
	
	//修改设备
	public void modDevice(Device d) {
		if(d != null) {
			ModDeviceMessage message = new ModDeviceMessage();
			message.setDid(d.getId());
			message.setName(d.getName());
			// The group id sent is the device's pid.
			message.setGid(d.getPid());
	    	sendMsg(message);
		}
	}

	/** 
	* 修改设备，后台运行，不发送结果消息
	* @param device
	*/
	public void modDeviceBackground(Device device) {
		if (device != null) {
			ModDeviceMessage message = new ModDeviceMessage();
			message.setDid(device.getId());
			message.setName(device.getName());
			message.setGid(device.getPid());
			message.setSendMsg(false);
			sendMsg(message);
		}
	}

	//添加设备
	public void bindDevice(String did, String dpinCode, String type) {
		BindMessage message = new BindMessage();
		message.setDid(did);
		message.setDpin(dpinCode);
		message.setModel(type);
		sendMsg(message);
	}
	
	//重置设备
	public void resetDevice(String did, String pin) {
		ResetMessage message = new ResetMessage();
		message.setDid(did);
		message.setDpin(pin);
		sendMsg(message);
	}

	public void addGroup(String name, JSONArray ids) {
		AddGroupMessage message = new AddGroupMessage();
		message.setName(name);
		message.setDids(ids);
		sendMsg(message);
	}

	public void modGroup(int gid, String name) {
		ModGroupMessage message = new ModGroupMessage();
		message.setId(gid);
		message.setName(name);
		sendMsg(message);
	}

	public void delGroup(int gid) {
		DelGroupMessage message = new DelGroupMessage();
		message.setId(gid);
		sendMsg(message);
	}

	/**
	 *保存分组列表
	 */
	public void saveGroup(int gid, JSONArray dids) {
		SaveGroupMessage message = new SaveGroupMessage();
		message.setId(gid);
		message.setDids(dids);
		sendMsg(message);
	}

	//分享设备
	public void shareDevice(String sharecode) {
		// Sharing reuses BindMessage with a share code in place of a did and pin.
		BindMessage message = new BindMessage();
		message.setShareCode(sharecode);
		message.setShareDevice(true);
		sendMsg(message);
	}

	// 添加网关
	public void bindGateway(String did, String pin, String type) {
		BindMessage message = new BindMessage();
		message.setDid(did);
		message.setDpin(pin);
		message.setModel(type);
		message.setGateway(true);
		sendMsg(message);
	}

	// 获取离线消息
	public void getOffLineMessage() {
		sendMsg(new GetOffLineMessage());
	}

	// 更新云模块
	public void updateModuleMessage(ModuleUpdateMessage message) {
		sendMsg(message);
	}

	/**
	 * 连接局域网设备
	 * @param id    设备id
	 * @param ip    设备ip
	 * @param port  端口
	 */
	public void connect(String id, String ip, int port) {

		// Only queues the request; buildConnect opens it on the next loop pass. A second request
		// for an id already waiting is ignored, and for the server id it also clears the
		// connecting flag when the server link is already up.
		if (id != null) {
			synchronized (connectInfos) {
				for (Iterator<ConnectInfo> iterator = connectInfos.iterator(); iterator.hasNext();) {
					ConnectInfo connectInfo = iterator.next();
					if (connectInfo.getId() != null && connectInfo.getId().equals(id)) {
						if(id.equals(SERVER_ID) && isConnected()) {
							Global.instance().setConnecting(false);
						}
						return;
					}
				}
				connectInfos.add(new ConnectInfo(id, ip, port));
			}
		} else {
			Log.e(TAG, "无效的设备，建立局域网连接失败");
		}
	}
	
	/**
	 * Linear scan returning the first connection with the id; a null id gives null.
	 */
	private Connection getConnectionById(String id) {
		if(id != null) {
			for(Connection conn : connections) {
				if(conn.getId().equals(id)) {
					return conn;
				}
			}
		}
		return null;
	}
	
	/**
	 * Each queued request is tried once: an id that already has a connection is skipped, and for
	 * the server this also resets the connecting flag, turns encryption on and asks for the device
	 * list again. Otherwise a non-blocking channel is opened, registered for OP_CONNECT with the
	 * id attached, and added as a Connection whether or not connect() finished at once; select()
	 * marks it connected later.
	 */
	private void buildConnect() {
		SocketChannel sc = null;
		
		synchronized (connectInfos) {
			for(ConnectInfo connInfo : connectInfos) {
				if(getConnectionById(connInfo.getId()) != null) {
					Log.e(TAG, "连接已经存在"+connInfo.getId());
					if(SERVER_ID.equals(connInfo.getId())) {
						Global.instance().setConnecting(false);
						Global.instance().setShouldEncrypt(true);
						
						MessageManager.instance().queryDeviceList();
					}
					continue;
				}
				
				if(connInfo.getId().equals(SERVER_ID)) {
					startConnectTime = System.currentTimeMillis();
				}
				
				try {
					SocketAddress socketAddress = new InetSocketAddress(connInfo.getIp(), connInfo.getPort());
					sc = SocketChannel.open();
					if (selector == null) {
						// The selector is created lazily on the first connection; until then
						// select() does nothing.
						selector = Selector.open();
					}
					// 将sc设为非阻塞的
					sc.configureBlocking(false);
					SelectionKey sk = sc.register(selector, SelectionKey.OP_CONNECT);//加入关注集合
					// The id attachment is how select, readMessage and writeMessage map a key back
					// to its Connection.
					sk.attach(connInfo.getId());
					// 调用方法来连接，如果在非阻塞模式下，这个连接方法将不会被阻塞，可能直接返回true，但更多可能情况会返回false
					if (sc.connect(socketAddress)) {
						Log.i(TAG, "连接:" + connInfo.getId() + " connect success");
					}
					// 把sc的所有相关信息都封装在一个Connection类中，放在connections集合中进一步管理
					connections.add(new Connection(connInfo.getId(), sc));//加入到connection集合中
				} catch (IOException e) {
					// Clearing the connecting flag after a failed server attempt lets reconnect()
					// request a new one.
					if(SERVER_ID.equals(connInfo.getId())) {//连接服务器异常 设置连接状态为false来重连
						Global.instance().setConnecting(false);
					}
					e.printStackTrace();
				}
			}
			
			// Failed requests are dropped as well; a retry needs a new connect() call.
			connectInfos.clear();
		}
	}
	
	@Override
	protected void loop() throws InterruptedException {
		// Stamped first so keepLive sees every started pass, even one that later blocks in
		// select().
		timestamp = System.currentTimeMillis();
		
		// Closes run before buildConnect so a close and a new connect requested together end with
		// a fresh connection; judgeConnect runs before select(), which blocks for up to 2000 ms.
		tryCloseServer();
		tryClose();
		
		// 如果有则建立socket连接
		buildConnect();
		
		judgeConnect();
		select();
		judgeMessage();
		reconnect();
	}
	
	private void reconnect() throws InterruptedException {
		// With no network a notification goes out once, the pass sleeps 1.5 s and skips the rest;
		// when the network returns a second notification goes out once. A reconnect request is
		// sent only when the server link is down, no connect or device add is running, more than
		// 15 s passed since the last request and the user can log in.
		boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(Global.instance().getContext());
		//判断手机网络 
		if(!isNetworkAvailable) {
			//如何上次没有发送 则发消息（网络错误）
			if(!hasSendNetError) {
				Global.instance().sendMsg(9020);
				hasSendNetError = true;
			}
			Thread.sleep(1500);
			return;
		} else if(hasSendNetError) {
			hasSendNetError = false;
			Global.instance().sendMsg(9021);
		}
		if(!isConnected() && isNetworkAvailable) {
			long jianTime = System.currentTimeMillis() - lastReconnectTime;
			if(!Global.instance().isConnecting() && !Global.instance().isAddingDevice() && jianTime > RECONNECT_TIME && Global.instance().getUser().canLogin()) {
				Log.i(TAG, "正在重连中..");
				lastReconnectTime = System.currentTimeMillis();
				// select() sets lastReconnectTime to 0 once the server connects, so after a later
				// drop this request can go out on the first pass.
				Global.instance().sendMsg(1026);
			}
		}
	}
	
	/**
	 * For each connection, messages whose time is more than 10 s old are removed and told they
	 * timed out. Since writeMessage resets the time on send, the age counts from the last send.
	 * Those that ask for a resend, still have a send count above zero and whose connection is up
	 * are reset and re-queued at the tail.
	 */
	private void judgeMessage() {
		if(connections == null || connections.size() == 0) {
			return;
		}
		
		Connection conn;
		ArrayList<Message> tempMsgs = null;
		Iterator<Connection> iterator1 = null;
		Iterator<Message> iterator2 = null;
		Message msg = null;
		List<Message> msgs = null;
		long nowtime = System.currentTimeMillis();

		tempMsgs = new ArrayList<Message>();
		
		iterator1 = connections.iterator();
		while(iterator1.hasNext()) {
			conn = iterator1.next();
			msgs = conn.getMsgs();
			if(msgs == null || msgs.size() == 0) {
				continue;
			}
			// Same lock as writeMessage, sendMsg and dealMsgById use on the queue.
			synchronized (msgs) {
				tempMsgs.clear();
				iterator2 = msgs.iterator();
				while(iterator2.hasNext()) {
					msg = iterator2.next();
					if(nowtime - msg.getTime() > MESSAGE_TIMEOUT) {//判断指令超时
						Log.e(TAG, "Message timeout, remove it(" + msg.getContent() + ").", true);
						if(msg instanceof DeviceListMessage) {
							queryingDevList = false;
						}
						msg.timeout();
						tempMsgs.add(msg);
					}
				}
				// Expired messages are collected first and removed afterwards rather than through
				// the iterator.
				msgs.removeAll(tempMsgs);
				iterator2 = tempMsgs.iterator();
				while(iterator2.hasNext()) {
					msg = iterator2.next();
					if(msg.isNeedResend() && msg.getSendCount() > 0 && conn.isConnected()) {
						Log.e(TAG, "重发消息"+msg.getContent());
						msg.reset();
						msgs.add(msg);
					}
				}
			}
		}
	}
	
	//判断心跳是否超时
	private void judgeConnect() {
		// The server gets 10 s while a connect is pending and SERVER_HEARTBEAT_TIMEOUT after that;
		// devices get 5000 ms, which writeMessage keeps from firing by refreshing the receive time
		// each time it sends a heartbeat.
		ArrayList<Connection> tempConns = new ArrayList<Connection>();
		for(Connection connection : connections) {
			if(connection.isServer()) {//如果是服务器连接 且连接超时 则连接断开
				if(startConnectTime != 0 && connection.recvTimeout(MESSAGE_TIMEOUT)) {
					Log.e(TAG, "与服务器的连接超时！");
					Global.instance().setConnecting(false);//设置连接状态为false
					startConnectTime = 0;
					// disconnect() is called with delete false because the removal is done for all
					// dropped connections by the removeAll after the loop.
					disconnect(connection, false);
					tempConns.add(connection);
					Global.instance().sendMsg(1010);
				} else if(connection.recvTimeout(SERVER_HEARTBEAT_TIMEOUT)) {//超时没收到心跳 则断开连接
					Log.e(TAG, "与服务器的心跳超时，连接断开！");
					disconnect(connection, false);
					tempConns.add(connection);
				}
			} else {
				if(connection.recvTimeout(5000)) {//如果是设备心跳超时 则 连接断开
					Log.e(TAG, "与设备" + connection.getId()+ "的心跳超时，连接断开！");
					disconnect(connection, false);
					tempConns.add(connection);
				}
			}
		}
		connections.removeAll(tempConns);
	}
	
	/**
	 * Waits up to 2 s for ready keys. A connectable key is finished, marked connected and given a
	 * fresh receive time so judgeConnect doesn't drop it at once; the server then receives the
	 * login ConnectMessage, a device is marked online. Then the channel is re-registered for read
	 * and write.
	 */
	private void select() {
		Set<SelectionKey> selectionKeys = null;//定义键值
		SelectionKey selectionKey = null;//键值
		Iterator<SelectionKey> iterator = null;
 		SocketChannel client = null;

		try {
			if(selector != null) {
				selector.select(2000);//连接select，判断返回时间
				selectionKeys = selector.selectedKeys();	
				iterator = selectionKeys.iterator();
	            while (iterator.hasNext()) 
	            {
		            selectionKey = (SelectionKey) iterator.next();
		            // A key left in the selected set would be reported again by the next select().
		            iterator.remove();//已取出的键从就绪集合中移除
		            if (selectionKey.isConnectable())//若想连接
		            {
		            	Log.i(TAG, "Client connect");
		            	client = (SocketChannel) selectionKey.channel();
		            	if (client.isConnectionPending())//正在连接中...
		            	{ 
		            		if (client.finishConnect())//如果连接成功
		            		{ 
		            			Log.i(TAG, "连接:" + selectionKey.attachment() + " connect success"); 
		            		}
		            	}
		            	if(client.isConnected()) {//已经连接
		            		String id = (String) selectionKey.attachment();
		            		Connection connection = getConnectionById(id);
		            		connection.setConnected(true);
		            		connection.setLastRecvTime(System.currentTimeMillis());
		            		if(connection.isServer()) {
		            			startConnectTime = 0;
			    				lastReconnectTime = 0;
			    				Log.i(TAG, "与服务器建立长连接成功，发送账户信息，验证用户！");
			    				sendMsg(new ConnectMessage(Global.instance().getUser().getLoginName(), "AES"));
		            		} else {//与设备的连接
		            			DeviceManager.instance().setDeviceOnline(id, false);
		            		}
		            		// Registering a channel already registered with this selector returns
		            		// its existing key with the interest set replaced. With OP_WRITE set,
		            		// the key is reported writable whenever the send buffer has room, so
		            		// writeMessage runs on nearly every pass.
		            		SelectionKey selKey = client.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		            		selKey.attach(id);
		            	}
		            }
		            if (selectionKey.isReadable()) //读数据
		            {
		            	readMessage(selectionKey);
		            }
		            // readMessage may have disconnected and cancelled the key; isWritable on a
		            // cancelled key would throw.
		            if(!selectionKey.isValid()){
		            	Log.e(TAG, "Socket通道无效");
		            	continue;
		            }
		            if (selectionKey.isWritable()) //发数据
		            {
		            	writeMessage(selectionKey);
		            }
	            }
			}
        } catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//断连自己设备或者服务器
	private void disconnect(Connection connection, boolean delete) {
		// Does nothing when the connection has no channel. A server drop clears the connecting
		// flag, marks all devices offline, sends a notification and turns encryption off; a device
		// drop marks only that device offline. delete decides whether the connection also leaves
		// the list here.
		SocketChannel channel = connection.getChannel();//通道
		if(channel != null) {
			connection.setConnected(false);
			SelectionKey sk = channel.keyFor(selector);//通道注册的键
			if (sk != null) {//取消
				sk.cancel();
			}
			try {
				channel.close();//关闭通道
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(connection.isServer()) {
				Global.instance().setConnecting(false);
				DeviceManager.instance().devicesOffline();
				Global.instance().sendMsg(9003);
				Global.instance().setShouldEncrypt(false);
				ActionUtil.onlyLanOnlineChange(null);
			} else {
				DeviceManager.instance().setDeviceOffline(connection.getId(), false);
				ActionUtil.onlyLanOnlineChange(connection.getId());
			}
			
			if(delete) {
				connections.remove(connection);
			}
		}
	}
	@SuppressWarnings("null")
	private boolean readMessage(SelectionKey key) {
		// Reads one byte at a time into the connection's persistent buffer until a newline (10),
		// dropping carriage returns (13). It returns after the first complete line, so one line is
		// handled per readable event and later bytes wait for the next pass; a read of 0 keeps a
		// partial line for next time, and -1 disconnects.
		SocketChannel sc = (SocketChannel) key.channel();
		String id = (String) key.attachment();
		Connection connection = this.getConnectionById(id);
		if(connection == null) {
			return false;
		}
		if(connection != null) {
			connection.setLastRecvTime(System.currentTimeMillis());//设置连接最后接收时间
		}

		try {
			ByteBuffer buff = ByteBuffer.allocate(1);//创建一个缓冲区
			buff.clear();
			int count;
			ArrayList<Byte> buffer = connection.getBuffer();
			while (true) {
				count = sc.read(buff);
				if(count < 0) {//小于0 通道已经断开 isopen不用判断通道状态
					 Log.e(TAG, "读取时Socket错误，删除连接");
					 disconnect(connection, true);//连接异常 断开连接
					 return false;
				}else if(count == 0) {//暂无数据
					return false;
				}if((count > 0)) {
					// For bytes '{', '0', '}', '\r', '\n' the content is "{0}": a HeartRespMessage
					// is queued, no decryption is tried, and recvMsg only refreshes the receive
					// time.
					if(buff.get(0) == 10){
						byte[] unicodes=new byte[buffer.size()];
						for(int i=0;i<buffer.size();i++){//字符数组
							unicodes[i]=buffer.get(i);
						}
						String content = new String(unicodes,"utf-8");//utf-8编码
						// 如果是轻心跳消息，回复心跳
						if(content.equals("{0}")) {
							sendMsg(new HeartRespMessage());
						}
						//服务器 且不是心跳
						if (SERVER_ID.equals(id) && !isHeartbeat(content)) {
							if(Global.instance().shouldEncrypt()) {//需要加密的话
								content = Util.decrypt(content, Global.instance().getUser().getPassword());//解密											
							}
						}
						
						// A null result from decryption discards the line.
						if(content == null) {
							buffer.clear();
							return false;
						}
						Log.i(TAG, "RECV(" + id + "):" + content);
						this.recvMsg(id, content);//解析消息
						buffer.clear();
						return true;
					} else if(buff.get(0) != 13) {//回车键ASCII码
						buffer.add(buff.get(0));//字符加入消息缓冲区
					}	
					buff.clear();//清除缓冲区
				} 
			}
	       } catch (IOException e) {
	    	   Log.e(TAG, "读取时Socket连接异常，删除连接" + e.getMessage());
	    	   disconnect(connection, true);
	       }
	       
		return false;
	}

	private boolean writeMessage(SelectionKey key) {
		// Device connections whose Device is known get a HeartMessage queued when more than 15 s
		// passed since the last send. Every unsent message is then written with a trailing
		// newline, encrypted first for the server when enabled. A write of 0 returns false and
		// leaves the message marked unsent for a later pass.
		SocketChannel sc = (SocketChannel) key.channel();
		String id = (String) key.attachment();
		Connection connection = this.getConnectionById(id);
		if(connection == null) {
			Log.e(TAG, "发送消息时，连接为空");
			return false;
		}
		
		try {
			List<Message> msgs = null;
			Iterator<Message> iterator = null;
			Message msg = null;
			HeartMessage heart = null;
			
			if(!connection.isServer()) {//如果不是服务器
				Device device = DeviceManager.instance().getDevice(id);
				if(device != null) {
					long now = System.currentTimeMillis();
					//发送心跳，上次发送时间到这次发送时间 超过心跳时间
					if(now - connection.getLastSendTime() > DEVICE_HEARTBEAT) {
						Log.i(TAG, "Device " + device.getName() + " send heartbeat.");
						heart = new HeartMessage();
						heart.setTime(now);
						connection.setLastSendTime(now);
						//更新连接接收时间防止被失联
						connection.setLastRecvTime(now);
						connection.setHeartbeatTimeoutCount(0);
					}
				}
			}
			
			msgs = connection.getMsgs();
			if(heart != null) {//发送心跳
				connection.addMsg(heart);
			}
			if(msgs.size() == 0) {//无消息返回
				return true;
			}
			synchronized (msgs) {//发送消息给连接&处理消息
				
				iterator = msgs.iterator();
				while(iterator.hasNext()) {
					msg = iterator.next();
					if(!msg.isSend()) {//如果未发送
						ByteBuffer buff = ByteBuffer.allocate(8 * 1024);//创建缓存区
						buff.clear();
						String content = msg.getContent();//获取发送消息内容
						if (SERVER_ID.equals(id) //服务器 且非心跳
							&& !isHeartbeat(content)) {
							if(Global.instance().shouldEncrypt()) {//加密
								String encryStr = Util.encrypt(content, Global.instance().getUser().getPassword());							
								buff.put((encryStr + "\n").getBytes());//消息存入buff
							} else {
								buff.put((content + "\n").getBytes());
							}
						}else {						
							buff.put((content + "\n").getBytes());//发送的消息末尾添加换行符，将发送到另一端作为消息的结束标识
						}
						buff.flip();//重设缓冲区，准备读取
						while (buff.hasRemaining()) {//还有消息
							int count = sc.write(buff);//写入缓冲区
							if(count < 0) {//出错 断开连接 删除连接
								disconnect(connection, true);
								Log.e(TAG, "写入时Socket错误，删除连接");
								return false;
							} else if(count == 0) {//写缓冲区已满
								Log.e(TAG, "写缓冲区不可用,结束本次写操作");
								return false;
							}
						}
						Log.i(TAG, "SEND("+ id + "):" + content);
						// The send time restarts the 10 s expiry. Sent messages stay queued until
						// dealMsgById matches a reply by mid or judgeMessage expires them;
						// heartbeats and "acts" messages are removed right away because no reply
						// is tracked for them.
						msg.setTime(System.currentTimeMillis());//消息设置发送时间
						msg.setSend(true);//设置发送标记
						if (isHeartbeat(content)) {// 如果发送的是心跳，则移除已发送的列表
							iterator.remove();
						} else if (isMenuMsg(content)) {
							iterator.remove();
						}
					}
				}
				
				return true;
			}
		} catch (IOException e) {
			Log.e(TAG, "写入时Socket连接异常，删除连接" + e.getMessage());
			disconnect(connection, true);
		}
		
		return false;
	}
	
	//发送命令
	public void sendMsg(Message msg) {
		// Routes to the target's connection when it is up, otherwise to the server's, and drops
		// the message when neither is connected. Works from any thread; the loop thread writes it
		// on a later writable pass.
		String to = msg.getTo();//获取目标设备id
		Connection connection = this.getConnectionById(to);
		if(connection == null || !connection.isConnected()) {
			connection = this.getConnectionById(SERVER_ID);
		}
		
		if(connection == null || !connection.isConnected()) {
			Log.e(TAG, "没有有效连接，消息丢弃");
			return;
		}
		
		// A PostMessage with the same dvid and value as one still queued is dropped, e.g. a second
		// "set X to 1" waits until the first is answered or expires after 10 s.
		if(msg instanceof PostMessage) {//如果消息是设置命令
			PostMessage tempMsg = (PostMessage) msg;
			List<Message> tempMsgs = connection.getMsgs();
			synchronized (tempMsgs) {
				for (Iterator<Message> iterator = tempMsgs.iterator(); iterator.hasNext();) {
					Message postMsg = iterator.next();
					if(postMsg instanceof PostMessage) {
						PostMessage temPostMsg = (PostMessage) postMsg;
						if(temPostMsg.getDvid() != null 
							&& temPostMsg.getValue() != null 
							&& temPostMsg.getDvid().equals(tempMsg.getDvid())
							&& temPostMsg.getValue().equals(tempMsg.getValue())) {
							Log.e(TAG, "相同的消息已经在发送中，请等待结果后，再尝试发送.");
							return;
						}
					}
				}
			}
		}
		msg.setTime(System.currentTimeMillis());//设置发送时间
		msg.setSend(false);//设置未发送状态
		if(connection != null && connection.isConnected()) {
			connection.addMsg(msg);
		} else {
			Log.e(TAG, "没有连接，消息丢弃。");
		}
	}
	

	private void recvMsg(String id, String message) {
		// Heartbeat lines only refresh the receive time. A JSON reply whose mid matches a queued
		// request is handled by that request; otherwise the "cmd" field picks the subclass. A
		// server "post" without "from" leaves msg null and is dropped. Server messages are marked
		// WAN, and a missing "from" on a device link is filled with the connection id.
		Connection connection = this.getConnectionById(id);
		if(connection != null) {
			connection.setLastRecvTime(System.currentTimeMillis());
		}
		
		if(isHeartbeat(message)) {//心跳消息
			return;
		}
		
		Message msg = null;
		
		try {
			if(TextUtils.isEmpty(message)) {
				return;
			}
			JSONObject json = new JSONObject(message);
			//有mid则根据mid id处理消息
			if(json.has("mid") && this.dealMsgById(connection, json)) {
				return;
			}
			
			if(json.has("cmd")) {
				String cmd = json.getString("cmd");
				if(cmd.equals("post")) {//设置命令
					if(SERVER_ID.equals(id)) {
						if(json.has("from")) {
							msg = new PostMessage(json.getString("from"));//确定消息类
						}
					} else {
						msg = new PostMessage(id);
					}
				} else if (cmd.equals("online")) {//局域网探测
					msg = new OnlineMessage();
				} else if (cmd.equals("offline")) {//局域网探测掉线
					msg = new OfflineMessage();
				}  else if (cmd.equals("bind")) {//添加设备
					msg = new BindMessage();
				} else if(cmd.equals("unbind")) {
					msg = new UnbindMessage();
				} else if (cmd.equals("addDev")) {
					msg = new AddDevMessage();
				} else if (cmd.equals("message")) {//云端的消息推送
					msg = new OfficialMessage();
				} else if (cmd.equals("pushrom")) {//云模块升级
					msg = new ModuleUpdateMessage();
				} else if (cmd.equals("otaPost")) {//云模块升级信息
					msg = new ModuleProgressMessage();
				} else if(cmd.equals("fault")) {//报警信息
					msg = new FaultMessage();
				} else if(cmd.equals("offmsg")) {//离线消息
					msg = new GetOffLineMessage();
				} else if(cmd.equals("report")) {//返回设备信息
					msg = new DeviceInfoReportMessage();
				} else if(cmd.equals("notify")) {//扩展信息
					msg = new NotifyMessage();
				} else if(cmd.equals("acts")) {
					msg = new MenuMessage(json.optString("from"));
				} else {
					msg = new Message();
				}
			} else {
				msg = new Message();
			}
			if(msg == null) {
				Log.e(TAG, "接收数据缺少from字段：" + message);
				return;
			}
			if(id.equals(SERVER_ID)) {
				msg.setWan(true);
			}
			if(json.has("from")) {
				msg.setFrom(json.getString("from"));//设置消息 出发点
			} else if (!connection.isServer()) {
				msg.setFrom(id);//如果有连接 设置消息 出发点
			}
			msg.handle(json);//处理json
		} catch (JSONException e) {
			Log.e(TAG, "接收数据格式错误：" + message);
			e.printStackTrace();
		}
	}        
	
	/**
	 * 根据mid处理消息
	 */
	private boolean dealMsgById(Connection connection, JSONObject json) throws JSONException {
		// Logs the round trip since the request was sent. A reply with cmd "acts" only removes the
		// request and returns false, so recvMsg also handles it as a new MenuMessage; any other
		// reply is handled by the request, which is then removed, and true stops recvMsg.
		List<Message> msgs = connection.getMsgs();
		if(msgs == null || msgs.size() == 0) {
			return false;
		}
		Message msg = null;
		synchronized (msgs) {
			for (Iterator<Message> iterator = msgs.iterator(); iterator.hasNext();) {
				Message tmp = iterator.next();
				if(tmp.getMid().equals(json.getString("mid"))) {
					msg =  tmp;
					break;
				}
			}
		}
		
		if(msg == null) {
			return false;
		}
		
		long time = System.currentTimeMillis() - msg.getTime();
		Log.i(TAG, "收发指令耗时：" + time + "毫秒");
		
		if(json.has("from")) {
			msg.setFrom(json.getString("from"));
		} else if (!connection.isServer()) {
			msg.setFrom(connection.getId());
		}
		if(connection.isServer()) {
			msg.setWan(true);
		}
		if("acts".equals(json.optString("cmd"))) {
			synchronized (msgs) {
				msgs.remove(msg);
			}
		} else {
			msg.handle(json);
			synchronized (msgs) {
				msgs.remove(msg);
			}
			return true;
		}
		return false;
	}
	
	private boolean isHeartbeat(String msgStr) {
		// Only the exact strings "{0}" and "{1}" count; readMessage answers "{0}" with a heartbeat
		// reply.
		if("{0}".equals(msgStr) || "{1}".equals(msgStr)) {
			return true;
		}
		return false;
	}
	
	/**
	* 是否是联动消息
	* @param msgStr
	* @return
	*/
	private boolean isMenuMsg(String msgStr) {
		// Content that isn't a JSON object returns false after the stack trace is printed.
		if (msgStr != null) {
			try {
				JSONObject json = new JSONObject(msgStr);
				String cmd = json.optString("cmd");
				if ("acts".equals(cmd)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean isQueryingDevList() {
		// Set by queryDeviceList and cleared in judgeMessage when the list request times out.
		return queryingDevList;
	}

	public void setQueryingDevList(boolean queryingDevList) {
		this.queryingDevList = queryingDevList;
	}
}
