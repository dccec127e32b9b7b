package com.torsarel.login;

import com.garrevan.base.domain.User;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.UserLoginService;
import com.torsarel.adapter.Adapter;

/**
 * The login screens' entry to the app's one login path (Adapter.login).
 */
public class LoginHelper {

    public static void login(BaseActivity activity, int loginType, User user) {
        Adapter.login(activity, loginType, user);
    }

    /**
     * For a login that follows a step which already shows the waiting dialog (the WeChat code
     * exchange): the login starts behind that dialog instead of opening a second one.
     */
    public static void loginWhenDialogReady(BaseActivity activity, int loginType, User user) {
        new UserLoginService(loginType, user).start();
    }
}
