/*
 * A bound and started Android service that keeps the message manager thread alive in the
 * foreground and turns incoming handler messages into stored Msg records and broadcasts. onCreate
 * starts or restarts MessageManager and registers the handler, and onDestroy unregisters it and
 * then closes and stops that thread. dispatchMessage routes each msg.what code to a deal method.
 * These methods look up the device, persist a record through one of the saveMsg overloads into
 * DBUtil, signal Global with 9028 or 9029, and broadcast an intent carrying the stored row id.
 * isNeedNotify gates most of those broadcasts with a per-device cached flag that defaults to true.
 */
package com.garrevan.lib.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.core.BaseHandler;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.FaultInfo;
import com.garrevan.lib.domain.Msg;
import com.garrevan.lib.domain.OfficialInfo;
import com.garrevan.lib.domain.User;
import com.garrevan.lib.message.ModuleProgressMessage;
import com.garrevan.lib.message.ModuleUpdateMessage;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;

import org.json.JSONObject;

/**
 * 消息服务.
 */
public class MsgMonitorService extends Service {
    private static final String TAG = MsgMonitorService.class.getSimpleName();
    private MyBinder mBinder = new MyBinder();
    /**
     * Routes codes to the deal methods. Codes 9004, 9036 and 9019 cast msg.obj straight to Msg,
     * JSONObject and ModuleProgressMessage. Codes 9006, 9018 and 9007 check the type first and
     * ignore any other object. Unlisted codes are dropped.
     */
    private BaseHandler handler = new BaseHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1026:
                    // Each 1026 message starts a new UserLoginService for the user held by Global
                    // at that moment.
                    new UserLoginService(10002, Global.instance().getUser()).start();
                    break;
                case 9019:
                    handleModule(msg);
                    break;
                case 9036:
                    Log.i(TAG, "Receive notify msg");
                    dealNotifyMsg(msg);
                    break;
                case 9004:
                    Log.i(TAG, "Receive device msg.");
                    Msg device_msg = (Msg) msg.obj;
                    dealDeviceMsg(device_msg);
                    break;
                case 9006:
                    Log.i(TAG, "Receive official msg.");
                    dealOfficialMsg(msg);
                    break;
                case 9018:
                    Log.i(TAG, "Receive module msg.");
                    dealModuleMsg(msg);
                    break;
                case 9007:
                    Log.i(TAG, "Receive fault msg.");
                    dealFaultMsg(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handed to clients by onBind; its calls act on the enclosing service instance.
     */
    public class MyBinder extends Binder {
        public void connectLongServer(String svr, int port) throws RemoteException {
            // Passes the address to MessageManager under the connection name "server".
            connect(svr, port);
        }

        /**
         * 退出service.
         */
        public void stopService() {
            MsgMonitorService.this.stopService();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "service binded...", true);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service create...", true);
        // A dead manager thread gets a fresh singleton via reset before start, and runInFront is
        // applied only if the app is foreground at creation. A live one only has its thread
        // restarted.
        if (!MessageManager.instance().isAlive()) {
            MessageManager.reset();
            MessageManager.instance().start();
            if (CloudWindowApp.isForeground) {
                MessageManager.instance().runInFront();
            }
            Log.i(TAG, "Start message manager thread.");
        } else {
            Log.i(TAG, "Restart message manager thread.");
            MessageManager.instance().startThread();
        }
        // Registers the handler so dispatchMessage receives codes; onDestroy undoes this with
        // removeSelf, so the two must stay paired.
        handler.addSelf(handler);
    }

    /**
     * 将服务设置为前台服务.
     *
     * @param intent  启动意图
     * @param flags   启动标志
     * @param startId 启动id
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        Intent it = new Intent("app_launcher");
        // Request code is startId and flags are 0, so the notification's tap intent fires the
        // "app_launcher" action.
        PendingIntent pit = PendingIntent.getActivity(this, startId, it, 0);
        // From Android O a foreground notification needs a channel.
        String channelId = "msg_monitor";
        // Creating the channel on every start command is harmless, since the platform keeps a
        // single channel per id and only refreshes its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MsgMonitorService.this, channelId).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_tip)).setContentIntent(pit);
        // Uses the same notification id 1 on every start command, so repeated starts replace the
        // notification rather than add one.
        startForeground(1, builder.build());
        //		确保service停掉后可以再启动
        return START_STICKY;
    }

    /**
     * 停掉本服务.
     */
    public void stopService() {
        Log.e(TAG, "exit msg monitor service");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "================Service destroyed==================", true);
        super.onDestroy();
        // Removes the foreground notification that onStartCommand posted.
        stopForeground(true);
        handler.removeSelf(handler);
        // close runs before stopThread, so the connection is shut while the manager thread is
        // still present.
        MessageManager.instance().close();
        MessageManager.instance().stopThread();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "~MEMORY LOW~");
        System.gc();
    }

    /**
     * 建立长连接，接收消息.
     *
     * @param svr  服务器地址
     * @param port 端口号
     */
    private void connect(String svr, int port) {
        MessageManager.instance().connect("server", svr, port);
    }

    /**
     * 处理设备消息.
     *
     * @param msg the msg
     */
    private void dealDeviceMsg(Msg msg) {
        // A message whose device is not known to DeviceManager is dropped without being stored or
        // broadcast.
        if (msg != null) {
            Device device = DeviceManager.instance().getDevice(msg.getDeviceId());
            if (device != null) {
                String id = saveMsg(msg, device);
                //	            发送广播
                if (isNeedNotify(device)) {
                    Intent intent = new Intent();
                    // Level "3", "6" or "7" gives action msgAlarm, and "4" or "5" gives msgNotify.
                    // Any other level still sends the intent, but with no action set.
                    if (msg.getLevel().equals("3") || msg.getLevel().equals("6") || msg.getLevel().equals("7")) {
                        intent.setAction("msgAlarm");
                    } else if (msg.getLevel().equals("4") || msg.getLevel().equals("5")) {
                        intent.setAction("msgNotify");
                    }
                    intent.putExtra("msgIdInfo", id);
                    sendBroadcast(intent);
                }
                // Runs whether or not the broadcast was gated off, so the device's message state
                // is updated either way.
                ActionUtil.deviceMsgChange(device.getId());
            }
        }
    }

    /**
     * 处理服务器提醒消息（如设备重置、绑定情况变化）.
     */
    private void dealNotifyMsg(Message msg) {
        // Handles three server notices. unbind reads the device from the database by did and user,
        // stores type "1" and signals 9028. bind and transfer need the device in DeviceManager,
        // stop if it is missing, store type "2" with the device id and signal 9029. reset works
        // like unbind but also stores the raw did as device id. Any other type is logged and
        // dropped.
        org.json.JSONObject notify = (org.json.JSONObject) (msg.obj);
        if (notify == null) {
            Log.e(TAG, "设备用户消息为null");
            return;
        }
        String type = notify.optString("type");
        Device d;
        Msg m = new Msg();
        User user = Global.instance().getUser();
        int notifyId;
        String name;
        int tip;
        if ("unbind".equals(type)) {
            d = DBUtil.getInstance().getDeviceByDid(notify.optString("did"), user.getUsername());
            m.setType("1");
            tip = R.string.notify_host_unbind_client;
            notifyId = 9028;
        } else if ("bind".equals(type) || "transfer".equals(type)) {
            d = DeviceManager.instance().getDevice(notify.optString("did"));
            if (d == null) {
                return;
            }
            m.setType("2");
            m.setDeviceId(d.getId());
            if ("bind".equals(type)) {
                tip = R.string.notify_client_bind;
            } else {
                tip = R.string.notify_host_transfer;
            }
            notifyId = 9029;
        } else if ("reset".equals(type)) {
            d = DBUtil.getInstance().getDeviceByDid(notify.optString("did"), user.getUsername());
            m.setType("1");
            m.setDeviceId(notify.optString("did"));
            tip = R.string.notify_reset;
            notifyId = 9028;
        } else {
            Log.e(TAG, "notify msg from server wrong");
            return;
        }
        // unbind and reset can reach here with no device row, so the title then falls back to
        // "unknown".
        if (d != null) {
            name = d.getName();
        } else {
            name = "unknown";
        }
        m.setOfficialId(type);
        m.setLevel("4");
        // A reset record is only stored when the notice has a non-empty did whose device is still
        // in the database, and its content uses that device's name. For the other types, the
        // content formats the tip string with the sender's nickName and the device name.
        if ("reset".equals(type)) {
            m.setTitle(getString(R.string.reset_title));
            if (!notify.has("did") || TextUtils.isEmpty(notify.optString("did"))) {
                return;
            }
            Device device = DBUtil.getInstance().getDeviceByDid(notify.optString("did"), user.getUsername());
            if (device == null) {
                return;
            }
            m.setContent(getString(tip, device.getName()));
        } else {
            m.setTitle(name);
            m.setContent(getString(tip, notify.optString("nickName"), name));
        }
        m.setRecvTime(System.currentTimeMillis() + "");
        m.setUser(user.getUsername());
        // Marked read only if all three hold: app in foreground, notice not offline, and
        // notifications allowed. For example, foreground with a missing isOffline key (optBoolean
        // gives false) and no cache entry gives "1". A background app gives "0".
        if (CloudWindowApp.isForeground && (!notify.optBoolean("isOffline")) && isNeedNotify(d)) {
            m.setIsRead("1");
        } else {
            m.setIsRead("0");
        }
        // Stored before Global is signalled and before the delayed broadcast, so the row id is
        // ready for both.
        final long id = DBUtil.getInstance().addMsg(m);
        Global.instance().sendMsg(notifyId);
        // For reset and unbind, clears cached data keyed by the did. For a device whose type is
        // listed in MODEL_16A_SOCKET, it also clears the "infraredCodeList_" entry for that device
        // id.
        if ("reset".equals(type) || "unbind".equals(type)) {
            CacheManager.remove(notify.optString("did"));
            if (d != null) {
                String deviceModel = d.getType();
                boolean foundType = false;
                for (int i = 0; i < Constant.MODEL_16A_SOCKET.length; i++) {
                    if (Constant.MODEL_16A_SOCKET[i].equals(deviceModel)) {
                        foundType = true;
                        break;
                    }
                }
                if (foundType) {
                    CacheManager.remove("infraredCodeList_" + d.getId());
                }
            }

        }
        if (isNeedNotify(d)) {
            final org.json.JSONObject finalNotify = notify;
            // new Handler() binds to the looper of the thread running dispatchMessage, which must
            // have one. The broadcast then fires 500 ms later with the stored id and the offline
            // flag.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("deviceUserNotify");
                    intent.putExtra("msgIdInfo", "" + id);
                    intent.putExtra("isOffline", finalNotify.optBoolean("isOffline"));
                    MsgMonitorService.this.sendBroadcast(intent);
                }
            }, 500);
        }
    }

    /**
     * 处理固件升级消息.
     */
    private void dealModuleMsg(Message msg) {
        // Stores the update message on the known device so handleModule can later read its mid.
        // The msgModule broadcast goes out even when the device is unknown.
        ModuleUpdateMessage m = null;
        if (msg.obj != null && msg.obj instanceof ModuleUpdateMessage) {
            m = (ModuleUpdateMessage) msg.obj;
        }
        if (m != null) {
            Device d = DeviceManager.instance().getDevice(m.getDid());
            if (d != null) {
                d.setUpgradeMsg(m);
            }
            Intent intent = new Intent();
            intent.setAction("msgModule");
            Bundle bundle = new Bundle();
            bundle.putSerializable("moduleInfo", m);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    /**
     * 处理官方消息.
     */
    private void dealOfficialMsg(Message msg) {
        // Official messages are stored and always broadcast as msgOfficial, with no isNeedNotify
        // check.
        OfficialInfo m = null;
        if (msg.obj != null && msg.obj instanceof OfficialInfo) {
            m = (OfficialInfo) msg.obj;
        }
        if (m != null) {
            // 存储消息
            String id = saveMsg(m);
            Intent intent = new Intent();
            intent.setAction("msgOfficial");
            intent.putExtra("msgIdInfo", id);
            sendBroadcast(intent);
        }
    }

    /**
     * 处理设备故障消息.
     */
    private void dealFaultMsg(Message msg) {
        // Mirrors dealDeviceMsg: an unknown device drops the fault, storage always happens, and
        // only the msgFault broadcast is gated.
        FaultInfo m = null;
        if (msg.obj != null && msg.obj instanceof FaultInfo) {
            m = (FaultInfo) msg.obj;
        }
        if (m != null) {
            Device device = DeviceManager.instance().getDevice(m.getDid());
            if (device != null) {
                // 存储消息
                String id = saveMsg(m, device);
                //	            发送广播
                if (isNeedNotify(device)) {
                    Intent intent = new Intent();
                    intent.setAction("msgFault");
                    intent.putExtra("msgIdInfo", id);
                    sendBroadcast(intent);
                }
                ActionUtil.deviceMsgChange(device.getId());
            }
        }
    }

    /**
     * 存入设备消息.
     */
    private String saveMsg(Msg m, Device d) {
        // Overwrites the incoming message with the device name as title, unread state, type "2"
        // and the current user. An empty receive time is replaced by the current epoch
        // milliseconds as a string. Returns the inserted row id as text after signalling 9029.
        Log.i(TAG, "Save msg:did=" + d.getId());
        m.setTitle(d.getName());
        m.setIsRead("0");
        if (!TextUtils.isEmpty(m.getRecvTime())) {
            m.setRecvTime(m.getRecvTime());
        } else {
            m.setRecvTime(System.currentTimeMillis() + "");
        }
        m.setType("2");
        m.setUser(Global.instance().getUser().getUsername());
        String id = "" + DBUtil.getInstance().addMsg(m);
        Global.instance().sendMsg(9029);
        return id;
    }

    /**
     * 存入官方消息.
     */
    private String saveMsg(OfficialInfo m) {
        // Builds a type "1" record whose content is the official URL and whose level is the
        // official type as text. officialId holds the message id, and the source time is used
        // unless empty. It signals 9028.
        Msg msg = new Msg();
        msg.setContent(m.getUrl());
        msg.setTitle(m.getTitle());
        msg.setIsRead("0");
        if (!TextUtils.isEmpty(m.getTime())) {
            msg.setRecvTime(m.getTime());
        } else {
            msg.setRecvTime(System.currentTimeMillis() + "");
        }
        msg.setType("1");
        msg.setLevel(m.getType() + "");
        msg.setOfficialId(m.getMsgId());
        msg.setUser(Global.instance().getUser().getUsername());
        String id = "" + DBUtil.getInstance().addMsg(msg);
        Global.instance().sendMsg(9028);
        return id;
    }

    /**
     * 存入设备故障信息.
     */
    private String saveMsg(FaultInfo m, Device d) {
        // Fault records always use level "100" and the current time, with the fault info as
        // content and its description kept separately.
        Log.i(TAG, "Save msg:did=" + d.getId());
        Log.i(TAG, "d.getName():" + d.getName() + " d.getId():" + d.getId() + " info.getInfo():" + m.getInfo() + " ");
        Msg msg = new Msg();
        msg.setTitle(d.getName());
        msg.setDeviceId(d.getId());
        msg.setDescription(m.getDescription());
        msg.setContent(m.getInfo());
        msg.setIsRead("0");
        msg.setRecvTime(System.currentTimeMillis() + "");
        msg.setType("2");
        msg.setLevel("100");
        msg.setUser(Global.instance().getUser().getUsername());
        String id = "" + DBUtil.getInstance().addMsg(msg);
        Global.instance().sendMsg(9029);
        return id;
    }

    /**
     * 判断设备是否需要通知
     */
    private boolean isNeedNotify(Device device) {
        // Returns true unless the device exists with a non-null type; only then is the cached flag
        // under its id read, defaulting to true. For example, a null device gives true, and a
        // typed device with no cache entry gives true.
        if (device != null && device.getType() != null) {
            return CacheManager.getBoolean(device.getId(), true);
        }
        return true;
    }

    /**
     * Acts only on status 7. It reads the update message that dealModuleMsg attached to the device
     * and broadcasts its mid as moduleUpdateSuccess. If the device is unknown, or no update
     * message was attached earlier, nothing is sent.
     */
    public void handleModule(Message msg) {
        ModuleProgressMessage m = (ModuleProgressMessage) msg.obj;
        if (m != null && m.getStatus() == 7) {
            String did = m.getDid();
            Device device = DeviceManager.instance().getDevice(did);
            if (device == null) {
                return;
            }
            ModuleUpdateMessage mum = device.getUpgradeMsg();
            if (mum != null) {
                String mid = mum.getMid();
                Intent intent = new Intent();
                intent.setAction("msgProgressModule");
                Bundle bundle = new Bundle();
                bundle.putSerializable("moduleUpdateSuccess", mid);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
        }
    }
}
