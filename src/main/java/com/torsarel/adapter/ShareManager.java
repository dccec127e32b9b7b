/*
 * Wraps a single Umeng social controller, registering share platforms and offering a grid dialog
 * of them. The constructor sets the default title to the app name and turns off the SDK toast.
 * configPlatforms registers the handlers, and the setters store text, title, link and image in
 * fields. When a grid item is tapped, generateShareMedia builds that platform's content from the
 * current field values and postShare sends it, so the setters must run before the tap for their
 * values to be used. setSsoHandler passes activity results back to the matching single sign-on
 * handler.
 */
package com.torsarel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.util.DialogUtil;

public class ShareManager {


    /**
     * Text body given to the content object of every platform case in generateShareMedia; it stays
     * null until setShareString is called.
     */
    private String shareContent;

    private String shareTitle;
    /**
     * Defaults to the app download link; SINA, QZONE, QQ and both WeChat cases send it, while SMS
     * and EMAIL do not.
     */
    private String targetUrl = App.APP_DOWNLOAD_URL;
    /**
     * Stays null until one of the setShareImg overloads runs, and is then passed to every content
     * type except SMS.
     */
    private UMImage shareImage;

    private Activity mActivity = null;

    private static final String TAG = "ShareManager";

    /**
     * All handlers, content and posts in this class go through this one controller.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public ShareManager(Activity activity) {
        this.mActivity = activity;
        this.shareTitle = activity.getString(R.string.app_name);
        // 去掉点击分享平台后吐司提示
        mController.getConfig().closeToast();
    }

    /**
     * Looks up the handler the controller holds for requestCode and passes it the result
     * arguments; if no handler is registered for that code, the call does nothing.
     */
    public void setSsoHandler(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            Log.i(TAG, "#### ssoHandler.authorizeCallBack");
        }
    }

    /**
     * 配置分享平台参数</br>
     */
    public void configPlatforms() {
        // Turns off the SDK's own logging before any platform is configured.
        com.umeng.socialize.utils.Log.LOG = false;
        // Sets the controller's platform list first; the SSO handler and the per-platform handlers
        // are then registered one after another.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
        // 设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 添加QQ、QZone平台
        addQQQZonePlatform();
        addWXPlatform();
        addSMS();
        addEmail();
    }

    public UMSocialService getConstroller() {
        return mController;
    }

    /**
     * 设置内容
     */
    public void setShareString(String string) {
         this.shareContent = string;
    }

    /**
     * 设置标题
     */
    public void setShareTitle(String tittle) {
        this.shareTitle = tittle;
    }

    /**
     * 设置目标链接
     * 
     * @param targetUrl
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * 设置分享图片
     */
    public void setShareImg(Bitmap bitmap) {
        // Keeps the image in a field for the per-platform content objects and also hands it
        // directly to the controller.
        this.shareImage = new UMImage(mActivity, bitmap);
        mController.setShareImage(shareImage);
    }

    public void setShareImg(int resId) {
        this.shareImage = new UMImage(mActivity, resId);
        mController.setShareImage(shareImage);
    }

    /**
     * @功能描述 : 添加微信平台分享
     */
    private void addWXPlatform() {
        // One id and secret pair is shared by both WeChat handlers created below.
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mActivity, appId, appSecret);
         wxHandler.addToSocialSDK();

  // 支持微信朋友圈
          UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appId, appSecret);
          wxCircleHandler.setToCircle(true);
          wxCircleHandler.addToSocialSDK();
    }
    /**
     * @功能描述 : 添加QQ平台支持
     */

    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // QQ and QZone handlers are built from the same app id and key.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, appId, appKey);
        qqSsoHandler.addToSocialSDK();

        // 支持qzone分享
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 应用分享对话框
     */
    public void createShareDialog() {
        // Item positions index the platforms and icons arrays, and the grid's item count comes
        // from share_media_name. That string array must therefore list its names in the same order
        // as these six platforms: position 2, for example, shows ic_qq and posts to QQ.
        final CloudDialog shareDialog = DialogUtil.createDialog(mActivity, 7);
        String[] strings = mActivity.getResources().getStringArray(R.array.share_media_name);
        final SHARE_MEDIA[] platforms = new SHARE_MEDIA[] {
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL };
        shareDialog.getGridView().setAdapter(
                new ShareDialogAdapter(strings, new int[] {
                        R.drawable.ic_wx, R.drawable.ic_wx_circle,
                        R.drawable.ic_qq, R.drawable.ic_qzone,
                        R.drawable.ic_sms, R.drawable.ic_email }));
        shareDialog.getGridView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Maps the tapped position to its platform, e.g. position 4 gives SMS and
                        // position 5 gives EMAIL.
                        SHARE_MEDIA platform = platforms[position];
                        // 必须在postShare 之前设置分享内容
                        generateShareMedia(platform);
                        mController.postShare(mActivity, platform, mShareListener);
                        // The dialog is dismissed only after postShare has been called.
                        shareDialog.dismiss();
                    }
                });
        shareDialog.show();
    }

    /**
     * Builds a new content object from the current field values and sets it on the controller. SMS
     * gets only the text; EMAIL adds the image and title but no link; SINA, QZONE, QQ, WEIXIN and
     * WEIXIN_CIRCLE carry text, title, link and image. Any other platform falls to default and
     * leaves the controller's media unchanged.
     */
    private void generateShareMedia(SHARE_MEDIA platform) {
        switch (platform) {
            case SMS:
                SmsShareContent smsMedia = new SmsShareContent();
                smsMedia.setShareContent(shareContent);
                mController.setShareMedia(smsMedia);
                break;
            case EMAIL:
                MailShareContent emailMedia = new MailShareContent();
                emailMedia.setShareContent(shareContent);
                emailMedia.setShareImage(shareImage);
                emailMedia.setTitle(shareTitle);
                mController.setShareMedia(emailMedia);
                break;
            case SINA:
                SinaShareContent sinaMedia = new SinaShareContent();
                sinaMedia.setShareContent(shareContent);
                sinaMedia.setTargetUrl(targetUrl);
                sinaMedia.setShareImage(shareImage);
                sinaMedia.setTitle(shareTitle);
                mController.setShareMedia(sinaMedia);
                break;
            case QZONE:
                QZoneShareContent qZoneMedia = new QZoneShareContent();
                // 设置QZone本次分享文案
                qZoneMedia.setShareContent(shareContent);
                // 设置分享内容跳转URL
                qZoneMedia.setTargetUrl(targetUrl);
                // 设置QZone标题
                qZoneMedia.setTitle(shareTitle);
                qZoneMedia.setShareImage(shareImage);
                mController.setShareMedia(qZoneMedia);
                break;
            case QQ:
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(shareContent);
                qqShareContent.setTitle(shareTitle);
                qqShareContent.setShareImage(shareImage);
                qqShareContent.setTargetUrl(targetUrl);
                mController.setShareMedia(qqShareContent);
                break;
            case WEIXIN:
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setShareContent(shareContent);
                weixinContent.setTitle(shareTitle);
                weixinContent.setTargetUrl(targetUrl);
                weixinContent.setShareImage(shareImage);
                mController.setShareMedia(weixinContent);
                break;
            case WEIXIN_CIRCLE:
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(shareContent);
                circleMedia.setTitle(shareTitle);
                circleMedia.setShareImage(shareImage);
                circleMedia.setTargetUrl(targetUrl);
                mController.setShareMedia(circleMedia);
                break;
            default:
                break;
        }
    }

    /**
     * @功能描述 : 添加短信平台
     */
    private void addSMS() {
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    /**
     * @功能描述 : 添加邮件平台
     */
    private void addEmail() {
        // 添加email
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }

    /**
     * Grid adapter pairing each name with the icon at the same index, with one holder kept per
     * recycled view.
     */
    public class ShareDialogAdapter extends BaseAdapter {
        private String[] data;

        private int[] icons;

        public ShareDialogAdapter(String[] data, int[] icons) {
            this.data = data;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            // The count follows the names array, so icons must hold at least as many entries for
            // getView to index it.
            return data.length;
        }

        @Override
        public Object getItem(int postion) {
            return data[postion];
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            DialogHolder holder;
            if (convertView == null) {
                // The inflated grid_view_item root is cast straight to TextView below, so that
                // layout's root view must be a TextView.
                convertView = View.inflate(mActivity, R.layout.grid_view_item,
                        null);
                holder = new DialogHolder();
                holder.name = (TextView) convertView;
                convertView.setTag(holder);
            }
            else {
                // A recycled view already carries its holder, so the lookup and cast are skipped.
                holder = (DialogHolder) convertView.getTag();
            }
            holder.name.setText(data[postion]);
            // The icon is loaded again on every bind and drawn above the text, at its intrinsic
            // size.
            Drawable icDrawable = mActivity.getResources().getDrawable(icons[postion]);
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, icDrawable, null, null);
            return convertView;
        }

        public class DialogHolder {
            public TextView name;
        }
    }

    /**
     * Listener passed to every postShare call; both callbacks have empty bodies, so share start
     * and completion produce no action here.
     */
    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
                SocializeEntity entity) {

        }
    };
}
