/*
 * Keeps per-model translation tables as Properties in one static map, filled from each device
 * type's "resources" folder on storage, or lazily from app assets for ids that start with
 * "_virtual_". loadResource() rebuilds the whole map from the device type list, and
 * loadResource(DeviceType) replaces the entry for one model. getString finds a table for a device
 * id, looks up the key without its first character, and re-decodes the value as UTF-8. For
 * non-virtual ids a load must run first, or getString returns null.
 */
package com.garrevan.lib.service;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.base.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class I18nManager {
    private static final String TAG = I18nManager.class.getSimpleName();

    /**
     * Shared by all static methods; keys are model ids for real devices and the full
     * "_virtual_..." id for virtual ones.
     */
    private static Map<String, Properties> propertiesMap = new HashMap<String, Properties>();

    /**
     * False when the map is null or empty, e.g. before any loadResource() call or after clear().
     */
    public static boolean loaded() {
        return !(propertiesMap == null || propertiesMap.size() == 0);
    }
    
    public static String getString(String id, String key) {
        String returnStr = null;
        Properties prop = null;
        // Virtual tables are read from assets on first use and cached under the full id; the asset
        // folder is the id with the 9-character prefix removed, so "_virtual_oven" reads
        // "oven/resources/<locale>.properties".
        if (id.startsWith("_virtual_")) {
            prop = propertiesMap.get(id);
            if(prop == null) {
                prop = loadVirtualPropertie(id.substring("_virtual_".length()));
                if(prop != null) {
                    propertiesMap.put(id, prop);
                }
            }
        } else {
            // Real devices translate through their model id, so devices of one model share a
            // table; an unknown device, a missing table or a null key gives null.
            Device device = DeviceManager.getInstance().getDevice2(id);
            if (device == null || propertiesMap == null || key == null) {
                return returnStr;
            }
            prop = propertiesMap.get(device.getModelId());
            if (prop == null) {
                return returnStr;
            }
        }
        // The first character of the key is dropped, so "@title" reads the property "title"; an
        // empty key throws here.
        String str = prop.getProperty(key.substring(1));
        if (str != null) {
            try {
                // Properties.load reads streams as ISO-8859-1, so taking those bytes back and
                // decoding them as UTF-8 recovers text stored as UTF-8 in the file.
                returnStr = new String(str.getBytes("ISO-8859-1"), "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return returnStr;
    }
    
    public static void loadResource() {
        // Clearing first means a model whose file no longer loads loses its old table.
        propertiesMap.clear();
        
        for(DeviceType deviceType : DeviceTypeManager.getInstance().getDeviceTypeList()) {
            // Several device types can share a model id; the first in list order whose file loads
            // supplies the table.
            if(propertiesMap.containsKey(deviceType.getModelId())) {
                continue;
            }

            Properties properties = loadProperties(deviceType);
            if (properties != null) {
                propertiesMap.put(deviceType.getModelId(), properties);
            }
        }
        Log.i(TAG, "国际化文件加载完成.");
    }

    /**
     * Unlike the full reload, a failed load here returns false and keeps any existing table for
     * that model.
     */
    public static boolean loadResource(DeviceType deviceType) {
        if (propertiesMap == null) {
            propertiesMap = new HashMap<String, Properties>();
        }

        Properties properties = loadProperties(deviceType);
        if (properties == null) {
            return false;
        }
        
        propertiesMap.remove(deviceType.getModelId());
        propertiesMap.put(deviceType.getModelId(), properties);
        Log.i(TAG, "Device type "+deviceType.getModelId() + " i18n info loaded.");
        return true;
    }

    /**
     * Tries "<folder>/resources/<current locale>.properties" on storage, then the zh_CN file, and
     * returns null when neither opens. On a load exception it retries the current-locale file once
     * and returns null if that also fails.
     */
    private static Properties loadProperties(DeviceType deviceType) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = FileUtil.readSdcardFile(deviceType.getFolder()+File.separator+"resources", Global.locale().toString() + ".properties");
            if(null == in) {
                Log.e(TAG, "Device i18n["+Global.locale().toString()+"] load fail. Try load zh_CN");
                in = FileUtil.readSdcardFile(deviceType.getFolder()+File.separator+"resources", Locale.CHINA.toString()+".properties");
            }
            if (in == null) {
                return null;
            }
            properties.load(in);
        } catch (Exception ex) {
            try {
                in = FileUtil.readSdcardFile(deviceType.getFolder()+File.separator+"resources", Global.locale().toString() + ".properties");
                properties.load(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            if(null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
       
    }
    
    /**
     * Same locale-then-zh_CN order as loadProperties, but read from app assets under
     * "<filePath>/resources/".
     */
    private static Properties loadVirtualPropertie(String filePath) {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = Global.context.getAssets().open(filePath + "/resources/"+Global.locale().toString() + ".properties");
            if(null == in) {
                Log.e(TAG, "Device i18n["+Global.locale().toString()+"] load fail. Try load zh_CN");
                in = Global.context.getAssets().open(filePath + "/resources/"+Locale.CHINA.toString()+".properties");
            }
            if (in == null) {
                return null;
            }
            prop.load(in);
        } catch (Exception ex) {
            try {
                if(null != in) {
                    // If a stream was already open when loading failed, the entries read so far
                    // are returned as the table.
                    return prop;
                }
                Log.e(TAG, "Device i18n["+Global.locale().toString()+"] load fail. Try load zh_CN");
                in = Global.context.getAssets().open(filePath + "/resources/"+Locale.CHINA.toString()+".properties");
                if(null != in) {
                    prop.load(in);
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if(null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return prop;
    }
    

    
    /**
     * Afterwards loaded() is false and real-device lookups return null until loadResource runs
     * again; virtual tables reload on demand.
     */
    public static void clear() {
        propertiesMap.clear();
    }
}
