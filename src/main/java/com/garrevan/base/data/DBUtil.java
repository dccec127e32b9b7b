/*
 * Stores and reads an app's local SQL data through a single shared instance, got from instance().
 * It turns domain objects into ContentValues rows, and cursor rows back into objects, for users,
 * messages, devices, device groups and their group-to-device map, server addresses, daily step
 * counts and cached news. A generic COMMON_DATA table is read and written as JSON strings. Every
 * query goes through dbHelper. Where a caller passes its own where fragment, it is appended after
 * a fixed per-user filter, and prependArg puts that filter's argument ahead of the caller's
 * arguments. Device, group and map rows are keyed by a user column together with the row id, so
 * the same id can exist once per user.
 */
package com.garrevan.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Group;
import com.garrevan.base.domain.LatestNews;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.domain.User;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only instance() is synchronized; the data methods take no lock of their own and rely on whatever
 * dbHelper does.
 */
public class DBUtil implements DBConst {

    /***
     * ===============================================================
     * 共用
     * ===============================================================
     */

    private static final long INSERT_ERROR = -1;

    /**
     * Created lazily by instance() and then kept for the life of the process.
     */
    private static DBUtil instance;

    /**
     * Log tag used by every Log call below.
     */
    public static final String TAG = DBUtil.class.getSimpleName();

    /**
     * Set only by the Context constructor. The no-argument constructor leaves it null, so a
     * subclass using that constructor must assign it before any query method runs.
     */
    protected DBHelper dbHelper;

    /**
     * Synchronized so that two threads calling it for the first time still build only one DBUtil
     * and one DBHelper.
     */
    public synchronized static DBUtil instance() {
        if (instance == null) {
            // Global.context must already be set the first time this runs. Passing the application
            // context means the helper keeps no reference to a shorter-lived context.
            instance = new DBUtil(Global.context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Lets subclasses build an instance without creating a DBHelper here.
     */
    protected DBUtil() {
    }

    /**
     * Each DBUtil built this way owns its own DBHelper.
     */
    protected DBUtil(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * 在调用方给出的参数前加上一个参数
     */
    private static String[] prependArg(String first, String[] rest) {
        // The result is always one longer than rest, and a null rest gives a one-element array.
        // For example, first "u1" with rest {"3","x"} gives {"u1","3","x"}, which lines up with
        // the leading DUSER=? placeholder that callers write before their own where text.
        String[] args = new String[rest == null ? 1 : rest.length + 1];
        args[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, args, 1, rest.length);
        }
        return args;
    }

    /**
     * 生成排序子句：排序项须为列名，排序方式为asc或desc
     */
    private static String orderClause(String orderBy, String orderType) {
        // A null orderBy produces no clause, so the rows come back in whatever order the database
        // returns them.
        if (orderBy == null) {
            return "";
        }
        String column = orderBy.trim();
        // Only a bare identifier may enter the SQL text, because a column name cannot be bound as
        // a ? parameter. Anything else, such as "DATA1 desc" or "DATA1, ID", drops the ordering
        // entirely instead of throwing.
        if (!column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return "";
        }
        // Only "desc" (any case, surrounding whitespace ignored) gives descending order. Null or
        // any other text gives asc. For example, (" DATA2 ", "DESC") returns " order by DATA2
        // desc".
        String direction = orderType != null && "desc".equalsIgnoreCase(orderType.trim())
                ? "desc" : "asc";
        // The leading space lets the result be appended straight after the where clause.
        return " order by " + column + " " + direction;
    }

    private static String[] unusedPrependArg(String first, String[] rest) {
        String[] args = new String[rest == null ? 1 : rest.length + 1];
        args[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, args, 1, rest.length);
        }
        return args;
    }

    /**
     * ===============================================================
     * USER表
     * ===============================================================
     */

    public enum KeyType {

        /**
         * USER_NAME makes loadUser decide whether the name is a phone number, an email or a
         * username; UID matches the UID column directly.
         */
        USER_NAME,
        UID;

    }


    /**
     * 检查该用户是否存在
     */
    private boolean userExist(User user) {
        // A null uid counts as not existing, so addUser then takes the insert path with a null
        // UID.
        if (user.getUid() == null) {
            Log.e(TAG, "无效的用户ID.");
            return false;
        } else {
            String sql = "select * from " + "USER" +
                    " where " + "UID" +
                    "=?";
            // Only whether a row comes back matters; none of its columns are read.
            Cursor cursor = dbHelper.rawQuery(sql,
                    new String[]{user.getUid()});
            return cursor.moveToNext();
        }
    }

    /**
     * Returns false for a null user or a null password. If the UID is already stored, only
     * PASSWORD is rewritten, the other profile columns keep their stored values, and the method
     * returns true. Otherwise a full row is inserted.
     */
    public boolean addUser(User user) {
        if (user == null || user.getPassword() == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        if (userExist(user)) {
            values.put("PASSWORD", user.getPassword());
            updateUserByUid(user.getUid(), values);
        } else {
            values.put("UID", user.getUid());
            values.put("USERNAME", user.getUsername());
            values.put("NICKNAME", user.getNickname());
            values.put("TELEPHONE", user.getTelephone());
            values.put("PASSWORD", user.getPassword());
            values.put("SUBSCRIBE", user.getSubscribe());
            values.put("AVATAR", user.getAvatar());
            values.put("EMAIL", user.getEmail());
            values.put("EXTPROP", user.getExtend());
            // insert returns -1 on failure; any other value is treated as success.
            return dbHelper.insert("USER", null, values)
                    != INSERT_ERROR ? true : false;
        }
        return true;
    }

    /**
     * 从数据库加载用户信息
     *
     * @param user 用于接收结果的用户
     * @param type 按用户名或UID查询
     * @param name 用户名、手机号、邮箱或UID
     */
    public void loadUser(User user, KeyType type, String name) {
        // Null arguments leave user untouched. When no row matches, user is also left unchanged,
        // so its fields still hold whatever the caller set beforehand.
        if (user == null || name == null || type == null) {
            return;
        }
        String sql = "";
        // The same single argument is bound whichever column the switch below picks.
        String[] args = {name};
        switch (type) {
            case USER_NAME:
                // The name is classified in order: phone number first, then email, then plain
                // username. A string that passes both Util checks is therefore looked up by
                // TELEPHONE.
                if (Util.isMobileNO(name)) {
                    sql = "select * from " + "USER" + " where " +
                            "TELEPHONE" + "=?";
                } else if (Util.isEmail(name)) {
                    sql = "select * from " + "USER" + " where " +
                            "EMAIL" + "=?";
                } else {
                    sql = "select * from " + "USER" + " where " +
                            "USERNAME" + "=?";
                }
                break;
            case UID:
                sql = "select * from " + "USER" + " where " +
                        "UID" + "=?";
                break;
            default:
                sql = "select * from " + "USER" + " where " +
                        "UID" + "=?";
                break;
        }
        Cursor cursor = dbHelper.rawQuery(sql, args);
        if (cursor == null) {
            return;
        }
        try {
            // Only the first matching row is copied. If several rows share a phone, email or
            // username, the later ones are ignored.
            if (cursor.moveToNext()) {
                user.setUid(cursor.getString(cursor.getColumnIndex("UID")));
                user.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
                user.setTelephone(cursor.getString(cursor.getColumnIndex("TELEPHONE")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("AVATAR")));
                user.setSubscribe(cursor.getString(cursor.getColumnIndex("SUBSCRIBE")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
                user.setExtend(cursor.getString(cursor.getColumnIndex("EXTPROP")));
            }
        } catch (Exception ex) {
            // A missing column makes getColumnIndex return -1 and the read then throws. The error
            // is printed, user keeps the fields set before the failure, and finally still closes
            // the cursor.
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Changes every row with this UID; values should hold only the columns to overwrite.
     */
    public void updateUserByUid(String uid, ContentValues values) {
        dbHelper.update("USER", values,
                "UID" + "=?",
                new String[]{uid});
    }

    public void updateUserByName(String userName, ContentValues values) {
        dbHelper.update("USER", values,
                "USERNAME" + "=?",
                new String[]{userName});
    }

    /**
     * Uses the same phone, email and username order as loadUser, so a name that loadUser finds by
     * USER_NAME is updated through the same column.
     */
    public void updateUserByLoginName(String name, ContentValues values) {
        if (Util.isMobileNO(name)) {
            updateUserByPhone(name, values);
        } else if (Util.isEmail(name)) {
            updateUserByEmail(name, values);
        } else {
            updateUserByName(name, values);
        }
    }

    private void updateUserByPhone(String phone, ContentValues values) {
        dbHelper.update("USER", values,
                "TELEPHONE" + "=?",
                new String[]{phone});
    }

    private void updateUserByEmail(String email, ContentValues values) {
        dbHelper.update("USER", values,
                "EMAIL" + "=?",
                new String[]{email});
    }

    /**
     * ===============================================================
     * MSG表
     * ===============================================================
     */
    public long addMsg(Msg msg) {
        // Returns 0 both for a null message and for a failed insert, and the new row id otherwise;
        // the two failure cases cannot be told apart.
        if (msg == null) {
            return 0;
        }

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
        // DUSER is the owner column that the count and paged queries filter on.
        values.put("DUSER", msg.getUser());
        values.put("IMAGE", msg.getImage());

        long id = dbHelper.insert("MSG", null, values);
        if (id == INSERT_ERROR) {
            return 0;
        } else {
            return id;
        }
    }

    public void deleteMsg(String id) {
        dbHelper.delete("MSG", "ID" + "=?", new String[]{id});
    }

    /**
     * A null id lists the messages of every device; otherwise only rows with DEVICE equal to id
     * are listed. No DUSER filter is applied, unlike the count and page queries. Rows come newest
     * first by RECV_TIME.
     */
    public List<Msg> getAllMsg(String id) {
        List<Msg> list = new ArrayList<Msg>();
        String sql = "select * from " + "MSG";
        String[] args = null;
        if (id != null) {
            sql += " where DEVICE=?";
            args = new String[]{id};
        }
        sql += " order by RECV_TIME desc";
        Cursor cursor = dbHelper.rawQuery(sql, args);
        convertCursor2Msg(cursor, list);
        return list;
    }

    /**
     * where and args are passed through unchanged, so a null where updates every message.
     */
    public void updateMsg(ContentValues values, String where, String[] args) {
        dbHelper.update("MSG", values, where, args);
    }

    /**
     * 得到未读信息数目
     *
     * @param deviceId
     * @param msgType          消息类型，null(全部信息)
     * @param curUserPhoneName 当前手机登陆的用户的名字
     */
    public int getUnReadMsgCount(String deviceId, String msgType,
                                 String curUserPhoneName) {
        // Conditions are joined with and: unread (ISREAD equal to the text '0'), owner, then
        // optionally device and type. For example, deviceId "d1", msgType null and user "u" give
        // "... where ISREAD='0' and DUSER=? and DEVICE=?" with args {"u","d1"}.
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<String>();
        sql.append("select count(*) from ").append("MSG").append(" where ");
        sql.append("ISREAD").append("='0'");
        sql.append(" and ");
        sql.append("DUSER").append("=?");
        // String.valueOf turns a null user into the text "null", so a value is always bound and
        // only rows whose DUSER is that literal text match.
        args.add(String.valueOf(curUserPhoneName));
        if (deviceId != null) {
            sql.append(" and ");
            sql.append("DEVICE").append("=?");
            args.add(deviceId);
        }
        if (msgType != null) {
            sql.append(" and ");
            sql.append("TYPE").append("=?");
            args.add(msgType);
        }
        // count(*) returns exactly one row, so the fallback of 0 applies only when the cursor is
        // empty.
        Cursor cursor = dbHelper.rawQuery(sql.toString(), args.toArray(new String[0]));
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /***
     * 有条件的获取未读信息
     * @param whereStr
     * @param args
     * @param curUserPhoneName
     */
    public int getUnReadMsgCount(String whereStr, String[] args,
                                 String curUserPhoneName) {
        // whereStr is appended verbatim after DUSER=?, so it must begin with its own connector,
        // for example "and TYPE=?". Its placeholders bind to args, in order, after the user value.
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from ").append("MSG").append(" where ");
        sql.append("ISREAD").append("='0'");
        sql.append(" and ");
        sql.append("DUSER").append("=?");
        if(!TextUtils.isEmpty(whereStr)) {
            sql.append(" ").append(whereStr);
        }
        Cursor cursor = dbHelper.rawQuery(sql.toString(),
                prependArg(String.valueOf(curUserPhoneName), args));
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 得到消息，按页分
     *
     * @param pageSize
     * @param pageNo   起始页：0
     * @param user     当前用户
     */
    public List<Msg> getMsgWithPage(int pageNo, int pageSize, String where,
                                    String[] args, String user) {
        // Page numbers start at 0 and the offset is pageNo*pageSize. For example, pageNo 2 with
        // pageSize 20 gives "limit 40,20", which is rows 41 to 60 counted newest first.
        List<Msg> list = new ArrayList<Msg>();
        String sql = "select * from " + "MSG" + " where " +
                "DUSER" + "=?";
        if(!TextUtils.isEmpty(where)) {
            // Same rule as in getUnReadMsgCount: the fragment must start with its own and/or and
            // supplies placeholders for args.
            sql += " " + where;
        }
        sql += " order by " + "RECV_TIME" + " desc" + " limit "
                + pageNo * pageSize + "," + pageSize;
        Cursor cursor = dbHelper.rawQuery(sql, prependArg(String.valueOf(user), args));
        convertCursor2Msg(cursor, list);
        return list;
    }

    /**
     * Returns the first row with this ID, or null when there is none.
     */
    public Msg getMsgWithId(String id, String[] args) {
        List<Msg> list = new ArrayList<Msg>();
        String sql = "select * from " + "MSG" + " where " + "ID"
                + "=?";
        Cursor cursor = dbHelper.rawQuery(sql, prependArg(String.valueOf(id), args));
        convertCursor2Msg(cursor, list);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Appends to the caller's list instead of replacing it, and always closes the cursor. DUSER is
     * not copied into the Msg. An error stops the loop, and the rows converted before it stay in
     * the list.
     */
    public void convertCursor2Msg(Cursor cursor, List<Msg> list) {
        try {
            while (cursor.moveToNext()) {
                Msg msg = new Msg();
                msg.setId(cursor.getString(cursor.getColumnIndex("ID")));
                msg.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                msg.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                msg.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                msg.setDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE")));
                msg.setRecvTime(cursor.getString(cursor.getColumnIndex("RECV_TIME")));
                msg.setIsRead(cursor.getString(cursor.getColumnIndex("ISREAD")));
                msg.setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
                msg.setOfficialId(cursor.getString(cursor.getColumnIndex("OFFICIALID")));
                msg.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                msg.setImage(cursor.getString(cursor.getColumnIndex("IMAGE")));
                list.add(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * 按照deviceId删除msg表的消息
     *
     * @param deviceId
     * @param curUser
     */
    public void deleteDeviceMsgById(String deviceId, String curUser) {
        // Removes only messages of type "typeDevice" for this device and user; other message types
        // for the same device stay.
        dbHelper.delete("MSG", "DEVICE" + "=? and " + "TYPE" + "=? and " + "DUSER" + "=?",
                new String[]{deviceId, "typeDevice", curUser});
    }

    /**
     * ===============================================================
     * DEVICE表
     * ===============================================================
     */

    public boolean addDevice(Device device, String curUser) {
        // A DID this user already has is brought back: ISSHOW and NEW return to "1" and the
        // editable fields are overwritten, while PID, ISDEFAULT and DUSER keep their stored
        // values. This branch always returns true. It pairs with delDevice, which only hides rows.
        if (isDeviceExists(device.getId(), curUser)) {
            ContentValues v = new ContentValues();
            v.put("ISSHOW", "1");
            v.put("NEW", "1");
            v.put("NAME", device.getName());
            v.put("ORDERNO", device.getOrder());
            v.put("LANPIN", device.getLanPin());
            v.put("MODEL", device.getModelId());
            v.put("VERSION", device.getResVer());
            v.put("MAC", device.getMac());
            updateDevice(device.getId(), v, curUser);
            return true;
        }
        // New rows start shown, marked NEW and not default.
        ContentValues values = new ContentValues();
        values.put("DID", device.getId());
        values.put("PID", device.getPid());
        values.put("MODEL", device.getModelId());
        values.put("NAME", device.getName());
        values.put("NEW", "1");
        values.put("ISSHOW", "1");
        values.put("ISDEFAULT", "0");
        values.put("DUSER", curUser);
        values.put("VERSION", device.getResVer());
        values.put("ORDERNO", device.getOrder());
        values.put("LANPIN", device.getLanPin());
        values.put("MAC", device.getMac());
        return dbHelper.insert("DEVICE", null, values) == INSERT_ERROR ? false : true;
    }

    /**
     * There is no ISSHOW filter, so a device hidden by delDevice still counts. That is why
     * addDevice updates such a device instead of inserting a second row.
     */
    public boolean isDeviceExists(String did, String curUser) {
        String sql = "select * from " + "DEVICE" + " where " + "DID" + "=?"
                + " and " + "DUSER" + "=?";
        Cursor cursor = dbHelper.rawQuery(sql, new String[]{did, curUser});
        return cursor.moveToNext();
    }

    /**
     * 不从表里删除，只更新一个字段
     *
     * @param did
     * @param curUser
     */
    public int delDevice(String did, String curUser) {
        // Returns the number of rows changed, which is 0 when this user has no such device. Hidden
        // rows are still returned by getDeviceByDid.
        ContentValues values = new ContentValues();
        values.put("ISSHOW", "0");
        return dbHelper.update("DEVICE", values, "DUSER" + "=? and "
                + "DID" + "=?", new String[]{curUser, did});
    }

    /**
     * Unlike delDevice, this physically deletes every DEVICE row of every user, whether shown or
     * hidden.
     */
    public void clearDevice() {
        dbHelper.delete("DEVICE", null, null);
    }

    /**
     * A null user returns every row, unfiltered and unsorted, including hidden rows of all users.
     * Otherwise it returns the user's shown rows, with the highest ORDERNO first.
     */
    public List<Device> getDevice(String user) {
        List<Device> list = new ArrayList<Device>();
        String sql = "select * from " + "DEVICE";
        String[] args = null;
        if (user != null) {
            sql = "select * from " + "DEVICE" + " where " + "DUSER"
                    + "=? and " + "ISSHOW" + "=? order by " + "ORDERNO" + " desc";
            args = new String[]{user, "1"};
        }
        Cursor cursor = dbHelper.rawQuery(sql, args);
        convertCursor2Device(cursor, list);
        return list;
    }

    /**
     * 根据did得到显示的设备
     *
     * @param did
     */
    public Device getUserDeviceByDid(String did, String curUser) {
        // A null curUser returns null without querying. Only rows with ISSHOW equal to "1" can
        // match.
        List<Device> list = new ArrayList<Device>();
        if (curUser != null) {
            String sql = "select * from " + "DEVICE" + " where " + "DUSER" + "=? and "
                    + "DID" + "=? and " + "ISSHOW" + "=?";
            Cursor cursor = dbHelper.rawQuery(sql, new String[]{curUser, did, "1"});
            convertCursor2Device(cursor, list);
        }
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 得到设备，不考虑是否显示
     *
     * @param did 设备的id
     */
    public Device getDeviceByDid(String did, String curUser) {
        // Same as getUserDeviceByDid without the ISSHOW condition, so it also finds devices that
        // delDevice has hidden.
        List<Device> list = new ArrayList<Device>();
        if (curUser != null) {
            String sql = "select * from " + "DEVICE" + " where " + "DUSER" + "=? and "
                    + "DID" + "=?";
            Cursor cursor = dbHelper.rawQuery(sql, new String[]{curUser, did});
            convertCursor2Device(cursor, list);
        }
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Appends to the caller's list and always closes the cursor. A read error stops the loop and
     * keeps the devices built so far.
     */
    public void convertCursor2Device(Cursor cursor, List<Device> list) {
        try {
            while (cursor.moveToNext()) {
                Device device = new Device();
                device.setId(cursor.getString(cursor.getColumnIndex("DID")));
                device.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                device.setModelId(cursor.getString(cursor.getColumnIndex("MODEL")));
                // NEW and ISDEFAULT hold "1" or "0"; any other value, null included, reads as
                // false.
                device.setFirstShow("1".equals(cursor.getString(cursor.getColumnIndex("NEW"))));
                device.setDefault("1".equals(cursor.getString(cursor.getColumnIndex("ISDEFAULT"))));
                device.setPid(cursor.getString(cursor.getColumnIndex("PID")));
                device.setResVer(cursor.getString(cursor.getColumnIndex("VERSION")));
                device.setOrder(cursor.getInt(cursor.getColumnIndex("ORDERNO")));
                device.setLanPin(cursor.getString(cursor.getColumnIndex("LANPIN")));
                device.setMac(cursor.getString(cursor.getColumnIndex("MAC")));
                list.add(device);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches on both user and DID, so another user's row for the same device is never changed.
     */
    public void updateDevice(String did, ContentValues values, String curUser) {
        dbHelper.update("DEVICE", values, "DUSER" + "=? and " + "DID" + "=?",
                new String[]{curUser, did});
    }

    /**
     * Because getDevice sorts by ORDERNO descending, a larger orderNo lists the device earlier.
     */
    public void updateDeviceOrderNo(String did, int orderNo, String curUser) {
        ContentValues v = new ContentValues();
        v.put("ORDERNO", orderNo);
        updateDevice(did, v, curUser);
    }

    /**
     * ===============================================================
     * GROUP表
     * ===============================================================
     */
    /**
     * 添加分组
     *
     * @param id
     * @param groupName
     * @param curUser
     */
    public void addGroup(String id, String groupName, String curUser) {
        // Deleting first makes the insert act as a replace for the (user, GID) pair, so calling
        // this twice leaves one row, not two. Only the group name is stored here; membership lives
        // in MAP.
        deleteGroup(id, curUser);
        ContentValues av = new ContentValues();
        av.put("GUSER", curUser);
        av.put("GID", id);
        av.put("NAME", groupName);
        dbHelper.insert("GROUP_TABLE", null, av);
    }

    /**
     * 删除，对应分组
     *
     * @param id
     * @param curUser
     */
    public void deleteGroup(String id, String curUser) {
        // Removes only the GROUP_TABLE row; MAP rows for the group are left as they are.
        String whereClause = "GUSER" + "=? and " + "GID" + "=?";
        String[] args = new String[]{curUser, id};
        dbHelper.delete("GROUP_TABLE", whereClause, args);
    }

    /**
     * 删除对应用户所有分组
     *
     * @param curUser
     */
    public void deleteAllGroup(String curUser) {
        // Removes every group row of this user and touches no other table.
        String whereClause = "GUSER" + "=?";
        String[] args = new String[]{curUser};
        dbHelper.delete("GROUP_TABLE", whereClause, args);
    }

    /**
     * 获取分组列表
     *
     * @param curUser
     */
    public void getLocalGroupList(String curUser) {
        // Fills the shared GroupManager instead of returning a list. A null user leaves the
        // manager untouched. Otherwise the manager is cleared first and then given one Group per
        // row, with each group's device ids read from MAP.
        if (curUser == null) {
            return;
        }
        GroupManager.instance().clear();
        String whereClause = "GUSER" + "=?";
        String[] args = new String[]{curUser};
        Cursor cursor = dbHelper.query("GROUP_TABLE", null, whereClause, args,
                null, null, null);
        while (cursor.moveToNext()) {
            Group g = new Group();
            // GID is read as text and parsed with Integer.valueOf. A non-numeric GID throws
            // NumberFormatException and ends the load with the manager only partly filled.
            g.setGroupId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("GID"))));
            g.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            // Runs one MAP query per group while the group cursor is still open.
            g.setDids(getGroupDidsFromMap(cursor.getString(cursor.getColumnIndex("GID")), curUser));
            GroupManager.instance().addGroup(g);
        }
        cursor.close();
    }

    /**
     * 更改对应分组
     *
     * @param groupId
     * @param newGroupName
     * @param curUser
     */
    public void updateGroup(String groupId, String newGroupName, String curUser) {
        ContentValues av = new ContentValues();
        av.put("NAME", newGroupName);
        String whereClause = "GUSER" + "=? and " + "GID" + "=?";
        String[] args = new String[]{curUser, groupId};
        dbHelper.update("GROUP_TABLE", av, whereClause, args);
    }

    /**
     * Replaces the user's whole group list: all rows are deleted, then each group is inserted
     * through addGroup. MAP rows are not changed.
     */
    public void updateAllGroup(ArrayList<Group> groups, String curUser) {
        deleteAllGroup(curUser);
        for (Group g : groups) {
            addGroup(String.valueOf(g.getGroupId()), g.getName(), curUser);
        }
    }


    /**
     * ===============================================================
     * MAP表
     * ===============================================================
     */
    public void insertMapSetData(int groupId, HashSet<String> dids, String curUser) {
        // Replaces a group's membership. The old (user, group) rows are deleted even when dids is
        // null, so passing null empties the group.
        deleteMapData(groupId, curUser);
        if (dids == null) {
            return;
        }
        Iterator<String> it = dids.iterator();
        while (it.hasNext()) {
            insertMapData(groupId, it.next(), curUser);
        }
    }

    /**
     * Adds a single row without checking for an existing one. insertMapSetData clears the group
     * first, so a set produces one row per device.
     */
    public void insertMapData(int groupId, String dId, String curUser) {
        ContentValues av = new ContentValues();
        av.put("MUSER", curUser);
        av.put("GROUPID", groupId);
        av.put("DEVICEID", dId);
        dbHelper.insert("MAP", null, av);
    }

    public void deleteMapData(int groudId, String curUser) {
        String whereClause = "MUSER" + "=? and " + "GROUPID" + "=?";
        String[] args = new String[]{curUser, String.valueOf(groudId)};
        dbHelper.delete("MAP", whereClause, args);
    }

    /**
     * 获取分组对应的设备
     *
     * @param groupId
     * @param curUser
     */
    public HashSet<String> getGroupDidsFromMap(String groupId, String curUser) {
        // Returns an empty set, never null, when the group has no devices. Using a set also merges
        // any repeated DEVICEID rows.
        String whereClause = "MUSER" + "=? and " + "GROUPID" + "=?";
        String[] args = new String[]{curUser, groupId};
        Cursor cursor = dbHelper.query("MAP", null, whereClause, args,
                null, null, null);
        HashSet<String> ids = new HashSet<String>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("DEVICEID")));
        }
        cursor.close();
        return ids;
    }

    /**
     * ===============================================================
     * COMMON_DATA表
     * ===============================================================
     */
    public String addCommonData(JSONObject json) {
        // Each JSON key is used as a column name, and its value is stored through getString, so
        // numbers and booleans are stored in their text form. The result is JSON text:
        // {"DATA_TYPE":"t","DATA1":"7"} gives {"code":0} when the insert succeeds, and {"code":1}
        // when the insert fails or a value cannot be read.
        Iterator<String> it = json.keys();
        ContentValues values = new ContentValues();
        JSONObject newJson = new JSONObject();
        try {
            // The code is set to 0 up front and overwritten with 1 on either failure path.
            newJson.put("code", 0);
            while (it.hasNext()) {
                String key = it.next();
                values.put(key, json.getString(key));
            }
            if (dbHelper.insert("COMMON_DATA", null, values) == INSERT_ERROR) {
                Log.e(TAG, "配置文件添加数据失败");
                newJson.put("code", 1);
            }
        } catch (JSONException e) {
            Log.e(TAG, "配置文件添加数据失败");
            try {
                newJson.put("code", 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return newJson.toString();
    }

    /**
     * Returns code 0 when at least one row was deleted and code 1 when no row had this ID.
     */
    public String delCommonData(String id) {
        JSONObject json = new JSONObject();
        int flag = dbHelper.delete("COMMON_DATA", "ID" + "=?", new String[]{id});
        try {
            if (flag > 0) {
                json.put("code", 0);
            } else {
                json.put("code", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The ID key, matched in any letter case, selects the row and is left out of the values to
     * write; every other key names a column to overwrite. Code is 0 when a row changed and 1
     * otherwise. If reading a value throws, the result is "{}" with no code at all.
     */
    public String updateCommonData(JSONObject json) {
        Iterator<String> it = json.keys();
        ContentValues values = new ContentValues();
        JSONObject newJson = new JSONObject();
        String id = null;
        try {
            while (it.hasNext()) {
                String key = it.next();
                if ("ID".equalsIgnoreCase(key)) {
                    id = json.getString(key);
                    continue;
                }
                values.put(key, json.getString(key));
            }
            int flag = dbHelper.update("COMMON_DATA", values, "ID" + "=?", new String[]{id});
            if (flag > 0) {
                newJson.put("code", 0);
            } else {
                newJson.put("code", 1);
            }
        } catch (JSONException e) {
            Log.e(TAG, "配置文件更新数据失败");
            e.printStackTrace();
        }
        return newJson.toString();
    }

    /**
     * 对表的信息查询并返回jsonString
     *
     * @param dataType  数据类型
     * @param orderBy   查询按哪一项排序
     * @param orderType asc或desc
     */
    public String queryCommonData(String dataType, String orderBy, String orderType) {
        // Returns {"code":0,"data":[...],"size":n}, with one object per row holding ID, DATA_TYPE
        // and DATA1 to DATA15. An invalid orderBy leaves the rows unordered, and a null dataType
        // is bound as the text "null".
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append("COMMON_DATA").append(" where ");
        sql.append("DATA_TYPE").append("=?");

        sql.append(orderClause(orderBy, orderType));
        Cursor cursor = dbHelper.rawQuery(sql.toString(), new String[]{String.valueOf(dataType)});
        JSONArray jsonArr = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jObj;
        try {
            jsonObj.put("code", 0);
            // JSONObject.put with a null value removes the key, so columns that are null in the
            // database are simply absent from that row's object.
            while (cursor.moveToNext()) {
                jObj = new JSONObject();
                jObj.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
                jObj.put("DATA_TYPE", cursor.getString(cursor.getColumnIndex("DATA_TYPE")));
                jObj.put("DATA1", cursor.getString(cursor.getColumnIndex("DATA1")));
                jObj.put("DATA2", cursor.getString(cursor.getColumnIndex("DATA2")));
                jObj.put("DATA3", cursor.getString(cursor.getColumnIndex("DATA3")));
                jObj.put("DATA4", cursor.getString(cursor.getColumnIndex("DATA4")));
                jObj.put("DATA5", cursor.getString(cursor.getColumnIndex("DATA5")));
                jObj.put("DATA6", cursor.getString(cursor.getColumnIndex("DATA6")));
                jObj.put("DATA7", cursor.getString(cursor.getColumnIndex("DATA7")));
                jObj.put("DATA8", cursor.getString(cursor.getColumnIndex("DATA8")));
                jObj.put("DATA9", cursor.getString(cursor.getColumnIndex("DATA9")));
                jObj.put("DATA10", cursor.getString(cursor.getColumnIndex("DATA10")));
                jObj.put("DATA11", cursor.getString(cursor.getColumnIndex("DATA11")));
                jObj.put("DATA12", cursor.getString(cursor.getColumnIndex("DATA12")));
                jObj.put("DATA13", cursor.getString(cursor.getColumnIndex("DATA13")));
                jObj.put("DATA14", cursor.getString(cursor.getColumnIndex("DATA14")));
                jObj.put("DATA15", cursor.getString(cursor.getColumnIndex("DATA15")));
                jsonArr.put(jObj);
            }
            jsonObj.put("data", jsonArr);
            jsonObj.put("size", jsonArr.length());
        } catch (JSONException e) {
            Log.e(TAG, "配置文件查询数据失败");
            try {
                jsonObj.put("code", 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * 对表的信息查询并返回第一条的jsonString
     *
     * @param dataType  数据类型
     * @param orderBy   查询按哪一项排序
     * @param orderType asc或desc
     */
    public String queryFirstCommonData(String dataType, String orderBy, String orderType) {
        // Runs the same query as queryCommonData but returns only the first row after ordering, as
        // an object under data. Here size is the string "1" or "0", not a number, and there is no
        // data key when nothing matched.
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append("COMMON_DATA").append(" where ");
        sql.append("DATA_TYPE").append("=?");

        sql.append(orderClause(orderBy, orderType));
        Cursor cursor = dbHelper.rawQuery(sql.toString(), new String[]{String.valueOf(dataType)});
        JSONObject jsonObj = new JSONObject();
        JSONObject jObj;
        try {
            jsonObj.put("code", 0);
            if (cursor.moveToNext()) {
                jObj = new JSONObject();
                jObj.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
                jObj.put("DATA_TYPE", cursor.getString(cursor.getColumnIndex("DATA_TYPE")));
                jObj.put("DATA1", cursor.getString(cursor.getColumnIndex("DATA1")));
                jObj.put("DATA2", cursor.getString(cursor.getColumnIndex("DATA2")));
                jObj.put("DATA3", cursor.getString(cursor.getColumnIndex("DATA3")));
                jObj.put("DATA4", cursor.getString(cursor.getColumnIndex("DATA4")));
                jObj.put("DATA5", cursor.getString(cursor.getColumnIndex("DATA5")));
                jObj.put("DATA6", cursor.getString(cursor.getColumnIndex("DATA6")));
                jObj.put("DATA7", cursor.getString(cursor.getColumnIndex("DATA7")));
                jObj.put("DATA8", cursor.getString(cursor.getColumnIndex("DATA8")));
                jObj.put("DATA9", cursor.getString(cursor.getColumnIndex("DATA9")));
                jObj.put("DATA10", cursor.getString(cursor.getColumnIndex("DATA10")));
                jObj.put("DATA11", cursor.getString(cursor.getColumnIndex("DATA11")));
                jObj.put("DATA12", cursor.getString(cursor.getColumnIndex("DATA12")));
                jObj.put("DATA13", cursor.getString(cursor.getColumnIndex("DATA13")));
                jObj.put("DATA14", cursor.getString(cursor.getColumnIndex("DATA14")));
                jObj.put("DATA15", cursor.getString(cursor.getColumnIndex("DATA15")));
                jsonObj.put("data", jObj);
                jsonObj.put("size", "1");
            } else {
                jsonObj.put("size", "0");
            }
        } catch (JSONException e) {
            Log.e(TAG, "配置文件查询数据失败");
            try {
                jsonObj.put("code", 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * ===============================================================
     * SERVER表
     * ===============================================================
     */
    public HashMap<String, String> getServerInfo() {
        // Returns null when SERVER has no row; otherwise it returns the two addresses of the first
        // row.
        Cursor cursor = dbHelper.rawQuery("select * from " + "SERVER", null);
        HashMap<String, String> map = null;
        if (cursor.moveToNext()) {
            map = new HashMap<String, String>();
            map.put("API_ADDR", cursor.getString(cursor.getColumnIndex("API_ADDR")));
            map.put("LOGIN_ADDR", cursor.getString(cursor.getColumnIndex("LOGIN_ADDR")));
        }
        return map;
    }

    /**
     * 已有记录则更新，否则插入
     *
     * @param apiAddr
     * @param loginAddr
     */
    public void addServerInfo(String apiAddr, String loginAddr) {
        // When any row exists, the update has no where clause and rewrites every row. Repeated
        // calls therefore never add rows after the first insert.
        Cursor cursor = dbHelper.rawQuery("select * from " + "SERVER", null);
        ContentValues values = new ContentValues();
        values.put("API_ADDR", apiAddr);
        values.put("LOGIN_ADDR", loginAddr);
        if (cursor.moveToNext()) {
            dbHelper.update("SERVER", values, null, null);
        } else {
            dbHelper.insert("SERVER", null, values);
        }
    }

    /**
     * ===============================================================
     * STEP_COUNT表
     * ===============================================================
     */

    /**
     * 记录计步传感器上报的步数
     *
     * @param step 正常情况计步：步数的值一直在增加
     *             重启情况：重启后传感器的值从重启点开始计
     *             重启时候需要添加一个重启点记录，重启时刻的传感器的值。
     *             注意：在获取今天步数时需要把重启点记录的值和正常走路的值都计算在内。
     *             <p/>
     *             (考虑手机一天中可能会重启两次以上的情况）
     */
    public void addStep(int step, String currentDate) {
        //查询今天是否有现成的数据
        Cursor cursor = dbHelper.rawQuery("select * from " + "STEP_COUNT" + " where "
                        + "STEP_DATE" + " = ?",
                new String[]{currentDate});
        // Keeps one row per date. STEP_BEGIN is the day's first reading, STEP_END the latest
        // reading, STEP_RESET the number of detected reboots, and STEP the count before the first
        // reboot. Worked example: begin 1000, end 1200; a reading of 1500 sets STEP 500 and END
        // 1500. A reading of 30 then marks a reboot (END 30, RESET 1), and a later reading of 400
        // sets END 400. getTodayStep then gives 400 + 500 = 900.
        if (cursor.moveToNext()) {
            int begin = cursor.getInt(cursor.getColumnIndex("STEP_BEGIN"));
            int end = cursor.getInt(cursor.getColumnIndex("STEP_END"));
            int iReset = cursor.getInt(cursor.getColumnIndex("STEP_RESET"));
            Log.i(TAG, "step=" + step + "  stepEnd=" + end + " reset=" + iReset);
            cursor.close();

            // A reading equal to STEP_END changes nothing.
            if (step > end) {//正常情况，需要更新step value;
                ContentValues values = new ContentValues();
                // Once a reboot has been seen, STEP stays at its pre-reboot value because the
                // sensor's count has restarted; the new run is carried only in STEP_END.
                if (iReset == 0) { //计算正常走步数不加重启点记录的值
                    values.put("STEP", step - begin);
                }
                values.put("STEP_END", step);
                Log.i(TAG, "step>stepBegin,update value:" + values.toString());
                dbHelper.update("STEP_COUNT", values,
                        "STEP_DATE" + " = ?",
                        new String[]{currentDate}
                );
            } else if (step < end) {//需要与上次读到的进行比较，如果误差比较大,则设备重启 (手机传感器震动还会产生变化,误差不能直接用0判断)
                // Drops of up to 10 are ignored. For example, with end 1500 a reading of 1495 is
                // skipped, while 1400 counts as a reboot.
                if (end - step <= 10) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("STEP_END", step);
                values.put("STEP_RESET", iReset + 1);
                Log.i(TAG, "step<stepBegin,update value:" + values.toString());
                int rowAffected = dbHelper.update("STEP_COUNT", values,
                        "STEP_DATE" + " = ?",
                        new String[]{currentDate}
                );
                // After the first reboot no extra row is needed, because getTodayStep adds
                // STEP_END when RESET is 1. From the second reboot on, the run that just ended is
                // saved. Continuing the example, a reading of 20 after END 400 stores 400 here,
                // and END becomes 20.
                if (iReset > 0 && rowAffected > 0) {//多余一次的设备重启动作，需要记录重启点
                    ContentValues vs = new ContentValues();
                    vs.put("STEP_DATE", currentDate);
                    vs.put("STEP", end);
                    Log.i(TAG, "step>stepBegin,添加重启记录:" + vs.toString());
                    dbHelper.insert("STEP_COUNT_WHEN_REBOOT", null, vs);
                }
            }
        } else {  //当天第一次计步，插入一条记录，并记录下起始步数
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("STEP_DATE", currentDate);
            values.put("STEP_BEGIN", step);
            values.put("STEP_RESET", 0);
            // The first reading of a day stores STEP 1 and leaves STEP_END unset; later readings
            // are compared against STEP_END.
            values.put("STEP", 1);
            dbHelper.insert("STEP_COUNT", null, values);
        }
    }


    /**
     * 获取当前的步数，没有今天的记录则返回0
     */
    public int getTodayStep() {
        // The date is formatted as yyyy-MM-dd, so addStep must receive currentDate in the same
        // format for its rows to be found here.
        int iRet = 0;
        String date = Util.getCurrentDate("yyyy-MM-dd");

        //查询今天是否有现成的数据
        Cursor cursor = dbHelper.rawQuery("select * from " + "STEP_COUNT" + " where "
                        + "STEP_DATE" + " = ?",
                new String[]{date}
        );
        if (cursor.moveToNext()) {
            int end = cursor.getInt(cursor.getColumnIndex("STEP_END"));
            int iReset = cursor.getInt(cursor.getColumnIndex("STEP_RESET"));
            int step = cursor.getInt(cursor.getColumnIndex("STEP"));
            cursor.close();
            // RESET 0 gives STEP; RESET 1 gives STEP_END + STEP; more than one also adds the saved
            // reboot runs. Continuing addStep's example, STEP 500, END 100 and a saved 400 give
            // 1000.
            if (iReset == 0) // 正常情况
                iRet = step;
            else if (iReset == 1) // 设备重置一次
                iRet = end + step;
            else { //大于一次，加上重启点记录的步数
                // This reassigns cursor. The first cursor was already closed above, and this one
                // is closed before returning.
                cursor = dbHelper.rawQuery("select sum(" + "STEP"
                                + ") from " + "STEP_COUNT_WHEN_REBOOT" + " where "
                                + "STEP_DATE" + " = ?",
                        new String[]{date}
                );
                if (cursor.moveToNext()) {
                    iRet = step + end + cursor.getInt(0);
                }
            }
        }
        // Closes the cursor in the no-row case and in the reboot-sum case; the other two branches
        // close an already closed cursor.
        cursor.close();
        return iRet;
    }

    /***
     * ===============================================================
     * INFORMATION表
     * ===============================================================
     */
    public void addInformation(List<LatestNews> newsList, String flag) {
        // Inserts in reverse list order, with no duplicate check. Each row is stamped with the
        // current time in milliseconds, stored as text in INFOR_SAVE_TIME.
        for (int i = newsList.size() - 1; i >= 0; i--) {
            LatestNews news = newsList.get(i);
            ContentValues values = new ContentValues();
            values.put("INFOR_ID", news.getId());
            values.put("INFOR_TITLE", news.getTitle());
            values.put("INFOR_URL", news.getUrl());
            values.put("INFOR_TIME", news.getTime());
            values.put("INFOR_FLAG", flag);
            values.put("INFOR_SAVE_TIME", String.valueOf(System.currentTimeMillis()));
            values.put("INFOR_RESOURCE", news.getResource());
            values.put("INFOR_ORDER_NO", news.getOrderNo());
            dbHelper.insert("INFORMATION", null, values);
        }
    }

    /**
     * Replaces the whole cache for one flag: every row with that flag is deleted, then the given
     * list is inserted.
     */
    public void updateInformationCache(List<LatestNews> removeNewsList, String flag, int flagColor) {
        String whereClause = "INFOR_FLAG" + "=?";
        String[] args = new String[]{flag};
        dbHelper.delete("INFORMATION", whereClause, args);
        addInformation(removeNewsList, flag);
    }

    /**
     * Rows are sorted by INFOR_ORDER_NO ascending, with ties broken by INFOR_SAVE_TIME descending.
     * The flag argument, not the stored column, is given to each LatestNews.
     */
    public List<LatestNews> getInformation(String flag) {
        List<LatestNews> list = new ArrayList<LatestNews>();
        String sql = "select * from " + "INFORMATION" + " where " + "INFOR_FLAG"
                + " = ? order by " + "INFOR_ORDER_NO" + " asc," + "INFOR_SAVE_TIME" + " desc";
        Cursor cursor = dbHelper.rawQuery(sql, new String[]{flag});
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("INFOR_ID"));
            String title = cursor.getString(cursor.getColumnIndex("INFOR_TITLE"));
            String url = cursor.getString(cursor.getColumnIndex("INFOR_URL"));
            String time = cursor.getString(cursor.getColumnIndex("INFOR_TIME"));
            String resource = cursor.getString(cursor.getColumnIndex("INFOR_RESOURCE"));
            int orderNo = cursor.getInt(cursor.getColumnIndex("INFOR_ORDER_NO"));
            LatestNews news = new LatestNews(title, time, url, id, flag, resource, orderNo);
            list.add(news);
        }
        return list;
    }

    /**
     * tbName is concatenated into the SQL, so it must be a plain table name. Each row is logged as
     * comma-separated values: nulls appear as two spaces and blob columns are skipped.
     */
    public void printTable(String tbName) {
        Cursor cursor = dbHelper.rawQuery("select * from " + tbName, null);
        while (cursor.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                int type = cursor.getType(i);
                switch (type) {
                    case Cursor.FIELD_TYPE_STRING:
                        sb.append(cursor.getString(i));
                        sb.append(", ");
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        sb.append(cursor.getInt(i));
                        sb.append(", ");
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        sb.append(cursor.getFloat(i));
                        sb.append(", ");
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        sb.append("  ");
                        sb.append(", ");
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        break;
                }
            }
            // Removes the ", " left after the last value.
            sb.delete(sb.length() - 2, sb.length());
            Log.i(TAG, sb.toString());
        }
    }

}
