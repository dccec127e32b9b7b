/*
 * Fetches the districts of one city from the open API, builds a StatusInfo for each entry and
 * sends the list as message 9043. A failure, a timeout or a missing data array sends the error as
 * 9044.
 */
package com.garrevan.lib.request.tools;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.lib.category.StatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictListRequest extends BaseRequest {
	public final static String TAG = "b";

	public DistrictListRequest(int provinceId, int cityId) {
		this.method = "GET";
		// Province 5 and city 12 give the path "/address/1/5/12".
		this.url = "/address/1/" + provinceId + "/" + cityId;
	}

	@Override
	public String getUrl() {
		return Server.openApiHttpServer + url;
	}

	@Override
	protected void onSuccess(JSONObject jobj) throws JSONException {
		JSONArray jsonArrayCategory = jobj.optJSONArray("data");
		if(jsonArrayCategory != null) {
			List<StatusInfo> list = new ArrayList<StatusInfo>();
			// Each entry copies its country, province and city ids along with the district id,
			// short name and full name. Absent ints read as 0 via optInt.
			for(int i = 0; i < jsonArrayCategory.length(); i++){
                StatusInfo district = new StatusInfo();
                district.setCountryId(jsonArrayCategory.optJSONObject(i).optInt("countryId"));
                district.setProvinceId(jsonArrayCategory.optJSONObject(i).optInt("provinceId"));
                district.setCityId(jsonArrayCategory.optJSONObject(i).optInt("cityId"));
                district.setDistrictId(jsonArrayCategory.optJSONObject(i).optInt("districtId"));
                district.setDistrictName(jsonArrayCategory.optJSONObject(i).optString("districtName"));
                district.setFullDistrictName(jsonArrayCategory.optJSONObject(i).optString("fullDistrictName"));
				list.add(district);
			}
			BaseHandler.sendMsg(9043, list);
		} else {
			BaseHandler.sendMsg(9044, error);
		}
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(9044, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(9044, error);
	}
}
