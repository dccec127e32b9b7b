/*
 * Fetches the province list from the open API into the shared SessionCache.groupList and sends
 * that list as message 9039. A failure, a timeout or a missing data array sends the error as 9040.
 */
package com.garrevan.lib.request.tools;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.lib.category.Size;
import com.garrevan.lib.util.SessionCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceListRequest extends BaseRequest {
	public final static String TAG = "c";

	public ProvinceListRequest() {
	    this.method = "GET";
	    this.url = "/address/1";
	}

	@Override
	public String getUrl() {
		return Server.openApiHttpServer + url;
	}

	@Override
	protected void onSuccess(JSONObject jobj) throws JSONException {
		JSONArray jsonArrayCategory = jobj.optJSONArray("data");
		if(jsonArrayCategory != null) {
			// The cached list is cleared and refilled rather than replaced, so code holding the
			// same reference sees the new provinces. The list sent with 9039 is that shared
			// object, which a later call will clear again.
			if(SessionCache.groupList != null) {
                SessionCache.groupList.clear();
			} else {
                SessionCache.groupList = new ArrayList<Size>();
            }
            
			for(int i = 0; i < jsonArrayCategory.length(); i++) {
                Size provinceInfo = new Size();
                provinceInfo.setCountryId(jsonArrayCategory.optJSONObject(i).optInt("countryId"));
                provinceInfo.setProvinceId(jsonArrayCategory.optJSONObject(i).optInt("provinceId"));
                provinceInfo.setProvinceName(jsonArrayCategory.optJSONObject(i).optString("provinceName"));

                SessionCache.groupList.add(provinceInfo);
			}
			
			BaseHandler.sendMsg(9039, SessionCache.groupList);
		} else {
			BaseHandler.sendMsg(9040, error);
		}
	}

	@Override
	protected void onFail() {
		// Failure and timeout both report 9040, the same code as a response with no data array.
		BaseHandler.sendMsg(9040, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(9040, error);
	}
}
