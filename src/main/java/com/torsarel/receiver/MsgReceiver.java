/*
 * Receives the app's push-message broadcasts and sends each one, by its action string, to a
 * handler. Most handlers parse the JSON string in the "msgDetailInfo" extra and build a Msg. They
 * store it with DataUtil.addMsg and use the returned row id as the message id. They then tell the
 * UI through numbered BaseHandler.sendMsg codes and may post a system notification or, for notify
 * messages, a dialog on the current screen. Per-device booleans in CacheManager, keyed by device
 * id, decide whether a device may alert. Module updates either open an update screen or post a
 * notification keyed by the module id, which a later "msgProgressModule" broadcast cancels by the
 * same number.
 */
package com.torsarel.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.torsarel.R;
import com.torsarel.view.HostHelpActivity;
import com.torsarel.view.ModuleUpdateActivity;
import com.torsarel.view.ModuleView;
import com.torsarel.view.MsgDetailActivity;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.category.MenuItem2;
import com.garrevan.lib.message.channel.UpdateMessage;
import com.garrevan.lib.util.EnumData;
import com.garrevan.lib.util.FaultHandler;
import com.garrevan.lib.util.UserKickHelper;
import com.garrevan.lib.util.SessionCache;
import com.garrevan.view.util.ActionUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收
 */
public class MsgReceiver extends BroadcastReceiver {

    /**
     * Log tag used by every log call in this receiver.
     */
    private static final String TAG = MsgReceiver.class.getSimpleName();

    /**
     * Dispatches by intent action; an action matching none of the branches is ignored, and each
     * handler reads its own extras from the same intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("msgAlarm".equals(action))
            dealAlarmMsg(context, intent);
        else if ("msgFault".equals(action))
            dealFaultMsg(context, intent);
        else if ("msgOfficial".equals(action))
            dealOfficialMsg(context, intent);
        else if ("msgNotify".equals(action))
            dealNotifyMsg(context, intent);
        else if ("msgProgressModule".equals(action))
            dealModuleUpdateSuccess(context, intent);
        else if ("msgModule".equals(action))
            dealModuleMsg(context, intent);
        else if ("msgKickout".equals(action)) {
            // The kickout source arrives as a decimal string that is mapped to a client type
            // before UserKickHelper is called; a non-numeric value is only logged.
            String kickoutFrom = intent.getStringExtra("msgKickoutFrom");
            try {
                UserKickHelper.kickOut(EnumData.ClientType.valueOf(Integer.valueOf(kickoutFrom)));
            } catch (NumberFormatException e) {
                Log.e(TAG, "kickoutFrom NumberFormatException");
            }
        }
    }

    /**
     * 升级提示
     */
    private void showUpdateNotification(Context context, String notification, String msg, UpdateMessage moduleInfo) {
        // On Android O and later a notification needs a channel, so one is created whose id and
        // name are both the module id, giving each module its own channel; both branches otherwise
        // build the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(moduleInfo.getMid(), moduleInfo.getMid(), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, moduleInfo.getMid());
            // The current time stays as the display time if reading the module time throws
            // NumberFormatException.
            long recvMsgTime = System.currentTimeMillis();
            try {
                recvMsgTime = moduleInfo.getTime();
            } catch (NumberFormatException ex) {
            }

            builder.setContentTitle(notification).setContentText(msg).setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(notification).setAutoCancel(true).setWhen(recvMsgTime);

            Intent intent = new Intent(context, ModuleUpdateActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("moduleInfo", moduleInfo);
            intent.putExtras(extras);
            // Tapping opens ModuleUpdateActivity carrying the module; FLAG_UPDATE_CURRENT makes a
            // matching existing PendingIntent take these new extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.valueOf(Global.id()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            // The notification id is the module id parsed as an int, so a new notice for the same
            // module replaces the old one, and dealModuleUpdateSuccess cancels it with the same
            // number; a non-numeric id throws here.
            manager.notify(Integer.parseInt(moduleInfo.getMid()), builder.build());
            // Records the module id under its sender in the session status map after the notice is
            // posted.
            SessionCache.getInstance().getStatusMap().put(moduleInfo.getFrom(), moduleInfo.getMid());
        } else {
            // Before Android O no channel is needed, so NotificationCompat is used directly.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            long recvMsgTime = System.currentTimeMillis();
            try {
                recvMsgTime = moduleInfo.getTime();
            } catch (NumberFormatException ex) {
            }

            builder.setContentTitle(notification).setContentText(msg).setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(notification).setAutoCancel(true).setWhen(recvMsgTime);

            Intent intent = new Intent(context, ModuleUpdateActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("moduleInfo", moduleInfo);
            intent.putExtras(extras);
            PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.valueOf(Global.id()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            manager.notify(Integer.parseInt(moduleInfo.getMid()), builder.build());
            SessionCache.getInstance().getStatusMap().put(moduleInfo.getFrom(), moduleInfo.getMid());
        }
    }

    /**
     * 发送notification 消息
     */
    @SuppressWarnings("deprecation")
    private void showMsgNotification(Context context, Msg msg) {

        // On Android O and later the channel is chosen at 188 from the sound and vibration
        // settings; the message id passed to the builder here is replaced by that channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context, msg.getId());

            // Text prefers the description and falls back to the content only when the description
            // is null; the pre-O branch chooses differently.
            String content = msg.getDescription();
            if (content == null)
                content = msg.getContent();

            // Receive time is milliseconds held as a string; a null or non-numeric value makes
            // Long.parseLong throw NumberFormatException, and the current time is kept.
            long recvMsgTime = System.currentTimeMillis();
            try {
                recvMsgTime = Long.parseLong(msg.getRecvTime());
            } catch (NumberFormatException ex) {
            }

            builder.setContentTitle(msg.getTitle()).setContentText(content)
                    .setSmallIcon(R.drawable.ic_launcher).setTicker(msg.getTitle()).setAutoCancel(true)
                    .setWhen(recvMsgTime);

            // Global switches from the cache: sound defaults to on, vibration to off.
            boolean isSoundOn = CacheManager.getBoolean("isSoundOn", true);
            boolean isVibrateOn = CacheManager.getBoolean("isVibrateOn", false);

            // 是否提示 默认提示
            boolean shouldDeal = true;
            // Each device has its own on/off switch stored under its id, default on; a message
            // without a device id always alerts.
            String did = msg.getDeviceId();
            if (null != did)
                shouldDeal = CacheManager.getBoolean(did, true);
            if (shouldDeal) {
                // 是否开启声音和震动
                if (isSoundOn) {
                    if (isVibrateOn)
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    else
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                } else if (isVibrateOn) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
            }

            // Android keeps a channel's sound and vibration once it is created, so the channel id
            // encodes the combination: sound on and vibration off gives "msg_10", and a muted
            // device gives "msg_00".
            boolean playSound = shouldDeal && isSoundOn;
            boolean vibrate = shouldDeal && isVibrateOn;
            String channelId = "msg_" + (playSound ? 1 : 0) + (vibrate ? 1 : 0);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            // A new channel plays the default sound unless it is set to null, so silence has to be
            // set explicitly.
            if (!playSound)
                notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(vibrate);
            nm.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);

            Intent intent = new Intent(context, MsgDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("msgInfo", msg);
            intent.putExtras(extras);
            // The stored row id serves as both request code and notification id, so each stored
            // message gets its own notice and its own PendingIntent; the id must be numeric or
            // parseInt throws.
            PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(msg.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            nm.notify(Integer.parseInt(msg.getId()), notification);
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            // Before Android O the content is shown, except that levelOfficialNormal messages show
            // their description; the text is trimmed, and the per-device switch is not consulted
            // in this branch.
            String content = msg.getContent();
            if ("levelOfficialNormal".equals(msg.getLevel()))
                content = msg.getDescription();
            if (content != null)
                content = content.trim();

            long recvMsgTime = System.currentTimeMillis();
            try {
                recvMsgTime = Long.parseLong(msg.getRecvTime());
            } catch (NumberFormatException ex) {
            }

            builder.setContentTitle(msg.getTitle()).setContentText(content)
                    .setSmallIcon(R.drawable.ic_launcher).setTicker(msg.getTitle()).setAutoCancel(true)
                    .setWhen(recvMsgTime);

            // The same global sound and vibration switches as above are applied straight to the
            // builder defaults.
            boolean isSoundOn = CacheManager.getBoolean("isSoundOn", true);
            boolean isVibrateOn = CacheManager.getBoolean("isVibrateOn", false);

            // 是否开启声音和震动
            if (isSoundOn) {
                if (isVibrateOn)
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                else
                    builder.setDefaults(Notification.DEFAULT_SOUND);
            } else if (isVibrateOn) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            Intent intent = new Intent(context, MsgDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("msgInfo", msg);
            intent.putExtras(extras);
            PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(msg.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            manager.notify(Integer.parseInt(msg.getId()), notification);
        }
    }

    /**
     * 显示提示消息
     */
    private void showMsgDialog(final Msg msg, final int msgWhat) {
        // Built on Global.context, the current UI context; the dialog cannot be cancelled, so only
        // the single positive button closes it and sends msgWhat with the message id to
        // BaseHandler.
        final CloudDialog dialog = DialogUtil.createDialog(Global.context, 1);
        dialog.hideNegativeButtonAndSetCenterH();
        dialog.setCancelable(false);

        // getOfficialId must be non-null here; dealNotifyMsg sets it to the notify type, and only
        // "reset" shows a title.
        if (msg.getOfficialId().equals("reset"))
            dialog.setTitle(msg.getTitle());
        else
            dialog.hideTitle();

        dialog.setPositiveButton(R.string.i_know, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                BaseHandler.sendMsg(msgWhat, msg.getId());
            }
        });

        // For "transfer", the content is rendered as HTML with an extra underlined blue hint line,
        // and tapping the content opens HostHelpActivity.
        if ("transfer".equals(msg.getOfficialId())) {
            dialog.setContent(Html.fromHtml(msg.getContent()
                    + "<br><br>"
                    + "<font color=blue><u>"
                    + Global.context.getString(R.string.tip_host_power)
                    + "</u></font>"));
            dialog.getContent().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = Global.context;
                    context.startActivity(new Intent(context,
                            HostHelpActivity.class));
                }
            });
        } else
            dialog.setContent(msg.getContent());

        // A failure to show is only logged; the positive-button callback then never fires, so
        // BaseHandler gets nothing from this dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "showDialog error : " + e.getMessage());
        }
    }

    /**
     * 处理报警消息
     */
    private void dealAlarmMsg(Context context, Intent intent) {
        // Needs the detail JSON and user id extras; the JSON must hold an "aid" array of exactly
        // three entries and a "msg" field, otherwise the method logs and returns.
        try {
            String detailInfo = intent.getStringExtra("msgDetailInfo");
            String userId = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);

            if (null == detailInfo || null == userId) {
                Log.e(TAG, "dealAlarmMsg 数据错误.");
                return;
            }

            JSONObject alarmJson = new JSONObject(detailInfo);
            if (!alarmJson.has("aid") || !alarmJson.has("msg")) {
                Log.e(TAG, "Alarm消息格式不正确.");
                return;
            }

            JSONArray aidJsonArray = alarmJson.optJSONArray("aid");
            if (aidJsonArray.length() != 3) {
                Log.e(TAG, "Alarm消息格式不正确.");
                return;
            }

            // The "from" field is the device id, and the device must belong to this user or
            // nothing is stored.
            String did = alarmJson.optString("from");
            Device device = DataUtil.getUserDeviceByDid(did, userId);
            if (null == device) {
                Log.e(TAG, "没有找到设备.");
                return;
            }

            Msg alarmMsg = new Msg();
            alarmMsg.setDeviceId(did);
            alarmMsg.setContent(alarmJson.optString("msg"));
            // The third aid entry picks the level: [a, b, 6] gives "6", any other integer such as
            // [a, b, 2] gives "5"; a non-integer entry makes getInt throw JSONException, which is
            // caught at the end.
            if ("6".equals(String.valueOf(aidJsonArray.getInt(2)))) {
                alarmMsg.setLevel("6");
            } else
                alarmMsg.setLevel("5");
            // Alarm messages are marked offline unconditionally, whereas dealNotifyMsg copies the
            // isOfflineMsg extra.
            alarmMsg.setOffline(true);

            // optString returns an empty string for a missing "ts", so the current time is used
            // instead.
            String ts = alarmJson.optString("ts");
            if (!TextUtils.isEmpty(ts))
                alarmMsg.setRecvTime(ts);
            else
                alarmMsg.setRecvTime(String.valueOf(System.currentTimeMillis()));

            alarmMsg.setTitle(device.getName());
            alarmMsg.setIsRead("0");
            alarmMsg.setType("typeDevice");
            alarmMsg.setUser(userId);
            // addMsg returns the stored row id; it must be set as the Msg id before
            // showMsgNotification, which parses that id.
            long alarmMsgId = DataUtil.addMsg(alarmMsg);
            alarmMsg.setId(String.valueOf(alarmMsgId));

            // 如果没有取消设备提示 并且不是离线消息
            if (CacheManager.getBoolean(did, true) && !isOfflineMsg) {
                showMsgNotification(context, alarmMsg);
            }

            // The 9018 callback and the device change signal are sent for offline messages as
            // well.
            BaseHandler.sendMsg(9018, String.valueOf(alarmMsgId));
            ActionUtil.deviceMsgChange(device.getId());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 处理设备故障码消息
     */
    private void dealFaultMsg(Context context, Intent intent) {
        // Only payloads with a "fids" field are processed; any other payload does nothing beyond
        // logging.
        try {
            String detailInfo = intent.getStringExtra("msgDetailInfo");
            String userId = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);
            if (null == detailInfo || null == userId) {
                Log.e(TAG, "dealFaultMsg 数据错误.");
                return;
            }

            JSONObject faultJson = new JSONObject(detailInfo);
            // The full payload is logged at error level on every call.
            Log.e(TAG, "dealFaultMsg faultJson:" + faultJson);
            if (faultJson.has("fids")) {
                String did = faultJson.optString("from");
                // A "sid" field overrides "from" as the device id, and that same id is later used
                // for the mute check.
                if (faultJson.has("sid")) {
                    did = faultJson.getString("sid");
                }
                Device device = DataUtil.getUserDeviceByDid(did, userId);
                if (null == device) {
                    Log.e(TAG, "没有找到设备.");
                    return;
                }

                // 空的故障列表以 -1 代替
                if (faultJson.optJSONArray("fids").length() == 0) {
                    faultJson.put("fids", new JSONArray("[-1]"));
                }
                JSONArray fids = faultJson.optJSONArray("fids");
                // FaultHandler turns the fault ids into menu items for this device; only items
                // whose order is 1 become stored messages.
                List<MenuItem2> hintFaultList = FaultHandler.buildFaultList(device, false, faultJson.optJSONArray("fids"), isOfflineMsg);

                if (hintFaultList != null) {
                    for (MenuItem2 menuItem2 : hintFaultList) {
                        // Each order-1 item yields its own Msg: the item description becomes the
                        // description and the item URL becomes the content.
                        if (menuItem2.getOrder() == 1) {
                            Msg faultMsg = new Msg();
                            faultMsg.setTitle(device.getName());
                            faultMsg.setDeviceId(device.getId());
                            faultMsg.setDescription(menuItem2.getDescription());
                            faultMsg.setContent(menuItem2.getUrl());
                            faultMsg.setIsRead("0");

                            String ts = faultJson.optString("ts");
                            if (!TextUtils.isEmpty(ts))
                                faultMsg.setRecvTime(ts);
                            else
                                faultMsg.setRecvTime(String.valueOf(System.currentTimeMillis()));

                            faultMsg.setType("typeDevice");
                            faultMsg.setLevel("levelFault");
                            faultMsg.setUser(userId);
                            long faultMsgId = DataUtil.addMsg(faultMsg);
                            faultMsg.setId(String.valueOf(faultMsgId));

                            // The notification needs an unmuted device and a live message, and the
                            // per-message UI callbacks are sent only for live messages.
                            if (CacheManager.getBoolean(did, true) && !isOfflineMsg) {
                                showMsgNotification(context, faultMsg);
                            }
                            if (!isOfflineMsg) {
                                BaseHandler.sendMsg(9018, String.valueOf(faultMsgId));
                                ActionUtil.deviceMsgChange(device.getId());
                            }
                        }
                    }
                    // The whole hint list goes out with code 9035 once, after the loop, when it is
                    // non-empty and the message is live.
                    if (!hintFaultList.isEmpty() && !isOfflineMsg) {
                        BaseHandler.sendMsg(9035, hintFaultList);
                    }
                }

                // The payload is forwarded with 2082 whether or not any hint item was produced.
                if (fids != null) {
                    BaseHandler.sendMsg(2082, faultJson.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 公共信息
     */
    private void dealOfficialMsg(Context context, Intent intent) {
        // Handles official messages: the JSON "type" picks how "param" is stored, and the message
        // is saved for this user with no device attached.
        try {
            String detailInfo = intent.getStringExtra("msgDetailInfo");
            String userId = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);
            if (null == detailInfo || null == userId) {
                Log.e(TAG, "dealOfficialMsg 数据错误.");
                return;
            }

            JSONObject officialJson = new JSONObject(detailInfo);

            Msg alarmMsg = new Msg();
            // Type defaults to 1 when absent; optInt yields 0 for a non-numeric value, and any
            // type other than 1 to 3 leaves level and content unset.
            int type = 1;

            if (officialJson.has("type"))
                type = officialJson.optInt("type");

            alarmMsg.setType("typeOfficial");
            alarmMsg.setIsRead("0");

            alarmMsg.setDescription(officialJson.optString("intro"));
            String param = officialJson.optString("param");
            // Type 1 stores param as the template id, type 2 stores it as a URL in the content,
            // and type 3 stores it as a feedback reply in the content.
            if (1 == type) { // 模板
                alarmMsg.setOfficialId(param);
                alarmMsg.setLevel("levelOfficialNormal");
            } else if (2 == type) { // URL
                alarmMsg.setContent(param);
                alarmMsg.setLevel("levelOfficialUrl");
            } else if (3 == type) { // 意见反馈
                alarmMsg.setContent(param);
                alarmMsg.setLevel("levelOfficialReply");
            }

            alarmMsg.setTitle(officialJson.optString("title"));

            String ts = officialJson.optString("ts");
            if (!TextUtils.isEmpty(ts))
                alarmMsg.setRecvTime(ts);
            else
                alarmMsg.setRecvTime(String.valueOf(System.currentTimeMillis()));

            alarmMsg.setUser(userId);
            long alarmMsgId = DataUtil.addMsg(alarmMsg);
            alarmMsg.setId(String.valueOf(alarmMsgId));

            // The 9017 callback is sent before the notification, and live official messages notify
            // with no per-device check since they carry no device id.
            BaseHandler.sendMsg(9017,
                    String.valueOf(alarmMsgId));
            if (!isOfflineMsg) {
                showMsgNotification(context, alarmMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 系统通知
     */
    private void dealNotifyMsg(Context context, Intent intent) {
        // Builds a notify message for bind, transfer, unbind and reset events. Upgrade events are
        // handed to dealModuleMsg, and any other type is logged and dropped.
        try {
            String detailInfo = intent.getStringExtra("msgDetailInfo");
            String userId = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);
            if (null == detailInfo || null == userId) {
                Log.e(TAG, "dealNotifyMsg 数据错误.");
                return;
            }

            JSONObject nofifyJson = new JSONObject(detailInfo);

            Device device = null;
            Msg notifyMsg = new Msg();
            String type = nofifyJson.optString("type");

            // Defaults used unless a branch changes them: callback code 9017 and the reset title.
            int cbMsgWhat = 9017;
            int titleResId = R.string.reset_title;
            int contentResId;
            // Upgrade payloads name the device in "from" instead of "did".
            String did = nofifyJson.optString("did");
            if ("upgrade".equals(type))
                did = nofifyJson.optString("from");

            // Unbind and reset look the device up with getDeviceByDid, while bind and transfer use
            // getUserDeviceByDid and count as device messages with callback 9018.
            if ("unbind".equals(type)) {// 解绑
                device = DataUtil.getDeviceByDid(did, userId);

                notifyMsg.setType("typeOfficial");
                contentResId = R.string.notify_host_unbind_client;
            } else if ("bind".equals(type) ||
                    "transfer".equals(type)) {

                device = DataUtil.getUserDeviceByDid(did, userId);

                notifyMsg.setType("typeDevice");
                contentResId = R.string.notify_host_transfer;
                if ("bind".equals(type))
                    contentResId = R.string.notify_client_bind;

                cbMsgWhat = 9018;
            } else if ("upgrade".equals(type)) {
                // The same intent is passed on, and dealModuleMsg reads "msgDetailInfo" as a
                // serialized string.
                dealModuleMsg(context, intent);
                return;
            } else if ("reset".equals(type)) {
                device = DataUtil.getDeviceByDid(did, userId);

                notifyMsg.setType("typeOfficial");
                contentResId = R.string.notify_reset;
                // A "cause" of 1 switches both title and content to the Wi-Fi change texts.
                if (nofifyJson.has("cause") && nofifyJson.optInt("cause", 0) == 1) {
                    titleResId = R.string.notify_reset_wifi_change_title;
                    contentResId = R.string.notify_reset_wifi_change;
                }
            } else {
                Log.e(TAG, "未识别的通知消息");
                return;
            }

            if (null == device) {
                Log.e(TAG, "没有找到设备.");
                return;
            }

            // The device name is the title for every type except reset and is inserted into the
            // content text.
            String title;
            title = device.getName();

            notifyMsg.setDeviceId(device.getId());
            notifyMsg.setOfficialId(type);
            notifyMsg.setLevel("levelNotify");
            // Reset formats the content with the device name and takes its title from the chosen
            // resource, then stores true under the device's id in CacheManager; other types format
            // the sender's "nick" and the device name.
            if ("reset".equals(type)) {
                notifyMsg.setContent(Util.getString(contentResId, title));
                notifyMsg.setTitle(Util.getString(titleResId));
                CacheManager.addCache(new String[]{device.getId()}, new Boolean[]{true});
            } else {
                notifyMsg.setContent(Util.getString(contentResId, nofifyJson.optString("nick"), title));
                notifyMsg.setTitle(title);
            }

            String ts = nofifyJson.optString("ts");
            if (!TextUtils.isEmpty(ts)) {
                notifyMsg.setRecvTime(ts);
            } else {
                notifyMsg.setRecvTime(String.valueOf(System.currentTimeMillis()));
            }

            notifyMsg.setUser(userId);
            notifyMsg.setOffline(isOfflineMsg);

            // Offline messages stay unread; a live message is marked read when the app is ready,
            // because it is then shown as a dialog, and unread otherwise.
            if (isOfflineMsg) {
                notifyMsg.setIsRead("0");
            } else
                notifyMsg.setIsRead(CloudWindowApp.appReady ? "1" : "0");

            // finalMsg is the same object as notifyMsg, so the id set below is visible to the
            // delayed runnables.
            final Msg finalMsg = notifyMsg;
            long alarmMsgId = DataUtil.addMsg(finalMsg);

            notifyMsg.setId(String.valueOf(alarmMsgId));

            // Offline messages only trigger the callback, with no dialog or notification.
            if (isOfflineMsg) {
                BaseHandler.sendMsg(
                        cbMsgWhat,
                        String.valueOf(alarmMsgId));
            } else {
                // When the app is ready the dialog is shown after a one-second delay. If the
                // current context is not a live Activity, it is checked again at that time, and if
                // still not an Activity only the callback is sent.
                if (CloudWindowApp.appReady) {

                    if (Global.context == null
                            || !(Global.context instanceof Activity)
                            || ((Activity) Global.context).isFinishing()) {
                        Log.d(TAG,
                                "activity is finishing show dialog delayed");
                        final int finalCbMsgWhat = cbMsgWhat;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.context instanceof Activity)
                                    showMsgDialog(finalMsg, finalCbMsgWhat);
                                else
                                    BaseHandler.sendMsg(finalCbMsgWhat, finalMsg.getId());
                            }
                        }, 1000);
                    } else {
                        final int finalCbMsgWhat = cbMsgWhat;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMsgDialog(finalMsg, finalCbMsgWhat);
                            }
                        }, 1000);
                    }
                } else {
                    // When the app is not ready, a notification is posted unless the device is
                    // muted, and the callback is sent in either case.
                    if (CacheManager.getBoolean(did, true)) {
                        showMsgNotification(context, finalMsg);
                    }
                    BaseHandler.sendMsg(cbMsgWhat,
                            String.valueOf(alarmMsgId));
                }
            }

            // 处理本地设备信息
            if ("reset".equals(type)
                    || "unbind".equals(type)) {
                CacheManager.remove(did);
                DataUtil.deleteDeviceMsgById(did);
            }

            // Only bind and transfer (code 9018) signal a device message change.
            if (cbMsgWhat == 9018)
                ActionUtil.deviceMsgChange(device.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 模块更新成功
     */
    private void dealModuleUpdateSuccess(Context context, Intent intent) {
        // The extra holds the module id used as the update notification's id, so cancelling it
        // removes the notice posted by showUpdateNotification; a non-numeric id throws.
        String mid = (String) intent
                .getSerializableExtra("moduleUpdateSuccess");
        NotificationManager notificationManger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 取消更新提示通知
        if (!TextUtils.isEmpty(mid))
            notificationManger.cancel(Integer.valueOf(mid));
    }

    /**
     * 处理 模块更新
     */
    private void dealModuleMsg(Context context, Intent intent) {
        // Only a string payload is handled. A JSON parse error leaves module null and the method
        // returns, as it does when handle reports failure.
        Serializable msgInfo = intent.getSerializableExtra("msgDetailInfo");
        UpdateMessage module = null;
        if (msgInfo instanceof String) {
            try {
                JSONObject moduleJson = new JSONObject((String) msgInfo);
                module = new UpdateMessage();
                if (!module.handle(moduleJson))
                    return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (module == null)
            return;

        // Only style 9016 (an upgrade notice) is acted on; other styles are ignored.
        if (module.getStyle() == 9016) {// 升级时的消息
            // When the update targets the device currently open and the app is ready, the version
            // flag is set, ModuleView is started in a new task, as needed from a receiver context,
            // and the version JSON is stored and broadcast with 9032.
            if (module.getFrom().equals(Global.curDid) && CloudWindowApp.appReady) {// 当前进入界面 弹升级窗口
                ActionUtil.changeModuleVersionFlag(Global.curDid, "1");
                Intent intentToVersion = new Intent(context, ModuleView.class);
                intentToVersion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("moduleInfo", module);
                intentToVersion.putExtras(bundle);
                context.startActivity(intentToVersion);

                JSONObject jsonToVersion = new JSONObject();
                JSONObject updateJson = new JSONObject();
                try {
                    updateJson.put("ver", module.getVersion());
                    updateJson.put("newVer", module.getNewVersion());
                    updateJson.put("cancel", module.getCancel());
                    updateJson.put("info", module.getInfo());
                    updateJson.put("ts", module.getTime());

                    // OTA type 1 files the data under "device", any other type under "module",
                    // giving for example
                    // {"module":{"ver":…,"newVer":…,"cancel":…,"info":…,"ts":…}}.
                    if (module.getOtaType() == 1)
                        jsonToVersion.put("device", updateJson);
                    else
                        jsonToVersion.put("module", updateJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                VersionManager.instance().addVersion(module.getFrom(), jsonToVersion);
                BaseHandler.sendMsg(9032,
                        jsonToVersion);
            } else {
                // Otherwise a notification is posted whose text is the module name, the "new"
                // label, the new version if present, a comma and the "click to upgrade" text.
                StringBuilder fromName = new StringBuilder();
                if (!TextUtils.isEmpty(module.getNewVersion())) {
                    fromName.append(module.getName())
                            .append(Util.getString(R.string.module_new))
                            .append(module.getNewVersion()).append("，")
                            .append(Util.getString(R.string.click_to_upgrade));
                } else
                    fromName.append(module.getName())
                            .append(Util.getString(R.string.module_new))
                            .append("，")
                            .append(Util.getString(R.string.click_to_upgrade));
                showUpdateNotification(context,
                        Util.getString(R.string.module_need_upgrade),
                        fromName.toString(), module);
            }
        }
    }
}
