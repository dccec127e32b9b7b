/*
 * Opens the app's SQLite database, by default "cloudwindow.db" at schema version 12, and creates
 * ten tables on first use. Older schemas are upgraded in onUpgrade one version step at a time. A
 * path that cannot reach the target version drops every table and rebuilds through onCreate. One
 * SQLiteDatabase is cached in db and reused by the overridden getters. The delete, insert, update
 * and query wrappers call isOpen first, so a handle exists before use and is writable for changes.
 */
package com.garrevan.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrevan.base.util.Log;

public class DBHelper extends SQLiteOpenHelper implements DBConst {
    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Only assigned through the overridden getters; shared by all wrapper methods.
     */
    private SQLiteDatabase db;

    public DBHelper(Context context) {
        // Raising this version triggers onUpgrade, which needs a matching step or it falls back to
        // dropping all tables.
        super(context, "cloudwindow.db", null, 12);
    }
    /**
     * onUpgrade's step chain ends at 12, so any other target version here makes an upgrade drop
     * and rebuild every table.
     */
    public  DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The first failing create stops the remaining ones; the error is logged, not rethrown.
        try {
            createUserTable(db);
            createMsgTable(db);
            createDeviceTable(db);
            createDeviceGroupTable(db);
            createDeviceGroupMapTable(db);// 设备、组程表
            createCommonMsgTable(db);
            createServerTable(db);
            createStepCountTable(db);
            createStepCountWhenRebootTable(db);
            createInformationTable(db);
        }catch(Exception ex) {
            Log.e(TAG,"onCreate error : " + ex.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG,"onUpgrade:" + "oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // Each block moves upgradeVersion up by one, so blocks run in sequence. For example,
        // oldVersion 8 runs steps 8, 9, 10 and 11 and ends at 12.
        int upgradeVersion = oldVersion;
        // An oldVersion of 1 matches no step, stays 1, differs from 12 and ends in the
        // drop-and-rebuild branch.
        if (upgradeVersion == 2) {
            createCommonMsgTable(db);
            upgradeVersion = 3;
        }
        if (upgradeVersion == 3) {
            // ISSHOW is added without a type, and every existing row is then set to 1
            // individually, keyed on ID.
            db.execSQL("ALTER TABLE DEVICE ADD COLUMN ISSHOW");
            Cursor cursor = db.rawQuery("select * from DEVICE", null);
            while (cursor.moveToNext()) {
                String did = cursor.getString(cursor.getColumnIndex("ID"));
                ContentValues values = new ContentValues();
                values.put("ISSHOW", 1);
                db.update("DEVICE", values, "ID=?", new String[]{did});
            }
            // USER is first created at this step, which is why step 6 skips adding UID when
            // starting from 3.
            createUserTable(db);
            upgradeVersion = 4;
        }

        if (upgradeVersion == 4) {
            createDeviceGroupTable(db);
            createDeviceGroupMapTable(db);
            upgradeVersion = 5;
        }

        if (upgradeVersion == 5) {
            db.execSQL("ALTER TABLE DEVICE ADD COLUMN ORDERNO");
            upgradeVersion = 6;
        }
        if (upgradeVersion == 6) {
            // USER created by the step for 3 already has UID.
            if (oldVersion > 3) {
                db.execSQL("ALTER TABLE USER ADD COLUMN UID varchar(255)");
            }
            upgradeVersion = 7;
        }

        if (upgradeVersion == 7) {
            db.execSQL("ALTER TABLE DEVICE ADD COLUMN LANPIN varchar(50)");
            upgradeVersion = 8;
        }

        if (upgradeVersion == 8) {
            createServerTable(db);
            upgradeVersion = 9;
        }

        if (upgradeVersion == 9) {
            createStepCountTable(db);
            createStepCountWhenRebootTable(db);
            createInformationTable(db);
            // Only tables created before version 10 lack IMAGE; createMsgTable already includes
            // it.
            db.execSQL("ALTER TABLE MSG ADD COLUMN IMAGE"
                    + " varchar(100)");
            upgradeVersion = 10;
        }

        if (upgradeVersion == 10) {
            Log.i(TAG,"upgradeVersion to 11");
            // INFORMATION created by the step for 9 already has INFOR_ORDER_NO.
            if (oldVersion > 9) {
                informationTableAddOrderNo(db);
            }
            upgradeVersion = 11;
        }

        if (upgradeVersion == 11) {
            Log.i(TAG,"upgradeVersion to 12");
            // Fresh installs get MAC from createDeviceTable; this adds it only to DEVICE tables
            // created by older versions.
            deviceTableAddMac(db);
            upgradeVersion = 12;
        }

        // Reached when oldVersion was below 2 or newVersion is not 12.
        if (upgradeVersion != newVersion) {
            db.execSQL("drop table if exists MSG");
            db.execSQL("drop table if exists DEVICE");
            db.execSQL("drop table if exists COMMON_DATA");
            db.execSQL("drop table if exists USER");
            db.execSQL("drop table if exists MAP");
            db.execSQL("drop table if exists GROUP_TABLE");
            db.execSQL("drop table if exists SERVER");
            db.execSQL("drop table if exists STEP_COUNT");
            db.execSQL("drop table if exists STEP_COUNT_WHEN_REBOOT");
            db.execSQL("drop table if exists INFORMATION");
            onCreate(db);
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // A cached handle is reused only if it is open and writable; otherwise super opens one and
        // it is cached.
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            return db;
        }
        this.db = super.getWritableDatabase();
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Any open cached handle qualifies here, including a writable one.
        if (db != null && db.isOpen()) {
            return db;
        }
        this.db = super.getReadableDatabase();
        return db;
    }
    /**
     * Opens db when it is missing or closed, and swaps a read-only handle for a writable one when
     * writes are requested. Errors are only logged, and the caller then proceeds with whatever db
     * holds.
     */
    private void isOpen(boolean writable) {

        try {
            if(db != null && db.isOpen()) {

            }else {
                if(writable) {
                    getWritableDatabase();
                }else {
                    getReadableDatabase();
                }

            }

            if (db != null && writable && db.isReadOnly()) {
                getWritableDatabase();
            }
        }catch(Exception ex) {
            Log.e(TAG,"isOpen error : " +ex.getMessage());
        }

    }
    protected void createUserTable(SQLiteDatabase db) {
        String sql ="create table USER("
                + "USERNAME varchar(16),UID varchar(64),TELEPHONE varchar(14),NICKNAME"
                + " varchar(16),PASSWORD varchar(64),SUBSCRIBE varchar(4),"
                + "USERTYPE varchar(4),EMAIL varchar(64),EXTPROP varchar(255),AVATAR"
                + " varchar(255));";
        db.execSQL(sql);
    }
    protected void createMsgTable(SQLiteDatabase db) {
        String sql =  "create table MSG(ID integer PRIMARY KEY autoincrement,"
                + "TITLE varchar(100),DESCRIPTION varchar(100),CONTENT"
                + " varchar(1000),RECV_TIME varchar(50),DEVICE"
                + " varchar(50),TYPE varchar(5),LEVEL varchar(5),OFFICIALID"
                + " varchar(50),ISREAD varchar(1),IMAGE varchar(100),DUSER"
                + " varchar(64)" + ")";
        db.execSQL(sql);
    }

    protected void createCommonMsgTable(SQLiteDatabase db) {
        String sql = "create table COMMON_DATA("
                + "ID integer PRIMARY KEY autoincrement,"
                + "DATA_TYPE text,"
                + "DATA1 text,"
                + "DATA2 text,"
                + "DATA3 text,"
                + "DATA4 text,"
                + "DATA5 text,"
                + "DATA6 text,"
                + "DATA7 text,"
                + "DATA8 text,"
                + "DATA9 text,"
                + "DATA10 text,"
                + "DATA11 text,"
                + "DATA12 text,"
                + "DATA13 text,"
                + "DATA14 text,"
                + "DATA15 text"
                +")";
        db.execSQL(sql);
    }

    protected void createDeviceTable(SQLiteDatabase db) {
        String sql = "create table DEVICE("
                + "ID integer PRIMARY KEY autoincrement,DID varchar(100),PID"
                + " varchar(100),DUSER varchar(100),MODEL varchar(100)"
                + ",NAME varchar(100),VERSION varchar(20),"
                + "ISDEFAULT varchar(1),NEW varchar(1),"
                + "ISSHOW varchar(1),ORDERNO integer,"
                + "MAC varchar(30),LANPIN varchar(50)" + ")";
        db.execSQL(sql);
    }
    protected void createDeviceGroupTable(SQLiteDatabase db) {
        String sql = "create table GROUP_TABLE(TGID"
                + " integer PRIMARY KEY autoincrement,GUSER varchar(100),GID"
                + " varchar(100),NAME varchar(100)" + ")";
        db.execSQL(sql);
    }
    protected void createDeviceGroupMapTable(SQLiteDatabase db) {
        String sql = "create table MAP(DEVICETID"
                + " integer PRIMARY KEY autoincrement,MUSER varchar(100),DEVICEID"
                + " varchar(100),GROUPID varchar(100)" + ")";
        db.execSQL(sql);
    }

    //创建服务器列表表
    private void createServerTable(SQLiteDatabase db) {
        String sql = "create table SERVER(API_ADDR"
                + " varchar(200),LOGIN_ADDR varchar(100),LOGIN_PORT varchar(20)"+")";
        db.execSQL(sql);

    }

    //创建步行计数表
    private void createStepCountTable(SQLiteDatabase db) {
        String sql = "create table STEP_COUNT("
                + "STEP_DATE varchar(20),"
                + "STEP_BEGIN integer,"
                + "STEP_END integer,"
                + "STEP_RESET integer,"
                + "STEP integer"+")";
        db.execSQL(sql);
    }

    //创建关机步行计数表
    private void createStepCountWhenRebootTable(SQLiteDatabase db) {
        String sql = "create table STEP_COUNT_WHEN_REBOOT("
                + "STEP_DATE varchar(20),"
                + "STEP integer"+")";
        db.execSQL(sql);
    }

    //创建咨询列表
    private void createInformationTable(SQLiteDatabase db) {
        Log.i(TAG,"createInformationTable");
        String sql = "create table INFORMATION("
                + "INFOR_ID varchar(32)"+" unique,"
                + "INFOR_TITLE varchar(50),"
                + "INFOR_TIME varchar(20),"
                + "INFOR_URL varchar(50),"
                + "INFOR_FLAG varchar(10),"
                + "INFOR_SAVE_TIME varchar(64),"
                + "INFOR_RESOURCE varchar(64),"
                + "INFOR_ORDER_NO integer" + ")";
        db.execSQL(sql);
    }


    /**
     * 删除
     *
     * @param tableName
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        isOpen(true);
        // Unlike insert and update, exceptions from the delete propagate to the caller.
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * 插入数据
     * tableName :要插入数据的表名
     * @param String nullColumnHack
     * 如果values里面没有数据的话就会报错
     * 在android中不允许插入一个空行（即所有的字段均为空），但是如果你确实需要插入一个全空的行，那么就需要配置此参数：
     * 当发生错误的时候第二个参数nullColumnHack就很好的能处理这个问题了。
     * 默认情况下底层是不允许第三个参数values为空的，当values为null时如果不配置第二个字段nullColumnHack 也是会抛出异常的
     * 当第三个参数values 里面有数值时，第二个参数nullColumnHack可以设置为null
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns 0 when an exception is caught; SQLiteDatabase.insert itself returns -1 when the
        // row is rejected.
        long id = 0;
        try {
            isOpen(true);
            id = db.insert(table, nullColumnHack, values);
        } catch (Exception e) {
            Log.e(TAG,"insert error : " + e.getMessage());
        }

        return id;
    }
    /**
     * 更新
     *
     * @param tableName
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int update(String tableName, ContentValues values, String whereClause,
                      String[] whereArgs) {
        try {
            isOpen(true);
            return db.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG,"update error : " + e.getMessage());
        }


        // An exception yields 0, which callers cannot tell apart from no rows matching.
        return 0;
    }
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        isOpen(false);
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql, selectionArgs);
    }
    /**
     * 1. 先读取数据  <br>
     * 2.  Cursor cursor = db.query()  <br>
     * 3.  if(cursor.moveToNext()){<br>
     * 4.      int xxcolumn = cursor.getColumnIndex("xxcolumn"); <br>
     * 5.     while (cursor.moveToNext()) <br>
     * 6.            {  <br>
     * 7.         cursor.getString(xxcolumn);  <br>
     * 8.                <br>
     * 9.          }  <br>
     * 10.    }
     **/
    public Cursor query(String tableName, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy) {
        isOpen(false);
        return db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    @Override
    public synchronized void close() {

        // The handle cached in db is closed too, so its isOpen() turns false and the next getter
        // call reopens it.
        super.close();
    }
    @Override
    public void onOpen(SQLiteDatabase db) {

        super.onOpen(db);
    }

    /**
     * 咨询table增加order_no字段
     * @param db
     */
    private void informationTableAddOrderNo(SQLiteDatabase db) {
        // Only run by upgrade step 10, and only for tables created before version 10.
        String sql = "ALTER TABLE INFORMATION ADD COLUMN INFOR_ORDER_NO integer";
        db.execSQL(sql);
    }

    /**
     * 设备table增加MAC字段
     * @param db
     */
    private void deviceTableAddMac(SQLiteDatabase db) {
        String sql = "ALTER TABLE DEVICE ADD COLUMN MAC varchar(30)";
        db.execSQL(sql);
    }
}
