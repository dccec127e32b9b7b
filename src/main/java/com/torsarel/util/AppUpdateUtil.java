package com.torsarel.util;

import android.content.Context;
import android.content.Intent;

import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.AppVersion;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.UpdateService;

/**
 * The app's own version against the latest one the cloud reports (Global.appVersion), and the
 * prompt that offers it: "update" starts UpdateService on the download address, whose finished
 * download MainActivity installs (1043). A forced update cannot be put off.
 */
public class AppUpdateUtil {

    private static CloudDialog updateDialog;

    public static int getCurrentVersionCode(Context context) {
        return Util.getVersionCode(context);
    }

    public static int getLocalVersionCode(Context context) {
        return Util.getVersionCode(context);
    }

    public static void notifyNewVersion(Context context) {
        showUpdateDialog(context);
    }

    public static void showUpdateDialog(final Context context) {
        final AppVersion version = Global.appVersion;
        if (version == null || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        updateDialog = DialogUtil.createDialog(context, 1);
        updateDialog.setTitle(R.string.app_upgrade_dialog_title);
        updateDialog.setContent(context.getString(R.string.app_upgrade_content,
                version.getVersion(), version.getNote()));
        updateDialog.show();
        if (version.getForce() == 1) {
            updateDialog.setCancelable(false);
            updateDialog.hideNegativeButton();
        }
        updateDialog.setPositiveButton(context.getString(R.string.update), new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                updateDialog.dismiss();
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, UpdateService.class);
                    intent.putExtra("update_url", version.getDownloadUrl());
                    context.startService(intent);
                } else {
                    Util.showToast(R.string.tip_network_unavailable);
                }
            }
        });
        updateDialog.setNegativeButton(context.getString(R.string.app_upgrade_update_later),
                new CloudDialog.DialogCallback() {
                    @Override
                    public void perform() {
                        updateDialog.dismiss();
                    }
                });
    }
}
