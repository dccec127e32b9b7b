/*
 * Builds dialogs of the CloudDialog kinds, chosen by the integer constants below. A static field
 * holds one dialog, which createDialog dismisses and clears before building the next; only
 * getpProcessDialog stores its result there.
 */
package com.garrevan.lib.util;

import android.content.Context;

import com.garrevan.lib.core.CloudDialog;

public class DialogUtil {
    public static final int PROCESSDIALOG = 0;
    public static final int NORMAL = 1;
    public static final int TIPDIALOG = 2;
    public static final int LISTVIEWDIALOG = 3;
    public static final int INPUTDIALOG = 4;
    public static final int PIC_DIALOG = 5;
    public static final int NORMAL_EDIT = 6;
    public static final int GRID_VIEW = 7;
    public static final int CHANGE_ENV = 8;

    /**
     * Set only by getpProcessDialog, so createDialog dismisses a previous progress dialog but not
     * the dialogs it returned directly.
     */
    static CloudDialog dialog;


    public static CloudDialog getpProcessDialog(Context ctx) {
        dialog = createDialog(ctx, PROCESSDIALOG);
        return dialog;
    }

    /**
     * Synchronized on the class, so dismissing and clearing the stored dialog happen together. An
     * unknown flag returns null, and NORMAL_EDIT builds a NormalDialog with the extra true
     * argument.
     */
    public static synchronized CloudDialog createDialog(Context context, int flg) {
        // This local shadows the static field, so the new dialog is returned without being stored.
        CloudDialog dialog = null;

        if (DialogUtil.dialog != null) {
            DialogUtil.dialog.dismiss();
            DialogUtil.dialog = null;
        }

        switch (flg) {
            case PROCESSDIALOG:
                dialog = new CloudDialog.ProcessDialog(context);
                break;
            case NORMAL:
                dialog = new CloudDialog.NormalDialog(context);
                break;
            case TIPDIALOG:
                dialog = new CloudDialog.TipDialog(context);
                break;
            case LISTVIEWDIALOG:
                dialog = new CloudDialog.ListviewDialog(context);
                break;
            case INPUTDIALOG:
                dialog = new CloudDialog.InputDialog(context);
                break;
            case PIC_DIALOG:
                dialog = new CloudDialog.PicDialog(context);
                break;
            case NORMAL_EDIT:
                dialog = new CloudDialog.NormalDialog(context, true);
                break;
            case GRID_VIEW:
                dialog = new CloudDialog.GridViewDialog(context);
                break;
            case CHANGE_ENV:
                dialog = new CloudDialog.ChangeEnvDialog(context);
            default:
                break;
        }
        return dialog;

    }
}
