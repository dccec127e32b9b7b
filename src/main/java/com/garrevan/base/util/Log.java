/*
 * Stands in for android.util.Log with its own i, w, v, e and d methods. Each method that takes a
 * saveToFile flag appends a timestamped line to a daily file under Constant.LOG_PATH, and also
 * forwards the line to NetLogManager when server sending is on. The two-argument forms pass true
 * for the flag. The static initializer runs on first use and reads Global.context for the process
 * name. It also creates the folder and today's file. Other helpers delete files older than seven
 * days, zip the whole log folder and mail the zip through SimpleMailSender.
 */
package com.garrevan.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.MailSenderInfo;
import com.garrevan.base.manager.NetLogManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class Log {

	public static final boolean DEBUG = false;
	
	/**
	 * The tag used for this class's own logcat messages.
	 */
	private static final String TAG = Log.class.getSimpleName();
	// 判断是否写日志文件
	private static boolean LOG2FILE = true;
	// 判断是否发送日志到服务器
	private static boolean SEDNTOSERVER = false;
	// 日志服务器IP
	private static String IP = "192.168.10.202";
	// 日志文件
	private static File file;
	// 日志邮箱发送者服务器信息
	private static MailSenderInfo mMailInfo;
	// 获取软件所在进程
	private static String processName;

	/**
	 * Builds the yyyyMMdd stamps for today and the six days before it. The offset for i = 6 is 6 ×
	 * 86,400,000 = 518,400,000 ms, which fits in an int. Any plain file in LOG_PATH whose name
	 * contains none of the seven stamps is then deleted. Subdirectories are left untouched.
	 */
	public static void onlySaveSevenDayLog() {
		File[] files = new File(Constant.LOG_PATH).listFiles();
		String[] curDays = new String[7];
		long curMillis = System.currentTimeMillis();
		
		for (int i = 0; i < curDays.length; i++) {
			curDays[i] = Util.formatTime(curMillis - i * 24 * 60 * 60 * 1000, "yyyyMMdd");
		}
		
		boolean matched;
		// listFiles() returns null when the folder is missing or unreadable, and that case is
		// skipped.
		if (files != null) {
			for (File f : files) {
				if (!f.isDirectory()) {
					matched = false;
					for (String day : curDays) {
						if (f.getName().contains(day)) {
							matched = true;
							break;
						}
					}
					if (!matched) {
						android.util.Log.i(TAG, "删除的log文件名称为：" + f.getName() + "----" + f.delete());
					}
				}
			}
		}
	}

	static {
		// If external storage is not mounted, LOG2FILE is turned off, so later level calls skip
		// file writing.
		if (LOG2FILE) {
			processName = getCurProcessName(Global.context);
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				android.util.Log.e(TAG, "SD card is not avaiable/writeable right now.");
				LOG2FILE = false;
			}
			File file = new File(Constant.LOG_PATH);
			if (!file.exists()) {
				android.util.Log.i(TAG, "Create log path:" + Constant.LOG_PATH);
				file.mkdirs();
			}
			if (processName != null) {
				// Colons are stripped from the process name so it can appear in a file name;
				// "app:remote" becomes "appremote". A null process name is concatenated as the
				// text "null".
				processName = processName.replaceAll(":", "");
			}
			String fileName = "log" + Util.formatTime(System.currentTimeMillis(), "yyyyMMdd") + processName + ".txt";
			Log.file = new File(Constant.LOG_PATH + File.separator + fileName);
			if (!Log.file.exists()) {
				android.util.Log.i(TAG, "Create log file:" + fileName);

				try {
					Log.file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// NetLogManager is initialized with the server IP only when server sending is enabled.
			// That flag is false as declared.
			if (SEDNTOSERVER) {
				NetLogManager.instance().init(IP);
			}
		}
	}

	public static void i(String tag, String msg) {
		i(tag, msg, true);
	}

	/**
	 * Passing saveToFile as false skips only the file write. The line is still sent to the server
	 * when that is enabled.
	 */
	public static void i(String tag, String msg, boolean saveToFile) {
		if (LOG2FILE && saveToFile) {
			writeFileToSD(tag, msg);
		}
		if (SEDNTOSERVER) {
			sendLogToServer(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		
	}
	
	public static void w(String tag, String msg) {
		w(tag, msg, true);
	}

	public static void w(String tag, String msg, boolean saveToFile) {
		if (LOG2FILE && saveToFile) {
			writeFileToSD(tag, msg);
		}
		if (SEDNTOSERVER) {
			sendLogToServer(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		v(tag, msg, true);
	}

	public static void v(String tag, String msg, boolean saveToFile) {
		if (LOG2FILE && saveToFile) {
			writeFileToSD(tag, msg);
		}
		if (SEDNTOSERVER) {
			sendLogToServer(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		e(tag, msg, true);
	}

	public static void e(String tag, String msg, boolean saveToFile) {
		if (LOG2FILE && saveToFile) {
			writeFileToSD(tag, msg);
		}
		if (SEDNTOSERVER) {
			sendLogToServer(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		d(tag, msg, true);
	}

	public static void d(String tag, String msg, boolean saveToFile) {
		if (LOG2FILE && saveToFile) {
			writeFileToSD(tag, msg);
		}
		if (SEDNTOSERVER) {
			sendLogToServer(tag, msg);
		}
	}

	/**
	 * The method is synchronized on the class so that concurrent callers neither interleave
	 * appends nor race when Log.file is swapped on a date change. The permission check only logs a
	 * warning, so the write is still attempted and any failure lands in the catch.
	 */
	private synchronized static void writeFileToSD(String tag, String msg) {
		if (!PermissionUtil.selfStoragePermissionGranted(Global.context)) {
			android.util.Log.w(TAG, "没有SD卡写权限");
		}

		StringBuilder nowBuilder = new StringBuilder();
		Calendar nowCal = Calendar.getInstance();
		String nowText = makeContent(tag, msg);
		String nowData = "";
		try {
			// A missing file is recreated under its existing name. Otherwise today's yyyyMMdd
			// stamp is built with zero-padded month and day, such as month 3 becoming "03". When
			// the current file name lacks that stamp, a new file for today is created and becomes
			// Log.file.
			if (!Log.file.exists()) {
				File file = new File(Constant.LOG_PATH);
				if (!file.exists()) {
					android.util.Log.d(TAG, "Create log path:" + Constant.LOG_PATH);
					file.mkdirs();
				}

				Log.file.createNewFile();
			} else {
				int mMonth = nowCal.get(Calendar.MONTH) + 1;
				int mDay = nowCal.get(Calendar.DAY_OF_MONTH);
				nowBuilder.append(nowCal.get(Calendar.YEAR));
				nowBuilder.append(mMonth < 10 ? "0" + mMonth : mMonth);
				nowBuilder.append(mDay < 10 ? "0" + mDay : mDay);

				if (processName == null) {
					processName = getCurProcessName(Global.context);
				}
				if (processName != null) {
					processName = processName.replaceAll(":", "");
				}
				nowData = nowBuilder.toString();
				String fileName = "log" + nowData + processName + ".txt";

				if (!Log.file.getName().contains(nowData)) {
					android.util.Log.d(TAG, "Create log:" + fileName);
					Log.file = new File(Constant.LOG_PATH + File.separator + fileName);
					Log.file.createNewFile();
				}
			}
			// 打开文件
			RandomAccessFile randomFile = new RandomAccessFile(Log.file, "rw");
			long fileLength = Log.file.length();
			randomFile.seek(fileLength);
			randomFile.write(nowText.getBytes());
			randomFile.close();
		} catch (Exception e) {
			android.util.Log.i(TAG, Log.file.toString());
			android.util.Log.e(TAG, "Error on writeLogToSD. Error msg:" + e.getMessage());
		}
	}

	private static String getCurProcessName(Context context) {
		return ProcessUtil.getCurrentProcessName(false, context);

	}

	/**
	 * Produces "Y-M-D H:MM:SS.ms tag msg" followed by CRLF. Year, month, day, hour and
	 * milliseconds are not padded, while minute and second are. For example, hour 9, minute 5,
	 * second 7 and 42 ms give "9:05:07.42". A null msg leaves only the tag after the timestamp.
	 */
	private static String makeContent(String tag, String msg) {
		StringBuilder text = new StringBuilder();
		Calendar nowCal = Calendar.getInstance();
		StringBuilder dateBuilder = new StringBuilder();
		dateBuilder.append(nowCal.get(Calendar.YEAR) + "-" + (nowCal.get(Calendar.MONTH) + 1) + "-"
				+ nowCal.get(Calendar.DAY_OF_MONTH));
		dateBuilder.append(" " + nowCal.get(Calendar.HOUR_OF_DAY));
		dateBuilder.append(":" + (nowCal.get(Calendar.MINUTE) < 10 ? "0" + nowCal.get(Calendar.MINUTE) : nowCal.get(Calendar.MINUTE)));
		dateBuilder.append(":" + (nowCal.get(Calendar.SECOND) < 10 ? "0" + nowCal.get(Calendar.SECOND) : nowCal.get(Calendar.SECOND)));
		dateBuilder.append("." + nowCal.get(Calendar.MILLISECOND));

		if (msg == null) {
			text.append(dateBuilder).append(" ").append(tag).append("\r\n");
		} else {
			text.append(dateBuilder).append(" ").append(tag).append(" ").append(msg).append("\r\n");
		}
		return text.toString();
	}

	private static void sendLogToServer(String tag, String msg) {
		String logMsg = makeContent(tag, msg);
		NetLogManager.instance().sendLog(logMsg);
	}

	/**
	 * Fills in the sender settings. The body lists the app name, the login name, the phone brand
	 * and model, and the Android release. The subject joins the login name and app name. This
	 * reads Global.context and Global.user, so both must be set.
	 */
	private static void setDefaultMailInfo() {
		mMailInfo = new MailSenderInfo();
		mMailInfo.setMailServerHost("smtp.163.com");
		mMailInfo.setMailServerPort("25");
		mMailInfo.setValidate(true);
		mMailInfo.setUserName("logsender@mail.example");
		mMailInfo.setPassword("YOUR_MAIL_PASSWORD");
		mMailInfo.setFromAddress("logsender@mail.example");
		mMailInfo.setToAddress("logsender@mail.example");

		String appName = Global.context.getString(R.string.app_name);
		String userId = Global.user.getLoginName();
		String phoneBrand = Build.BRAND;
		String phoneModel = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;

		StringBuilder contentBuilder = new StringBuilder();
		contentBuilder.append("AppName=" + appName).append("\nusername=" + userId);
		contentBuilder.append("\nPhoneBrand=" + phoneBrand).append("\nPhoneModel=" + phoneModel);
		contentBuilder.append("\nSystemVersion=Android" + androidVersion);
		mMailInfo.setContent(contentBuilder.toString());

		String subject = Global.user.getLoginName() + "---" + Global.context.getString(R.string.app_name) + "日志";
		mMailInfo.setSubject(subject);
	}

	/**
	 * Aims at a fixed zip name under SOFT_PATH. If an old zip there cannot be deleted, a name with
	 * the current millis is used instead. Only the final path is returned; any exception is logged
	 * and gives null.
	 */
	public static File getLogZipFile(String logName) {
		try {
			String zipName = Constant.SOFT_PATH + File.separator + logName
					+ "_" + Global.context.getString(R.string.app_name)
					+ "_uploadLogZip.zip";
			File zipFile = new File(zipName);
			if (zipFile.exists()) {
				if (!zipFile.delete()) {
					zipName = Constant.SOFT_PATH + File.separator + logName
							+ "_" + Global.context.getString(R.string.app_name)
							+ "_logZip" + System.currentTimeMillis() + ".zip";
				}
			}
			ZipUtil.zipFolder(Constant.LOG_PATH, zipName);
			zipFile = new File(zipName);
			return zipFile;
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		return null;
	}

	/**
	 * The mail settings are built once and then reused. The attachment is renamed to
	 * brand_model_AndroidRelease_login_log.zip. The method returns the mail sender's result. A
	 * missing zip or any exception, including a null file, gives false.
	 */
	public static boolean sendLogEmail(File zipFile) {
		try {
			if (zipFile.exists()) {
				if (mMailInfo == null) {
					setDefaultMailInfo();
				}
				if (mMailInfo != null) {

                    String zipFileName = Build.BRAND + "_" + Build.MODEL + "_" + "Android" + Build.VERSION.RELEASE + "_" + Global.user.getLoginName() + "_log.zip";
					mMailInfo.setAttachFilePaths(new String[] { zipFile.getAbsolutePath() });
					mMailInfo.setAttachFileNames(new String[] { zipFileName });
					return SimpleMailSender.sendFileMail(mMailInfo);
				}
			} else {
				Log.d(TAG, "sendLogEmail logzip 不存在");
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		return false;
	}
}
