/*
 * Keeps per-device configuration archives under Constant.SOFT_PATH in step with a server. It
 * checks whether an unpacked folder matches its zip, asks for a single or batched MD5 to decide
 * whether to download again, downloads the archive, unpacks it, and then loads i18n resources and
 * config for the device type. Instance methods send HttpManager requests with this object as the
 * callback, and onSuccess/onFailure route each reply by its request code: 10014 for a single MD5,
 * 10015 for a download and 10016 for a batch MD5. Every instance method except checkAllDetail
 * relies on the deviceType field, so it needs the one-argument constructor. The static methods
 * work from a scan code and version alone.
 */
package com.garrevan.lib.util;

import com.google.gson.Gson;
import com.garrevan.lib.core.ICallback;
import com.garrevan.lib.domain.DeviceType;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.message.ResponseMessage;
import com.garrevan.lib.service.ConfigManager;
import com.garrevan.lib.service.HttpManager;
import com.garrevan.lib.service.I18nManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoadUtil implements ICallback<String> {
    private static final String TAG = DeviceLoadUtil.class.getSimpleName();
    /**
     * Device types from the last checkAllDetail call, kept so the 10016 reply can pair the i-th
     * returned MD5 with the i-th type.
     */
    private ArrayList<DeviceType> deviceTypes = null;
    /**
     * Target of load, loadMd5, check, checkDetail and the single-device callbacks; it stays null
     * after the no-argument constructor.
     */
    private DeviceType deviceType;

    public DeviceLoadUtil() {

    }

    public DeviceLoadUtil(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Requests the archive from the type's load URL; the reply comes back with code 10015 and, on
     * success, goes on to unZipConfig.
     */
    public void load() {
        // 下载文件内容
        HttpParam param = new HttpParam(deviceType.getLoadUrl(), 10015, this);
        HttpManager.load(param);
    }

    /**
     * Requests the server MD5 of the current archive; a successful 10014 reply passes it to
     * compareMd5.
     */
    public void loadMd5() {
        HttpParam param = new HttpParam(deviceType.getLatestVersionUrl(),
                10014, this);
        HttpManager.load(param);
    }

    /**
     * 比较压缩包中的文件个数与解压后文件夹中的文件个数
     *
     * @param scancode 设备型号
     * @param version  压缩包版本号
     * @return boolean
     */
    public static boolean checkFile(String scancode, String version) {
        // Builds the folder name from the scan code from index 3 onward, split as 3-3-rest; for
        // example XYZ123456789 gives 123_456_789, and version 2 then gives the zip
        // 123_456_789_2.zip.
        String folderName = scancode.substring(3, 6) + "_" + scancode.substring(6, 9) + "_"
                + scancode.substring(9);
        String zipFile = folderName + "_" + version + ".zip";
        String deviceFile = folderName;
        File zipCfg = new File(Constant.SOFT_PATH + File.separator + zipFile);
        // 查看配置是否存在
        if (!zipCfg.exists()) {
            return false;
        }
        ZipFile zipFl = null;
        try {
            zipFl = new ZipFile(zipCfg);
            // ZipFile.size counts every entry, directory entries included, and is compared with
            // the count FileUtil.getFileCount reports for the unpacked folder.
            long zipFileCount = zipFl.size();
            File deviceCfg = new File(Constant.SOFT_PATH + File.separator + deviceFile);
            long fileCount = FileUtil.getFileCount(deviceCfg, true);
            Log.i(TAG, scancode + ":" + "zipFileCount=" + zipFileCount + " fileCount=" + fileCount);
            // A folder holding at least as many files as the archive passes; for example 12
            // entries against 12 files returns true, while 12 against 10 falls through to false.
            if (zipFileCount <= fileCount) {
                return true;
            }
        } catch (final ZipException ioe) {
            Log.e(TAG, "zip文件已损坏，或不是zip文件");
        } catch (final IOException ioe) {
            Log.e(TAG, "读取zip文件出错");
        } finally {
            // Closing in finally releases the zip handle on every path, including the early return
            // true.
            if (zipFl != null) {
                try {
                    zipFl.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
        return false;
    }

    /**
     * 删除设备对应的其他版本压缩包
     *
     * @param folderName 型号
     * @param fileName   最新版本
     */
    private static void deleteOldVersionZip(String folderName, String fileName) {
        // Every file in the directory whose name starts with the folder name and is not the
        // current zip is deleted, so at most the current version's archive stays for that device.
        File file = new File(Constant.SOFT_PATH);
        File[] files = file.listFiles();
        if (files != null) {
            for (File itemFile : files) {
                if (itemFile.isFile() && itemFile.getName().startsWith(folderName)
                        && !itemFile.getName().equals(fileName)) {
                    Log.i(TAG, "delete old version zip:" + itemFile.getName());
                    itemFile.delete();
                }
            }
        }
    }

    /**
     * 检测配置文件，如果不正常就重新解压压缩包
     *
     * @param scanCode scanCode
     * @param version  version
     * @return boolean
     */
    public static boolean localCheck(final String scanCode, String version) {
        boolean isPass = false;
        // A null scan code, one rejected by AddDeviceUtil.checkScanCode, or a missing zip returns
        // false; the last case comes only after old-version zips have been deleted.
        if (scanCode != null && AddDeviceUtil.checkScanCode(scanCode)) {
            Log.i(TAG, "localCheck...");
            final String folderName = scanCode.substring(3, 6) + "_" + scanCode.substring(6, 9)
                    + "_" + scanCode.substring(9);
            // 压缩文件名：文件夹名_版本号.zip
            final String zipFileName = folderName + "_" + version + ".zip";
            // 删除旧的zip包
            deleteOldVersionZip(folderName, zipFileName);
            String zipFile = Constant.SOFT_PATH + File.separator + zipFileName;
            File zipCfg = new File(zipFile);
            if (zipCfg.exists()) {
                final DeviceType dtype = new DeviceType(scanCode, version, true, false, false);
                // When the folder already matches the archive, the configuration is loaded at once
                // on the calling thread.
                if (checkFile(scanCode, version)) {
                    I18nManager.loadResource(dtype);
                    ConfigManager.loadConfig(dtype);
                    isPass = true;
                } else {
                    if (FileUtil.sdcardFileExist("", zipFileName)) {
                        // Unpacking runs on a background thread and the method returns true right
                        // away, so a true result does not mean the configuration is loaded yet.
                        new Thread("UnzipThread") {
                            @Override
                            public void run() {
                                // The archive is unpacked into a _bak folder first; the old folder
                                // is deleted and the new one renamed into place only after
                                // extraction succeeds, so a failed unzip leaves the old folder as
                                // it was and is only logged.
                                try {
                                    // 解压新的文件
                                    ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator
                                            + zipFileName, Constant.SOFT_PATH + File.separator
                                            + folderName + "_bak");
                                    Log.i(TAG, "解压完成。");
                                    // 删除原来的包
                                    FileUtil.deleteSdcardFolder("", folderName);
                                    Log.i(TAG, "删除原文件。");
                                    // 修改文件夹名字
                                    FileUtil.renameFolder("", folderName + "_bak", folderName);
                                    Log.i(TAG, "移动文件。");
                                    I18nManager.loadResource(dtype);
                                    ConfigManager.loadConfig(dtype);
                                    Log.i(TAG, "设备配置压缩包解压完成！");
                                } catch (IOException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }.start();
                        isPass = true;
                    }
                }
            }
        }
        return isPass;
    }

    /**
     * 检查配置文件，如果不存在则下载
     *
     * @return boolean
     */
    public boolean check() {
        boolean result = false;
        // A missing or incomplete folder starts a download and returns false; the outcome then
        // arrives through the callbacks.
        if (!checkFile(deviceType.getType(), deviceType.getVersion())) {// 不存在配置文件，直接下载
            Log.e(TAG, "设备的配置信息不存在，直接下载！" + deviceType.getFolderName());
            load();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断压缩文件是否存在
     */
    public void checkDetail() {
        // A missing archive is downloaded outright, while an existing one is first checked against
        // the server MD5.
        if (!FileUtil.sdcardFileExist("", deviceType.getZipFileName())) {// 不存在压缩文件，直接下载
            Log.e(TAG, "设备的配置压缩包不存在，直接下载！" + deviceType.getZipFileName());
            load();
        } else {// 存在压缩文件，判断文件是否有更新(获取MD5对比)
            loadMd5();
        }
    }

    /**
     * 批量检查详细信息
     */
    public void checkAllDetail(ArrayList<DeviceType> deviceTypeList) {
        deviceTypes = deviceTypeList;
        // A null or empty list sends no request, but the stored list is still replaced.
        if (deviceTypeList != null && deviceTypeList.size() != 0) {
            // 拼接型号列表，请求所有压缩包的MD5
            StringBuffer sb = new StringBuffer();
            for (DeviceType dt : deviceTypeList) {
                sb.append(dt.getType());
                sb.append(",");
            }
            // Removes the trailing comma, so types A and B give the models value A,B.
            sb.deleteCharAt(sb.length() - 1);
            // The batch request is a POST whose JSON body holds that comma-joined list under
            // models.
            HttpParam param = new HttpParam(Constant.GET_ALL_MD5_URL, 10016, this);
            param.setMethod("post");
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("models", sb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param.setJsonParams(jsonParams.toString());
            HttpManager.load(param);
        }

    }

    /**
     * load完成
     */
    private static void loadFinished(DeviceType deviceType, boolean updateSuccess) {
        // On success, the newly unpacked resources and config are loaded and the type is marked
        // finished; on failure, its checkDetail and loading flags are cleared.
        if (updateSuccess) {
            I18nManager.loadResource(deviceType);
            ConfigManager.loadConfig(deviceType);
            deviceType.setLoadFinish(true);
        } else {
            deviceType.setCheckDetail(false);
            deviceType.setLoading(false);
        }
    }

    /**
     * 比较本地和服务器压缩包的MD5
     *
     * @param dt        设备类型
     * @param serverMD5 服务器返回的MD5
     */
    private void compareMd5(DeviceType dt, String serverMD5) {
        File zipFile = new File(Constant.SOFT_PATH + File.separator + dt.getZipFileName());
        // 计算MD5
        String md5 = Util.md5(zipFile);
        if (!md5.equals(serverMD5)) {// 文件发生了变化，需要重新下载
            Log.e(TAG, "设备[" + dt.getType() + "]的配置信息有有变动，需要重新下载！" + md5 + "   "
                    + serverMD5);
            // A separate instance is made for the type, so its download callback works on that
            // type rather than on this object's deviceType, which matters in the batch case.
            DeviceLoadUtil dlu = new DeviceLoadUtil(dt);
            dlu.load();
        } else {
            Log.i(TAG, "设备[" + dt.getType() + "]的配置信息与服务器保持一致，无需重新下载！");
        }
    }

    @Override
    public void onSuccess(String json, int callCode) {
        ResponseMessage resp = new Gson().fromJson(
                json, ResponseMessage.class);
        // For 10014, a successful reply hands its MD5 to compareMd5; otherwise the existing
        // archive stays in use.
        if (callCode == 10014) {
            if (resp != null && resp.getSuccess() == 1) {
                compareMd5(deviceType, resp.getMd5());
            } else {
                Log.e(TAG, "设备[" + deviceType.getType() + "]请求md5失败，使用旧的配置文件！");
            }

        } else if (callCode == 10015) {
            if (resp.getSuccess() == 1) {
                Log.i(TAG, "文件下载成功，准备解压...");
            } else {
                Log.i(TAG, "文件下载失败，如果有旧的则使用旧的.");
            }
            // Unpacking is tried whatever the download result, and unZipConfig reports failure
            // through loadFinished when the named file is absent.
            unZipConfig(deviceType, resp.getFileName());
        } else if (callCode == 10016) {
            if (deviceTypes != null || deviceTypes.size() > 0) {
                if (resp != null && resp.getSuccess() == 1) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        if (jo.has("models")) {
                            JSONArray js = jo.getJSONArray("models");
                            if (js != null && js.length() > 0) {
                                // The returned MD5 array must match the request list in size, and
                                // entries are paired by position in the order the types were sent.
                                if (js.length() == deviceTypes.size()) {
                                    for (int i = 0; i < deviceTypes.size(); i++) {
                                        compareMd5(deviceTypes.get(i), js.getString(i));
                                    }
                                } else {
                                    Log.e(TAG, "请求与返回结果的MD5大小不同");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                } else {
                    Log.e(TAG, "查询多个设备的MD5值失败.");
                }
            }

        }
    }

    @Override
    public void onFailure(String message, int code) {
        // Only the single-MD5 and download codes are handled: an MD5 failure keeps the old files,
        // and a download failure resets the type's flags through loadFinished.
        switch (code) {
            case 10014:
                Log.e(TAG, "获取设备[" + deviceType.getType() + "]的压缩包的MD5失败！使用旧的配置文件");
                break;
            case 10015:
                Log.e(TAG, "设备[" + deviceType.getType() + "]的配置信息下载失败！");
                loadFinished(deviceType, false);
                break;
            default:
                break;
        }
    }

    private void unZipConfig(DeviceType deviceType, String fileName) {
        if (!FileUtil.sdcardFileExist("", fileName)) {
            Log.e(TAG, fileName + "不存在！");
            loadFinished(deviceType, false);
        } else {
            // 文件解压缩
            String path = fileName.substring(0, 11);
            try {
                // When the type's folder exists, it is replaced through a _bak folder, delete and
                // rename, so the old one survives a failed extraction; otherwise the archive
                // unpacks straight into the new folder.
                if (FileUtil.sdcardFileExist("", deviceType.getFolderName())) {// 存在文件夹的情况
                    // 解压新的文件
                    ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + fileName,
                            Constant.SOFT_PATH + File.separator + path + "_bak");
                    Log.i(TAG, "解压完成。");
                    // 删除原来的包
                    FileUtil.deleteSdcardFolder("", path);
                    Log.i(TAG, "删除原文件。");
                    // 修改文件夹名字
                    FileUtil.renameFolder("", path + "_bak", path);
                    Log.i(TAG, "移动文件。");
                } else {// 直接建立文件夹
                    long time = System.currentTimeMillis();
                    ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + fileName,
                            Constant.SOFT_PATH + File.separator + path);
                    Log.i(TAG,
                            "设备[" + deviceType.getType() + "]配置压缩包解压完成！用时："
                                    + (System.currentTimeMillis() - time) + "ms");
                }
                // Reached only when extraction and any folder swap threw no IOException.
                loadFinished(deviceType, true);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "设备[" + deviceType.getType() + "]的配置压缩包解压失败！");
                loadFinished(deviceType, false);
            }
        }

    }

    @Override
    public void onProgress(String state, int code) {
        // The progress state is parsed as a whole-number percent and stored on the device type.
        deviceType.setPercent(Integer.parseInt(state));
    }
}
