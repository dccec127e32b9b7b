package com.torsarel.login;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.torsarel.R;

/**
 * The login screens' way to log in: the waiting dialog (with its timeout toast), then the cloud
 * channel logs the user in; the answer comes back to the screen as message 1007, or 1008 to 1010
 * with the server's error.
 */
public class LoginHelper {

    public static void login(final BaseActivity activity, int loginType, User user) {
        activity.showDialog(activity.getString(R.string.tip_login_waiting), 30, false);
        activity.getDialog().setTimeoutCallback(30, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                Util.showToast(activity, activity.getString(R.string.tip_login_timeout));
            }
        });
        loginWhenDialogReady(activity, loginType, user);
    }

    /** For a login that follows a step already showing the waiting dialog (the WeChat sign-in). */
    public static void loginWhenDialogReady(BaseActivity activity, int loginType, User user) {
        CloudWindowApp.cloudService.login(user, loginType);
    }
}
