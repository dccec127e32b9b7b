/*
 * Static helpers that forward message, device and user operations to the shared DBUtil instance,
 * turning simple arguments into the column values, condition fragments and argument arrays DBUtil
 * takes. Listing, counting and deleting device messages, and loadUser, read the uid from
 * Global.user, so that user must be set before they run.
 */
package com.garrevan.base.util;

import android.content.ContentValues;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;

import java.util.List;

public class DataUtil {
	
	
	public static long addMsg(Msg msg){
		return DBUtil.instance().addMsg(msg);
	}
	
	public static Msg getMsgWithId(String id){
		return DBUtil.instance().getMsgWithId(id, null);
	}
	
	/**
	 * Marks one message as read by writing "1" into its ISREAD column, matched on ID.
	 */
	public static void updateMsg(String id){
		ContentValues cv = new ContentValues();
		cv.put("ISREAD", "1");
		DBUtil.instance().updateMsg(cv, "ID= ?", new String[]{ id });
	}
	
	/**
	 * 更新消息的指定字段
	 */
	public static void updateMsg(String id,String col[],Object val[]){
		// Missing or mismatched arrays return without touching the database; each col[i] pairs
		// with val[i].
		if(col==null||val==null||col.length!=val.length){
			return;
		}
		ContentValues cv = new ContentValues();
		for (int i = 0; i < col.length; i++) {
			// Only String, Boolean and Integer values are put; any other value, including null, is
			// skipped and its column is left out of the update.
			if(val[i] instanceof String){
				cv.put(col[i], (String)val[i]);
			}else if(val[i] instanceof Boolean){
				cv.put(col[i], (Boolean)val[i]);
			}else if(val[i] instanceof Integer){
				cv.put(col[i], (Integer)val[i]);
			}
		}
		DBUtil.instance().updateMsg(cv, "ID= ?", new String[]{ id });
	}
	
	public static void deleteMsg(String id) {
		DBUtil.instance().deleteMsg(id);
	}
	
	public static void deleteDeviceMsgById(String did) {
		DBUtil.instance().deleteDeviceMsgById(did, Global.user.getUid());
	}
	
	
	public static List<Msg> getMsgList(String type,
			int startIndex, 
			int num,
			String did){
		// Each known type adds a TYPE condition, and typeDevice also narrows to device did; e.g.
		// "typePush" gives " and TYPE = ?" with argument "typePush". An unknown type returns null
		// rather than an empty list.
		if("typeDevice".equals(type)){
			return DBUtil.instance().getMsgWithPage(startIndex, num," and TYPE = ? and DEVICE = ?",new String[]{"typeDevice",did},Global.user.getUid());
		}else if("typeOfficial".equals(type)){
			return DBUtil.instance().getMsgWithPage(startIndex, num," and TYPE = ?",new String[]{"typeOfficial"},Global.user.getUid());
		}else if("typePush".equals(type)){
			return DBUtil.instance().getMsgWithPage(startIndex, num," and TYPE = ?",new String[]{"typePush"},Global.user.getUid());
		}
		return null;
	}
	
	public static Device getDeviceByDid(String did, String uid) {
		return DBUtil.instance().getDeviceByDid(did,uid);
	}
	
	public static Device getUserDeviceByDid(String did, String uid) {
		return DBUtil.instance().getUserDeviceByDid(did,uid);
	}
	
	/**
	 * 获取类型为 type的 未读消息
	 */
	public static int getUnReadMsgCount(String type){
		return DBUtil.instance().getUnReadMsgCount(" and TYPE = ?",new String[]{type},Global.user.getUid());
	}
	
	public static void loadUser() {
		DBUtil.instance().loadUser(Global.user,DBUtil.KeyType.UID ,Global.user.getUid());
	}
	
	

}
