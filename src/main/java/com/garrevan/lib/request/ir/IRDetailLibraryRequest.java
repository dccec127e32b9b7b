/*
 * Downloads an infrared code library for a category, type and manufacturer. It turns the escaped
 * rc_command string into a nested JSON object and saves the entry as "<rid>.json". A global
 * passive-download flag decides what happens next. When the flag is set, the device's cached rid
 * is updated, its cached code lists are dropped, the flag is cleared and a device status post is
 * sent. When it is clear, the entry is broadcast under 2074. Failures and timeouts clear the flag
 * or report 2075, and send the status post either way.
 */
package com.garrevan.lib.request.ir;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.lib.service.MessageDispatcher;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRDetailLibraryRequest extends BaseRequest {

    private String category;
    /**
     * Device key used for the cache keys, the rid map and the status post.
     */
    private String deviceKey;

    public IRDetailLibraryRequest(String dk, String category, String type, String manufacturer) {
        method = "GET";
        url = "/yaokan/code/" + category + "/" + type + "/" + manufacturer;
        this.category = category;
        this.deviceKey = dk;
    }

    @Override
    public String getUrl() {
        // The path is appended to Server.httpServer_V20 rather than used on its own.
        return Server.httpServer_V20 + url;
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        JSONArray data = jo.optJSONArray("data");
        if (data != null) {
            JSONObject libJsonObj = data.optJSONObject(0);
            if (libJsonObj != null) {
                String command = libJsonObj.optString("rc_command");
                if (command != null) {
                    // The regex "\\\\" matches a single backslash, so every backslash is removed.
                    // For example, {\"k\":1} becomes {"k":1}, which can then be parsed as an
                    // object.
                    command = command.replaceAll("\\\\", "");
                    try {
                        // A parse failure jumps to the catch below, so nothing is saved, cached or
                        // broadcast for that reply.
                        libJsonObj.put("rc_command", new JSONObject(command));
                        Log.i("IRDetailLibraryRequest", "libJsonObj" + libJsonObj);
                        // 将红外码内容保存为文本
                        writeLibraryFile(libJsonObj);

                        if (IRDeviceGlobal.sIsIRLibDownloadingPassive) {
                            Log.i("IRDetailLibraryRequest", "download lib passive");
                            String savedRid = CacheManager.getString("ir_rcid_" + deviceKey, null);
                            // rid is read from the library entry, the same rid writeLibraryFile
                            // names the file from.
                            String rid = libJsonObj.optString("rid", null);
                            Log.i("IRDetailLibraryRequest", "downLoadDetailLibrarySuccess savedRid,mRid:" + savedRid
                                    + "," + rid);
                            // When the entry has no rid, rid is null, and that null is what gets
                            // stored for the device here and in the cache.
                            IRDeviceGlobal.sDeviceRidMap.put(deviceKey, rid);

                            // 当收到下载码库的消息时，更新码库rid
                            CacheManager.addCache(new String[] { "ir_rcid_" + deviceKey },
                                    new String[] { rid });
                            // Both the plain and the EN-suffixed cached code lists for the device
                            // are removed once the rid changes.
                            CacheManager.remove("infraredCodeList_" + deviceKey);
                            CacheManager.remove("infraredCodeList_" + deviceKey + "EN");

                            // Clearing the flag ends the passive download, so later replies take
                            // the broadcast path.
                            IRDeviceGlobal.sIsIRLibDownloadingPassive = false;
                            MessageDispatcher.getInstance().sendDeviceStatusPost(deviceKey);
                        } else {
                            BaseHandler.sendMsg(2074, libJsonObj);
                        }
                    } catch (Exception e) {
                        Log.e("IRDetailLibraryRequest", "onSuccess Exception:" + e.getMessage());
                    }
                }

            }
        }
    }

    @Override
    protected void onFail(JSONObject jo) {
        if (IRDeviceGlobal.sIsIRLibDownloadingPassive) {
            IRDeviceGlobal.sIsIRLibDownloadingPassive = false;
            Log.i("IRDetailLibraryRequest", "onFail download lib passive");
        } else {
            BaseHandler.sendMsg(2075, error);
        }
        // Sent in both branches, whereas onSuccess sends it only in the passive branch.
        MessageDispatcher.getInstance().sendDeviceStatusPost(deviceKey);
    }

    @Override
    protected void onTimeout() {
        if (IRDeviceGlobal.sIsIRLibDownloadingPassive) {
            IRDeviceGlobal.sIsIRLibDownloadingPassive = false;
            Log.i("IRDetailLibraryRequest", "onTimeout download lib passive");
        } else {
            BaseHandler.sendMsg(2075, error);
        }
        MessageDispatcher.getInstance().sendDeviceStatusPost(deviceKey);
    }

    private void writeLibraryFile(JSONObject libraryObj) {
        try {
            String irLibraryPath = Constant.SOFT_PATH + File.separator + "IRLibrary";
            File dirFile = new File(irLibraryPath);
            if (!dirFile.exists()) {
                // If the folder cannot be created, the file is not written, but onSuccess still
                // goes on to cache or broadcast the entry.
                if (!dirFile.mkdirs()) {
                    Log.i(TAG, "Create folder failed!" + irLibraryPath);
                    return;
                }
            }
            String rid = libraryObj.optString("rid", null);
            if (rid != null) {
                String filename = rid + ".json";
                // Deleting first makes the write replace any earlier file for the same rid.
                FileUtil.deleteSdcardFile("IRLibrary", filename);
                FileUtil.writeSdcardFile("IRLibrary", filename, libraryObj.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "writeSdcardFile error:" + e.getMessage());
        }
    }

}
