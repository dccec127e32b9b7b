/*
 * Manages recipe (menu) packages, each a zip under the "menu" directory of the app's storage path,
 * unpacked into a folder of the same id whose cmd.json becomes the Menu's JSON. load() either
 * reuses a cached menu whose local zip MD5 matches, or downloads the zip through HttpManager with
 * this singleton as the callback. onSuccess unpacks the downloaded file. onSuccess and onFailure
 * then report to the WebView given to load() by calling JavaScript functions on the UI thread.
 * getMenu caches parsed menus in memory, and sendMenuJson and sendExecCmd push send, start or stop
 * commands to a device through MessageManager.
 */
package com.garrevan.lib.service;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.garrevan.lib.core.ICallback;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.domain.Menu;
import com.garrevan.lib.message.MenuMessage;
import com.garrevan.lib.message.PostMessage;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.util.ZipUtil;
import com.garrevan.lib.view.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP下载和发送菜谱
 */
public class MenuManager implements ICallback<String> {
    private static final String TAG = MenuManager.class.getSimpleName();

    /**
     * Single shared instance; each load() call overwrites its webView and isLoadSuccess fields, so
     * overlapping loads share them.
     */
    private static MenuManager single = new MenuManager();

    /**
     * Set false at the start of load() and true only on the UI thread, after the page has been
     * told the menu loaded.
     */
    private boolean isLoadSuccess = false;

    /**
     * WebView from the latest load(); when null, no page callbacks are made from load, onSuccess
     * or onFailure.
     */
    private WebView webView;

    /**
     * Menus found so far, searched linearly by id; load() removes an entry when its zip MD5 no
     * longer matches.
     */
    private List<Menu> menuList = new ArrayList<Menu>();

    /**
     * Looks in the cached list first. Otherwise it reads the unpacked folder's cmd.json, unpacking
     * the zip beforehand when checkMenuFile says the folder is incomplete. With sync true and no
     * zip present, it starts a download and returns null at once.
     */
    public Menu getMenu(String menuId, boolean sync) {
        Menu tmpMenu = null;
        for (Menu menu : menuList) {
            if (menu.getId().equals(menuId)) {
                tmpMenu = menu;
                break;
            }
        }

        if (tmpMenu == null  && !TextUtils.isEmpty(menuId)) {
            // menuId must be numeric text: "0" gives -1 and is rejected here, and a non-numeric id
            // throws NumberFormatException.
            int zipId = Integer.parseInt(menuId) - 1;
            if (zipId < 0) {
                Log.e(TAG, "menu id[" + menuId + "]not found");
                return tmpMenu;
            }
            
            // checkMenuFile returns true when the folder already has at least as many files as the
            // zip has entries, and then unpacking is skipped.
            if(FileUtil.sdcardFileExist("menu", menuId+".zip")) {
                boolean notLoadMenu = checkMenuFile(menuId);
                if(!notLoadMenu) {
                    try {
                        unMenuZip(menuId);
                    } catch (Exception e) {
                        webView.loadUrl("javascript: appLoadMenuFailCallback()");
                        e.printStackTrace();
                    }
                }
            } else {
                // With sync false and no zip, it still tries cmd.json from any existing folder.
                if(sync) {
                    Log.e(TAG, "menu file [" + menuId + "] not found, need download");
                    // actsid is null, so load() goes straight to the download; the WebView is
                    // null, so onSuccess unpacks later without page callbacks.
                    load("http://app.vendor.example/cookbook/download/executeZip/" + menuId+ ".zip", null ,null, null);
                    return tmpMenu;
                }
            }

            // Also reached after a failed unpack, so an existing folder's cmd.json can still be
            // used.
            String menuJson = getCmdJson(menuId);
            if (menuJson == null) {
                Log.e(TAG, "menu [" + menuId + "] not found");
                return tmpMenu;
            }
            tmpMenu = new Menu();
            tmpMenu.setId(menuId);
            tmpMenu.setMenuJson(menuJson);
            JSONObject json;
            try {
                json = new JSONObject(menuJson);
                // Name and step count come from the "acts" object; totalStep must be numeric text,
                // because only JSONException is caught here.
                json = json.optJSONObject("acts");
                if (json != null) {
                    tmpMenu.setName(json.optString("name"));
                    tmpMenu.setTotalStep(Integer.parseInt(json.optString("totalStep")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cached even when "acts" is absent, with only the id and JSON set.
            addMenu(tmpMenu);
        }
        return tmpMenu;
    }

    public void addMenu(Menu menu) {
        menuList.add(menu);
    }

    public void  removeMenu(Menu menu) {
        menuList.remove(menu);
    }
    
    public static MenuManager instance() {
        return single;
    }

    
    /**
     * Returns true only when the zip opens and its folder holds at least zip.size() entries as
     * counted by FileUtil.getFileCount. For example, 5 entries against 5 files gives true, and 5
     * against 4 gives false. A missing, corrupt or unreadable zip gives false.
     */
    public static boolean checkMenuFile(String menuId) {
        String name = menuId + ".zip";
        File zipFile = new File(Constant.SOFT_PATH + File.separator + "menu", name);
        ZipFile zip = null;
        boolean notNeedDeCompression = false;

        if (!zipFile.exists()) {
            return notNeedDeCompression;
        }

        try {
            zip = new ZipFile(zipFile);
            long zipSize = zip.size();
            long unZipSize = FileUtil.getFileCount(new File(Constant.SOFT_PATH + File.separator + "menu", menuId), true);
            if (zipSize <= unZipSize) {
                notNeedDeCompression = true;
                return notNeedDeCompression;
            } else {
                return notNeedDeCompression;
            }
        } catch (ZipException e) {
            Log.e(TAG, "zip文件已损坏，或不是zip文件");
        } catch (IOException e) {
            Log.e(TAG, "读取zip文件出错");
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a zip exception, because both size branches return earlier.
        Log.e(TAG, "菜谱文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
        return notNeedDeCompression;
    }

    /**
     * Accepts an id or a file name ending in ".zip", so "12.zip" unpacks to folder "12". It
     * unpacks into "<folder>_bak" first, then deletes the old folder and renames, so an unzip
     * error throws before the existing folder is touched. Returns false when the zip is absent.
     */
    public static boolean unMenuZip(String menuId) throws Exception {
        boolean issuccess = false;
        String zipName = null;
        String folderName = null;
        if (menuId.endsWith(".zip")) {
            zipName = menuId;
            folderName = menuId.substring(0, menuId.indexOf(".zip"));
        } else {
            zipName = menuId + ".zip";
            folderName = menuId;
        }

        File menuDir = new File(Constant.SOFT_PATH + File.separator + "menu");
        // Rejects names that resolve outside the menu directory, such as ones containing "../".
        // The zip, the target folder and the temporary "_bak" folder are all checked.
        if (!isInMenuFolder(menuDir, new File(menuDir, zipName))
                || !isInMenuFolder(menuDir, new File(menuDir, folderName))
                || !isInMenuFolder(menuDir, new File(menuDir, folderName + "_bak"))) {
            throw new IOException("invalid menu file name: " + menuId);
        }

        File zipFile = new File(Constant.SOFT_PATH + File.separator + "menu" + File.separator + zipName);
        if (zipFile.exists() && FileUtil.sdcardFileExist("menu", zipName)) {
            String copy_path = Constant.SOFT_PATH + File.separator + "menu" + File.separator + folderName + "_bak";
            String zip_path = Constant.SOFT_PATH + File.separator + "menu" + File.separator + zipName;
            ZipUtil.unZipFolder(zip_path, copy_path);
            Log.i(TAG, "解压完成。");

            // 删除原文件
            FileUtil.deleteSdcardFolder("menu", folderName);
            Log.i(TAG, "删除原文件。");
            // 移动文件
            FileUtil.renameFolder("menu", folderName + "_bak", folderName);
            Log.i(TAG, "移动文件。");

            issuccess = true;
        }

        return issuccess;
    }

    private static boolean isInMenuFolder(File menuDir, File file) throws IOException {
        // The trailing separator stops a sibling such as "menu2" from matching the "menu" prefix.
        String base = menuDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public String getCmdJson(String menuId) {
        // Reads cmd.json from "<menuId>" under the menu directory; getMenu treats null as not
        // found.
        return FileUtil.readSdcardFileContent("menu" + File.separator + menuId, "cmd.json");
    }

    /**
     * A cached menu is reused only when actsid is given, getMenu finds it without syncing, and the
     * local zip MD5 equals menuZipMd5. Otherwise any stale entry is dropped and the zip is
     * downloaded. webView is set before getMenu runs, so an unpack failure there reports to this
     * page.
     */
    public void load(String url, WebView v, String actsid, String menuZipMd5) {
        isLoadSuccess = false;
        webView = v;

        Menu menu = null;
        if(actsid != null) {
            menu = getMenu(actsid, false);
        }

        if (menu != null) {
            if (!zipMd5Eq(actsid, menuZipMd5)) {
                removeMenu(menu);
                downLoad(url);
            } else {
                // 发送webview通知
                if (webView != null && Global.instance().getContext() instanceof BaseActivity) {
                    Activity activty = (BaseActivity) Global.instance().getContext();
                    activty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Global.instance().getCurrentPage() != null) {
                                Log.i(TAG, "menu [" + actsid + "] exist, will not download, send menu json");
                                webView.loadUrl("javascript: appLoadMenuSuccessCallback()");
                                isLoadSuccess = true;
                            }
                        }
                    });
                }
            }
        } else {
            downLoad(url);
        }
    }

    /**
     * app 下载菜谱文件
     */
    private void downLoad(String url) {
        // HttpParam gets the url, a mid of 0, this object as callback and the path "menu"; the
        // outcome arrives in onSuccess or onFailure.
        Log.i(TAG, "downloading menu zip ...");
        HttpParam param = new HttpParam(url, 0, this);
        param.setPath("menu");
        HttpManager.load(param);
    }

    @Override
    public void onProgress(String csd, int mid) {

    }

    /**
     * Expects JSON with an integer "success" and a "fileName"; a success of 1 unpacks that file.
     * Any other value, or any exception including an unpack error, goes to onFailure, and a null
     * response does nothing.
     */
    @Override
    public void onSuccess(String responseString, int mid) {
        // 解压zip
        if (responseString != null) {
            try {
                JSONObject reJson = new JSONObject(responseString);
                int success = reJson.getInt("success");
                if (success == 1) {
                    String fileName = reJson.getString("fileName");
                    // A false result here, when the zip is not present, still leads to the success
                    // callback.
                    unMenuZip(fileName);

                    // 发送webview通知
                    if (webView != null && Global.instance().getContext() instanceof BaseActivity) {
                        Activity activty = (BaseActivity) Global.instance().getContext();
                        activty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.instance().getCurrentPage() != null) {
                                    Log.i(TAG, "load menu success");
                                    webView.loadUrl("javascript: appLoadMenuSuccessCallback()");
                                    isLoadSuccess = true;
                                }
                            }
                        });
                    }
                } else {
                    onFailure(responseString, mid);
                }
            } catch (Exception e) {
                Log.e(TAG, "down menu zip error");
                // Reports the failure to the page on the UI thread, when a WebView is set.
                onFailure(responseString, mid);
                e.printStackTrace();
            }
        }
    }

    /**
     * Only notifies the page: the response and mid are ignored, and isLoadSuccess is left
     * unchanged.
     */
    @Override
    public void onFailure(String csd, int mid) {
        // 发送webview通知
        if (webView != null && Global.instance().getContext() instanceof BaseActivity) {
            Activity activty = (BaseActivity) Global.instance().getContext();
            activty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Global.instance().getCurrentPage() != null) {
                        Log.e(TAG, "load menu fail");
                        webView.loadUrl("javascript: appLoadMenuFailCallback()");
                    }
                }
            });
        }
    }

    /**
     * Sends just the menu id with acts type "send" to the device addressed by did.
     */
    public void sendMenuJson(String actsid, String did) {
    	MenuMessage msg = new MenuMessage(did);
        msg.setActsType("send");
        msg.setMenuId(actsid);
        MessageManager.instance().sendMsg(msg);
    }

    public void sendExecCmd(String did, String value) {
        Device d = DeviceManager.instance().getDevice(did);
        if (d != null && d.getType() != null) {
            // Types starting with either prefix get a PostMessage "opt" command with dvid "2" and
            // the raw value. Other types get "start" for "1" and "stop" for anything else.
            if (d.getType().startsWith("101GLZ024M") || d.getType().startsWith("101GLZ024G")) {
                PostMessage msg = new PostMessage(did);
                msg.setCmd("opt");
                msg.setDvid("2");
                msg.setValue(value);
                MessageManager.instance().sendMsg(msg);
            } else {
            	MenuMessage msg = new MenuMessage(did);
                if ("1".equals(value)) {
                    msg.setActsType("start");
                } else {
                    msg.setActsType("stop");
                }
                MessageManager.instance().sendMsg(msg);
            }
        } else {
            Log.e(TAG, "设备不存在，无法执行,id=" + did);
        }
    }

    /**
     * Hashes "<zipName>.zip" in the menu directory with Util.md5. A null hash or a mismatch gives
     * false, which makes load() download again.
     */
    public boolean zipMd5Eq(String zipName, String menuZipMd5) {
        // 校验MD5
        File menuZip = new File(Constant.SOFT_PATH + File.separator + "menu" + File.separator + zipName
                + ".zip");
        String zipNowMd5 = Util.md5(menuZip);
        Log.i(TAG, "menu md5:old=" + zipNowMd5 + " new=" + menuZipMd5);
        if (zipNowMd5 != null && zipNowMd5.equals(menuZipMd5)) {
            Log.i(TAG, "menu [" + zipName + "]MD5相同");
            return true;
        } else {
        	Log.i(TAG, "menu [" + zipName + "]MD5不相同");
        	return false;
        }
    }

	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	public void setLoadSuccess(boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
	}
}
