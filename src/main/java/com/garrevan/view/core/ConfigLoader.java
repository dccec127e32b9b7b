package com.garrevan.view.core;

import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.Config;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.XmlParserUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The device-type configs by model id, read once from the config.xml of the type's package: the
 * root's attributes and the dvids of its notify element, as ViewUtil.getDvid reads them.
 */
public class ConfigLoader {
	private static final String TAG = "ConfigLoader";
	private static final Map<String, Config> configs = new HashMap<String, Config>();

	public static synchronized Config getConfig(String modelId) {
		Config config = configs.get(modelId);
		if (config == null) {
			DeviceType type = DeviceTypeManager.getInstance().getDeviceType(modelId);
			if (type == null) return null;
			config = load(type.getFolder());
			if (config != null) configs.put(modelId, config);
		}
		return config;
	}

	private static Config load(String folder) {
		InputStream in = null;
		try {
			in = FileUtil.readSdcardFile(folder, "config.xml");
			if (in == null) return null;
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			Config config = new Config();
			NamedNodeMap attrs = root.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				config.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
			NodeList children = root.getElementsByTagName("notify");
			for (int i = 0; i < children.getLength(); i++) {
				NodeList dvids = children.item(i).getChildNodes();
				for (int j = 0; j < dvids.getLength(); j++) {
					Node node = dvids.item(j);
					if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("dvid")) continue;
					DvidInfo dvid = new DvidInfo();
					NamedNodeMap map = node.getAttributes();
					for (int k = 0; k < map.getLength(); k++) {
						dvid.setAttribute(map.item(k).getNodeName(), map.item(k).getNodeValue());
					}
					dvid.setCondition(XmlParserUtil.readConditions(node, null));
					config.addDvid(dvid);
				}
			}
			return config;
		} catch (Exception e) {
			Log.e(TAG, "config.xml of " + folder + " not read: " + e.getMessage());
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}
}
