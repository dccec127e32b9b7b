/*
 * Wraps each server call the app makes in a static method that builds one request object from its
 * arguments and hands it to HttpHelper.send, or to HttpHelper.uploadFile for a file upload. Most
 * methods pass their arguments straight through; a few first check arguments and log instead of
 * sending, derive a time-based key for binding and reset, or guard the catalog download with
 * CatalogZipRequest's downloading flag. The request class built in each body is what decides the
 * call that goes out. The only state kept here is the public requestPending flag.
 */
package com.garrevan.lib.service;

import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.ServiceContactBean;
import com.garrevan.base.domain.User;
import com.garrevan.base.request.ErrorCodeFileRequest;
import com.garrevan.base.request.GalanzMallLoginRequest;
import com.garrevan.base.request.GetServiceConnectRequest;
import com.garrevan.base.request.LatestVersionRequest;
import com.garrevan.base.request.UpdateServiceConnectRequest;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.request.common.AppInfoRequest;
import com.garrevan.lib.request.common.FaultFileRequest;
import com.garrevan.lib.request.common.FeedbackRequest;
import com.garrevan.lib.request.common.MessageDetailRequest;
import com.garrevan.lib.request.common.StartPageRequest;
import com.garrevan.lib.request.catalog.AddPicRequest;
import com.garrevan.lib.request.catalog.CatalogRequest;
import com.garrevan.lib.request.catalog.CatalogZipRequest;
import com.garrevan.lib.request.device.BindDeviceRequest;
import com.garrevan.lib.request.device.BindTelephoneRequest;
import com.garrevan.lib.request.device.DeviceListRequest;
import com.garrevan.lib.request.device.ModelMapRequest;
import com.garrevan.lib.request.device.NetworkTypeRequest;
import com.garrevan.lib.request.device.QueryBindRequest;
import com.garrevan.lib.request.device.RenameDeviceRequest;
import com.garrevan.lib.request.device.ResetDeviceRequest;
import com.garrevan.lib.request.device.SetPasswordRequest;
import com.garrevan.lib.request.device.ShareRequest;
import com.garrevan.lib.request.device.UnbindRequest;
import com.garrevan.lib.request.device.SortDevicesRequest;
import com.garrevan.lib.request.device.TransferDeviceRequest;
import com.garrevan.lib.request.device.WeixinUnbindRequest;
import com.garrevan.lib.request.device.DeviceUsersRequest;
import com.garrevan.lib.request.device.DeviceVersionRequest;
import com.garrevan.lib.request.device.WeixinAccessTokenRequest;
import com.garrevan.lib.request.group.AddGroupRequest;
import com.garrevan.lib.request.group.UpdateGroupRequest;
import com.garrevan.lib.request.rule.AddRuleRequest;
import com.garrevan.lib.request.rule.UpdateRuleRequest;
import com.garrevan.lib.request.tools.CityListRequest;
import com.garrevan.lib.request.tools.DistrictListRequest;
import com.garrevan.lib.request.tools.OfflineMessageRequest;
import com.garrevan.lib.request.tools.ProvinceListRequest;
import com.garrevan.lib.request.tools.ValCodeSendRequest;
import com.garrevan.lib.request.tools.ValCodeVerifyRequest;
import com.garrevan.lib.request.user.CheckUserValidRequest;
import com.garrevan.lib.request.user.GetAvatarRequest;
import com.garrevan.lib.request.user.GetUserRequest;
import com.garrevan.lib.request.user.LogoffRequest;
import com.garrevan.lib.request.user.LogoutRequest;
import com.garrevan.lib.request.user.RegisterRequest;
import com.garrevan.lib.request.user.SubmitPasswordResetRequest;
import com.garrevan.lib.request.user.UpdateAvatarRequest;
import com.garrevan.lib.request.user.UpdatePasswordRequest;
import com.garrevan.lib.request.user.UpdateTelephoneRequest;
import com.garrevan.lib.request.user.UpdateUserRequest;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that build the app's requests and send them.
 */
public class ServiceRequests {
    private static final String logTag = "f";
    /**
     * Set true by startDeviceListRequest; nothing in this class sets it back to false.
     */
    public static boolean requestPending = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private ServiceRequests() {

    }

    public static void requestFirmInfo(String verStr) {
        StartPageRequest request = new StartPageRequest(verStr);
        HttpHelper.send(request);
    }

    public static void requestPair(String verStr, String os) {
        AppInfoRequest request = new AppInfoRequest(verStr, os);
        HttpHelper.send(request);
    }

    public static void getLatestVersion(String verStr) {
        LatestVersionRequest request = new LatestVersionRequest(verStr);
        HttpHelper.send(request);
    }

    public static void requestErrorCodeFile(String verStr) {
        ErrorCodeFileRequest request = new ErrorCodeFileRequest(verStr);
        HttpHelper.send(request);
    }

    /**
     * Checks and then sets CatalogZipRequest's downloading flag before sending, so a call made
     * while a download is flagged only logs and returns. ProductCatalog.getIcon gives null for as
     * long as the flag stays set, and nothing here clears it.
     */
    public static void requestCategoryZip(String verStr) {
        if (!CatalogZipRequest.isDownloading()) {
            CatalogZipRequest.setDownloading(true);
            CatalogZipRequest request = new CatalogZipRequest(verStr);
            HttpHelper.send(request);
        } else {
            Log.d(logTag, "getCategoryZip 正在请求中，返回");
        }
    }

    /**
     * Builds a FeedbackRequest from three values; requestQuad builds the same request type with a
     * fourth value, contact.
     */
    public static void requestTriple(String context, String os, String phone) {
        FeedbackRequest request = new FeedbackRequest(context, os, phone);
        HttpHelper.send(request);
    }

    public static void requestGroupList() {
        LogoutRequest request = new LogoutRequest();
        HttpHelper.send(request);
    }

    public static void requestCategoryInfo(String value) {
        MessageDetailRequest request = new MessageDetailRequest(value);
        HttpHelper.send(request);
    }

    public static void requestQuad(String context, String os, String phone, String contact) {
        FeedbackRequest request = new FeedbackRequest(context, os, phone, contact);
        HttpHelper.send(request);
    }

    public static void requestValCodeSend(String fileName, ValCodeSendRequest.ValCodeType type) {
        ValCodeSendRequest request = new ValCodeSendRequest(fileName, type);
        HttpHelper.send(request);
    }

    public static void requestValCodeVerify(String fileName, String valcode, ValCodeSendRequest.ValCodeType type) {
        ValCodeVerifyRequest request = new ValCodeVerifyRequest(fileName, valcode, type);
        HttpHelper.send(request);
    }

    public static void requestPresetFile(String fileName) {
        CheckUserValidRequest request = new CheckUserValidRequest(fileName);
        HttpHelper.send(request);
    }

    public static void requestCategoryList() {
        GetUserRequest request = new GetUserRequest();
        HttpHelper.send(request);
    }

    public static void sendUserRequest(User user, String timezone) {
        RegisterRequest request = new RegisterRequest(user, timezone);
        HttpHelper.send(request);
    }

    public static void requestPairTriple(String context, String oldPwd, String newPwd) {
        SubmitPasswordResetRequest request = new SubmitPasswordResetRequest(context, oldPwd, newPwd);
        HttpHelper.send(request);
    }

    public static void requestUpdatePassword(String oldPwd, String newPwd) {
        UpdatePasswordRequest request = new UpdatePasswordRequest(oldPwd, newPwd);
        HttpHelper.send(request);
    }

    public static void requestPlaceholder(String path) {
        GetAvatarRequest request = new GetAvatarRequest(path);
        HttpHelper.send(request);
    }

    public static void requestUpdateAvatar(String os, String phone) {
        UpdateAvatarRequest request = new UpdateAvatarRequest(os, phone);
        HttpHelper.send(request);
    }

    public static void requestUserInfo(User user) {
        UpdateUserRequest request = new UpdateUserRequest(user);
        HttpHelper.send(request);
    }

    public static void requestUpdateTelephone(String context, String perpass) {
        UpdateTelephoneRequest request = new UpdateTelephoneRequest(context, perpass);
        HttpHelper.send(request);
    }

    public static void startDeviceListRequest() {
        // Raised before sending, so the flag is already true when HttpHelper.send starts.
        requestPending = true;
        DeviceListRequest request = new DeviceListRequest();
        HttpHelper.send(request);
    }

    public static void requestDeviceDetail(String instruct) {
        DeviceVersionRequest request = new DeviceVersionRequest(instruct);
        HttpHelper.send(request);
    }

    public static void requestWithIndex(String type, int pageIndex) {
        CatalogRequest request = new CatalogRequest(type, pageIndex);
        HttpHelper.send(request);
    }

    /**
     * Takes the same two kinds of value as requestWithIndex in the opposite order and builds an
     * AddPicRequest, whose constructor also takes pageIndex first.
     */
    public static void requestWithIndexSwapped(int pageIndex, String type) {
        AddPicRequest request = new AddPicRequest(pageIndex, type);
        HttpHelper.send(request);
    }

    /**
     * When bindCodeKey is given, the caller's seconds and bindKey are both replaced: seconds
     * becomes the current Unix time in whole seconds and bindKey is Util.encodeHexStr over that
     * string's bytes with bindCodeKey. Example: currentTimeMillis 12345678 gives seconds "12345".
     * Without bindCodeKey the caller's bindKey is used and must be non-null, or the bind is only
     * logged and dropped; seconds is then sent as passed, and time may be null.
     */
    public static void bindDeviceWithTime(String did, String bindCodeKey, String name,
                                          String bindKey, String seconds, String time) {
        if (bindCodeKey != null) {
            seconds = String.valueOf(System.currentTimeMillis() / 1000);
            bindKey = Util.encodeHexStr(seconds.getBytes(), bindCodeKey);
        } else if (bindKey == null) {
            Log.e(logTag, "绑定数据异常，绑定失败");
            return;
        }
        // The request takes bindKey before name, unlike this method's parameter order.
        BindDeviceRequest request = new BindDeviceRequest(did, bindKey, name, seconds, time);
        HttpHelper.send(request);
    }

    /**
     * Forwards bindDidKey as the name argument of bindDeviceWithTime and null as time; the other
     * values keep their positions.
     */
    public static void bindDevice(String did, String bindCodeKey, String bindDidKey, String bindKey,
                                  String seconds) {
        bindDeviceWithTime(did, bindCodeKey, bindDidKey, bindKey, seconds, null);
    }

    public static void requestDeviceQuery(String did) {
        ShareRequest request = new ShareRequest(did);
        HttpHelper.send(request);
    }

    public static void requestDeviceRemove(String did) {
        QueryBindRequest request = new QueryBindRequest(did);
        HttpHelper.send(request);
    }

    /**
     * A null device is logged and nothing is sent. A sub-device first has its id and pid saved
     * through CloudWindowApp.cloudService, then is unbound with GATE_WAY_UNBIND and its pid as
     * key; any other device uses UNBIND with a null key.
     */
    public static void unbindDevice(Device device) {
        if (device == null) {
            Log.e(logTag, "绑定设备参数异常.");
            return;
        }

        if (device.isSubDevice()) {
            CloudWindowApp.cloudService.saveCredentials(device.getId(), device.getPid());
            UnbindRequest request = new UnbindRequest(device.getId(),
                    UnbindRequest.UnbindType.GATE_WAY_UNBIND, device.getPid());
            HttpHelper.send(request);
        } else {
            UnbindRequest request = new UnbindRequest(device.getId(),
                    UnbindRequest.UnbindType.UNBIND, null);
            HttpHelper.send(request);
        }
    }

    /**
     * Unlike unbindDevice, takes the type from the caller and sends only when both did and key are
     * non-null; type itself is not checked.
     */
    public static void unbindDeviceByType(String did, UnbindRequest.UnbindType type, String key) {
        if (did != null && key != null) {
            UnbindRequest request = new UnbindRequest(did, type, key);
            HttpHelper.send(request);
        } else {
            Log.e(logTag, "解绑设备参数异常.");
        }
    }

    public static void modifyDevice(String did, String name) {
        // Sends only when both did and name are non-null; otherwise it logs and returns.
        if (did != null && name != null) {
            RenameDeviceRequest request = new RenameDeviceRequest(did, name);
            HttpHelper.send(request);
        } else {
            Log.e(logTag, "修改设备参数异常.");
        }
    }

    /**
     * Works like bindDeviceWithTime with other slots: when bindCodeKey is given, bindKey becomes
     * the current Unix seconds cast to int and bindDidKey is Util.encodeHexStr over that string's
     * bytes with bindCodeKey, replacing both caller values. Example: currentTimeMillis 12345678
     * gives bindKey "12345". Without bindCodeKey, bindDidKey must be non-null or nothing is sent;
     * did is not checked.
     */
    public static void clearDeviceBinding(String did, String bindCodeKey, String bindDidKey, String bindKey) {
        if (bindCodeKey != null) {
            bindKey = String.valueOf((int) (System.currentTimeMillis() / 1000));
            bindDidKey = Util.encodeHexStr(bindKey.getBytes(), bindCodeKey);
        } else if (bindDidKey == null) {
            Log.e(logTag, "清空设备信息和绑定关系数据异常，清空设备信息和绑定关系失败");
            return;
        }
        ResetDeviceRequest request = new ResetDeviceRequest(did, bindDidKey, bindKey);
        HttpHelper.send(request);
    }

    public static void requestJsonArray(String name, JSONArray jsonArray) {
        AddGroupRequest request = new AddGroupRequest(name, jsonArray);
        HttpHelper.send(request);
    }

    /**
     * Builds an UpdateGroupRequest keyed by an int type, where requestJsonArray builds an
     * AddGroupRequest keyed by a name.
     */
    public static void requestJsonArrayByType(int type, JSONArray jsonArray) {
        UpdateGroupRequest request = new UpdateGroupRequest(type, jsonArray);
        HttpHelper.send(request);
    }

    public static void requestTools() {
        OfflineMessageRequest request = new OfflineMessageRequest();
        HttpHelper.send(request);
    }

    public static void requestDeviceControl(String did) {
        DeviceUsersRequest request = new DeviceUsersRequest(did);
        HttpHelper.send(request);
    }

    public static void requestDevicePair(String did, String username) {
        TransferDeviceRequest request = new TransferDeviceRequest(did, username);
        HttpHelper.send(request);
    }

    public static void sendDeviceJson(JSONObject jsonObject) {
        SortDevicesRequest request = new SortDevicesRequest(jsonObject);
        HttpHelper.send(request);
    }

    public static void requestTwoArrays(String name, JSONArray basearray, JSONArray sarray) {
        AddRuleRequest request = new AddRuleRequest(name, basearray, sarray);
        HttpHelper.send(request);
    }

    /**
     * Builds an UpdateRuleRequest, which takes num, uuid and enabled on top of the name and two
     * arrays that requestTwoArrays passes to AddRuleRequest; the values keep their order.
     */
    public static void requestTwoArraysWithCodes(String name, int num, String uuid,
                                                 JSONArray pspec, JSONArray action, int enabled) {
        UpdateRuleRequest request = new UpdateRuleRequest(name, num, uuid, pspec, action, enabled);
        HttpHelper.send(request);
    }

    public static void requestPlatformLogin() {
        GalanzMallLoginRequest request = new GalanzMallLoginRequest();
        HttpHelper.send(request);
    }

    public static void requestStatus() {
        LogoffRequest request = new LogoffRequest();
        HttpHelper.send(request);
    }

    public static void requestDeviceFind(String cid) {
        ModelMapRequest request = new ModelMapRequest(cid);
        HttpHelper.send(request);
    }

    public static void requestVerifyCode(String appKey, String secretKey, String code) {
        WeixinAccessTokenRequest request = new WeixinAccessTokenRequest(appKey, secretKey, code);
        HttpHelper.send(request);
    }

    public static void requestDeviceRename(String cid) {
        WeixinUnbindRequest request = new WeixinUnbindRequest(cid);
        HttpHelper.send(request);
    }

    public static void requestDeviceSet(String fileName, String valcode) {
        BindTelephoneRequest request = new BindTelephoneRequest(fileName, valcode);
        HttpHelper.send(request);
    }

    public static void requestDeviceQueryAlt(String code) {
        SetPasswordRequest request = new SetPasswordRequest(code);
        HttpHelper.send(request);
    }

    public static void requestDeviceOp(String cid) {
        NetworkTypeRequest request = new NetworkTypeRequest(cid);
        HttpHelper.send(request);
    }

    public static void requestProvinceList() {
        ProvinceListRequest request = new ProvinceListRequest();
        HttpHelper.send(request);
    }

    public static void requestCityList(int fatherId) {
        CityListRequest request = new CityListRequest(fatherId);
        HttpHelper.send(request);
    }

    public static void requestDistrictList(int fatherId, int salesId) {
        DistrictListRequest request = new DistrictListRequest(fatherId, salesId);
        HttpHelper.send(request);
    }

    public static void requestServiceConnect() {
        GetServiceConnectRequest request = new GetServiceConnectRequest();
        HttpHelper.send(request);
    }

    public static void updateServiceConnect(ServiceContactBean bean) {
        UpdateServiceConnectRequest request = new UpdateServiceConnectRequest(bean);
        HttpHelper.send(request);
    }

    public static void uploadFile(File file, String phone) {
        // Goes through HttpHelper.uploadFile instead of send; the request carries only the phone,
        // and the file is passed next to it.
        FaultFileRequest request = new FaultFileRequest(phone);
        HttpHelper.uploadFile(file, request);
    }

}
