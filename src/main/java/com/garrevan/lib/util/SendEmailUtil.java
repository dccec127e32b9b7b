/*
 * Sends a plain-text mail through SimpleMailSender, logging any exception instead of passing it to
 * the caller.
 */
package com.garrevan.lib.util;

import com.garrevan.base.domain.MailSenderInfo;

public class SendEmailUtil {
    private static final String TAG = SendEmailUtil.class.getSimpleName();

    public static void sendText(MailSenderInfo mailInfo) {
        try {
            SimpleMailSender sms = new SimpleMailSender();
            sms.sendTextMail(mailInfo);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
