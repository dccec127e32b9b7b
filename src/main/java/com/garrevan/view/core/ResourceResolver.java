package com.garrevan.view.core;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Resolves a design's "@key" text from its device package: resources/&lt;locale&gt;.properties (zh_CN
 * when the locale has none), from the assets folder of a virtual device, else from the device's
 * folder. Tables are cached per folder.
 */
public class ResourceResolver {
	private static final String TAG = "ResourceResolver";
	private static Map<String, Properties> tables = new HashMap<String, Properties>();

	public static String resolve(Device device, String text) {
		String value = resolveString(device, text);
		return value == null ? text : value;
	}

	/** Like resolve, but null where the package has no such entry. */
	public static String resolveString(Device device, String text) {
		if (device == null || text == null || !text.startsWith("@")) return null;
		String folder = device.isVirtual() ? device.getId() : device.getFolderName();
		Properties prop = tables.get(folder);
		if (prop == null) {
			prop = load(device, folder);
			if (prop == null) return null;
			tables.put(folder, prop);
		}
		return prop.getProperty(text.substring(1));
	}

	private static Properties load(Device device, String folder) {
		for (String locale : new String[]{Global.locale().toString(), Locale.CHINA.toString()}) {
			InputStream in = null;
			try {
				if (device.isVirtual()) {
					in = Global.context.getAssets().open(folder + "/resources/" + locale + ".properties");
				} else {
					in = FileUtil.readSdcardFile(folder + File.separator + "resources", locale + ".properties");
				}
				if (in == null) continue;
				Properties prop = new Properties();
				prop.load(new InputStreamReader(in, "UTF-8"));
				return prop;
			} catch (Exception e) {
				Log.e(TAG, "Device i18n[" + locale + "] of " + folder + " not loaded.");
			} finally {
				try {
					if (in != null) in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
