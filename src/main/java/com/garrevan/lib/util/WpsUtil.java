/*
 * Asks a device at a fixed address to turn WPS on and later off, over one TCP request and reply
 * per command, and reports each outcome with message codes sent through Global. Each command is a
 * JSON object whose Parameter object is Base64-wrapped into a Request and sent behind a 4-byte
 * big-endian length prefix. The reply comes back with the same framing, and its Base64
 * return_Parameter is put back inline as plain JSON. The thread opens WPS, then waits up to about
 * a minute for tryCloseWps from another thread before sending the off command. WaitBroadcastThread
 * waits separately for a single UDP broadcast about an added device.
 */
package com.garrevan.lib.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.message.AddDeviceMessage;
import com.garrevan.lib.service.DeviceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class WpsUtil extends Thread {
	private Context context;
	private static final String TAG = WpsUtil.class.getSimpleName();
	private static final String IP = "192.168.1.1";
	private static final int PORT = 17998;
	/**
	 * Set by tryCloseWps and read once a second by the run loop, which sends WPS_OFF and resets
	 * it.
	 */
	private boolean closeWps = false;

	public WpsUtil(Context context){
		this.context = context;
	}

	@Override
	public void run(){
		// The pre-decrement gives 64 passes of about one second each, so without a close request
		// the thread ends after roughly 64 seconds and never sends WPS_OFF.
		int times = 65;
		if(tryOpenWps()){
			Global.instance().sendMsg(3025);
			Log.e(TAG, "开启Wps成功.");
			new SSDPUtil(context).start();
		}else{
			Log.e(TAG, "开启Wps失败.");
			Global.instance().sendMsg(3026);
		}
		while(--times > 0){
			if(!closeWps){
				try{
					Thread.sleep(1000);
				}catch (InterruptedException e){
					e.printStackTrace();
				}
			}else{
				CloseWps();
				closeWps = false;
				break;
			}
		}
	}

	/**
	 * In the shown code sendRecvPacket reports every failure as an empty string, so any non-empty
	 * decoded reply counts as success.
	 */
	public boolean tryOpenWps(){
		boolean success = false;

		String cmdStr = "{\"Version\":\"1.0\",\"Parameter\":{\"CmdType\":\"WPS_ON\",\"SequenceId\":\"f0dea\",\"Timeout\":\"30\"},\"Plugin_Name\":\"DeviceInfo\",\"RPCMethod\":\"Post1\",\"ID\":1}";

		String result = sendRecvPacket(cmdStr, 2000);
		if(!TextUtils.isEmpty(result)){
			if(!result.equals("ERROR_NULL") && !result.equals("ERROR_TIMEOUT")){
				success = true;
			}
		}

		return success;
	}

	public void tryCloseWps(){
		closeWps = true;
	}

	private void CloseWps(){
		String cmdStr = "{\"Version\":\"1.0\",\"Parameter\":{\"CmdType\":\"WPS_OFF\",\"SequenceId\":\"f0deb\",\"Timeout\":\"30\"},\"Plugin_Name\":\"DeviceInfo\",\"RPCMethod\":\"Post1\",\"ID\":1}";

		String result = sendRecvPacket(cmdStr, 3000);
		if(!TextUtils.isEmpty(result)){
			if(!result.equals("ERROR_NULL") && !result.equals("ERROR_TIMEOUT")){
				Log.e(TAG, "关闭WPS成功");
			}
		}
	}

	/**
	 * The timeout applies to both the connect and each blocking read. Returns an empty string on
	 * any socket or IO error, and also when the reply is empty or cannot be decoded.
	 */
	private String sendRecvPacket(String sendStr, int timeout){
		String result = "";
		sendStr = encodeRequestParameter(sendStr);

		Socket socket = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;
		String recvstr = null;
		try{
			socket = new Socket();

			socket.setSoTimeout(timeout);
			InetAddress ip_addr = InetAddress.getByName(IP);
			socket.connect(new InetSocketAddress(ip_addr, PORT), timeout);
			System.out.println("发送数据：" + sendStr);
			//数据写入socket
			byte[] sendbytes = sendStr.getBytes("ISO-8859-1");
			os = socket.getOutputStream();
			bos = new ByteArrayOutputStream();
			bos.write(int2Byte(sendbytes.length));
			bos.write(sendbytes);
			os.write(bos.toByteArray());
			os.flush();

			//获取返回数据
			recvstr = getResultStr(socket);
			if(recvstr != null){
				int len = recvstr.length();
				if(len > 0){
					System.out.println("接受数据：" + recvstr);
					if(!TextUtils.isEmpty(recvstr)){
						result = decodeResponseParameter(recvstr);
					}
				}
			}
		}catch (SocketException e){
			System.out.println("socket 出错：" + e);
			e.printStackTrace();
		}catch (UnknownHostException e){
			e.printStackTrace();
		}catch (IOException e){
			System.out.println("io出错：" + e);
			e.printStackTrace();
		}finally{
			try{
				if(bos != null){
					bos.close();
				}
				if(os != null){
					os.close();
				}
				if(socket != null){
					socket.close();
				}
			}catch (IOException e){
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * The reply is read as a 4-byte length followed by that many payload bytes. If the stream ends
	 * before the payload is complete, only the bytes read so far are kept. Returns an empty string
	 * if the stream ends at once, and null on an IOException.
	 */
	private String getResultStr(Socket sourceSocket){

		String resultStr = null;
		try{
			InputStream in = sourceSocket.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			StringBuffer Readbuffer = new StringBuffer();

			byte[] buff_len = new byte[4];
			if(in.read(buff_len) != -1){
				System.out.println("json len" + byte2Int(buff_len));
				int json_len = byte2Int(buff_len);
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int readCount = 0; // 已经成功读取的字节的个数
				while(readCount < json_len){
					// The min keeps each read inside the frame, so no bytes past json_len are
					// taken.
					int n = in.read(chunk, 0, Math.min(chunk.length, json_len - readCount));
					if(n == -1){
						break;
					}
					data.write(chunk, 0, n);
					readCount += n;
				}

				Readbuffer.append(new String(data.toByteArray()));
			}

			bufferedReader.close();
			in.close();

			resultStr = Readbuffer.toString();
		}catch (IOException e){
			e.printStackTrace();
			System.out.println("read buff io出错：" + e);
		}
		return resultStr;
	}

	/**
	 * Each byte is cast straight to a char, so a negative byte such as -1 sign-extends to U+FFFF
	 * rather than U+00FF.
	 */
	public static String BytesToStr(byte[] target){
		StringBuffer buf = new StringBuffer();
		for (int i = 0, j = target.length; i < j; ++i){
			buf.append((char) target[i]);
		}
		return buf.toString();
	}

	/**
	 * The Parameter object is re-read as its JSON text, Base64-encoded and wrapped with ID 0 and
	 * Version 1.0. Plugin_ID stays null, so Gson leaves it out by default. Returns an empty string
	 * when there is no Parameter or the JSON fails to parse.
	 */
	private String encodeRequestParameter(String sendStr){
		String s = "";
		try{
			JSONObject sourceJson = new JSONObject(sendStr);
			if(sourceJson.has("Parameter")){
				String Parameter = sourceJson.getString("Parameter");
				try{
					byte[] bytes = Parameter.getBytes();
					String base64 = Base64Utils.encode(bytes).trim();
					Parameter = base64;
				}catch (Exception e){
					e.printStackTrace();
				}
				Request encodeReq = new Request();
				encodeReq.ID = 0;
				encodeReq.Plugin_Name = sourceJson.getString("Plugin_Name");
				encodeReq.RPCMethod = sourceJson.getString("RPCMethod");
				encodeReq.Version = "1.0";
				encodeReq.Parameter = Parameter;
				Gson gson = new Gson();
				return gson.toJson(encodeReq);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns an empty string unless the reply parses and has a return_Parameter that
	 * Base64-decodes.
	 */
	private String decodeResponseParameter(String result){
		String s = "";
		if(result != null && result.startsWith("\ufeff")){
			result = result.substring(1);
		}
		int start = result.indexOf("{");
		int end = result.lastIndexOf("}");
		if(start != -1 && end != -1){
			result.substring(start, end);
		}
		// Every space is removed, including spaces inside string values, before parsing.
		result = result.trim().replace(" ", "");

		try{
			JSONObject sourceJson = new JSONObject(result);
			if(sourceJson.has("return_Parameter")){
				String parameter = sourceJson.getString("return_Parameter");
				try{
					byte[] decode = Base64Utils.decode(parameter);
					String decodestr = new String(decode);
					Log.e("zsf", decodestr);
					// Matching the value with its quotes makes the decoded JSON replace the whole
					// string literal, so "return_Parameter":"X" becomes "return_Parameter"
					// followed by the decoded object, unquoted.
					String replaceParamterStr = "\"" + parameter + "\"";
					s = result.replace(replaceParamterStr, decodestr);
				}catch (Exception e){

				}
			}
		}catch (Exception e){

		}

		return s;
	}

	/**
	 * Gson uses these field names as the JSON keys.
	 */
	class Request{
		int ID;
		String RPCMethod, Plugin_Name, Version;
		String Parameter;
		String Plugin_ID;
	}

	class Response{
		int ID;
		String return_Parameter;
		int Result;
	}

	/**
	 * Big-endian: i=0 takes bits 24 to 31. For example, 300 becomes 00 00 01 2C.
	 */
	private byte[] int2Byte(int intValue){
		byte[] b = new byte[4];
		for(int i = 0; i < 4; i++){
			int offset = (b.length - i - 1) * 8;
			b[i] = (byte) ((intValue >> offset) & 0xFF);
		}
		return b;
	}

	/**
	 * The & 0xFF stops sign extension; 00 00 01 2C gives 256+44=300.
	 */
	private int byte2Int(byte[] b){
		int intValue = 0;
		for(int i = 0; i < b.length; i++){
			intValue += (b[i] & 0xFF) << (8 * (3 - i));
		}
		return intValue;
	}

	/**
	 * Binds UDP port 40321 and waits up to 60 seconds for one datagram. It parses the datagram
	 * into an AddDeviceMessage and reports one of three codes. Then it sends WPS_OFF and closes
	 * the socket.
	 */
	class WaitBroadcastThread extends Thread{
		public void run(){

			Log.i(TAG, "接收添加WPS设备广播包");
			int port = 40321;
			DatagramSocket udpSocket = null;
			try{
				udpSocket = new DatagramSocket(port);
				udpSocket.setSoTimeout(60000);
			}catch (SocketException e){
				// The bind is tried a second time before giving up, and giving up also sends
				// WPS_OFF.
				try{
					udpSocket = new DatagramSocket(port);
					udpSocket.setSoTimeout(60000);
				}catch (SocketException e1){
					Log.e(TAG, "广播包创建监听失败." + e1.getMessage());
					CloseWps();
					return;
				}
			}

			AddDeviceMessage msg = new AddDeviceMessage();
			// A datagram longer than 512 bytes is truncated, which usually leaves JSON that fails
			// to parse and so takes the exception path.
			byte[] recvBuff = new byte[512];
			DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length);
			try{
				udpSocket.receive(recvPacket);
				String recvMessage = new String(recvPacket.getData(), 0, recvPacket.getLength());
				Log.i(TAG, recvMessage);
				JSONObject resultJson = new JSONObject(recvMessage);
				if(msg.handle(resultJson)){
					Log.i(TAG, "Receive add success broadcast.");
					String did = msg.getDid();
					// A device ID already known to DeviceManager gives a different code than a new
					// one.
					Device d = DeviceManager.instance().getDevice(did);
					if(d != null){
						Global.instance().sendMsg(3022, msg);
					}else{
						Global.instance().sendMsg(3019, msg);
					}
				}else{
					Global.instance().sendMsg(3020);
				}
			}catch (Exception e){
				Global.instance().sendMsg(3020);
				Log.i(TAG, "Broadcast recv exception " + e.getMessage());
			}

			// Reached after success, a failed parse and a receive timeout alike.
			CloseWps();

			if(udpSocket != null){
				udpSocket.close();
			}
		}
	}

}
