package com.garrevan.base.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garrevan.base.util.Global;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void anOldDatabaseIsUpgradedAndKeepsItsDevices() {
        Global.context = RuntimeEnvironment.getApplication();
        // A database of version 2: devices and messages, before users, groups and servers.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("old.db"), null);
        old.execSQL("create table DEVICE(ID integer PRIMARY KEY autoincrement, DID varchar(50))");
        old.execSQL("create table MSG(ID integer PRIMARY KEY autoincrement)");
        old.execSQL("insert into DEVICE(DID) values('dev01')");
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), "old.db", 12).getWritableDatabase();
        Cursor cursor = db.rawQuery("select DID, ISSHOW from DEVICE", null);
        cursor.moveToFirst();
        assertEquals("dev01", cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
        assertEquals(12, db.getVersion());
        db.close();
    }
}
