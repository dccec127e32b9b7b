/*
 * Sends a plain-text mail described by a MailSenderInfo through SimpleMailSender, logging any
 * exception instead of passing it to the caller.
 */
package com.garrevan.base.util;

import com.garrevan.base.domain.MailSenderInfo;

/**
 *
 * 发送邮件工具类
 */
public class SendEmailUtil {

    private static final String TAG = "SendEmailUtil";

    /**
     * 发送文本格式的邮件
     */
    public static void sendText(MailSenderInfo mailInfo){
        try {
            // 创建邮件发送对象
            SimpleMailSender sms = new SimpleMailSender();
            sms.sendTextMail(mailInfo);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage(),e);
        }
    }

}
