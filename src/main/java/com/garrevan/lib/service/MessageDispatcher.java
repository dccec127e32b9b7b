/*
 * Sends device messages over CloudWindowApp.cloudService and matches replies to the requests that
 * caused them. sendMessage drops a DeviceOptMessage identical to one still in flight, decides
 * whether to send from the target device's LAN and WAN flags and the background login state, and
 * records each sent message in pendingMessages. onMessageReceived parses incoming JSON: a reply
 * whose mid matches a pending request goes to that request, and other payloads become a
 * DeviceMessage subclass chosen by cmd. Timed-out requests are either dropped or reset and sent
 * again.
 */
package com.garrevan.lib.service;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.message.status.OfflineMessage;
import com.garrevan.lib.message.status.OnlineMessage;
import com.garrevan.lib.message.bind.DeviceDeleteMessage;
import com.garrevan.lib.message.bind.DeviceOptMessage;
import com.garrevan.lib.message.bind.DeviceQueryMessage;
import com.garrevan.lib.message.bind.GatewaySubDeviceAddMessage;
import com.garrevan.lib.message.bind.GuessReportMessage;
import com.garrevan.lib.message.bind.MenuActionMessage;
import com.garrevan.lib.message.bind.StartCameraMessage;
import com.garrevan.lib.message.channel.OtaStatusMessage;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.view.util.ActionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
	
	private static final String TAG = "d";
	
	/**
	 * volatile makes a fully built instance visible to threads that pass the unsynchronized null
	 * check in getInstance.
	 */
	private static volatile MessageDispatcher instance = null;
	/**
	 * Requests sent and awaiting a reply or timeout, matched by mid; access goes through this
	 * list's own monitor.
	 */
	private final List<DeviceMessage> pendingMessages = new ArrayList<>();
	
	private MessageDispatcher () {
		
	}
	
	public static MessageDispatcher getInstance() {
		if (instance == null) {
			synchronized (MessageDispatcher.class) {
				if (instance == null) {
					instance = new MessageDispatcher();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Normal devices get a DeviceQueryMessage; for these ids nothing is sent and a local "post"
	 * status is written onto the managed device instead. That device must be known to
	 * DeviceManager, since the lookup result is dereferenced.
	 */
	public void sendDeviceStatusPost(String did) {
		if (!DeviceHelper.isFda50693Device(did)) {
			sendMessage(new DeviceQueryMessage(did));
		}
		else {
			JSONObject json = new JSONObject();
			JSONObject status = new JSONObject();
			try {
				status.put("101", 0);
				status.put("102", -1);
				json.put("as", status);
				json.put("from", did);
				json.put("cmd", "post");
				DeviceManager.getInstance().getDevice2(did).setStatus(json);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}	
	
	public void clearPendingMessages() {
		synchronized(pendingMessages) {
			pendingMessages.clear();
		}
	}
	
	public void sendMessage(DeviceMessage message) {
		if (message == null) return;
		//检查消息进程是不是启动，并且是否建立完成了长连接。
		if (!CloudWindowApp.cloudService.connected) {
			Log.e(TAG, "检查消息进程是不是启动，并且是否建立完成了长连接。");
			return;
		}

		// Duplicate check: a pending DeviceOptMessage with the same target id, key list and value
		// list blocks this one. Example: a second identical command to one device is dropped until
		// the first gets a reply or times out.
		if (message instanceof DeviceOptMessage) {
			DeviceOptMessage deviceOptMessage = (DeviceOptMessage) message;
			synchronized(pendingMessages) {
				Iterator<DeviceMessage> iterator = pendingMessages.iterator();
				while (iterator.hasNext()) {
					DeviceMessage dm = (DeviceMessage) iterator.next();
					if (dm instanceof DeviceOptMessage) {
						DeviceOptMessage dom = (DeviceOptMessage) dm;
						if (dom.getKeyList() != null
								&& dom.getValueList() != null
								&& dom.getTargetId() != null
								&& dom.getTargetId().equals(deviceOptMessage.getTargetId())) {
							if (dom.getKeyList().equals(deviceOptMessage.getKeyList())
									&& dom.getValueList().equals(deviceOptMessage.getValueList())) {
								Log.e(TAG, "相同的消息已经在发送中，请等待结果后，再尝试发送."
										+ "mid=" + dom.getMid());
								return;
							}
						}
					}
				}
			}
		}

		// Known device: LAN-online sends at once; otherwise it is sent only when logged in and
		// WAN-online, else a toast shows. Unknown target: sent only when logged in.
		Device device = DeviceManager.getInstance().getDevice2(message.getTo());


		boolean sendResult = true;
		if (device != null) {
			if (device.isLanOnline()) {
				CloudWindowApp.cloudService.sendMessage(message.getData());
				// Adding to the list here takes the pendingMessages lock, like every
				// other access to the list.
				synchronized (pendingMessages) { pendingMessages.add(message); }
				// The send time is stamped after the message is queued.
				message.setTime(System.currentTimeMillis());
			} else if (CloudWindowApp.cloudService.isBackgroundLogin()) {
				if (device.isOnline()) {
					CloudWindowApp.cloudService.sendMessage(message.getData());
					synchronized (pendingMessages) { pendingMessages.add(message); }
					message.setTime(System.currentTimeMillis());
				} else {
					sendResult = false;
				}
			} else {
				if (NetworkUtil.isNetworkAvailable(Global.context)) {
					ActionUtil.showToast(Util.getString(R.string.tip_server_unconnect));
				} else {
					ActionUtil.showToast(Util.getString(R.string.tip_network_unavailable));
				}
				sendResult = false;
			}

			if(!sendResult){
				Log.d(TAG, "sendMsg 发送消息失败  " +
						"isLanOnline，isOnline，isServerConnected： " + device.isLanOnline() + "," +
						device.isOnline() + "," + CloudWindowApp.cloudService.isBackgroundLogin());
				// Only a DeviceQueryMessage is told of the failure; an unknown target that fails
				// gets just the toast.
				if(message instanceof DeviceQueryMessage){
					((DeviceQueryMessage) message).onFail();
				}
			}
		} else {
			if (CloudWindowApp.cloudService.isBackgroundLogin()) {
				CloudWindowApp.cloudService.sendMessage(message.getData());
				synchronized (pendingMessages) { pendingMessages.add(message); }
				message.setTime(System.currentTimeMillis());
			} else {
				if (NetworkUtil.isNetworkAvailable(Global.context)) {
					ActionUtil.showToast(Util.getString(R.string.tip_server_unconnect));
				} else {
					ActionUtil.showToast(Util.getString(R.string.tip_network_unavailable));
				}
			}
		}
	}
	
	/**
	 * A message with a mid is first offered to handleResponse; if no pending request claims it, it
	 * falls through to cmd dispatch like any other message.
	 */
	public void onMessageReceived(String message) throws JSONException {
		JSONObject data = new JSONObject(message);
		if (data.has("mid")) {
			if (handleResponse(data)) return;
		}

		DeviceMessage deviceMessage;
		
		if (data.has("cmd")) {
			String cmd = data.getString("cmd");
			if (cmd.equals("post")) {
				deviceMessage = new DeviceOptMessage(data.optString("from"));
			} 
			else if (cmd.equals("online")) {
				deviceMessage  = new OnlineMessage();
			} 
			else if (cmd.equals("offline")) {
				deviceMessage = new OfflineMessage();
			}
			else if (cmd.equals("addDev")) {
				deviceMessage = new GatewaySubDeviceAddMessage();
			}
			else if (cmd.equals("delDev")) {
				deviceMessage = new DeviceDeleteMessage();
			}
			else if (cmd.equals("report")) {
				deviceMessage = new GuessReportMessage();
			}
			else if (cmd.contains("acts")) {
				deviceMessage = new MenuActionMessage(data.optString("from"));
			}
			else if (cmd.equals("otaPost")) {
				deviceMessage = new OtaStatusMessage();
			}
			else if (cmd.equals("connectNotify")) {
				deviceMessage = new StartCameraMessage(null, 0);
			}
			else {
				deviceMessage = new DeviceMessage();
			}

		} else {
			deviceMessage = new DeviceMessage();
		}
		
		// optString yields an empty string for a missing key, so wan is true only for the exact
		// string "1".
		deviceMessage.setFrom(data.optString("from"));
		deviceMessage.setWan("1".equals(data.optString("wan")));
		deviceMessage.handle(data);
	}
	
	/**
	 * Returns true when a pending request consumed the reply, false when the reply should be
	 * dispatched as a new message.
	 */
	private boolean handleResponse(JSONObject data) throws JSONException {
		if(pendingMessages.size() == 0){
			return false;
		}
		DeviceMessage request = null;
		synchronized (pendingMessages) {
			for (DeviceMessage pendingMessage: pendingMessages) {
				if (pendingMessage.getMid().equals(data.getString("mid"))) {
					request = pendingMessage;
					break;
				}
			}
		}
		
		if (request != null) {
			String cmd = data.optString("cmd");
			// An "acts" reply matched to some other request type drops that request and returns
			// false, so onMessageReceived then handles the payload as a MenuActionMessage.
			if (cmd != null && cmd.contains("acts") && !(request instanceof MenuActionMessage)) {

				synchronized (pendingMessages) {
					pendingMessages.remove(request);
				}

				return false;
			}
			if ("timeout".equals(cmd)) {
				request.timeout();
				// A request that is resent is taken off the pending list and added again by
				// sendMessage. reset() is assumed to give it a fresh state before sendMessage runs again.
				if (request.isNeedResend()) {
					Log.e(TAG, "消息超时需要重发" + request);
					request.reset();
					synchronized (pendingMessages) {
						pendingMessages.remove(request);
					}
					sendMessage(request);
				}
				else {
					synchronized (pendingMessages) {
						pendingMessages.remove(request);
					}
				}
				
			} else {
				// The request is still on the pending list while handle runs and is removed only
				// afterwards.
				request.handle(data);

				synchronized (pendingMessages) {
					pendingMessages.remove(request);
				}
			}
			return true;
		} else {
			return false;
		}
	}
		
}
