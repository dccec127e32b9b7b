/*
 * Starts a user login by creating and starting a UserLoginService for the given type and user.
 * Unless the type is 10002, it first shows a waiting dialog from the activity's resources and arms
 * a 30-second timeout toast on it.
 */
package com.torsarel.adapter;

import com.torsarel.R;
import com.garrevan.lib.core.CloudDialog;
import com.garrevan.lib.domain.User;
import com.garrevan.lib.service.UserLoginService;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.view.BaseActivity;

public class Adapter {
    /**
     * 全局登陆方法
     */
    public static void login(final BaseActivity activity, int loginType, User user) {
        // 10002 类型的登录不显示等待对话框
        if (loginType != 10002) {
            activity.showDialog(activity.getResources().getString(R.string.tip_login_waiting), 30, false);
            CloudDialog dialog = activity.getDialog();
            // The timeout callback only shows a toast; it does not touch the service started
            // below.
            dialog.setTimeoutCallback(30, new CloudDialog.DialogCallback() {

                @Override
                public void perform() {
                    Util.showToast(activity, activity.getResources().getString(R.string.tip_login_timeout));
                }
            });
        }
        // The service is created after the dialog is set up, so for dialog-showing types the wait
        // message is already visible when login begins.
        UserLoginService service = new UserLoginService(loginType, user);

        service.start();
    }
}
