/*
 * Builds CloudDialog variants from the integer type codes below. A static field keeps the last
 * progress dialog from getpProcessDialog, and every createDialog call dismisses and clears it
 * before building the next dialog.
 */
package com.garrevan.base.util;

import android.content.Context;

import com.garrevan.base.core.CloudDialog;

public class DialogUtil {
	
	/** ProcessDialog **/
	public static final int PROCESSDIALOG = 0;
	
	/**
	 * Has no case of its own; it and any unknown code get the default NormalDialog built without
	 * the true flag.
	 */
	public static final int NORMAL = 1;
	
	/** 带提示语句对话框 **/
	public static final int TIPDIALOG = 2;
	
	/** 带ListView对话框 **/
	public static final int LISTVIEWDIALOG = 3;
	
	/** 输入框 **/
	public static final int INPUTDIALOG = 4;
	
	/** 带图片的 **/
	public static final int PIC_DIALOG = 5;
	/** 普通对话框(以true参数创建) **/
	public static final int NORMAL_EDIT = 6;
	/** 表格对话框 **/
	public static final int GRID_VIEW = 7;
	
	public static final int CHANGE_ENV = 8;
	
	
	private static CloudDialog dialog;

	/** 创建ProcessDialog **/
	public static CloudDialog getpProcessDialog(Context context) {
		dialog = createDialog(context, PROCESSDIALOG);
		return dialog;
	}

	/**
	 * Synchronized on the class, so the dismiss-and-clear of the shared field does not interleave
	 * between threads; the dialog returned here is not stored in that field.
	 */
	public synchronized static CloudDialog createDialog(Context context, int type) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		switch (type) {
		case PROCESSDIALOG:
			return new CloudDialog.ProcessDialog(context);
		case TIPDIALOG:
			return new CloudDialog.TipDialog(context);
		case LISTVIEWDIALOG:
			return new CloudDialog.ListviewDialog(context);
		case INPUTDIALOG:
			return new CloudDialog.InputDialog(context);
		case PIC_DIALOG:
			return new CloudDialog.PicDialog(context);
		case NORMAL_EDIT:
			return new CloudDialog.NormalDialog(context,true);
		case GRID_VIEW:
			return new CloudDialog.GridViewDialog(context);
		case CHANGE_ENV:
			return new CloudDialog.ChangeEnvDialog(context);
		default:
			return new CloudDialog.NormalDialog(context);
		}
	}

}
