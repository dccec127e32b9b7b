package com.garrevan.base.core;

import android.content.Context;

import com.garrevan.base.domain.MailSenderInfo;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.SendEmailUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理: logs an uncaught exception, mails it when mail settings are given, then hands it to
 * the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private MailSenderInfo mailInfo;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setMailInfo(MailSenderInfo mailInfo) {
		this.mailInfo = mailInfo;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e(TAG, "uncaught exception in " + thread.getName() + ": " + trace);
		if (mailInfo != null) {
			mailInfo.setContent(trace.toString());
			SendEmailUtil.sendText(mailInfo);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
