/*
 * Models one device. setType splits a type code into symbol, firm, product and model, which build
 * the folder and zip names. A JSON status object holds a "values" array of {dvid, value} entries:
 * setStatus replaces it and rewrites derived dvids from the online flags, the unread count and the
 * guess report, both updateStatus methods merge partial updates into it, including menu progress
 * from an "acts" object, and getValueByDvid and isFault read it. Entries are found or created
 * through getDvidObj, which works on the last match. Setting the preview or main container to null
 * clears the previous one.
 */
package com.garrevan.lib.domain;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.message.DeviceInfoReportMessage;
import com.garrevan.lib.message.ModuleUpdateMessage;
import com.garrevan.lib.service.ConfigManager;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.lib.util.ProductCatalog;
import com.garrevan.lib.util.Util;
import com.garrevan.view.domain.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * 设备基类
 * 
 */
public class Device
{

    private static final String TAG = Device.class.getSimpleName();

    private String id;

    private String type;

    /**
     * First three characters of the type; set only by setType.
     */
    private String symbol;

    /**
     * 厂商类型(厂商类型+款式类型+型号类型)
     */
    private String firm;

    private String product;

    private String model;

    private String name;

    private String version;

    private boolean online;

    private String pin;

    /**
     * Together with online, decides dvids 1001, 1002 and 1003 in setStatus.
     */
    private boolean lanOnline;

    /** 是否首次显示在列表中 */
    private boolean isFirstShow = true;

    private String msgId;

    /** 是否默认设备 */
    private boolean isDefault = false;

    /** 子设备父ID */
    private String pid = "0";

    /** 设备状态信息 */
    private JSONObject status;

    private int otaStatus;

    /** 控制界面是否无预览 */
    private boolean noPreview = false;

    /** 预览xml的container */
    private XmlContainer previewContainer;

    /** 控制xml的container */
    private XmlContainer mainContainer;

    private Node previewRoot;

    private Node mainRoot;

    private String bindTime;

    /** 收藏夹内的顺序 */
    private int orderNo;

    /** 配置文件更新消息 */
    private ModuleUpdateMessage upgradeMsg = null;

    /** 是否需要重新获取状态 */
    private boolean needReQuery;

    /** 查询状态失败 */
    private boolean queryFailed = true;

    /** 是否中控服务器 */
    private boolean host = false;

    /**
     * Supplies dvids 1004 to 1006 in setStatus for types starting with "300SCT007P"; when null,
     * fixed defaults are written.
     */
    private DeviceInfoReportMessage guessMsg;

    public Device()
    {
        try
        {
            // Seeds status with six dvids at "0", so status is non-null and getValueByDvid,
            // isFault and both updateStatus methods work before the first setStatus.
            this.status = new JSONObject("{\"values\":[{\"dvid\":1001,\"value\":\"0\"},{\"dvid\":1000,\"value\":\"0\"},{\"dvid\":1002,\"value\":\"0\"},{\"dvid\":1003,\"value\":\"0\"},{\"dvid\":1007,\"value\":\"0\"},{\"dvid\":3006,\"value\":\"0\"}]}");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setType(String type)
    {
        // Only a type that passes Util.validateDeviceType is stored; otherwise type and its parts
        // keep their previous values.
        if (Util.validateDeviceType(type))
        {
            this.type = type;
            // Fixed offsets: for "ABCDEFGHIJKL" this gives symbol "ABC", firm "DEF", product "GHI"
            // and model "JKL", with model taking everything from index 9 on.
            symbol = type.substring(0, 3);
            firm = type.substring(3, 6);
            product = type.substring(6, 9);
            model = type.substring(9);
        }
    }

    public String getModel()
    {
        return model;
    }

    public String getType()
    {
        return type;
    }

    public String getSymbol()
    {
        return symbol;
    }

    /**
     * @return the isDefault
     */
    public boolean isDefault()
    {
        return isDefault;
    }

    /**
     * @param isDefault
     *            the isDefault to set
     */
    public void setDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    public String getZipFileName()
    {
        // Built from the parts set by setType, so before a valid type is set every part appears as
        // the text "null".
        return firm + "_" + product + "_" + model + "_" + version + ".zip";
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getProduct()
    {
        return product;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public boolean isOnline()
    {
        return online;
    }

    public void setOnline(boolean online)
    {
        this.online = online;
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public String getId()
    {
        return id;
    }

    public boolean isLanOnline()
    {
        return lanOnline;
    }

    public void setLanOnline(boolean lanOnline)
    {
        this.lanOnline = lanOnline;
    }

    public boolean isFirstShow()
    {
        return isFirstShow;
    }

    public void setFirstShow(boolean isFirstShow)
    {
        this.isFirstShow = isFirstShow;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public String getFolderName()
    {
        return firm + "_" + product + "_" + model;
    }

    public String getPid()
    {
        return pid;
    }

    public void setPid(String pid)
    {
        this.pid = pid;
    }

    public ModuleUpdateMessage getUpgradeMsg()
    {
        return upgradeMsg;
    }

    public void setUpgradeMsg(ModuleUpdateMessage upgradeMsg)
    {
        this.upgradeMsg = upgradeMsg;
    }

    public int getOtaStatus()
    {
        return otaStatus;
    }

    public void setOtaStatus(int otaStatus)
    {
        this.otaStatus = otaStatus;
    }

    public Drawable getConfigIcon()
    {
        // Config is looked up by the full type, and the logo is loaded from the cache keyed by
        // this device's id; null comes back when there is no config or no logo.
        Config config = ConfigManager.getConfig(type);
        if (config != null && config.getLogo() != null)
        {
            return FileUtil.loadImgFromCache(id, config.getLogo());
        }
        return null;
    }

    public Bitmap getConfigBitmap()
    {
        // Same lookup as getConfigIcon, returning a Bitmap instead of a Drawable.
        Config config = ConfigManager.getConfig(type);
        if (config != null && config.getLogo() != null)
        {
            return FileUtil.loadBitmapFromCache(id, config.getLogo());
        }
        return null;
    }

    public Drawable getModelIcon(boolean topIcon)
    {
        // The icon comes from the product catalog by type, not from the per-device config logo.
        return ProductCatalog.instance().getIcon(type, topIcon);
    }

    public Bitmap getModelBitmap(boolean topIcon)
    {
        return ProductCatalog.instance().getIconBitmap(type, topIcon);
    }

    public boolean isSubDevice()
    {
        // Both "0", the default, and "1" mean not a sub-device; any other pid makes it one.
        return !pid.equals("0") && !pid.equals("1");
    }

    public boolean isQueryFailed()
    {
        return queryFailed;
    }

    public void setQueryFailed(boolean queryFailed)
    {
        this.queryFailed = queryFailed;
    }

    public void setStatus(JSONObject allStatus)
    {
        // The passed object itself becomes status and is modified below rather than copied;
        // queryFailed is cleared even when the object is null or lacks values.
        status = allStatus;
        queryFailed = false;

        try
        {
            if (this.status != null)
            {
                // A missing values array throws JSONException, caught below, which leaves status
                // set but no derived dvids written.
                JSONArray values = this.status.getJSONArray("values");
                if (values == null)
                {
                    return;
                }
                JSONObject temp;
                // 局域网状态
                temp = getDvidObj(1001, values);
                if (isLanOnline())
                {
                    temp.put("value", "1");
                }
                else
                {
                    temp.put("value", "0");
                }
                // 未读消息数
                temp = getDvidObj(1000, values);
                // The unread count is read from the database for this device id on every call.
                temp.put("value", String.valueOf(DBUtil.getInstance().getUnReadMsgCount(id)));
                // 服务器状态
                temp = getDvidObj(1002, values);
                // Worked case: online false and lanOnline true give 1001 "1", 1002 "1" and 1003
                // "1"; online true and lanOnline false give 1001 "0", 1002 "1" and 1003 "0".
                if (isOnline() || isLanOnline())
                {
                    temp.put("value", "1");
                }
                else
                {
                    temp.put("value", "0");
                }
                // 用户未绑定
                temp = getDvidObj(1003, values);
                if (!isOnline() && isLanOnline())
                {
                    temp.put("value", "1");
                }
                else
                {
                    temp.put("value", "0");
                }
                // 初始化无菜单正在运行
                temp = getDvidObj(3006, values);
                // 3006 keeps any reported value and is defaulted to "0" only when empty, including
                // a newly created entry that has no value.
                if (TextUtils.isEmpty(temp.optString("value")))
                {
                    temp.put("value", "0");
                }
                // Only types starting with "300SCT007P" get dvids 1004 to 1006; when guessMsg is
                // null they become "", "" and "0".
                if (type != null && type.startsWith("300SCT007P"))
                {
                    Log.i("report","init i guess dvid");
                    temp = getDvidObj(1005, values);
                    temp.put("value", guessMsg == null ? "" : guessMsg.getKey());
                    temp = getDvidObj(1004, values);
                    temp.put("value", guessMsg == null ? "" : guessMsg.getProduct());
                    temp = getDvidObj(1006, values);
                    temp.put("value", guessMsg == null ? "0" : guessMsg.getResult());
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void updateStatus(JSONObject partStatus)
    {
        // Without a current status, only an update carrying "acts" can proceed, and that update
        // then becomes the status itself.
        if (status == null && !partStatus.has("acts"))
        {
            Log.e(TAG, "device status not return, id:" + id);
            return;
        }

        try
        {
            if (partStatus.has("acts"))
            {
                // 更新子菜单status
                JSONObject menuStatus;
                // getJSONObject throws if acts is not an object, and the whole update, including
                // the values merge, is then skipped.
                menuStatus = partStatus.getJSONObject("acts");

                // In either branch acts is removed from partStatus, which is the same object as
                // status in the first branch, so acts never stays in status; the caller's object
                // is changed as well.
                if (status == null)
                {
                    status = partStatus;
                    status.remove("acts");
                }
                else
                {
                    partStatus.remove("acts");
                }

                JSONArray values = status.getJSONArray("values");

                // This local id is the menu id from actsid, and it shadows the device id field for
                // the rest of the block.
                String id = menuStatus.optString("actsid");
                // When the menu is found, its name, step notice and total step count are written;
                // otherwise 3001 gets the text "null", 3005 gets "" and 3002 gets 0.
                Menu m = MenuManager.instance().getMenu(id, true);
                if (m != null)
                {
                    JSONObject temp;
                    // 菜单id
                    temp = getDvidObj(3000, values);
                    temp.put("value", id);
                    // 菜单名称
                    temp = getDvidObj(3001, values);
                    temp.put("value", m.getName());
                    // 菜单步提示
                    temp = getDvidObj(3005, values);
                    // getString throws when step or status is missing, which aborts the remaining
                    // writes and the values merge.
                    temp.put("value", m.getNotice(menuStatus.getString("step"), menuStatus.getString("status")));
                    // 菜单段数
                    temp = getDvidObj(3002, values);
                    temp.put("value", m.getTotalStep());
                    // 当前段数
                    temp = getDvidObj(3003, values);
                    temp.put("value", menuStatus.optString("step"));
                    // 当前剩余时间
                    temp = getDvidObj(3004, values);
                    temp.put("value", menuStatus.optString("leftTime"));
                }
                else
                {
                    JSONObject temp;
                    // 菜单id
                    temp = getDvidObj(3000, values);
                    temp.put("value", id);
                    // 菜单名称
                    temp = getDvidObj(3001, values);
                    temp.put("value", "null");
                    // 菜单步提示
                    temp = getDvidObj(3005, values);
                    temp.put("value", "");
                    // 菜单段数
                    temp = getDvidObj(3002, values);
                    temp.put("value", 0);
                    // 当前段数
                    temp = getDvidObj(3003, values);
                    temp.put("value", menuStatus.optString("step"));
                    // 当前剩余时间
                    temp = getDvidObj(3004, values);
                    temp.put("value", menuStatus.optString("leftTime"));
                }
                // 当前菜单运行状态
                JSONObject temp;
                temp = getDvidObj(3006, values);
                // Written in both branches; a missing status throws here and skips the values
                // merge.
                temp.put("value", menuStatus.getString("status"));
            }

            // Merge rule: each incoming entry replaces the first old entry with the same dvid, or
            // else is appended. For example, old [{1001,"0"},{2001,"5"}] with new
            // [{2001,"7"},{2002,"1"}] gives [{1001,"0"},{2001,"7"},{2002,"1"}].
            if (partStatus.has("values"))
            {
                JSONArray newDvids = partStatus.getJSONArray("values");
                JSONArray oldDvids;
                for (int i = 0; i < newDvids.length(); i++)
                {
                    JSONObject newDvid = newDvids.getJSONObject(i);
                    // Appended entries join this same array, so a later incoming entry with a
                    // repeated dvid replaces the earlier one.
                    oldDvids = status.getJSONArray("values");
                    boolean update = false;
                    for (int j = 0; j < oldDvids.length(); j++)
                    {
                        JSONObject oldDvid = oldDvids.getJSONObject(j);
                        // getInt throws when either entry has no dvid, which aborts the rest of
                        // the merge.
                        if (newDvid.getInt("dvid") == oldDvid.getInt("dvid"))
                        {
                            oldDvids.put(j, newDvid);
                            update = true;
                            break;
                        }
                    }
                    if (!update)
                    {
                        oldDvids.put(newDvid);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void updateStatus(String dvid, String value)
    {
        // With no status nothing is updated, and unlike the JSONObject overload nothing is logged.
        if (status == null)
            return;
        try
        {
            JSONArray values = status.getJSONArray("values");
            // Dvids that fail Util.isNumeric are ignored; otherwise the value goes into the last
            // entry with that dvid, which is created if absent.
            if (values != null && Util.isNumeric(dvid))
            {
                JSONObject temp = getDvidObj(Integer.valueOf(dvid), values);
                temp.put("value", value);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public JSONObject getStatus()
    {
        return status;
    }

    public int getOrderNo()
    {
        return orderNo;
    }

    public void setOrderNo(int orderNo)
    {
        this.orderNo = orderNo;
    }

    public String getBindTime()
    {
        return bindTime;
    }

    public void setBindTime(String bindTime)
    {
        this.bindTime = bindTime;
    }

    /**
     * 根据dvid获取对应的值
     * 
     * @param dvid
     * @return
     */
    public String getValueByDvid(String dvid)
    {
        if (status == null)
        {
            Log.e(TAG, "device status not set");
            return null;
        }
        String value = null;

        try
        {
            // Reads the value of the last entry in the values array with this dvid. A missing
            // values array throws, so null is returned.
            JSONArray values = status.getJSONArray("values");
            for (int i = values.length() - 1; i >= 0; i--)
            {
                JSONObject temp = values.getJSONObject(i);
                // Matching is on the text of dvid, so an int 1001 in the array matches the
                // argument "1001".
                if (temp.optString("dvid").equals(dvid))
                {
                    // An entry without a value yields null here, which is logged the same way as a
                    // missing dvid.
                    value = temp.optString("value", null);
                    break;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (value == null)
        {
            Log.e(TAG, "no such dvid:" + dvid);
        }

        return value;
    }

    public boolean isNoPreview()
    {
        return noPreview;
    }

    public void setNoPreview(boolean noPreview)
    {
        this.noPreview = noPreview;
    }

    public XmlContainer getPreviewContainer()
    {
        return previewContainer;
    }

    public void setPreviewContainer(XmlContainer previewContainer)
    {
        // Passing null clears and drops the current container; passing a container replaces the
        // old one without clearing it.
        if (previewContainer == null && this.previewContainer != null)
        {
            this.previewContainer.clear();
            this.previewContainer = null;
        }
        else
        {
            this.previewContainer = previewContainer;
        }
    }

    public XmlContainer getMainContainer()
    {
        return mainContainer;
    }

    public void setMainContainer(XmlContainer mainContainer)
    {
        // Same rule as setPreviewContainer, applied to the main container.
        if (mainContainer == null && this.mainContainer != null)
        {
            this.mainContainer.clear();
            this.mainContainer = null;
        }
        else
        {
            this.mainContainer = mainContainer;
        }
    }

    @Override
    public String toString()
    {
        return "Device [id=" + id + ", name=" + name + ", type=" + type + ", isFirstShow=" + isFirstShow + "]";
    }

    public Node getMainRoot()
    {
        return mainRoot;
    }

    public void setMainRoot(Node mainRoot)
    {
        this.mainRoot = mainRoot;
    }

    public Node getPreviewRoot()
    {
        return previewRoot;
    }

    public void setPreviewRoot(Node previewRoot)
    {
        this.previewRoot = previewRoot;
    }

    public boolean isNeedReQuery()
    {
        return needReQuery;
    }

    public void setNeedReQuery(boolean needReQuery)
    {
        this.needReQuery = needReQuery;
    }

    public boolean isHost()
    {
        return host;
    }

    public void setHost(boolean host)
    {
        this.host = host;
    }

    public DeviceInfoReportMessage getGuessMsg()
    {
        return guessMsg;
    }

    public void setGuessMsg(DeviceInfoReportMessage guessMsg)
    {
        this.guessMsg = guessMsg;
    }

    /**
     * 最后一个满足dvid的对象，如果不存在新建
     */
    private JSONObject getDvidObj(int dvid, JSONArray arr) throws JSONException
    {
        JSONObject temp;
        // Scans from the end, so with duplicate dvids the last one wins, whereas the merge in
        // updateStatus(JSONObject) replaces the first match.
        for (int i = arr.length() - 1; i >= 0; i--)
        {
            temp = arr.getJSONObject(i);
            // getInt throws if an entry lacks a dvid, which aborts the calling method's remaining
            // writes.
            if (temp.getInt("dvid") == dvid)
                return temp;
        }

        // A new entry holds only the dvid and no value, and it is appended to the passed array, so
        // the caller's status gains it.
        temp = new JSONObject();
        temp.put("dvid", dvid);
        arr.put(temp);

        return temp;
    }
    
    public boolean isFault()
    {
        try {
            // True when any entry with dvid 1007 has a value other than "0"; an entry without a
            // value gives "" and so counts as nonzero, and no 1007 entry at all gives false.
            if (status.has("values")) {
                JSONArray js = status.getJSONArray("values");
                for (int i = 0; i < js.length(); i++) {
                    JSONObject faultObj = js.getJSONObject(i);
                    if (faultObj.optString("dvid").equals("1007")) {
                        if (!faultObj.optString("value").equals("0")) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
