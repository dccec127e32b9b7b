/*
 * Fetches the cities of one province from the open API and sends them as a list of PageInfo
 * objects under message 9041. A failure, a timeout or a response with no data array sends the
 * error under 9042 instead.
 */
package com.garrevan.lib.request.tools;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.lib.category.PageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:得到省下面的城市列表
 */

public class CityListRequest extends BaseRequest {
    public final static String TAG = "a";

    public CityListRequest(int provinceId) {
		this.method = "GET";
		// For provinceId 5 the path is "/address/1/5", which getUrl prefixes with
		// Server.openApiHttpServer.
		this.url = "/address/1/" + provinceId;
	}

	@Override
	public String getUrl() {
		return Server.openApiHttpServer + url;
	}

	@Override
	protected void onSuccess(JSONObject jobj) throws JSONException {
		JSONArray jsonArrayCategory = jobj.optJSONArray("data");
		if(jsonArrayCategory != null) {
			List<PageInfo> list = new ArrayList<PageInfo>();
			// Each array entry becomes one PageInfo, and missing numeric fields read as 0 through
			// optInt. An empty array still sends 9041, with an empty list.
			for(int i = 0; i < jsonArrayCategory.length(); i++){
				PageInfo pageInfo = new PageInfo();
                pageInfo.setCountryId(jsonArrayCategory.optJSONObject(i).optInt("countryId"));
                pageInfo.setProvinceId(jsonArrayCategory.optJSONObject(i).optInt("provinceId"));
                pageInfo.setCityId(jsonArrayCategory.optJSONObject(i).optInt("cityId"));
                pageInfo.setCityName(jsonArrayCategory.optJSONObject(i).optString("cityName"));
				list.add(pageInfo);
			}
			BaseHandler.sendMsg(9041, list);
		} else {
			BaseHandler.sendMsg(9042, error);
		}
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(9042, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(9042, error);
	}
}
