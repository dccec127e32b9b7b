/*
 * Downloads an APK from the URL passed in the start intent, shows the progress in a status-bar
 * notification, and then hands the file off for installation. onStartCommand reads the
 * "update_url" extra, works out the file name and save directory, builds the notification for the
 * running API level and starts DownloadTask on its own thread. DownloadTask calls downloadFile,
 * then posts message 0 (success) or 1 (failure) to the main-thread handler, which runs installApk
 * or reports the failure. The downloading flag is shared by both threads: it makes repeated starts
 * be ignored and decides which failure feedback the user gets.
 */
package com.garrevan.lib.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    private String updateUrl;
    private String fileName;
    private String appLabel;
    private String saveDir;
    private NotificationManager notificationManager;
    
    /**
     * Only one of these two builders is created, chosen by whether the API level is 26 or higher;
     * every later notification update checks the same condition to pick the matching one.
     */
    private Notification.Builder notificationBuilder;
    private NotificationCompat.Builder compatBuilder;
    
    /**
     * Set by downloadFile only after the server has answered without a 404, and cleared by
     * installApk or the failure message; onStartCommand ignores new starts while it is true.
     */
    private boolean downloading = false;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            // DownloadTask posts 0 after a non-empty download and 1 when an exception ends it; any
            // other code stops the service.
            switch (msg.what) {
                case 0:
                    installApk();
                    break;
                case 1:
                    // False here means the failure came before a usable response, such as a
                    // connect error or a 404, so the user sees a connectivity toast instead of the
                    // retry notification.
                    if (!downloading) {
                        if (!NetworkUtil.isNetworkAvailable(UpdateService.this)) {
                            // 没有网络连接
                            Util.showToast(R.string.tip_network_unavailable);
                        } else {
                            // 网络连不通
                            Util.showToast(R.string.tip_server_unconnect);
                        }
                    } else if (Global.appVersion.getForce() == 1) {
                        Util.showToast(R.string.tip_app_download_fail);
                    }
                    // Sent on every failure, whichever toast was shown.
                    BaseHandler.sendMsg(1033);
                    // Cleared so that a later start, such as a tap on the retry notification, is
                    // not ignored by onStartCommand.
                    downloading = false;
                    break;
                default:
                    stopSelf(); // 自动停止服务
                    break;
            }
        }
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // A second start during a download is dropped, so only one DownloadTask runs at a time.
        if (downloading) {
            return START_NOT_STICKY;
        }
        
        updateUrl = intent.getStringExtra("update_url");
        Log.i("UpdateService", "url:" + updateUrl);
        
        try {
            // ---get the current package information---
            PackageManager packageManger = getPackageManager();
            PackageInfo packageInfo = packageManger.getPackageInfo(this.getPackageName(), 1);
            // If the lookup fails, appLabel keeps its earlier value and that value is what goes
            // into the notification title.
            appLabel = packageManger.getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if (updateUrl != null && updateUrl.contains(".apk")) {
            fileName = updateUrl.substring(updateUrl.lastIndexOf("/") + 1, updateUrl.indexOf(".apk") + 4);
            Log.i("UpdateService", "fileName:" + fileName);
            
            // Uses the app's external files directory when storage is mounted and internal storage
            // otherwise; downloadFile and installApk both rely on the same choice.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                saveDir = getExternalFilesDir(null).getAbsolutePath();
            } else {
                saveDir = getFilesDir().getAbsolutePath();
            }
            
            notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            
            // API 26 and later require a notification channel, here with id "101"; older levels
            // use the support-library builder without one.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("101", "101", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                notificationBuilder = new Notification.Builder(this, "101");
                // Starts as an indeterminate bar until downloadFile has the first percentage to
                // show.
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(false).setProgress(0, 0, true).setContentTitle(getString(R.string.app_download_update, appLabel)).setContentText(getString(R.string.app_download_update, appLabel));
            } else {
                compatBuilder = new NotificationCompat.Builder(this);
                compatBuilder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(false).setProgress(0, 0, true).setContentTitle(getString(R.string.app_download_update, appLabel)).setContentText(getString(R.string.app_download_update, appLabel));
            }
            
            // The network transfer runs off the main thread; its outcome comes back through
            // handler messages.
            Thread updateThread = new Thread(new DownloadTask(), "UpdateService");
            updateThread.start();
        } else {
            Util.showToast(this, R.string.illegal_app_addr);
            Log.e("UpdateService", "illegal app url:" + updateUrl);
        }
        
        // Not sticky, so if the system kills the service it is not restarted with a null intent.
        return START_NOT_STICKY;
    }
    
    /**
     * Returns the number of bytes written; it throws on a 404 or on any I/O error, and the finally
     * block closes the connection and streams in either case.
     */
    private long downloadFile(String path) throws Exception {
        long downloadSize = 0;
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Used only to turn the byte count into a percentage for the notification.
            long fileSize = conn.getContentLength();
            if (conn.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            
            downloading = true;
            is = conn.getInputStream();
            
            // Repeats the mounted check from onStartCommand so the file lands in saveDir; the else
            // branch uses openFileOutput with mode 0, which is private to the app.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(saveDir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file, false);
            } else {
                String filePath = getFilesDir().getAbsolutePath();
                File file = new File(filePath + File.separator + fileName);
                if (file.exists()) {
                    deleteFile(fileName);
                }
                file.createNewFile();
                fos = openFileOutput(fileName, 0);
            }
            
            byte[] buffer = new byte[2048];
            int readLength = 0;
            int appProgress = 0;
            
            while (true) {
                readLength = is.read(buffer);
                
                // A read that returns -1 means end of stream, and that ends the loop.
                if (readLength <= 0)
                    break;
                
                fos.write(buffer, 0, readLength);
                downloadSize += readLength;
                
                // For example, 51200 bytes read of 1024000 gives 5 percent.
                int progress = (int) (100 * downloadSize / (fileSize * 1.0)); // 保存进度的百分比
                // The notification is rebuilt only when the percentage changes and is a multiple
                // of 4, so there are at most 25 updates (4, 8, … 100).
                if (appProgress != progress) {
                    appProgress = progress;
                    // 调整进度显示精度，0，4，8...100%都保留
                    if (appProgress % 4 == 0) {
                        Notification notification = null;
                        if (Build.VERSION.SDK_INT >= 26) {
                            notification = notificationBuilder.setProgress(100, appProgress, false).setContentText(getString(R.string.app_download_progress, appProgress)).build();
                        } else {
                            notification = compatBuilder.setProgress(100, appProgress, false).setContentText(getString(R.string.app_download_progress, appProgress)).build();
                        }
                        notification.flags |= Notification.FLAG_ONGOING_EVENT; // 这个可以用来禁止删除
                        
                        // Id 101 is the same one that DownloadTask cancels on success and reuses
                        // for the failure notification.
                        notificationManager.notify(101, notification);
                    }
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        
        return downloadSize;
    }
    
    /**
     * Runs on the main thread after message 0.
     */
    private void installApk() {
        downloading = false;
        
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later the full path goes to BaseHandler with code 1043 and the service
            // keeps running; below that the service starts the installer itself.
            BaseHandler.sendMsg(1043, saveDir + File.separator + fileName);
        } else {
            // 安裝apk
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared for this package, because file
                // URIs can't be shared with other apps from Android N on.
                Uri uri = FileProvider.getUriForFile(Global.context, getPackageName() + ".fileProvider", new File(saveDir, fileName));
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                installIntent.setDataAndType(Uri.fromFile(new File(saveDir, fileName)), "application/vnd.android.package-archive");
            }
            startActivity(installIntent);
            
            stopSelf();
            // The process exits right after the installer activity is started.
            System.exit(0);
        }
    }
    
    private class DownloadTask implements Runnable {
        public void run() {
            try {
                long downloadSize = downloadFile(updateUrl);
                Log.i("UpdateService", "" + downloadSize / 1024);
                // Only a non-empty download posts the install message and removes the progress
                // notification.
                if (downloadSize > 0) {
                    // 下载成功
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    
                    notificationManager.cancel(101);
                }
            } catch (Exception e) {
                // A retry notification is shown only when the failure came after the server had
                // answered.
                if (downloading) {
                    Intent notificationIntent = new Intent(UpdateService.this, UpdateService.class);
                    notificationIntent.putExtra("update_url", updateUrl);
                    
                    // Tapping the notification restarts this service with the same URL;
                    // FLAG_ONE_SHOT makes the PendingIntent usable once.
                    PendingIntent contentIntent = PendingIntent.getService(UpdateService.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    // 修改状态栏信息，失败
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Auto-cancel is set here so the failure notification goes away when
                        // tapped, unlike the ongoing progress notification.
                        notificationBuilder.setContentText(getString(R.string.app_download_fail)).setContentIntent(contentIntent).setProgress(0, 0, true).setAutoCancel(true);
                        notificationManager.notify(101, notificationBuilder.build());
                    } else {
                        compatBuilder.setContentText(getString(R.string.app_download_fail)).setContentIntent(contentIntent).setProgress(0, 0, true).setAutoCancel(true);
                        notificationManager.notify(101, compatBuilder.build());
                    }
                }
                
                // 发送消息，更新界面状态
                Message msg = handler.obtainMessage();
                // Always posted on failure so the handler can show feedback and clear the
                // downloading flag.
                msg.what = 1;
                handler.sendMessage(msg);
                
                e.printStackTrace();
            }
        }
    }
    
}
