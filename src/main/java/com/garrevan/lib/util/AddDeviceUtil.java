/*
 * Adds a network device to the user's account through one of several paths: a soft-AP path that
 * joins the device's own Wi-Fi and hands it the router credentials over TCP, an EasyLink FTC path
 * for codes starting with "101", a UDP path that encodes the phone's IP, port and Wi-Fi
 * credentials into packet lengths and multicast addresses, and a silent broadcast probe. Results
 * and progress are posted as numbered messages through Global.instance().sendMsg rather than
 * returned. The fields addOver, server and port are shared by SearchDeviceThread,
 * WaitBroadcastThread and WaitConnectThread, which smartStart launches together. addOver is the
 * stop flag that cancle, the timeout and a successful reply all set. Static helpers validate and
 * parse scanned codes.
 */
package com.garrevan.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.belderix.easylink.EasyLinkAPI;
import com.belderix.easylink.FTCListener;
import com.garrevan.lib.R;
import com.garrevan.lib.core.CloudDialog;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.message.AddDeviceMessage;
import com.garrevan.lib.service.DeviceManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceUtil {

	private static final String TAG = AddDeviceUtil.class.getSimpleName();

	private Context context = null;
	private String ssid = null;
	private String password = null;
	private WifiUtil wifiUtil = null;
	/**
	 * SSID of the device access point chosen in start; BindDeviceThread connects to it and later
	 * removes its saved configuration.
	 */
	private String deviceSSID = null;
	/**
	 * Stop flag read by the UDP send and receive loops; once true, both end at their next check.
	 */
	private boolean addOver = false;
	/**
	 * TCP listener created by SearchDeviceThread and accepted on by WaitConnectThread; whichever
	 * thread finishes first closes it to release the other.
	 */
	private ServerSocket server = null;
	/**
	 * Chosen in SearchDeviceThread; the UDP receiver uses port + 1.
	 */
	private int port = 0;

	private EasyLinkAPI elapi;      //online ftc
	/**
	 * "bind" validates the device type and checks for duplicates, "rebind" skips both and ends
	 * with its own message.
	 */
	private String bindType = "bind";
	private String scanCode = null;
	/**
	 * Kept so cancle can stop the FTC timeout started in smartStart.
	 */
	private Timer ftcTimeoutWatcher = null;

	/**
	 * Accepts three alphanumeric groups of 12, 18 and 32 characters joined by hyphens, 64
	 * characters in all; a null code throws from the matcher.
	 */
	public static boolean canAddDirect(String code) {
		String patten = "^[a-zA-Z0-9]{12}-[a-zA-Z0-9]{18}-[a-zA-Z0-9]{32}$";
		Pattern p = Pattern.compile(patten);
		return p.matcher(code).matches();
	}

	/**
	 * True only for exactly 32 letters or digits, the same shape as the last group that
	 * canAddDirect accepts.
	 */
	public static boolean isShareCode(String code) {
		String patten = "^[a-zA-Z0-9]{32}$";
		Pattern p = Pattern.compile(patten);
		return p.matcher(code).matches();
	}

	/**
	 * Requires 12 characters: a nonzero digit, two more digits, then nine letters or digits, so
	 * "100ABCDEFGHI" passes and "012ABCDEFGHI" fails; null returns false instead of throwing.
	 */
	public static boolean checkScanCode(String code) {
		if(code == null) {
			return false;
		}
		String patten = "^[1-9]{1}[0-9]{2}[a-zA-Z0-9]{9}$";
		Pattern p = Pattern.compile(patten);
		return p.matcher(code).matches();
	}

	/**
	 * 从链接中截取真正的二维码
	 */
	public static String parseCode(String code) {
		String realCode = code;
		// Only the text after the last '?' is kept, so "a?b?123" yields "123"; a code without '?'
		// comes back unchanged, and null throws here.
		if(code.contains("?")){
			realCode = code.substring(code.lastIndexOf("?")+1);
		}

		return realCode;
	}

	/**
	 * 根据扫描到的二维码，校验产品编码。
	 */
	public static String getRealCode(String scanCode, String proCode) {
		Log.e(TAG, "Scan code = "+scanCode+"    product code = "+proCode);
		String realCode = null;
		// With "noScan" the product code itself is accepted only if it starts with "400" or "300"
		// and has at least 12 characters; "300" alone yields null.
		if("noScan".equals(scanCode)){
			if(proCode.startsWith("400") || proCode.startsWith("300")) {
				if(proCode.length() < 12) {
					realCode = null;
				}else {
					realCode = proCode;
				}
			}else{
				realCode = null;
			}
		}else if(scanCode.startsWith("101")){    //online ftc
			// For "101" codes the scan must equal the product code exactly, otherwise realCode
			// stays null.
			if(scanCode.equals(proCode)){
				realCode = scanCode;
			}
		}else{
			// Otherwise only characters 6 to 8 are compared: scan "10012A456xyz" and product
			// "200345456000" both give "456", so the scanned code is returned; either string
			// shorter than 9 characters makes substring throw.
			String proType = proCode.substring(6, 9);
			String scanProType = scanCode.substring(6, 9);
			if(proType.equals(scanProType)) {
				realCode = scanCode;
			}
		}
		return realCode;
	}
	/**
	 * 判断设备是否支持广域网升级
	 */
	public static int isSupportUpdate(String type) {
		// Maps the type's prefix to one of three fixed codes: "200" first, then "400" or "500",
		// and any other prefix to the default.
		if(type.startsWith("200")) {
			return 10013;
		}else if(type.startsWith("400") || type.startsWith("500")){
			return 10011;
		}else{
			return 10010;
		}
	}

	public AddDeviceUtil(Context context){
		this.context = context;
	}
	
	/**
	 * The ssid and password given here are what makeData and the EasyLink call send; the
	 * one-argument form leaves both null until start sets them.
	 */
	public AddDeviceUtil(Context context, String ssid, String password){
		this.context = context;
		this.ssid = ssid;
		this.password = password;
	}

	/**
	 * 取消添加
	 * @param productCode 产品型号
	 */
	public void cancle(String productCode){
		Log.i(TAG, "取消添加");
		// Ends the loops in SearchDeviceThread and WaitBroadcastThread at their next check;
		// WaitConnectThread does not read this flag.
		addOver = true;
		if(ftcTimeoutWatcher != null) {
			ftcTimeoutWatcher.cancel();
			ftcTimeoutWatcher = null;
		}
		// FTC smartlink cancel listener
		if(productCode != null && productCode.startsWith("101")) {
			// Only "101" codes went through EasyLink in smartStart, so only those stop it.
			if(elapi != null) {
				elapi.stopFTC();
				elapi.stopEasyLink();
				elapi = null;
			}
		}
	}

	/**
	 *
	 * @param connectUrl Code 二维码
	 */
	public void smartStart(String connectUrl) {
		// Cleared first so a previous cancel or success does not stop the new loops at once.
		addOver = false;
		if(connectUrl != null && connectUrl.startsWith("101")) {
			// The local Timer is captured by the callback and also stored in ftcTimeoutWatcher so
			// cancle can stop it.
			final Timer addTimeoutWatcher = new Timer();
			ftcTimeoutWatcher = addTimeoutWatcher;
			elapi = new EasyLinkAPI(context);
			elapi.startEasyLink_FTC(context, ssid, password, "GPLUS", new FTCListener(){

				@Override
				public void onFTCfinished(String addr, final String message){
					Log.d("FTCEnd", addr + " " + message);
					AddDeviceMessage msg = new AddDeviceMessage();
					try {
						JSONObject json = new JSONObject(message);
						if (msg.handle(json)) {    //json 数据合法
							// Cancelling on the first valid reply keeps the 60 s timeout from
							// posting its message after success.
							addTimeoutWatcher.cancel();
							Log.i(TAG, "Receive add success broadcast.");
							processDeviceMsg(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Bad JSON stops both EasyLink and FTC and drops the API object, so the
						// null check below then does nothing.
						if(elapi != null){
							elapi.stopEasyLink();
							elapi.stopFTC();
							elapi = null;
						}
					}
					// After a message that parsed, valid or not, only EasyLink is stopped here.
					if(elapi != null){
						elapi.stopEasyLink();
						elapi = null;
					}
				}

				@Override
				public void isSmallMTU(int ret) {

				}
			});
			// Fires once after 60000 ms unless cancelled, reporting the timeout and tearing down
			// EasyLink and FTC.
			addTimeoutWatcher.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.i(TAG, "添加设备超时");
					Global.instance().sendMsg(3024);
					if(elapi != null){
						elapi.stopFTC();
						elapi.stopEasyLink();
						elapi = null;
					}
				}
			}, 60*1000);
		}else{
			// Non-FTC codes run the UDP sender and the TCP listener in parallel; they meet through
			// the shared server field.
			new SearchDeviceThread().start();
			new WaitConnectThread().start();
		}
	}

	/**
	 * A device already known to DeviceManager and a new one are reported under different message
	 * codes, both carrying msg.
	 */
	private void processDeviceMsg(AddDeviceMessage msg){
		String did = msg.getDid();
		Device d = DeviceManager.instance().getDevice(did);
		if(d != null){
			Global.instance().sendMsg(3022, msg);
		}else{
			Global.instance().sendMsg(3019, msg);
		}
	}

	/**
	 * 获取广播包
	 */
	private DatagramPacket[] getPackage(int data, int pos) throws UnknownHostException{
		// Encodes one value into the lengths of three zero-filled broadcast packets to port 7683:
		// the position, plus 64 when the value is 128 or more; the value with its high bit forced
		// on; and a check of position XOR value, low seven bits, high bit set.
		int position = pos;
		DatagramPacket[] packages = new DatagramPacket[3];
		if(data >= 128){
			position = pos + 64;
		}

		byte[] data1 = new byte[position];
		packages[0] = new DatagramPacket(data1, position, InetAddress.getByName("255.255.255.255"), 7683);

		if(data < 128){
			data += 128;
		}
		byte[] data2 = new byte[data];
		packages[1] = new DatagramPacket(data2, data, InetAddress.getByName("255.255.255.255"), 7683);

		// Value 5 at position 2 gives lengths 2, 133 and ((2^133)&0x7f)|0x80 = 135; value 200 at
		// position 3 gives 67, 200 and ((67^200)&0x7f)|0x80 = 139.
		int check = ((position ^ data) & 0x7f) | 0x80;
		byte[] data3 = new byte[check];
		packages[2] = new DatagramPacket(data3, check, InetAddress.getByName("255.255.255.255"), 7683);

		return packages;
	}
	
	/**
	 * 循环间隔发送广播
	 * */
	private void sendBroadcast(int[] result){
		DatagramSocket udpSocket = null;
		try {
			DatagramPacket[] packages = null;
			udpSocket = new DatagramSocket();
			byte[] tmp = new byte[0];
			// Three empty packets go out first, ahead of the encoded stream.
			DatagramPacket pack = new DatagramPacket(tmp, 0, InetAddress.getByName("255.255.255.255"), 7683);

			udpSocket.send(pack);
			udpSocket.send(pack);
			udpSocket.send(pack);
			
			Thread.sleep(5);
			
			// Step 0 sends the array length at position 1, then step i sends result[i-1] at
			// position i+1; steps past 63 are skipped, so only the length and the first 63 values
			// are sent.
			for(int i=0;i<=result.length;i++){
				if(i <= 63){
					if(i == 0){
						packages = getPackage(result.length, 1);
					}else{
						packages = getPackage(result[i - 1], i + 1);
					}
					udpSocket.send(packages[0]);
					Thread.sleep(5);
					udpSocket.send(packages[1]);
					Thread.sleep(5);
					udpSocket.send(packages[2]);
					Thread.sleep(5);
				}
			}
			Thread.sleep(100);
		} catch (Exception e) {
			
		}finally{
			if(udpSocket != null){
				udpSocket.close();
			}
		}
	}

	/**
	 * 组装 ip、端口和 wifi 信息，末位为异或校验值
	 */
	private int[] makeData(int ip, int port){
		// Layout: four IP bytes lowest first, the port high byte then low byte, the bytes of
		// password, a NUL and ssid in the default charset, then one check value; ip 0x0201A8C0
		// gives 192,168,1,2 and port 12345 (0x3039) gives 48,57.
		int tmp = ip;
		int[] ipInfo = new int[6];
		ipInfo[0] = tmp&0xFF; 
		ipInfo[1] = (tmp>>8)&0xFF; 
		ipInfo[2] = (tmp>>16)&0xFF; 
		ipInfo[3] = (tmp>>24)&0xFF;
		ipInfo[4] = (port >> 8)&0xFF; 
		ipInfo[5] = (port & 0xFF);

		String wifiInfo = password + '\0' + ssid;
		int len = wifiInfo.getBytes().length;
		// The extra last slot stays 0 until the check value is folded into it.
		int[] result = new int[ipInfo.length + len + 1];

		for(int i=0;i<len + 6;i++){
			if(i < 6){
				result[i] = ipInfo[i];
			}else{
				result[i] = wifiInfo.getBytes()[i - 6];
			}
			// Java bytes are signed, so this turns -1..-128 into 255..128 and keeps every entry in
			// 0..255.
			if(result[i] < 0){
				result[i] += 256;
			}
		}

		//calculate check number
		int flag = result.length - 1;
		// XORs every earlier entry into the last slot, which starts at 0; entries 1, 2 and 4 give
		// 7.
		for(int i=0;i<flag;i++){
			result[flag] = result[flag] ^ result[i];
		}
		return result;
	}

	/**
	 * 循环发送多播
	 * */
	private void sendMuiltcast(int[] result){
		MulticastSocket ms = null;
		try {
			ms = new MulticastSocket();
			// The first group address carries the array length in its third octet and is sent
			// twice as a header before the data.
			InetAddress srcAddr =  InetAddress.getByName("234.126." + result.length + ".170");
			DatagramPacket dp = new DatagramPacket(" ".getBytes(), 1, srcAddr, 1234);
			for(int i=0;i<result.length;i=i+2){
				if(i == 0){
					dp.setAddress(srcAddr);
					ms.send(dp);
					Thread.sleep(5);
					ms.send(dp);
					Thread.sleep(5);
				}
				if(i+1 >= result.length){
					srcAddr = InetAddress.getByName("234." + i + "." + result[i] + ".0");
				}else{
					srcAddr = InetAddress.getByName("234." + i + "." + result[i] + "." + result[i+1]);
				}
				dp.setAddress(srcAddr);
				ms.send(dp);
				Thread.sleep(5);
			}
			Thread.sleep(100);
		} catch (UnknownHostException e) {
			Log.e(TAG, "UnknownHostException." + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "sendMuiltcast===>Communication exception." + e.getMessage());
		} catch(Exception e){
			Log.e(TAG, e.getMessage());
		}finally{
			if(ms != null){
				ms.close();
			}
			
		}
	}

	public static void tryAddDevice(){     //静默直接添加
		new Thread(){
			public void run(){
				DatagramSocket udpSocket = null;
				boolean addSuccess = false;
				try{
					Log.i(TAG, "发送添加设备广播包");
					udpSocket = new DatagramSocket();
					// The 2 s receive timeout is what ends the wait: it throws, the empty catch
					// swallows it, and finally reports failure because addSuccess is still false.
					udpSocket.setSoTimeout(2000);

					AddDeviceMessage msg = new AddDeviceMessage();
					DatagramPacket sendPacket = new DatagramPacket(msg.getAddMsg(), 
							msg.getAddMsg().length, InetAddress.getByName("255.255.255.255"), 7682);
					
					// The add request is broadcast three times, 200 ms apart, to port 7682.
					for(int i=0;i<3;i++){
						udpSocket.send(sendPacket);
						Thread.sleep(200);
					}
					
					byte[] recvBuff = new byte[512];

					// Replies that handle rejects are skipped and receiving goes on; a reply that
					// is not JSON throws and ends the attempt as a failure.
					while(true){
						DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length);
						udpSocket.receive(recvPacket);
						
						String recvMessage = new String(recvPacket.getData(), 0, recvPacket.getLength());
						Log.i(TAG, recvMessage);
						
						JSONObject json = new JSONObject(recvMessage);
						
						if(msg.handle(json)){
							// A valid reply is answered by broadcasting the reply message three
							// times before success is posted with the parsed message.
							sendPacket = new DatagramPacket(msg.getReplyMsg(), 
									msg.getReplyMsg().length, InetAddress.getByName("255.255.255.255"), 7682);
							for(int i=0;i<3;i++){
								udpSocket.send(sendPacket);
								Thread.sleep(200);
							}
							Log.e(TAG,"设备回复成功，可以直接添加.");
							Global.instance().sendMsg(3019, msg);
							addSuccess = true;
							break;
						}
					}
				} catch (Exception e) {
				}finally{
					if(!addSuccess){
						Log.e(TAG,"设备没有回应，不能直接添加.");
						Global.instance().sendMsg(3020);
					}
					if(udpSocket != null){
						udpSocket.close();
					}
				}
			}
		}.start();
	}

	/**
	 * 检查本地是否有设备
	 * @param context
	 */
	public static void checkWifiDevice(final Context context) {
		new Thread(){
			public void run(){
				WifiUtil wifi = new WifiUtil(context);
				// Posts one of two message codes depending on whether the fixed SSID is available.
				if(Util.isSSIDAvailable(wifi, "YuuLink")){
					Global.instance().sendMsg(3016);
				}else{
					Global.instance().sendMsg(3017);
				}
			}
		}.start();
	}

	public WifiUtil getWifiUtil(){
		// Created once, with Wi-Fi switched on and a scan started; start builds it the same way
		// when needed.
		if(wifiUtil == null){
			wifiUtil = new WifiUtil(context);
			wifiUtil.openWifi();
			wifiUtil.startScan();
		}
		return wifiUtil;
	}

	/**
	 * 根据扫描的code值校验本地绑定
	 */
	public boolean start(String bindtype, String scanCode, String ssid, String password){
		this.ssid = ssid;
		this.password = password;
		this.bindType = bindtype;
		this.scanCode = scanCode;
		
		if(wifiUtil == null){
			wifiUtil = new WifiUtil(context);
			wifiUtil.openWifi();
			wifiUtil.startScan();
		}
		
		// The scan list is cloned so the filtering below leaves WifiUtil's list alone; the cast
		// requires an ArrayList.
		final List<String> ssidList = (List<String>)((ArrayList<String>)wifiUtil.getmWifiSSIDList()).clone();
		ArrayList<String> tmpList = new ArrayList<String>();
		
		for(String tmpSSID : ssidList){
			if(!tmpSSID.startsWith("CloudAP_")){
				tmpList.add(tmpSSID);
			}
		}
		// Dropping every SSID without the "CloudAP_" prefix leaves only device access points, so
		// [Home, CloudAP_1A2B] becomes [CloudAP_1A2B].
		ssidList.removeAll(tmpList);
		// None found returns false; one is bound at once; several open a list dialog and the bind
		// thread starts only when the user picks one, so true does not mean binding has begun.
		if(ssidList.size() == 0){
			return false;
		}else if(ssidList.size() == 1){
			deviceSSID = ssidList.get(0);
			(new BindDeviceThread()).start();
		}else if(ssidList.size() > 1){
			final CloudDialog dialog = DialogUtil.createDialog(context, 3);
			String[] apSSIDArray = new String[ssidList.size()];
			ssidList.toArray(apSSIDArray);
			dialog.setListviewAdapter(apSSIDArray);//界面上显示ap列表
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					deviceSSID = ssidList.get(position);
					(new BindDeviceThread()).start();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return true;
	}

	/**
	 * Runs the soft-AP bind as a fixed sequence; every failure after the phone leaves its network
	 * reconnects to the SSID it was on before, posts a failure code and returns.
	 */
	class BindDeviceThread extends Thread{
		/**
		 * Caps how many extra replies getDeviceInfoFromAP reads while waiting for one containing
		 * "setWifi".
		 */
		private static final int MAX_TIMES_RECEIVE_DEVICE_SOCKET_RESPONSE = 20;
		
		public void run(){
			Resources res = context.getResources();
			long start = System.currentTimeMillis();
			updateTip(res.getString(R.string.tip_device_detecting));
			//设备ap上线
			if(!Util.isSSIDAvailable(wifiUtil, deviceSSID)) {
				Global.instance().sendMsg(3008);
				return;
			}
			updateTip(res.getString(R.string.tip_check_wifi));
		
			Log.i(TAG, "Device wifi is online: "+deviceSSID);
			//用户路由器上线
			if(!Util.isSSIDAvailable(wifiUtil, ssid)) {
				Global.instance().sendMsg(3009);
				return;
			}
			
			Log.i(TAG, "验证设备是否开启用时："+(System.currentTimeMillis()-start), true);
			
			Log.i(TAG, "Route wifi is online :" + ssid);
			
			// Saved before switching so each failure path can return to it.
			String oldSSID = wifiUtil.getCurrentSSID();
			// Marks adding in Global; this thread never clears it, addDeviceOver does.
			addDeviceStart();
			Log.i(TAG, "绑定前手机wifi="+oldSSID);
			start = System.currentTimeMillis();
			updateTip(res.getString(R.string.tip_switch_wifi));
			//连接设备AP
			boolean connectFlag = wifiUtil.connect(deviceSSID, "a12345678");
			// Starting the connection is not enough; it counts only once isConnectWifiSuccess
			// confirms the device SSID.
			if(connectFlag){
				connectFlag = wifiUtil.isConnectWifiSuccess(deviceSSID);
			}
			
			if(!connectFlag){
				wifiUtil.connect(oldSSID, null);//重连刚刚连接的路由器
				Log.i(TAG,"Connect to ap failed: "+deviceSSID);
				Global.instance().sendMsg(3011);
				return;
			}
		
			updateTip(res.getString(R.string.tip_connect_device));
			Log.i(TAG, "Connect to ap success: "+deviceSSID);
			Log.i(TAG, "切换到设备ap用时："+(System.currentTimeMillis()-start), true);
			start = System.currentTimeMillis();
			//通信设备Device
			Log.i(TAG, "ap 分配 ip="+NetworkUtil.intToIp(wifiUtil.getCurrWifiInfo().getIpAddress()), true);
			SocketUtil socket = new SocketUtil();
			// The device's address and port are fixed and reachable only while the phone is on the
			// device's network.
			connectFlag = socket.connect("192.168.4.1", 7681);
			if(!connectFlag){
				wifiUtil.connect(oldSSID, null);//重连刚刚连接的路由器
				Global.instance().sendMsg(3011);
				return;
			}
			
			Log.i(TAG, "Device socket connected success");
			updateTip(res.getString(R.string.tip_check_device_info));
				
			String deviceResponse = getDeviceInfoFromAP(socket);
			if(deviceResponse == null){
				wifiUtil.connect(oldSSID, null);//重连刚刚连接的路由器
				Global.instance().sendMsg(3011);
				return;
			}
			
			AddDeviceMessage msg = new AddDeviceMessage();
			try{
				JSONObject strJson = new JSONObject(deviceResponse);
				// getString throws for a missing key, which reaches the JSONException path below
				// with the same failure code as an empty value.
				String deviceId = strJson.getString("did");
				String pin      = strJson.getString("pin");
				String type 	= strJson.getString("type");
				if(TextUtils.isEmpty(deviceId)||TextUtils.isEmpty(pin)||TextUtils.isEmpty(type)){
					wifiUtil.connect(oldSSID, null);//重连刚刚连接的路由器
					Global.instance().sendMsg(3011);
					return;
				}
				msg.setDid(deviceId);
				msg.setPin(pin);
				msg.setType(type);
				if("bind".equals(bindType)){  //bind
					if(DeviceManager.instance().getDevice(deviceId) != null){   //device has been existed
						Log.e(TAG,"设备已经存在，不需要重新绑定.");
						wifiUtil.connect(oldSSID, null);
						Global.instance().sendMsg(3022);
						return;
					}
					String realCode = getRealCode(scanCode, type);
					if(realCode == null){
						Log.e(TAG,"绑定设备时，校验设备的类型不正确.");
						wifiUtil.connect(oldSSID, null);
						Global.instance().sendMsg(3021);
						return;
					}
					// The type passed on is the code validated by getRealCode, not the raw type
					// from the device.
					msg.setType(realCode); 	//set product type
				}
			}catch(JSONException e){
				e.printStackTrace();
				wifiUtil.connect(oldSSID, null);//重连刚刚连接的路由器
				Global.instance().sendMsg(3011);
				return;
			}
			
			Log.i(TAG, "Parse infomation from device success");
			Log.i(TAG, "与设备ap通信用时："+(System.currentTimeMillis()-start), true);
			start = System.currentTimeMillis();
			updateTip(res.getString(R.string.tip_restore_wifi));
			// Rejoins the user's router with the same credentials just handed to the device.
			connectFlag = wifiUtil.connect(ssid, password);//连接用户路由器
			if(connectFlag){
				connectFlag = wifiUtil.isConnectWifiSuccess(ssid);
			}
			Log.i(TAG, "8、重新连接到路由wifi:"+connectFlag);
			if(!connectFlag){
				// If the router cannot be rejoined its saved configuration is removed, and the
				// phone goes back to the old network only when that was a different SSID.
				WifiConfiguration conf = wifiUtil.isExsits(ssid);
				if(conf != null){
					wifiUtil.getConfiguration().remove(conf);
				}
				
				if(!ssid.equals(oldSSID)){
					wifiUtil.connect(oldSSID, null);//重连刚刚连接的路由器
				}
				Global.instance().sendMsg(3012);
				return;
			}
			
			// The device AP's saved configuration is dropped once the router connection is
			// confirmed.
			wifiUtil.getConfiguration().remove(wifiUtil.isExsits(deviceSSID));
			
			//设备重新添加
			if("rebind".equals(bindType)){
				// A rebind ends here with its own message; only a first bind posts the message
				// carrying msg.
				Global.instance().sendMsg(3005);
				return;
			}
			
			updateTip(res.getString(R.string.tip_relogin));
			Log.i(TAG, "路由分配 ip="+NetworkUtil.intToIp(wifiUtil.getCurrWifiInfo().getIpAddress()), true);
			Log.i(TAG, "切换到路由用时："+(System.currentTimeMillis()-start), true);
			Global.instance().sendMsg(3002, msg);
		}
		
		private String getDeviceInfoFromAP(SocketUtil socket){
			// Sends {cmd:"setWifi", ssid, pwd, auth} with auth from the router's cipher type, then
			// reads until a reply contains "setWifi"; after 20 skipped replies it returns null.
			String[] keys = {"cmd", "ssid", "pwd", "auth"};
			int wifiCipherType = wifiUtil.checkWifiCipherIndex(ssid);
			Object[] values = {"setWifi", ssid, password, wifiCipherType};//AP模式
			String orderJson = Util.getJsonString(keys, values);
			String deviceResponse = null;
			try {
					socket.sendData(orderJson);//发送用户路由器信息
					deviceResponse = socket.receiveData();//设备会回复设备DID等信息
					Log.i(TAG, "Response from ap:" + deviceResponse);
					int connectCount = 1;
					while(!deviceResponse.contains("setWifi")){//过滤设备两边都有心跳包，这里需要过滤
						if(connectCount > MAX_TIMES_RECEIVE_DEVICE_SOCKET_RESPONSE){
							return null;
						}
						deviceResponse = socket.receiveData();
						Log.i(TAG, "Result  come from ap:"+deviceResponse);
						connectCount++;
					}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Closes the socket on every exit, the early null return included.
				socket.closeSocket();
			}
			return deviceResponse;
		}
	
	}

	/**
	 * 一直发送广播，等待设备回应
	 *
	 */
	class SearchDeviceThread extends Thread{
		public void run(){
			
			DatagramSocket udpSocket = null;
			for(int i=0;i<5;i++){
				try {
					// Tries up to five random ports from 10000 to 49999; TCP listens on port and
					// UDP on port + 1, and the first pair that opens ends the loop.
					port = (int)(Math.random() * 40000) + 10000;
					server = new ServerSocket(port);
					udpSocket = new DatagramSocket(port+1);
					// The 5 s timeout makes WaitBroadcastThread's receive return regularly so it
					// can see addOver.
					udpSocket.setSoTimeout(5000);
					break;
				} catch (Exception e) {
					Log.e(TAG, "Can not listen to:"+e);
				}
			}
			
			if(port == 0){
				addOver = true;
				Global.instance().sendMsg(3027);
				return;
			}

			// The receiver starts before any sending, so it is already listening when the first
			// packets go out.
			new WaitBroadcastThread(udpSocket).start();

			int ip = NetworkUtil.getLocalIp(context);
			int[] result = makeData(ip, port);
			
			long startTime = System.currentTimeMillis();
			int index = 0;
			
			// Rounds 0, 4, 8 and so on send a broadcast and the three in between send multicast,
			// until addOver is set elsewhere or 60 s pass.
			while(!addOver){
				if((System.currentTimeMillis() - startTime) > 60*1000){//60秒超时
					addOver = true;
					Global.instance().sendMsg(3024);
					break;
				}
				if(index%4 ==0){
					Log.e(TAG, "添加设备之广播包");
					sendBroadcast(result); 
				}else{
					Log.e(TAG, "添加设备之多播包");
					sendMuiltcast(result);
				}
				index++;
			}
						
			//broadcast send over, remove socket listen
			if(server != null){
				try {
					server.close();
					server = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	class WaitBroadcastThread extends Thread{
		private DatagramSocket udpSocket;
		public WaitBroadcastThread(DatagramSocket udpSocket){
			this.udpSocket = udpSocket;
		}
		
		public void run(){
			if(udpSocket != null){
				Log.i(TAG, "接收添加设备广播包");
				AddDeviceMessage msg = new AddDeviceMessage();
				byte[] recvBuff = new byte[512];
				// One buffer and one AddDeviceMessage are reused for every packet; timeouts and
				// bad JSON are logged and the loop goes on until addOver.
				while(!addOver){
					DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length);
					try {
						udpSocket.receive(recvPacket);
						
						String recvMessage = new String(recvPacket.getData(), 0, recvPacket.getLength());
						Log.i(TAG, recvMessage);
						
						JSONObject json = new JSONObject(recvMessage);
						// The first valid message is dispatched, stops all loops and closes the
						// server so WaitConnectThread stops accepting.
						if(msg.handle(json)){
							Log.i(TAG, "Receive add success broadcast.");
							processDeviceMsg(msg);
							addOver = true;
							//device added, close server socket
							if(server != null){
								try {
									server.close();
									server = null;
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						Log.i(TAG, "Broadcast recv exception " + e.getMessage());
					}
				}
				// This thread owns the UDP socket SearchDeviceThread opened and is the only one
				// that closes it.
				if(udpSocket != null){
					udpSocket.close();
				}
			}
		}
	}
	
	class WaitConnectThread extends Thread{
		
		@Override
		public void run() {
			BufferedReader din = null;
			DataOutputStream dos = null;
			Socket socket = null;
			try {
				while(true){
					// Polls once a second until SearchDeviceThread has created the server, since
					// both threads start together.
					if(server != null){
						// Each accept waits at most 60 s; a timeout or a server closed by another
						// thread throws and ends the thread.
						server.setSoTimeout(60000);
						socket = server.accept();
						Log.i(TAG, "Accept success, device connecting.");
						if(dos == null){
							dos = new DataOutputStream(socket.getOutputStream());
						}
						if(din == null){
							din = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						}
						// Reads one line of JSON from the device; a valid message gets the reply
						// bytes written back before dispatch.
						String recvMessage = din.readLine();

						JSONObject json;
						json = new JSONObject(recvMessage);
						AddDeviceMessage msg = new AddDeviceMessage();
						if(msg.handle(json)){
							dos.write(msg.getReplyMsg());
							dos.flush();
							processDeviceMsg(msg);
							addOver = true;
						}
						// Only one connection is handled, whether or not its message was valid.
						break;
					}else{
						Thread.sleep(1000);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Accept exception "+e.getMessage());
			}finally{
				Log.i(TAG, "AddWaitThread over.");
				try {
					if(din != null){
						din.close();
					}
					if(dos != null){
						dos.close();
					}
					if(socket != null){
						socket.close();
					}
					if(server != null){
						server.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}
	
	private void updateTip(String tip){//后台发送消息到前台
		// All progress text goes out under one fixed message code.
		Global.instance().sendMsg(3023, tip);
	}
	
	private void addDeviceStart(){
		Global.instance().setAddingDevice(true);
	}
	
	public void addDeviceOver(){
		// Clears the flag set by addDeviceStart; nothing in this class calls it.
		Global.instance().setAddingDevice(false);
	}
}
