/*
 * Singleton that turns outgoing requests into ChannelMessage objects queued on ConnectionManager
 * and routes incoming JSON commands. dispatchCommand first removes the pending message on the
 * connection whose mid matches the reply and logs the round trip, then picks a push message class
 * by the cmd field. Unknown commands get a wan flag and, for non-server connections, a from field,
 * and are handed to sendMessage. Known push types are tagged the same way and passed to
 * isValidJson.
 */
package com.garrevan.process;

import com.garrevan.base.domain.Connection;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.util.Log;
import com.garrevan.process.message.JsonCommandMessage;
import com.garrevan.process.message.push.AlarmMessage;
import com.garrevan.process.message.push.FaultMessage;
import com.garrevan.process.message.push.NotifyMessage;
import com.garrevan.process.message.push.TextMessage;
import com.garrevan.process.message.request.DeviceRegisterMessage;
import com.garrevan.process.message.request.DeviceSubscribeMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分发器。
 */
public class CommandDispatcher {
	private static final String TAG = "c";
	private static volatile CommandDispatcher instance = null;

	private CommandDispatcher() {
	}

	/**
	 * Double-checked locking; the field is volatile so other threads never see a half-built
	 * instance.
	 */
	public static CommandDispatcher getInstance() {
		if (instance == null) {
			synchronized (CommandDispatcher.class) {
				if (instance == null) {
					instance = new CommandDispatcher();
				}
			}
		}
		return instance;
	}

	/** 发送注册信息 */
	public void sendRegister() {
		DeviceRegisterMessage message = new DeviceRegisterMessage();
		sendMessage(message);
	}

	/** 发送设备订阅信息 */
	public void sendSubscribe() {
		Log.d(TAG, "发送设备消息订阅");
		DeviceSubscribeMessage message = new DeviceSubscribeMessage();
		sendMessage(message);
	}

	public void sendMessage(ChannelMessage msg) {
		ConnectionManager.getInstance().addMessage(msg);
	}

	public void sendRaw(String json) {
		JsonCommandMessage message = new JsonCommandMessage(json);
		ConnectionManager.getInstance().addMessage(message);
	}

	public void dispatchCommand(Connection conn, String command) throws JSONException {
		JSONObject json = new JSONObject(command);
		// optString gives an empty string, not null, when mid is missing.
		String mid = json.optString("mid");
		if (mid != null) {
            // 匹配消息
			for (ChannelMessage msg : conn.getMsgs()) {
				if (msg instanceof JsonCommandMessage
						&& mid.equals(((JsonCommandMessage) msg).getMid())) {
					long time = System.currentTimeMillis() - msg.getTime();
					Log.i(TAG, "收发指令耗时("+mid+")：" + time + "毫秒");
					// The loop breaks right after the removal, so iteration never continues over
					// the changed collection.
					conn.getMsgs().remove(msg);
					break;
				}
			}
		}
        // 信息分类
		String cmd = json.optString("cmd");
		JsonCommandMessage message = null;
		if ("alarm".equals(cmd)) {
			message = new AlarmMessage();
		} else if ("notify".equals(cmd)) {
			message = new NotifyMessage();
		} else if ("fault".equals(cmd)) {
			message = new FaultMessage();

		} else if ("message".equals(cmd)) {
			message = new TextMessage();
		} else {
			message = new JsonCommandMessage();
			// A server connection is marked wan 1. Any other connection is marked wan 0 and tagged
			// with its ID as from, which replaces any from already present.
			if (conn.isServer()) {
				json.put("wan", 1);
			} else {
				json.put("wan", 0);
				json.put("from", conn.getId());
			}
			command = json.toString();
			message.sendMessage(command);
			return;
		}
		// For push types, server connections set the wan flag, and other connections add their ID
		// as from only when the command lacks one.
		if (conn.isServer()) {
			message.setWan(true);
		} else if (!json.has("from")) {
			json.put("from", conn.getId());
		}
		message.isValidJson(json);
	}

}
