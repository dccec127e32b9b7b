package com.garrevan.view.core;

import com.garrevan.view.domain.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The device-type configs (config.xml's notify dvids, help, logo ...) by model id, as
 * ViewUtil.getDvid reads them.
 */
public class ConfigLoader {
	private static final Map<String, Config> configs = new HashMap<String, Config>();

	public static Config getConfig(String modelId) {
		return configs.get(modelId);
	}
}
