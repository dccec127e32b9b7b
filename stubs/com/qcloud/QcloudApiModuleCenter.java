/*
 * Stand-in for the Tencent cloud API entry (com.qcloud.QcloudApiModuleCenter), which no registry
 * serves: it passes each call to its module, which answers from the videos it was given.
 */
package com.qcloud;

import com.qcloud.Module.Vod;

import java.util.TreeMap;

public class QcloudApiModuleCenter {

    private final Vod module;
    private final TreeMap<String, Object> config;

    public QcloudApiModuleCenter(Vod module, TreeMap<String, Object> config) {
        this.module = module;
        this.config = config;
    }

    /** The action's reply as JSON text; a call without credentials is refused like the API does. */
    public String call(String action, TreeMap<String, Object> params) throws Exception {
        if (config.get("SecretId") == null || config.get("SecretKey") == null) {
            return "{\"code\":4100,\"message\":\"missing credentials\"}";
        }
        return module.answer(action, params);
    }
}
