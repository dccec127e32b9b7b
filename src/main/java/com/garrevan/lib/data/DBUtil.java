/*
 * Keeps the app's local records of users, pushed messages, devices, groups with their device
 * mappings, and generic COMMON_DATA rows, all through the one DBHelper owned by a lazily created
 * singleton. Most message, device, group and mapping calls scope rows to the signed-in user's name
 * read from Global, so that user must be set before they run. Reads turn cursors into domain
 * objects through the convertCursor2 helpers, which close the cursor they are given. Group lists
 * are rewritten by deleting and then reinserting rows, and getLocalGroupList rebuilds GroupManager
 * from GROUP_TABLE plus one MAP query per group. The COMMON_DATA methods take JSON input and
 * return JSON text carrying a success flag of 1 or 0.
 */
package com.garrevan.lib.data;

import com.garrevan.base.data.DBConst;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garrevan.lib.domain.Device;
import com.garrevan.base.domain.Group;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.domain.User;
import com.garrevan.lib.domain.UserExtension;
import com.garrevan.lib.service.GroupManager;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.lib.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach this class only through getInstance, because the constructor is private and the
 * single DBHelper lives in the shared instance.
 */
public class DBUtil implements DBConst{
    public static final String TAG = DBUtil.class.getSimpleName();
    /**
     * The value from dbHelper.insert that this class treats as a failed insert; addUser and
     * addDevice turn it into false, addMsg into 0.
     */
    private static final long INSERT_ERROR = -1;
    private static DBUtil instance;
    private DBHelper dbHelper;

    /**
     * Synchronized so that two threads calling this for the first time build only one instance;
     * the application context is passed so the long-lived singleton keeps no reference to a
     * shorter-lived context.
     */
    public static synchronized DBUtil getInstance() {
        if (instance == null) {
            instance = new DBUtil(Global.instance().getContext()
                    .getApplicationContext());
        }
        return instance;
    }

    private DBUtil(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * The key column is chosen in a fixed priority: TELEPHONE when the phone is non-null, else
     * USERNAME when the name is non-null, else EMAIL even if the email is null too; true means at
     * least one row matched.
     */
    private boolean userExist(User user) {
        Cursor c;
        String sql;
        if (user.getTelephone() != null) {
            sql = "select * from USER where TELEPHONE=?";
            c = dbHelper.rawQuery(sql, new String[] { user.getTelephone() });
        } else if (user.getUsername() != null) {
            sql = "select * from USER where USERNAME=?";
            c = dbHelper.rawQuery(sql, new String[] { user.getUsername() });
        } else {
            sql = "select * from USER where EMAIL=?";
            c = dbHelper.rawQuery(sql, new String[] { user.getEmail() });
        }
        return c.moveToNext();
    }

    /**
     * Returns false at once for a null user or a null password, because both paths below store the
     * password.
     */
    public boolean addUser(User user) {
        if (user == null || user.getPassword() == null) {
            return false;
        }
        boolean result = true;
        ContentValues values = new ContentValues();
        // The update branch uses the same phone, then name, then email priority as userExist, so
        // it rewrites the row that was found; for example a user with both a phone and a name is
        // updated by phone. Only PASSWORD changes, and result stays true whatever the update does.
        if (userExist(user)) {
            values.put("PASSWORD", user.getPassword());
            if (user.getTelephone() != null) {
                updateUserByPhone(user.getTelephone(), values);
            } else if (user.getUsername() != null) {
                updateUserByName(user.getUsername(), values);
            } else {
                updateUserByEmail(user.getEmail(), values);
            }
        } else {
            // A new row takes every field of the user, null ones included, and only an
            // INSERT_ERROR from the insert turns the result to false.
            values.put("USERNAME", user.getUsername());
            values.put("UID", user.getUid());
            values.put("NICKNAME", user.getNickname());
            values.put("TELEPHONE", user.getTelephone());
            values.put("PASSWORD", user.getPassword());
            values.put("SUBSCRIBE", user.getSubscribe());
            values.put("AVATAR", user.getAvatar());
            values.put("EMAIL", user.getEmail());
            values.put("EXTPROP", user.getExtProp());
            if (dbHelper.insert("USER", null, values) == INSERT_ERROR) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Fills the given User in place instead of returning one, and leaves it untouched when the
     * user is null, the cursor is null or no row matches.
     */
    public void loadUser(User user, String key) {
        if (user == null) {
            return;
        }
        String sql = "select * from USER";
        // The format of the key picks the column: a mobile number searches TELEPHONE, an email
        // searches EMAIL, and any other text searches USERNAME, the same split that
        // updateUserByLoginName uses for writes.
        if (Util.isMobileNO(key)) {
            sql += " where TELEPHONE=?";
        } else if (Util.isEmail(key)) {
            sql += " where EMAIL=?";
        } else {
            sql += " where USERNAME=?";
        }
        String[] args = new String[] { key };
        Cursor cursor = dbHelper.rawQuery(sql, args);
        if (cursor == null) {
            return;
        }
        try {
            // Only the first matching row is read into the user.
            if (cursor.moveToNext()) {
                user.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
                user.setUid(cursor.getString(cursor.getColumnIndex("UID")));
                user.setTelephone(cursor.getString(cursor.getColumnIndex("TELEPHONE")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("AVATAR")));
                user.setSubscribe(cursor.getString(cursor.getColumnIndex("SUBSCRIBE")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
                user.setExtProp(cursor.getString(cursor.getColumnIndex("EXTPROP")));
                // EXTPROP holds JSON that Gson maps onto UserExtension; it is parsed only when the
                // text is non-empty, so an empty value leaves the extension as it was.
                if(!TextUtils.isEmpty(user.getExtProp())){
                	Gson gson = new Gson();
                	UserExtension userExt = gson.fromJson(user.getExtProp(), UserExtension.class); 
                	user.setUserExtent(userExt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    public void updateUserByName(String userName, ContentValues values) {
        String whereClause = "USERNAME=?";
        dbHelper.update("USER", values, whereClause, new String[] { userName });
    }

    /**
     * Classifies loginName exactly as loadUser does, so a key that reads a row by phone, email or
     * name also writes it through the same column.
     */
    public void updateUserByLoginName(String loginName, ContentValues values) {
        if (Util.isMobileNO(loginName)) {
            updateUserByPhone(loginName, values);
        } else if (Util.isEmail(loginName)) {
            updateUserByEmail(loginName, values);
        } else {
            updateUserByName(loginName, values);
        }
    }

    private void updateUserByPhone(String phone, ContentValues values) {
        String whereClause = "TELEPHONE=?";
        dbHelper.update("USER", values, whereClause, new String[] { phone });
    }

    private void updateUserByEmail(String email, ContentValues values) {
        String whereClause = "EMAIL=?";
        dbHelper.update("USER", values, whereClause, new String[] { email });
    }

    /* 方法目的:添加推送消息 */
    public long addMsg(Msg msg) {
        // A null message returns 0, and a failed insert is mapped to 0 too, so any non-zero result
        // is the row id dbHelper.insert reported.
        if (msg == null) {
            return 0;
        }
        long result;
        ContentValues values = new ContentValues();
        values.put("TITLE", msg.getTitle());
        values.put("DESCRIPTION", msg.getDescription());
        values.put("CONTENT", msg.getContent());
        values.put("DEVICE", msg.getDeviceId());
        values.put("RECV_TIME", msg.getRecvTime());
        values.put("ISREAD", msg.getIsRead());
        values.put("TYPE", msg.getType());
        values.put("LEVEL", msg.getLevel());
        values.put("OFFICIALID", msg.getOfficialId());
        // The message's user goes into DUSER, the column the unread counts and paging filter on.
        values.put("DUSER", msg.getUser());
        result = dbHelper.insert("MSG", null, values);
        if (result == INSERT_ERROR) {
            result = 0;
        }
        return result;
    }

    /* 方法目的:删除报警或消息 */
    public void deleteMsg(String msgId) {
        dbHelper.delete("MSG", "ID=?", new String[] { msgId });
    }

    public void deleteDeviceMsgById(String deviceId) {
        // Removes only the device's rows whose TYPE is the text "2"; rows of other types for that
        // device stay.
        dbHelper.delete("MSG", "DEVICE=? and TYPE=?", new String[] {
                deviceId, "2" });
    }

    /* 方法目的:通过设备获取报警或消息 */
    public List<Msg> getAllMsg(String deviceId) {
        // With a null deviceId there is no WHERE clause, so messages of every device and every
        // DUSER are returned; rows come newest first by RECV_TIME.
        List<Msg> result = new ArrayList<Msg>();
        String sql = "select * from MSG";
        String[] args = null;
        if (deviceId != null) {
            sql += " where DEVICE=?";
            args = new String[] { deviceId };
        }
        sql += " order by RECV_TIME desc";
        Cursor cursor = dbHelper.rawQuery(sql, args);
        convertCursor2Msg(cursor, result);
        return result;
    }

    /* 方法目的:更新警报和消息是否已读 */
    public void updateMsg(ContentValues values, String whereClause,
            String[] whereArgs) {

        // whereClause and whereArgs go straight to the update, so their placeholders and argument
        // count must agree.
        dbHelper.update("MSG", values, whereClause, whereArgs);
    }

    /* 方法目的:获取当前用户未读推送消息数量 */
    public int getUnReadMsgCount(String deviceId) {
        // Counts rows whose ISREAD is '0' for the current username, narrowed to one device when
        // deviceId is set; a null deviceId gives args [username], and "d1" gives [username, "d1"].
        // String.valueOf turns a null username into the text "null".
        StringBuffer sql = new StringBuffer();
        int count = 0;
        List<String> args = new ArrayList<String>();
        sql.append("select count(*) from ").append("MSG").append(" where ")
                .append("ISREAD").append("='0' and ").append("DUSER").append("=?");
        args.add(String.valueOf(Global.instance().getUser().getUsername()));

        if (deviceId != null) {
            sql.append(" and ").append("DEVICE").append("=?");
            args.add(deviceId);
        }

        Cursor c = dbHelper.rawQuery(sql.toString(),
                args.toArray(new String[args.size()]));
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * whereClause is appended after the DUSER condition as it stands, so it must begin with a
     * connector; for example "and DEVICE=?" with {"d1"} runs with args {username, "d1"}, the
     * username always bound first.
     */
    public int getUnReadMsgCount(String whereClause, String[] whereArgs) {
        StringBuffer sql = new StringBuffer();
        int count = 0;
        sql.append("select count(*) from ").append("MSG").append(" where ")
                .append("ISREAD").append("='0' and ").append("DUSER").append("=?");
        if (!TextUtils.isEmpty(whereClause)) {
            sql.append(" " + whereClause);
        }
        Cursor c = dbHelper.rawQuery(sql.toString(), prependArg(
                String.valueOf(Global.instance().getUser().getUsername()), whereArgs));
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /* 方法目的:分页获取推送消息 */
    public List<Msg> getMsgWithPage(int curPage, int pageSize,
            String whereClause, String[] whereArgs) {
        // Pages are zero-based: curPage 2 with pageSize 10 adds "limit 20,10", the 21st to 30th
        // newest messages of the current user.
        List<Msg> result = new ArrayList<Msg>();
        // limit 偏移量,数量：第一个值是查询结果的起始位置, 第二个值是结果的数量限制。
        String sql = "select * from MSG where DUSER=?";
        if (!TextUtils.isEmpty(whereClause)) {
            sql += " " + whereClause;
        }
        sql += " order by RECV_TIME desc" + " limit " + curPage
                * pageSize + "," + pageSize;
        // prependArg binds the username to the DUSER placeholder ahead of any placeholders in
        // whereClause.
        Cursor c = dbHelper.rawQuery(sql, prependArg(
                String.valueOf(Global.instance().getUser().getUsername()), whereArgs));

        convertCursor2Msg(c, result);
        return result;

    }

    public Msg getMsgWithId(String id, String[] whereArgs) {

        // Returns the first row matching the id, or null when none does; String.valueOf turns a
        // null id into the text "null".
        List<Msg> result = new ArrayList<Msg>();
        String sql = "select * from MSG where ID=?";
        Cursor c = dbHelper.rawQuery(sql, prependArg(String.valueOf(id), whereArgs));

        convertCursor2Msg(c, result);
        return result.size() <= 0 ? null : result.get(0);

    }

    /**
     * Builds a new array with first at index 0 and leaves args as it was; a null args gives just
     * {first}, and "u" with {"a","b"} gives {"u","a","b"}.
     */
    private static String[] prependArg(String first, String[] args) {
        if (args == null) {
            return new String[] { first };
        }
        String[] all = new String[args.length + 1];
        all[0] = first;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /* 方法目的:Cursor转换成Msg */
    public void convertCursor2Msg(Cursor cursor, List<Msg> result) {
        // Appends to result without clearing it, so entries already in the list stay ahead of the
        // new ones. The cursor is closed in finally, so it cannot be read again afterwards, and an
        // exception ends the loop keeping the rows read so far. DUSER is not copied onto the Msg.
        try {
            while (cursor.moveToNext()) {
                Msg msg = new Msg();
                msg.setId(cursor.getString(cursor.getColumnIndex("ID")));
                msg.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                msg.setDescription(cursor.getString(cursor
                        .getColumnIndex("DESCRIPTION")));
                msg.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                msg.setDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE")));
                msg.setRecvTime(cursor.getString(cursor
                        .getColumnIndex("RECV_TIME")));
                msg.setIsRead(cursor.getString(cursor.getColumnIndex("ISREAD")));
                msg.setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
                msg.setOfficialId(cursor.getString(cursor
                        .getColumnIndex("OFFICIALID")));
                msg.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                result.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * The existence check is by DID and the user argument, and it also finds hidden rows, so
     * re-adding a deleted device revives its row with ISSHOW and NEW set to "1" instead of
     * inserting a second row.
     */
    public boolean addDevice(Device device, String user) {
        boolean result = true;
        if (isDeviceExists(device.getId(), user)) {
            ContentValues values = new ContentValues();
            values.put("ISSHOW", "1");
            values.put("NEW", "1");
            values.put("NAME", device.getName());
            values.put("ORDERNO", device.getOrderNo());
            values.put("MODEL", device.getType());
            values.put("VERSION", device.getVersion());
            // On this path PID, DID and ISDEFAULT keep their stored values, and the result stays
            // true whatever the update does.
            this.updateDevice(device.getId(), values);
        } else {
            // A new row starts visible, marked NEW, with ISDEFAULT "0"; only an INSERT_ERROR from
            // the insert returns false.
            ContentValues values = new ContentValues();
            values.put("DID", device.getId());
            values.put("PID", device.getPid());
            values.put("MODEL", device.getType());
            values.put("NAME", device.getName());
            values.put("NEW", "1");
            values.put("ISSHOW", "1");
            values.put("ISDEFAULT", "0");
            values.put("DUSER", user);
            values.put("VERSION", device.getVersion());
            values.put("ORDERNO", device.getOrderNo());
            if (dbHelper.insert("DEVICE", null, values) == INSERT_ERROR) {
                result = false;
            }
        }
        return result;
    }

    public boolean isDeviceExists(String did, String user) {
        // Has no ISSHOW condition, so rows hidden by delDevice still count as existing.
        String sql = "select * from DEVICE where DID=? and DUSER=?";
        Cursor c = dbHelper.rawQuery(sql, new String[] { did, user });
        if (c.moveToNext()) {
            return true;
        }
        return false;
    }

    /**
     * A soft delete: the row and its other columns stay, only ISSHOW becomes "0", so getDevice
     * stops listing it; the return is the value dbHelper.update gives back.
     */
    public int delDevice(String did, String user) {
        String whereClause = "DUSER=? and DID=?";
        ContentValues values = new ContentValues();
        values.put("ISSHOW", "0");
        return dbHelper.update("DEVICE", values, whereClause, new String[] {
                user, did });
    }

    public List<Device> getDevice(String user) {
        List<Device> list = new ArrayList<Device>();
        String sql = "select * from DEVICE";
        String[] args = null;
        // With a user, only visible rows of that user come back, highest ORDERNO first; a null
        // user drops every filter and the ordering, returning all rows including hidden ones.
        if (user != null) {
            sql += " where DUSER=? and ISSHOW=? order by ORDERNO desc";
            args = new String[] { user, "1" };
        }
        Cursor cursor = dbHelper.rawQuery(sql, args);
        convertCursor2Device(cursor, list);
        return list;
    }

    public Device getDeviceByDid(String did, String user) {
        List<Device> list = new ArrayList<Device>();
        String sql = "select * from DEVICE";
        String[] args = null;
        // With a null user the WHERE clause is dropped, so did is not applied and the first row of
        // the whole table is returned; no rows gives null.
        if (user != null) {
            sql += " where DUSER=? and DID=?";
            args = new String[] { user, did };
        }
        Cursor cursor = dbHelper.rawQuery(sql, args);
        convertCursor2Device(cursor, list);
        return list.size() > 0 ? list.get(0) : null;
    }

    public void convertCursor2Device(Cursor cursor, List<Device> result) {
        try {
            // NEW and ISDEFAULT become true only for the exact text "1"; any other value, null
            // included, gives false.
            while (cursor.moveToNext()) {
                Device d = new Device();
                d.setId(cursor.getString(cursor.getColumnIndex("DID")));
                d.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                d.setType(cursor.getString(cursor.getColumnIndex("MODEL")));
                String firstShow = cursor.getString(cursor.getColumnIndex("NEW"));
                d.setFirstShow("1".equals(firstShow));
                String isDefault = cursor.getString(cursor.getColumnIndex("ISDEFAULT"));
                d.setDefault("1".equals(isDefault));
                // msgId is not read from the table but built fresh on each load: the text of
                // Global.nid() followed by a whole number from 0 to 99, so nid 57 and a random
                // draw of 0.423 give "5742"; loading the same device twice can give it different
                // msgIds.
                d.setMsgId(String.valueOf(Global.nid()) + (int)(Math.random() * 100));
                d.setPid(cursor.getString(cursor.getColumnIndex("PID")));
                d.setVersion(cursor.getString(cursor.getColumnIndex("VERSION")));
                d.setOrderNo(cursor.getInt(cursor.getColumnIndex("ORDERNO")));
                result.add(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Always keyed by the current user's name from Global as well as the did; no row count is
     * returned.
     */
    public void updateDevice(String did, ContentValues values) {
        String whereClause = "DUSER=? and DID=?";
        dbHelper.update("DEVICE", values, whereClause, new String[] {
                Global.instance().getUser().getUsername(), did });
    }

    /**
     * Changes only ORDERNO, the column getDevice sorts on, highest first.
     */
    public void updateDeviceOrderNo(String did, int orderNo) {
        ContentValues values = new ContentValues();
        values.put("ORDERNO", orderNo);
        this.updateDevice(did, values);
    }

    /**
     * Deleting first and then inserting leaves at most one GROUP_TABLE row from this call per
     * group id for the current user; the insert result is not checked.
     */
    public void addGroup(String groupId, String groupName) {
        this.deleteGroup(groupId);
        ContentValues values = new ContentValues();
        values.put("GUSER", Global.instance().getUser().getUsername());
        values.put("GID", groupId);
        values.put("NAME", groupName);
        this.dbHelper.insert("GROUP_TABLE", null, values);
    }

    /**
     * Removes only the GROUP_TABLE row; the group's rows in MAP are not touched.
     */
    public void deleteGroup(String groupId) {
        String whereClause = "GUSER=? and GID=?";
        this.dbHelper.delete("GROUP_TABLE", whereClause, new String[] {
                Global.instance().getUser().getUsername(), groupId });
    }

    /**
     * Clears every group of the current user but none of their MAP rows.
     */
    public void deleteAllGroup() {
        String whereClause = "GUSER=?";
        this.dbHelper.delete("GROUP_TABLE", whereClause, new String[] { Global
                .instance().getUser().getUsername() });
    }

    /**
     * 从数据库中读取分组数据
     */
    public void getLocalGroupList() {
        // GroupManager is cleared first, so afterwards it holds exactly the current user's stored
        // groups, each with its device ids from a separate MAP query.
        GroupManager.instance().clear();
        String whereClause = "GUSER=?";
        Cursor cursor = dbHelper.query("GROUP_TABLE", null, whereClause,
                new String[] { Global.instance().getUser().getUsername() },
                null, null, null);
        while (cursor.moveToNext()) {
            Group group = new Group();
            // GID is stored as text and parsed with Integer.valueOf, so it must hold a plain whole
            // number or a NumberFormatException ends the load.
            group.setGroupId(Integer.valueOf(cursor.getString(cursor
                    .getColumnIndex("GID"))));
            group.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            group.setDids(getGroupDidsFromMap(cursor.getString(cursor
                    .getColumnIndex("GID"))));
            GroupManager.instance().addGroup(group);
        }
        cursor.close();
    }

    /* 方法目的:更新分区数据 */
    public void updateGroup(String groupId, String groupName) {
        // Only renames an existing row; a group id with no row is not created.
        ContentValues values = new ContentValues();
        values.put("NAME", groupName);
        String whereClause = "GUSER=? and GID=?";
        dbHelper.update("GROUP_TABLE", values, whereClause, new String[] {
                Global.instance().getUser().getUsername(), groupId });
    }

    /* 方法目的:更新分区 */
    public void updateAllGroup(ArrayList<Group> groups) {
        // Replaces all of the current user's groups with the given list; an empty list leaves
        // none. MAP rows are kept, so a group whose id comes back regains its device ids.
        this.deleteAllGroup();
        for (Group group : groups) {
            this.addGroup(String.valueOf(group.getGroupId()), group.getName());
        }
    }

    /**
     * Replaces the group's device set: its MAP rows are deleted, then one row is inserted per did;
     * a null or empty set just clears the group. A HashSet holds no duplicate dids.
     */
    public void insertMapSetData(int groupId, HashSet<String> dids) {
        this.deleteMapData(groupId);
        if (dids != null) {
            for (String did : dids) {
                this.insertMapData(groupId, did);
            }
        }
    }

    /**
     * Inserts one mapping without checking for an existing one, so calling it twice with the same
     * pair stores two rows.
     */
    public void insertMapData(int groupId, String did) {
        ContentValues values = new ContentValues();
        values.put("MUSER", Global.instance().getUser().getUsername());
        values.put("GROUPID", groupId);
        values.put("DEVICEID", did);
        dbHelper.insert("MAP", null, values);
    }

    public void deleteMapData(int groupId) {
        String whereClause = "MUSER=? and GROUPID=?";
        dbHelper.delete("MAP", whereClause, new String[] {
                Global.instance().getUser().getUsername(), String.valueOf(groupId) });
    }

    /**
     * The group id is bound as text against GROUPID values that insertMapData stored from an int;
     * no matching rows give an empty set, never null.
     */
    public HashSet<String> getGroupDidsFromMap(String groupId) {
        Cursor cursor = dbHelper.query("MAP", null, "MUSER=? and GROUPID=?",
                new String[] { Global.instance().getUser().getUsername(),
                        groupId }, null, null, null);
        HashSet<String> dids = new HashSet<String>();
        while (cursor.moveToNext()) {
            dids.add(cursor.getString(cursor.getColumnIndex("DEVICEID")));
        }
        cursor.close();
        return dids;
    }

    /**
     * Every JSON key is used as a column name and its value is stored through getString, which
     * turns numbers and booleans into text. For example {"DATA_TYPE":"a","DATA1":"x"} inserts
     * those two columns. "success" starts at 1 and drops to 0 on an INSERT_ERROR or a
     * JSONException.
     */
    public String addCommonData(JSONObject data) {
        Iterator<String> keys = data.keys();
        ContentValues values = new ContentValues();
        JSONObject result = new JSONObject();
        try {
            result.put("success", 1);
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, data.getString(key));
            }
            if (dbHelper.insert("COMMON_DATA", null, values) == -1) {
                Log.e(TAG, "配置文件添加数据失败");
                result.put("success", 0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "配置文件添加数据失败");
            try {
                result.put("success", 0);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * success is 1 when at least one row with that ID was deleted, otherwise 0.
     */
    public String delCommonData(String id) {
        JSONObject result = new JSONObject();
        int flag = dbHelper.delete("COMMON_DATA", "ID=?", new String[] { id });
        try {
            if (flag > 0) {
                result.put("success", 1);
            } else {
                result.put("success", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * A key equal to "ID" in any letter case picks the row and is left out of the changed columns;
     * every other key becomes a column set to its value as text.
     */
    public String updateCommonData(JSONObject data) {
        Iterator<String> keys = data.keys();
        ContentValues values = new ContentValues();
        JSONObject result = new JSONObject();
        String id = null;
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if ("ID".equalsIgnoreCase(key)) {
                    id = data.getString(key);
                } else {
                    values.put(key, data.getString(key));
                }
            }
            int flag = dbHelper.update("COMMON_DATA", values, "ID=?",
                    new String[] { id });
            // success is 1 only when the update reports at least one changed row.
            if (flag > 0) {
                result.put("success", 1);
            } else {
                result.put("success", 0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "配置文件更新数据失败");
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Returns the rows of one DATA_TYPE as JSON text; String.valueOf turns a null type into the
     * text "null".
     */
    public String queryCommonData(String type, String sortColumn,
            String sortType) {
        StringBuffer sqlSB = new StringBuffer();
        sqlSB.append("select * from ").append("COMMON_DATA").append(" where ")
                .append("DATA_TYPE").append("=?");
        // A null sortColumn adds no order clause. Otherwise the column is wrapped in double quotes
        // with inner quotes doubled so it reads as one identifier, and only a sortType of "desc"
        // in any case, after trimming, sorts descending; anything else, null included, sorts
        // ascending. " DESC " with DATA1 gives order by "DATA1" desc.
        if (sortColumn != null) {
            String order = "desc".equalsIgnoreCase(sortType == null ? null
                    : sortType.trim()) ? "desc" : "asc";
            sqlSB.append(" order by ").append("\"")
                    .append(sortColumn.replace("\"", "\"\"")).append("\" ")
                    .append(order);
        }
        Cursor cursor = dbHelper.rawQuery(sqlSB.toString(),
                new String[] { String.valueOf(type) });
        JSONArray dataArray = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            result.put("success", 1);
            while (cursor.moveToNext()) {
                // Each row becomes an object with ID, DATA_TYPE and DATA1 to DATA15; org.json put
                // removes a key whose value is null, so NULL columns are left out of that row's
                // object.
                JSONObject data = new JSONObject();
                data.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
                data.put("DATA_TYPE",
                        cursor.getString(cursor.getColumnIndex("DATA_TYPE")));
                data.put("DATA1",cursor.getString(cursor
                        .getColumnIndex("DATA1")));
                data.put("DATA2",cursor.getString(cursor
                        .getColumnIndex("DATA2")));
                data.put("DATA3",cursor.getString(cursor
                        .getColumnIndex("DATA3")));
                data.put("DATA4",cursor.getString(cursor
                        .getColumnIndex("DATA4")));
                data.put("DATA5",cursor.getString(cursor
                        .getColumnIndex("DATA5")));
                data.put("DATA6",cursor.getString(cursor
                        .getColumnIndex("DATA6")));
                data.put("DATA7",cursor.getString(cursor
                        .getColumnIndex("DATA7")));
                data.put("DATA8",cursor.getString(cursor
                        .getColumnIndex("DATA8")));
                data.put("DATA9",cursor.getString(cursor
                        .getColumnIndex("DATA9")));
                data.put("DATA10",cursor.getString(cursor
                        .getColumnIndex("DATA10")));
                data.put("DATA11",cursor.getString(cursor
                        .getColumnIndex("DATA11")));
                data.put("DATA12",cursor.getString(cursor
                        .getColumnIndex("DATA12")));
                data.put("DATA13",cursor.getString(cursor
                        .getColumnIndex("DATA13")));
                data.put("DATA14",cursor.getString(cursor
                        .getColumnIndex("DATA14")));
                data.put("DATA15",cursor.getString(cursor
                        .getColumnIndex("DATA15")));
               
                dataArray.put(data);
            }
            // The reply holds success, the data array and size, the number of objects in the
            // array.
            result.put("data", dataArray);
            result.put("size", dataArray.length());
        } catch (JSONException e) {
            // After a JSONException success is set to 0, and data and size may be missing because
            // they are added only after the loop.
            Log.e(TAG, "配置文件查询数据失败");
            try {
                result.put("success", 0);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return result.toString();
    }

}
