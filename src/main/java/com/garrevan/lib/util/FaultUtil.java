/*
 * Builds fault records for one device by matching a comma-separated list of fault ids against the
 * device's faults.json file. It then writes the ids and the collected fault text into the device's
 * status. A missing device, an empty folder name, an empty or absent file, or null fids each make
 * it return null before any status changes.
 */
package com.garrevan.lib.util;

import android.text.TextUtils;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.FaultInfo;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备故障静态检测辅助类
 */
public class FaultUtil
{
	private static final String TAG = FaultUtil.class.getSimpleName();

	public static FaultInfo[] initDeviceFault(String did, boolean isWan, String fids)
			throws JSONException
	{
		Device curDev = DeviceManager.instance().getDevice(did);
		if (curDev == null)
		{
			Log.e(TAG, did + " not in device list");
			return null;
		}
		String faultJsonFolder = curDev.getFolderName();
		if (TextUtils.isEmpty(faultJsonFolder))
		{
			Log.i(TAG, "FaultMessage json folder is null or \"\"");
			return null;
		}
		if (curDev.isLanOnline() && isWan)
		{
			Log.i(TAG, "消息来自服务器，但是当前设备在局域网上线，忽略该消息！");
		}
		String faultJsonStr = FileUtil.readSdcardFileContent(faultJsonFolder, "faults.json");
		JSONArray faultArray = null;
		if (faultJsonStr != null)
		{
			faultArray = new JSONArray(faultJsonStr);
		}

		if (faultArray == null || faultArray.length() == 0)
		{
			Log.e(TAG, "读取设备fault.json文件为空" + did);
			return null;
		}
		if (fids != null)
		{
			// Each comma-separated id gets one slot in order, so "3,5" yields two FaultInfo
			// entries; an id with no match keeps only its id and did.
			String[] sidd = fids.split(",");
			FaultInfo[] faultInfo = new FaultInfo[sidd.length];
			StringBuilder fs = new StringBuilder();
			for (int i = 0; i < sidd.length; i++)
			{
				FaultInfo info = new FaultInfo();
				info.setId(sidd[i]);
				info.setDid(did);
				JSONObject jdata;
				for (int j = 0; j < faultArray.length(); j++)
				{
					jdata = faultArray.getJSONObject(j);
					// jdata.get returns an Object, so a match happens only when the JSON id is a
					// string equal to the fid, and a numeric id never matches. Every entry is
					// scanned, so duplicate ids append their text more than once.
					if (info.getId() != null && info.getId().equals(jdata.get("id")))
					{
						if (jdata.has("push"))
						{
							info.setPush(jdata.getInt("push"));
						}
						if (jdata.has("title"))
						{
							info.setDescription(jdata.getString("title"));
							fs.append(jdata.getString("title")).append("\n");
						}
						if (jdata.has("info"))
						{
							info.setInfo(jdata.getString("info"));
							fs.append(jdata.getString("info")).append("\n\n");
						}
					}
				}
				faultInfo[i] = info;
			}

			// "-1" or an empty fids clears the fault by setting status 1007 to "0" and leaving
			// 1008 unchanged. Any other value stores the raw ids in 1007 and the joined title and
			// info text in 1008.
			if (fids.equals("-1") || TextUtils.isEmpty(fids))
			{
				// 处理协议返回-1的情况
				ActionUtil.changeFaultInfo(curDev, "0", "");
				curDev.updateStatus(String.valueOf(1007), "0");
				curDev.getStatus().put("fids", fids);
			}
			else
			{
				ActionUtil.changeFaultInfo(curDev, fids, fs.toString());
				curDev.updateStatus(String.valueOf(1007), fids);
				curDev.updateStatus(String.valueOf(1008),
						fs.toString());
				curDev.getStatus().put("fids", fids);
			}
			return faultInfo;
		}
		else
		{
			Log.e(TAG, "Fids字段为空.");
			return null;
		}
	}
}
