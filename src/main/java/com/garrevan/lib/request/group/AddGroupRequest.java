/*
 * Creates a group on the server from a name and device ids, then mirrors it locally. On success it
 * builds a Group with the returned id, adds it to the in-memory GroupManager and to the database
 * under the current user, and broadcasts the new id. Failures and timeouts report the error under
 * 2042.
 */
package com.garrevan.lib.request.group;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Group;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.UserSession;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupRequest extends BaseRequest {

    private String name;

    private JSONArray dids;

    public AddGroupRequest(String name, JSONArray dids) {
        this.name = name;
        this.dids = dids;
        method = "POST";
        url = "/group";
    }

    @Override
    public String getContent() {
        // The body is a JSON object with keys name and dids, with dids sent as the given array.
        return Util.getJsonString(new String[] { "name", "dids" }, new Object[] { name, dids });
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        // The local copy cannot be built without the server id, so nothing is stored or broadcast.
        if (!jo.has("id")) {
            Log.e(TAG, "添加分组成功后没有返回分组的ID.");
            return;
        }
        int id = jo.getInt("id");
        Group group = new Group();
        group.setGroupId(id);
        group.setName(name);
        // A set collapses duplicate ids, so ["a","a","b"] becomes {a, b}; a null array gives an
        // empty set.
        HashSet<String> dids = new HashSet<String>();
        if (this.dids != null) {
            for (int i = 0; i < this.dids.length(); i++) {
                dids.add(this.dids.getString(i));
            }
        }
        group.setDids(dids);
        GroupManager.instance().addGroup(group);
        // UserSession.currentUser must be non-null at this point.
        DBUtil.instance().addGroup(String.valueOf(id), name, UserSession.currentUser.getUid());
        BaseHandler.sendMsg(2041, id);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(2042, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(2042, error);
    }
}
