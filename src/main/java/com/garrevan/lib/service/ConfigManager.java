/*
 * Loads per-device-type configuration from each type's config.xml on the SD card into a static map
 * keyed by type, and serves lookups by type or by device id. loadConfig() clears the map and loads
 * each type listed by DeviceTypeManager. loadConfig(DeviceType) parses one file: it copies root
 * attributes onto a Config, keeps the inner XML of help as text, and turns each dvid element under
 * notify into a DvidInfo with its attributes and conditions. Lookups return null until a load has
 * created the map.
 */
package com.garrevan.lib.service;

import com.garrevan.view.domain.DvidInfo;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.DeviceType;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.view.util.XmlParserUtil;
import com.garrevan.view.domain.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigManager {
	private static final String TAG = ConfigManager.class.getSimpleName();

	/**
	 * Null until the first loadConfig call; keys are DeviceType.getType values.
	 */
	private static Map<String, Config> configMap = null;

	public static Config getConfig(String type) {
		if (configMap == null) {
			return null;
		}
		return configMap.get(type);
	}

	/**
	 * Resolves the device through DeviceManager; returns null for a null id, an unknown device, or
	 * a type with no loaded config.
	 */
	public static Config getConfigById(String did) {
		if (configMap == null || did == null) {
			return null;
		}
		Device dev = DeviceManager.instance().getDevice(did);
		if (dev != null) {
			return configMap.get(dev.getType());
		}
		return null;
	}

	/**
	 * Serialises the help node, then returns the trimmed text between the end of the opening help
	 * tag and the last closing tag, keeping nested markup. Searching for "<help" skips any XML
	 * declaration the transformer writes first. Example: "<help a=\"1\"> <b>x</b> </help>" gives
	 * "<b>x</b>".
	 */
	private static String readHelp(Node helpNode) {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();

		try {
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.transform(new DOMSource(helpNode),
					new StreamResult(bytearrayoutputstream));
		} catch (Exception e) {
			// On failure the stream stays empty: indexOf("<help") is -1, indexOf(">", -1) is -1,
			// so begin is 0 and end is -1, and the empty-text branch returns "".
			Log.e(TAG, e.getMessage());
		}

		String xmlStr = bytearrayoutputstream.toString();

		int begin = xmlStr.indexOf("<help");
		begin = xmlStr.indexOf(">", begin) + 1;
		int end = xmlStr.lastIndexOf("</help>");

		// If no "</help>" is found (self-closing or empty output), the help text is empty.
		if (end < begin) {
			return "";
		}
		return xmlStr.substring(begin, end).trim();
	}

	/**
	 * Only element children named dvid are read; text nodes and other elements are skipped.
	 */
	private static void readNotify(Config config, Node notifyNode) {
		NodeList dvidNodeList = notifyNode.getChildNodes();
		for (int k = 0; k < dvidNodeList.getLength(); k++) {
			Node dvidNode = dvidNodeList.item(k);
			if (dvidNode.getNodeType() == Node.ELEMENT_NODE) {
				if (dvidNode.getNodeName().equals("dvid")) { // dvid
					NamedNodeMap dvidMap = dvidNode
							.getAttributes();
					if (dvidMap != null) {
						DvidInfo dvidInfo = new DvidInfo();
						for (int k1 = 0; k1 < dvidMap.getLength(); k1++) {
							Node attrNode = dvidMap.item(k1);
							dvidInfo.setAttribute(attrNode.getNodeName(),
									attrNode.getNodeValue());
						}
						dvidInfo.setCondition(XmlParserUtil.readConditions(
								dvidNode, null));
						config.addDvid(dvidInfo);
					}
				}
			}
		}
	}

	public static void loadConfig() {
		if (configMap == null) {
			configMap = new HashMap<String, Config>();
		}
		// Clearing drops types that are no longer listed when loading is repeated.
		configMap.clear();

		List<DeviceType> deviceTypes = DeviceTypeManager.instance().getDeviceTypeList();

		for (DeviceType type : deviceTypes) {
			// A type listed twice loads once. A type that failed to load is not in the map, so a
			// later duplicate retries it.
			if (!configMap.containsKey(type.getType())) {
				loadConfig(type);
			}
		}
	}

	/**
	 * Returns true only when the file exists, parses, and has root element "config"; the type's
	 * entry is then replaced. Parse errors print a stack trace and return false, and the stream is
	 * closed in every case.
	 */
	public static boolean loadConfig(DeviceType deviceType) {

		if (configMap == null) {
			configMap = new HashMap<String, Config>();
		}

		InputStream input = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			input = FileUtil.readSdcardFile(deviceType.getFolderName(),
					"config.xml");
			if (input == null) {
				Log.e(TAG, "Device config xml load fail.");
				return false;
			}

			Document dom = builder.parse(input);
			Node root = dom.getDocumentElement();

			// Any other root element leaves the map unchanged and returns false.
			if (root.getNodeName().equals("config")) {
				Config config = new Config();

				NamedNodeMap attrMap = root.getAttributes();
				for (int i = 0; i < attrMap.getLength(); i++) {
					Node attrNode = attrMap.item(i);
					config.setAttribute(attrNode.getNodeName(),
							attrNode.getNodeValue());
				}

				NodeList nodeList = root.getChildNodes();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node node = nodeList.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						String nodeName = node.getNodeName();
						if (nodeName.equals("help")) { // help
							config.setHelp(readHelp(node));
						} else if (nodeName.equals("notify")) { // notify
							readNotify(config, node);
						}
					}
				}

				configMap.put(deviceType.getType(), config);
				Log.i(TAG, "Device type " + deviceType.getType()
						+ " config info loaded.");
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// input is still null if readSdcardFile returned null or an earlier step threw.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
