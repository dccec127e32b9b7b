/*
 * Defines the request object that a sender works from. Subclasses set method, url and flags in
 * their constructors. The sender reads getUrl, getMethod and getContent, then passes the raw
 * response text to handle, or calls timeout or fail. handle parses the JSON and goes to onSuccess
 * or to onFail(JSONObject), which by default forwards to the no-argument onFail. timeout fills
 * error from a string resource and then calls onTimeout. Subclasses override these hooks to
 * publish results, and the code and error fields carry failure details from handle into them.
 */
package com.garrevan.base.request;

import android.text.TextUtils;

import com.garrevan.base.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基类
 */
public class BaseRequest {

    protected static final String TAG = BaseRequest.class.getSimpleName();

    /**
     * 请求方式
     */
    protected String method = "GET";

    /**
     * 请求URL
     */
    protected String url = null;

    /**
     * 是否需要在超时后重试
     */
    protected boolean needResend = false;

    /**
     * 允许发送次数
     */
    protected int sendCount = 1;

    /**
     * 是否需要登录
     */
    protected boolean needLogin = true;

    /**
     * 是否从本地取
     */
    protected boolean exsitNoDown = false;


    /**
     * 返回码
     */
    protected String code;

    /**
     * 错误信息
     */
    protected String error;

    /**
     * 调用码
     */
    protected int callCode;

    /**
     * 存在SD卡
     */
    public static final int SAVE_IN_SDCARD = 0;

    /**
     * 存在内存
     */
    public static final int SAVE_IN_FLASH = 1;

    /**
     * 超时
     */
    public static final String TIMEOUT = "timeout";

    /**
     * 存储方式，默认为存在SD卡
     */
    protected int save = SAVE_IN_SDCARD;

    /**
     * 文件路径
     */
    protected String path;

    /**
     * 文件名
     */
    protected String fileName;

    /**
     * 请求流水号
     */
    protected int serial = 0;

    /**
     * 是否是本地服务器请求
     */
    protected boolean isLocale = false;

    /**
     * 获取URL
     *
     * @return url
     */
    public String getUrl() {
        // A relative path is appended to the server base plus "/app", so url "/x" gives base +
        // "/app/x". Subclasses whose URLs are absolute or rooted differently override this.
        return Server.httpServer_V20 + "/app" + url;
    }

    /**
     * 发送hhtp请求处理
     *
     * @param result 结果
     * @return 处理是否成功
     * @throws JSONException 异常
     */
    public boolean handle(String result) throws JSONException {
        // Empty or null text counts as a failure, and no hook is called.
        if (TextUtils.isEmpty(result)) {
            Log.e(TAG, "HTTP请求返回的数据为空.");
            return false;
        } else {
            // A body that is not a JSON object throws JSONException to the caller before any hook
            // runs.
            JSONObject json = new JSONObject(result);
            // Only bodies with a code or success key are judged; any other JSON object goes to
            // onSuccess unchanged.
            if (json.has("code") || json.has("success")) {
                code = json.optString("code");
                // A missing success key reads as -1, so it cannot match 1 by default.
                int success = json.optInt("success", -1);
                // code为0或success为1表示成功
                if ("0".equals(code) || success == 1) {
                    onSuccess(json);
                    return true;
                } else {
                    // When code is empty, as in {"success":0,"errorcode":"E1"}, the errorcode
                    // value is used for the lookup and stays in code for onFail to read.
                    if(TextUtils.isEmpty(code)) {
                        code = json.optString("errorcode");
                    }
                    // The message is looked up from the code, and it is set before onFail runs so
                    // the hooks can report it.
                    error = Errors.instance().getError(code);
                    onFail(json);
                    return false;
                }
            } else {
                onSuccess(json);
                return true;
            }
        }
    }

    /**
     * 处理错误
     *
     * @param err 错误信息
     */
    public void fail(String err) {
        // Handles failures that the sender detects itself. The given text replaces error and only
        // the no-argument hook runs, so overrides of onFail(JSONObject) are not reached on this
        // path.
        this.error = err;
        onFail();
    }

    /**
     * 请求失败 - 处理请求失败业务逻辑
     */
    protected void onFail() {

    }

    /**
     * 请求失败 - 处理请求失败业务逻辑
     */
    protected void onFail(JSONObject json) {
        // Lets subclasses that override only onFail() still receive failures coming from handle.
        onFail();
    }

    /**
     * HTTP请求超时 - 处理超时业务逻辑
     */
    protected void onTimeout() {

    }

    /**
     * 请求超时 - 处理超时业务逻辑
     */
    public void timeout() {
        // error is filled before onTimeout so that overrides can report it.
        error = Util.getString(R.string.tip_server_unconnect);
        onTimeout();
    }

    /**
     * 请求超时 - 发送HTTP错误消息
     *
     * @param type 类型
     */
    protected void timeout(int type) {
        // Posts message 2012 with the cancel string; the type argument is not read.
        BaseHandler.sendMsg(2012,
                Util.getString(R.string.cancel));
    }

    /**
     * 请求成功 - 处理返回数据
     *
     * @throws JSONException 异常
     */
    protected void onSuccess(JSONObject json) throws JSONException {

    }

    /**
     * @return 请求方式
     */
    public String getMethod() {
        return method;
    }

    /**
     * @return 请求参数
     */
    public String getContent() {
        return null;
    }

    /**
     * 请求进度回调
     *
     * @param percent 进度
     */
    public void onProgress(int percent) {

    }

    /**
     * 设置是否需要登录
     *
     * @param needLogin 是否需要登录
     */
    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    /**
     * @return 是否需要登录
     */
    public boolean isNeedLogin() {
        return needLogin;
    }


    /**
     * @return 本地是否存在文件
     */
    public boolean isExsitNoDown() {
        return exsitNoDown;
    }

    /**
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path 文件路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return save
     */
    public int getSave() {
        return save;
    }

    /**
     * @return fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName 文件名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return error
     */
    public String getError() {
        return error;
    }

    /**
     * @param error 错误信息
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * @return callCode
     */
    public int getCallCode() {
        return callCode;
    }


    /**
     * @return serial
     */
    public int getSerial() {
        return serial;
    }

    /**
     * @param serial 请求流水号
     */
    public void setSerial(int serial) {
        this.serial = serial;
    }

    /**
     * @return isLocale
     */
    public boolean isLocale() {
        return isLocale;
    }
}
