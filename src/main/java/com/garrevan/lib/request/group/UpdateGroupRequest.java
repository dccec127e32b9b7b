/*
 * Sends a group change to the server with PUT and, on success, applies the same change to the
 * cached group and the database before broadcasting the group id. Failures and timeouts report the
 * error under 2044.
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

public class UpdateGroupRequest extends BaseRequest {

    private int groupId;

    private String name;

    private JSONArray dids;

    public UpdateGroupRequest(int groupId, JSONArray dids) {
        this.groupId = groupId;
        this.dids = dids;
        method = "PUT";
        url = "/group/" + groupId;
    }

    @Override
    public String getContent() {
        // The body repeats the group id that is already in the URL, alongside name and dids.
        return Util.getJsonString(new String[] { "id", "name", "dids" }, new Object[] { groupId, name, dids });
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        Group group = GroupManager.instance().getGroupById(groupId);
        // If the group is not cached, both the local update and the 2043 message are skipped, even
        // though the server accepted the change.
        if (group == null) {
            Log.e(TAG, "修改分组成功，但是内存中没有找到该分组." + groupId);
            return;
        }
        // Only non-null fields are applied, so a null field keeps its old value in memory and in
        // the database.
        if (name != null) {
            group.setName(name);
            DBUtil.instance().updateGroup(String.valueOf(groupId), name, UserSession.currentUser.getUid());
        }
        if (dids != null) {
            // Membership is replaced wholesale rather than merged, both in memory and in the
            // database.
            HashSet<String> dids = new HashSet<String>();
            for (int i = 0; i < this.dids.length(); i++) {
                dids.add(this.dids.getString(i));
            }
            group.setDids(dids);
            DBUtil.instance().insertMapSetData(groupId, dids, UserSession.currentUser.getUid());
        }
        BaseHandler.sendMsg(2043, groupId);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(2044, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(2044, error);
    }
}
