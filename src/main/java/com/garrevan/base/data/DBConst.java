/*
 * Names the SQLite database file, its schema version and every table and column name that DBHelper
 * joins into its CREATE, ALTER and DROP statements. The same constants serve as keys for
 * ContentValues and cursor lookups, so the strings here are the column names stored on disk.
 * Renaming a constant's value changes the schema that newly created tables get. Existing databases
 * keep their old columns unless DBHelper.onUpgrade migrates them.
 */
package com.garrevan.base.data;

public interface DBConst {
	
    /**
     * File name passed to SQLiteOpenHelper by DBHelper; changing it opens a new, empty database
     * instead of migrating the existing file.
     */
    public static final String DB_NAME = "cloudwindow.db";
   
    /**
     * Compared with the version stored in the file; DBHelper.onUpgrade steps an old schema up to
     * exactly 7, so raising this without adding a step there makes onUpgrade drop and recreate
     * every table.
     */
    public static final int DB_VERSION = 7;

    /**
     * A column, not a table: the owning user's column in both the MSG and DEVICE tables.
     */
    public static final String USER = "DUSER";
    
    public static final String TABLE_USER = "USER";
    public static final String TABLE_NAME_MSG = "MSG";
    public static final String TABLE_NAME_DEVICE = "DEVICE";
    public static final String TABLE_NAME_COMMON_DATA = "COMMON_DATA";
    /**
     * A bare GROUP is a reserved SQL keyword, and the CREATE and DROP statements join table names
     * in unquoted.
     */
    public static final String TABLE_NAME_GROUP = "GROUP_TABLE";
    public static final String TABLE_NAME_MAP = "MAP";
    
    public static final String COLUMN_USER_NAME = "USERNAME";
    public static final String COLUMN_UID = "UID";
    public static final String COLUMN_TELEPHONE = "TELEPHONE";
    public static final String COLUMN_NICK_NAME = "NICKNAME";
    public static final String COLUMN_PASSWORD = "PASSWORD";
    public static final String COLUMN_SUBSCRIBE  = "SUBSCRIBE";
    public static final String COLUMN_USER_TYPE  = "USERTYPE";
    public static final String COLUMN_EXT_PROP  = "EXTPROP";
    public static final String COLUMN_AVATAR  = "AVATAR";
    public static final String COLUMN_EMAIL = "EMAIL";
    
    /**
     * MSG_ID, DEVICE_T_ID and COLUMN_COMMON_DATA_ID are all "ID", each the autoincrement key of
     * its own table, so they never meet in one table.
     */
    public static final String MSG_ID = "ID";//自增长的ID
    public static final String MSG_TITLE = "TITLE";//消息标题
    public static final String MSG_DESCRIPTION = "DESCRIPTION";//描述
    public static final String MSG_CONTENT = "CONTENT";//内容
    public static final String MSG_DEVICE = "DEVICE";//设备名称
    public static final String MSG_OFFICIAL_ID = "OFFICIALID";//官方ID
    public static final String MSG_LEVEL = "LEVEL";//消息级别
    public static final String MSG_TYPE = "TYPE";//消息类别
    public static final String MSG_RECV_TIME = "RECV_TIME";//时间
    public static final String MSG_ISREAD = "ISREAD";//是否已读
    
    public static final String DEVICE_ID = "DID";
    public static final String DEVICE_PID = "PID";
    public static final String DEVICE_MODEL = "MODEL";
    public static final String DEVICE_NAME = "NAME";
    public static final String DEVICE_VERSION = "VERSION";
    public static final String DEVICE_DEFAULT = "ISDEFAULT";
    public static final String DEVICE_T_ID = "ID";//自增长id
    public static final String DEVICE_NEW = "NEW";
    public static final String DEVICE_SHOW = "ISSHOW";
    public static final String DEVICE_ORDERNO = "ORDERNO";//排序
    //设备组
    public static final String GROUP_ID = "GID";
    public static final String GROUP_USER = "GUSER";
    /**
     * Same string as DEVICE_NAME; the two live in different tables, so a query joining them has to
     * qualify NAME with its table.
     */
    public static final String GROUP_NAME = "NAME";
    public static final String GROUP_T_ID = "TGID";
    
    /**
     * COMMON_DATA is a generic table: DATA_TYPE plus fifteen slots DATA1 to DATA15, all declared
     * as text, with no meaning given to any slot by the schema itself.
     */
    public static final String COLUMN_COMMON_DATA_ID = "ID";
    public static final String COLUMN_COMMON_DATA_TYPE = "DATA_TYPE";
    public static final String COLUMN_COMMON_DATA1 = "DATA1";
    public static final String COLUMN_COMMON_DATA2 = "DATA2";
    public static final String COLUMN_COMMON_DATA3 = "DATA3";
    public static final String COLUMN_COMMON_DATA4 = "DATA4";
    public static final String COLUMN_COMMON_DATA5 = "DATA5";
    public static final String COLUMN_COMMON_DATA6 = "DATA6";
    public static final String COLUMN_COMMON_DATA7 = "DATA7";
    public static final String COLUMN_COMMON_DATA8 = "DATA8";
    public static final String COLUMN_COMMON_DATA9 = "DATA9";
    public static final String COLUMN_COMMON_DATA10 = "DATA10";
    public static final String COLUMN_COMMON_DATA11 = "DATA11";
    public static final String COLUMN_COMMON_DATA12 = "DATA12";
    public static final String COLUMN_COMMON_DATA13 = "DATA13";
    public static final String COLUMN_COMMON_DATA14 = "DATA14";
    public static final String COLUMN_COMMON_DATA15 = "DATA15";
    
    public static final String MAP_DEVICE_ID = "DEVICEID";//设备id
    /**
     * Declared by DBHelper as the MAP table's autoincrement primary key.
     */
    public static final String MAP_DEVICE_T_ID = "DEVICETID";//设备TableID
    public static final String MAP_GROUP_ID = "GROUPID";//组id
    public static final String MAP_USER = "MUSER";//用户 
}
