/*
 * Describes a device type's downloadable configuration. The type is split into firm, product and
 * model, which build the folder name, the zip name and the download URLs, while load flags and a
 * percentage track the download. The setters for loading, loadFinish and percent post numbered
 * messages through Global. Once loading finishes, initCondition reads condition.json from the
 * type's folder and sorts its entries into condition and action lists by their cond field.
 */
package com.garrevan.lib.domain;

import android.text.TextUtils;

import com.garrevan.base.define.Constant;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备类型类
 */
public class DeviceType
{
    
    /**
     * The same value initCondition tests in cond to put an entry into conditionDvids.
     */
    public static final int CONDITION = 1;
    
    /**
     * initCondition puts entries whose cond is 2 into actionDvids.
     */
    public static final int ACTION = 2;

    /** 设备类型 */
    private String type;

    /**
     * 厂商类型(厂商类型+款式类型+型号类型)
     */
    private String firm;

    private String product;

    private String model;

    /** 当前版本 */
    private String version;

    /** 是否正在加载 */
    private boolean loading = false;

    /** 是否加载完成 */
    private boolean loadFinish = false;

    private boolean checkDetail = false;

    /** 加载百分比 */
    private int percent = 0;
    
    private JSONArray conditionDvids = null;
    
    private JSONArray actionDvids = null;

    public DeviceType(String type, String version, boolean loadFinish, boolean loading, boolean checkDetail)
    {
        // A non-null type must have at least 9 characters or substring throws; unlike Device,
        // characters 0 to 2 are skipped and no symbol is kept.
        if (type != null)
        {
            firm = type.substring(3, 6);
            product = type.substring(6, 9);
            model = type.substring(9);
        }
        this.type = type;
        this.version = version;
        this.loading = loading;
        this.loadFinish = loadFinish;
        this.checkDetail = checkDetail;

        // A type created as already loaded reads its condition file at once.
        if (loadFinish)
            initCondition();
    }

    public String getFolderName()
    {
        return firm + "_" + product + "_" + model;
    }

    public String getZipFileName()
    {
        return firm + "_" + product + "_" + model + "_" + version + ".zip";
    }

    /**
     * For example, firm "DEF", product "GHI" and model "JKL" give BASE_CONFIG_LOAD_URL followed by
     * "/DEF/GHI/JKL".
     */
    public String getLoadUrl()
    {
        return Constant.BASE_CONFIG_LOAD_URL + "/" + firm + "/" + product + "/" + model;
    }
    
    public String getLatestVersionUrl()
    {
        return Constant.BASE_CONFIG_LOAD_URL + "/latestVersion/" + firm + "/" + product + "/" + model;
    }

    private void initCondition()
    {
        // Types shorter than 12 characters read no condition file and keep their lists unchanged.
        if (type == null || type.length() < 12)
            return;
        String path = getFolderName();
        
        String json = FileUtil.readSdcardFileContent(path, "condition.json");
        // Empty content leaves both lists as they were; otherwise both are rebuilt from scratch,
        // entries whose cond is not 1 or 2 are dropped, and a parse error leaves them partly
        // filled.
        if(!TextUtils.isEmpty(json))
        {
            conditionDvids = new JSONArray();
            actionDvids = new JSONArray();
            try
            {
                JSONArray arr = new JSONArray(json);
                for(int i = 0; i < arr.length(); i++)
                {
                    JSONObject obj = arr.getJSONObject(i);
                    int cond = obj.getInt("cond");
                    if(cond == 1)
                        conditionDvids.put(obj);
                    else if(cond == 2)
                        actionDvids.put(obj);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public boolean isConditionEmpty()
    {
        // Null, meaning no condition file has been read yet, and an empty list both count as
        // empty.
        if(conditionDvids == null || conditionDvids.length() == 0)
            return true;
        
        return false;
    }
    
    public boolean isActionEmpty()
    {
        if(actionDvids == null || actionDvids.length() == 0)
            return true;
        
        return false;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
        // Every call posts message 2007, even when the value is unchanged.
        Global.instance().sendMsg(2007);
    }

    public boolean isLoadFinish()
    {
        return loadFinish;
    }

    public void setLoadFinish(boolean loadFinish)
    {
        this.loadFinish = loadFinish;
        // Any call ends loading, but only true posts 2030 with the type and rereads the condition
        // file.
        loading = false;

        if (loadFinish)
        {
            Global.instance().sendMsg(2030, type);
            initCondition();
        }
    }

    public void setLoadFinish()
    {
        // Unlike setLoadFinish(boolean), this posts no message and leaves loading as it was.
        this.loadFinish = true;
        initCondition();
    }

    public void clearStatus()
    {
        // clearStatus and localCheck differ only in loadFinish; neither rereads conditions nor
        // posts messages.
        loadFinish = false;
        loading = false;
        checkDetail = false;
    }

    public void localCheck()
    {
        loadFinish = true;
        loading = false;
        checkDetail = false;
    }

    public boolean isCheckDetail()
    {
        return checkDetail;
    }

    public void setCheckDetail(boolean checkDetail)
    {
        this.checkDetail = checkDetail;
    }

    public int getPercent()
    {
        return percent;
    }

    public void setPercent(int percent)
    {
        this.percent = percent;
        // Each update posts 2031 with the type.
        Global.instance().sendMsg(2031, type);
    }
    
    public JSONArray getConditionDvids()
    {
        return conditionDvids;
    }

    public JSONArray getActionDvids()
    {
        return actionDvids;
    }
    
    public String getType()
    {
        return type;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
