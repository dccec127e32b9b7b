package com.torsarel.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.view.tools.SexDialog;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;
import com.garrevan.lib.util.UserKickHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The user's profile, opened from the "me" tab: avatar, nickname, gender and phone number, the
 * pages that change them, and logout.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private static final int PICK_AVATAR = 1;

    private View topBar;
    private ImageView avatarImg;
    private TextView nickText;
    private TextView sexText;
    private TextView phoneText;
    private SexDialog sexDialog;
    /** The gender sent to the cloud and not yet confirmed; 1005 of other screens is ignored. */
    private String pendingSex;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 1003:
                if (msg.obj != null) {
                    UserSession.updateUser((User) msg.obj);
                }
                showUser();
                break;
            case 1005:
                if (pendingSex != null) {
                    UserSession.currentUser.setSex(pendingSex);
                    pendingSex = null;
                    showUser();
                }
                break;
            case 1006:
                if (pendingSex != null) {
                    pendingSex = null;
                    showErrorMsg(msg.obj);
                }
                break;
            case 9013:
                showUser();
                break;
            case 9025:
                // The new avatar's address comes with the refreshed profile (1003).
                closeDialog();
                Util.showToast(R.string.modify_success);
                ServiceRequests.requestCategoryList();
                break;
            case 9026:
                closeDialog();
                showErrorMsg(msg.obj);
                break;
            case 1031:
                if (msg.obj != null && msg.obj.equals(avatarFileName())) {
                    avatarImg.setImageDrawable(FileUtil.loadImg("Avatar", (String) msg.obj));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_account);
    }

    @Override
    protected void findViewById() {
        topBar = findViewById(R.id.top);
        titleView = (TextView) findViewById(R.id.title);
        avatarImg = (ImageView) findViewById(R.id.account_avatar_img);
        nickText = (TextView) findViewById(R.id.account_nick_txt);
        sexText = (TextView) findViewById(R.id.account_sex_txt);
        phoneText = (TextView) findViewById(R.id.account_phone_txt);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.back_img).setOnClickListener(this);
        avatarImg.setOnClickListener(this);
        nickText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        findViewById(R.id.account_pwd_txt).setOnClickListener(this);
        findViewById(R.id.account_logout_btn).setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(this, topBar);
        titleView.setText(R.string.my_account);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUser(); // back from the nickname or phone page
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.account_avatar_img:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_AVATAR);
                break;
            case R.id.account_nick_txt:
                startActivity(new Intent(this, NickActivity.class));
                break;
            case R.id.account_sex_txt:
                showSexDialog();
                break;
            case R.id.account_phone_txt:
                Intent phone = new Intent(this, ChangePhoneActivity.class);
                phone.putExtra("mobilePhone", UserSession.currentUser.getTelephone());
                startActivity(phone);
                break;
            case R.id.account_pwd_txt:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.account_logout_btn:
                // The logout request carries the session, so it goes out before the session ends.
                ServiceRequests.requestGroupList();
                UserKickHelper.logout(null);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }
        Uri uri = data.getData();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            String name = uri.getLastPathSegment();
            showDialog(getString(R.string.loading));
            ServiceRequests.requestUpdateAvatar(name, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            Util.showToast(R.string.modify_fail);
        }
    }

    private void showSexDialog() {
        if (sexDialog == null) {
            sexDialog = new SexDialog(this);
            sexDialog.setSexSelectListener(new SexDialog.SexSelectListener() {
                @Override
                public void onSexSelected() {
                    sexDialog.dismiss();
                    User user = new User();
                    user.setNickname(UserSession.currentUser.getNickname());
                    pendingSex = String.valueOf(sexDialog.getSelectedSex());
                    user.setSex(pendingSex);
                    ServiceRequests.requestUserInfo(user);
                }
            });
        }
        String sex = UserSession.currentUser.getSex();
        sexDialog.getMaleImg().setVisibility("0".equals(sex) ? View.VISIBLE : View.INVISIBLE);
        sexDialog.getFemaleImg().setVisibility("1".equals(sex) ? View.VISIBLE : View.INVISIBLE);
        sexDialog.getSecretImg().setVisibility("2".equals(sex) ? View.VISIBLE : View.INVISIBLE);
        sexDialog.show();
    }

    private void showUser() {
        User user = UserSession.currentUser;
        nickText.setText(TextUtils.isEmpty(user.getNickname()) ? user.getLoginName() : user.getNickname());
        String sex = user.getSex();
        sexText.setText("1".equals(sex) ? R.string.sex_female : "2".equals(sex) ? R.string.sex_secret : R.string.sex_male);
        phoneText.setText(user.getTelephone());
        showAvatar();
    }

    /** Shows the cached avatar file, or asks for it; 1031 comes once it is downloaded. */
    private void showAvatar() {
        String name = avatarFileName();
        if (name == null) {
            return;
        }
        if (FileUtil.sdcardFileExist("Avatar", name)) {
            avatarImg.setImageDrawable(FileUtil.loadImg("Avatar", name));
        } else {
            ServiceRequests.requestPlaceholder(UserSession.currentUser.getAvatar());
        }
    }

    /** The name the avatar's download is kept under: its file name without .png or .jpg. */
    private static String avatarFileName() {
        String avatar = UserSession.currentUser.getAvatar();
        return TextUtils.isEmpty(avatar) ? null : Util.getSimpleNameOfPic(avatar.substring(avatar.lastIndexOf("/") + 1));
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).keyboardEnable(true, 51).init();
    }
}
