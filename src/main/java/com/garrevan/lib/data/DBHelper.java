/*
 * Opens the SQLite database named in DBConst, builds its six tables on first creation and migrates
 * older files step by step in onUpgrade. One SQLiteDatabase handle is kept in a field and shared
 * by delete, insert, update, rawQuery and query. Each of these first calls isOpen, which reopens
 * the handle if it is closed or swaps in a writable one when a write needs it. The getters are
 * synchronized so that concurrent first calls share one handle. Every create helper writes through
 * the handle it is given, because the field is not yet set while onCreate runs.
 */
package com.garrevan.lib.data;

import com.garrevan.base.data.DBConst;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrevan.base.util.Log;

public class DBHelper extends SQLiteOpenHelper implements DBConst{
	private static final String TAG = DBHelper.class.getSimpleName();
    
    /**
     * Cached handle shared by every data method; replaced when it is null or closed, or when it is
     * read-only and a write is needed.
     */
    private SQLiteDatabase db;
	
	/**
	 * Null cursor factory selects the default cursors; DB_NAME and DB_VERSION decide which file is
	 * opened and whether onCreate or onUpgrade runs.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	//创建数据库表的地方
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // Each helper issues a plain "create table" with no IF NOT EXISTS, so onCreate fails if
	    // any of these tables already exists; this is why onUpgrade drops all six before calling
	    // it.
	    createUserTable(db);
        createMsgTable(db);
        createDeviceTable(db);
        createDeviceGroupTable(db);
        createDeviceGroupMapTable(db);
        createCommonMsgTable(db);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        Log.i(TAG, "onUpgrade:oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // Steps fall through in order, each raising upgradeVersion by one. For example, oldVersion
        // 3 adds ISSHOW, then creates USER, then GROUP_TABLE and MAP, then adds ORDERNO, skips the
        // UID step and ends at 7.
        int upgradeVersion = oldVersion;
        // 升级过程中新建的用户表已包含UID列
        boolean userTableCreated = false;
        // The version 2 schema lacked only COMMON_DATA.
        if(upgradeVersion==2){
            createCommonMsgTable(db);
            upgradeVersion = 3;
        }
        if(upgradeVersion==3){
            String sql = "ALTER TABLE " 
                            +TABLE_NAME_DEVICE
                            +" ADD COLUMN "
                            +DEVICE_SHOW;
            db.execSQL(sql);
            // ADD COLUMN leaves ISSHOW null in existing rows, so every device row is read and set
            // to 1 by its ID, one update per row.
            Cursor cr = db.rawQuery("select * from "+TABLE_NAME_DEVICE, null);
            while(cr.moveToNext()){
                String id = cr.getString(cr.getColumnIndex(DEVICE_T_ID));
                ContentValues values = new ContentValues();
                values.put(DEVICE_SHOW, 1);
                db.update(TABLE_NAME_DEVICE, values, DEVICE_T_ID+"=?",new String[]{id});
            }
            // USER first appears in this step and is built from the current schema, UID column
            // included.
            createUserTable(db);
            userTableCreated = true;
            upgradeVersion = 4;
        }
        if(upgradeVersion==4){
            createDeviceGroupTable(db);
            createDeviceGroupMapTable(db);
            upgradeVersion = 5;
        }
        if(upgradeVersion==5){
            String sql = "ALTER TABLE " 
                    +TABLE_NAME_DEVICE
                    +" ADD COLUMN "
                    +DEVICE_ORDERNO;
            db.execSQL(sql);
            upgradeVersion = 6;
        }
        if(upgradeVersion==6){
            // Coming from 6, USER already exists without UID and is altered here; coming from 3 or
            // 4, USER was just created with UID, so the ALTER is skipped.
            if(!userTableCreated){
                String sql = "ALTER TABLE " 
                        +TABLE_USER
                        +" "
                        +"ADD COLUMN UID varchar(255)";
                db.execSQL(sql);
            }
            upgradeVersion = 7;
        }
        // Any start outside 2 to 6, such as 1, matches no step and stays unequal to newVersion, as
        // does any DB_VERSION above 7. All six tables are then dropped and rebuilt, which deletes
        // all stored data.
        if(upgradeVersion!=newVersion){
            db.execSQL("drop table if exists "+TABLE_NAME_MSG);
            db.execSQL("drop table if exists "+TABLE_NAME_DEVICE);
            db.execSQL("drop table if exists "+TABLE_NAME_COMMON_DATA);
            db.execSQL("drop table if exists "+TABLE_USER);
            db.execSQL("drop table if exists "+TABLE_NAME_MAP);
            db.execSQL("drop table if exists "+TABLE_NAME_GROUP);
            onCreate(db);
        }
    }

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
        // Reuses the cached handle; asks the superclass again only if it is missing, closed or
        // read-only, so the caller always gets a handle that can be written.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            db = super.getWritableDatabase(); 
        }        
        return db;        
    }
	
	@Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Any open handle is returned, writable or read-only, so a read never forces a reopen.
        if (db == null || !db.isOpen()) {
            db = super.getReadableDatabase(); 
        }        
        return db;        
    }
	
	 /**
	  * Guard only: makes sure the field holds an open handle before a data method uses it; isWrite
	  * picks which getter opens it.
	  */
	 private void isOpen(boolean isWrite) {
        if (db == null || !db.isOpen()) {
            if(isWrite)
                getWritableDatabase();
            else
                getReadableDatabase();
        }

        // Handles the case the first check misses: a handle that is open but read-only when a
        // write is needed, which getWritableDatabase then replaces.
        if (db != null && isWrite && db.isReadOnly()) {
            getWritableDatabase();
        }
    }
	 
	 /**
	  * Uses the db parameter, not the field, since the field is null or stale while onCreate or
	  * onUpgrade runs during the first open.
	  */
	 private void createUserTable(SQLiteDatabase db){
	     final StringBuilder sql = new StringBuilder();
         sql.append("create table ").append(TABLE_USER).append("(")
                 .append(COLUMN_USER_NAME).append(" varchar(16),")
                 .append(COLUMN_UID).append(" varchar(64),")
                 .append(COLUMN_TELEPHONE).append(" varchar(14),")
                 .append(COLUMN_NICK_NAME).append(" varchar(16),")
                 .append(COLUMN_PASSWORD).append(" varchar(64),")
                 .append(COLUMN_SUBSCRIBE).append(" varchar(4),")
                 .append(COLUMN_USER_TYPE).append(" varchar(4),")
                 .append(COLUMN_EMAIL).append(" varchar(64),")
                 .append(COLUMN_EXT_PROP).append(" varchar(255),")
                 .append(COLUMN_AVATAR).append(" varchar(255)")
                 .append(");");
         db.execSQL(sql.toString());
	 }
	 
	 private void createMsgTable(SQLiteDatabase db){
	     final StringBuilder createSql = new StringBuilder();
	     //创建MSG消息表
	     createSql.append("create table ").append(TABLE_NAME_MSG).append("(")
	     .append(MSG_ID).append(" integer PRIMARY KEY autoincrement,")
	     .append(MSG_TITLE).append(" varchar(100),")
	     .append(MSG_DESCRIPTION).append(" varchar(100),")
	     .append(MSG_CONTENT).append(" varchar(1000),")
	     .append(MSG_RECV_TIME).append(" varchar(50),")
	     .append(MSG_DEVICE).append(" varchar(50),")
	     .append(MSG_TYPE).append(" varchar(5),")
	     .append(MSG_LEVEL).append(" varchar(5),")
	     .append(MSG_OFFICIAL_ID).append(" varchar(50),")
	     .append(MSG_ISREAD).append(" varchar(1),")
	     .append(USER).append(" varchar(64)")
	     .append(")");
	     db.execSQL(createSql.toString());

	 }
	 private void createCommonMsgTable(SQLiteDatabase db){
         final StringBuilder createSql = new StringBuilder();
         //创建通用数据表
         createSql.append("create table ").append(TABLE_NAME_COMMON_DATA).append("(")
         .append(COLUMN_COMMON_DATA_ID).append(" integer PRIMARY KEY autoincrement,")
         .append(COLUMN_COMMON_DATA_TYPE).append(" text,")
         .append(COLUMN_COMMON_DATA1).append(" text,")
         .append(COLUMN_COMMON_DATA2).append(" text,")
         .append(COLUMN_COMMON_DATA3).append(" text,")
         .append(COLUMN_COMMON_DATA4).append(" text,")
         .append(COLUMN_COMMON_DATA5).append(" text,")
         .append(COLUMN_COMMON_DATA6).append(" text,")
         .append(COLUMN_COMMON_DATA7).append(" text,")
         .append(COLUMN_COMMON_DATA8).append(" text,")
         .append(COLUMN_COMMON_DATA9).append(" text,")
         .append(COLUMN_COMMON_DATA10).append(" text,")
         .append(COLUMN_COMMON_DATA11).append(" text,")
         .append(COLUMN_COMMON_DATA12).append(" text,")
         .append(COLUMN_COMMON_DATA13).append(" text,")
         .append(COLUMN_COMMON_DATA14).append(" text,")
         .append(COLUMN_COMMON_DATA15).append(" text")
         .append(")");
         db.execSQL(createSql.toString());

     }
	 private void createDeviceTable(SQLiteDatabase db){
	     final StringBuilder createSql = new StringBuilder();
	     //创建DEVICE设备表
	     createSql.append("create table ").append(TABLE_NAME_DEVICE).append("(")
	     .append(DEVICE_T_ID).append(" integer PRIMARY KEY autoincrement,")
	     .append(DEVICE_ID).append(" varchar(100),")//设备ID
	     .append(DEVICE_PID).append(" varchar(100),")//PID
	     .append(USER).append(" varchar(100),")//关联用户名
	     .append(DEVICE_MODEL).append(" varchar(100),")//设备类型
	     .append(DEVICE_NAME).append(" varchar(100),")//设备别名
	     .append(DEVICE_VERSION).append(" varchar(20),")//版本号
	     .append(DEVICE_DEFAULT).append(" varchar(1),")//是否默认设备1是0否
	     .append(DEVICE_NEW).append(" varchar(1),")//是否是最新加的设备
	     .append(DEVICE_SHOW).append(" varchar(1),")//是否显示
	     .append(DEVICE_ORDERNO).append(" integer")//顺序号
	     .append(")");
	     db.execSQL(createSql.toString());

	 }
	 private void createDeviceGroupTable(SQLiteDatabase db){
         final StringBuilder createSql = new StringBuilder();
         //创建设备组表
         createSql.append("create table ").append(TABLE_NAME_GROUP).append("(")
         .append(GROUP_T_ID).append(" integer PRIMARY KEY autoincrement,")
         .append(GROUP_USER).append(" varchar(100),")//关联用户名
         .append(GROUP_ID).append(" varchar(100),")//设备组ID
         .append(GROUP_NAME).append(" varchar(100)")//设备组名
         .append(")");
         db.execSQL(createSql.toString());

     }
	 private void createDeviceGroupMapTable(SQLiteDatabase db){
	     final StringBuilder createSql = new StringBuilder();
         //创建设备与组的映射表
         createSql.append("create table ").append(TABLE_NAME_MAP).append("(")
                .append(MAP_DEVICE_T_ID).append(" integer PRIMARY KEY autoincrement,")
                .append(MAP_USER).append(" varchar(100),")//用户
                .append(MAP_DEVICE_ID).append(" varchar(100),")//设备id
                .append(MAP_GROUP_ID).append(" varchar(100)")
                .append(")");
         db.execSQL(createSql.toString());
	 }
	 
	 /**
	  * Returns the number of rows deleted, as SQLiteDatabase.delete does.
	  */
	 public int delete(String table, String whereClause, String[] whereArgs) {
        isOpen(true);
        return db.delete(table, whereClause, whereArgs);
     }
	 
	 public long insert(String table, String nullColumnHack, ContentValues values){
	    isOpen(true);
        // Returns the new row's ID, or -1 if SQLiteDatabase.insert fails.
        return db.insert(table, nullColumnHack, values);
	 }
	 
	 public int update(String table, ContentValues values, String whereClause,
            String[] whereArgs) {
        isOpen(true);
        // Returns the number of rows changed; the where arguments bind to the "?" placeholders in
        // whereClause.
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Opens for reading only; the caller owns the returned Cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        isOpen(false);
        return db.rawQuery(sql, selectionArgs);
    }
    
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy){
        isOpen(false);
        // Same ownership as rawQuery: the caller must close the returned Cursor.
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public synchronized void close() {
        // Closes the database the superclass opened, which is the cached handle, so the next data
        // call finds it closed and isOpen reopens it.
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Adds nothing to the superclass; a place for per-connection setup each time the file is
        // opened.
        super.onOpen(db);
    }
}
