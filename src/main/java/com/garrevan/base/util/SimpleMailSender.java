package com.garrevan.base.util;

import com.garrevan.base.domain.MailSenderInfo;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 简单邮件发送器 (SMTP through JavaMail)
 */
public class SimpleMailSender {

	private static final String TAG = "SimpleMailSender";

	/** 发送文本邮件 */
	public boolean sendTextMail(MailSenderInfo mailInfo) {
		try {
			MimeMessage message = newMessage(mailInfo);
			message.setText(mailInfo.getContent(), "utf-8");
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			Log.e(TAG, "send text mail failed: " + e.getMessage());
			return false;
		}
	}

	/** 发送带附件的邮件 */
	public static boolean sendFileMail(MailSenderInfo mailInfo) {
		try {
			MimeMessage message = newMessage(mailInfo);
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(mailInfo.getContent(), "utf-8");
			multipart.addBodyPart(text);
			String[] paths = mailInfo.getAttachFilePaths();
			for (int i = 0; paths != null && i < paths.length; i++) {
				MimeBodyPart file = new MimeBodyPart();
				file.setDataHandler(new DataHandler(new FileDataSource(paths[i])));
				file.setFileName(mailInfo.getAttachFileNames()[i]);
				multipart.addBodyPart(file);
			}
			message.setContent(multipart);
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			Log.e(TAG, "send file mail failed: " + e.getMessage());
			return false;
		}
	}

	private static MimeMessage newMessage(final MailSenderInfo mailInfo) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", mailInfo.getMailServerHost());
		props.put("mail.smtp.port", mailInfo.getMailServerPort());
		props.put("mail.smtp.auth", mailInfo.isValidate() ? "true" : "false");
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		MimeMessage message = new MimeMessage(Session.getInstance(props, authenticator));
		message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
		message.setSubject(mailInfo.getSubject(), "utf-8");
		message.setSentDate(new java.util.Date());
		return message;
	}
}
