/*
 * Writes log messages to logcat and can also append them to a text file for each day. Each log
 * call prints to the console when consoleEnabled is set, and passes the line to the synchronized
 * writeLog when file logging is on. writeLog creates the file when first needed, moves to a new
 * file when the date changes, and appends one timestamped line. File names join a fixed prefix,
 * the yyyyMMdd date and the process name, and deleteOldLogs removes files whose names hold none of
 * the kept dates.
 */
package com.ralvitra.bleconfig;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class LogUtil {

	private static File logFile;

	/**
	 * Default directory under the external storage root; setLogDirectory can replace it.
	 */
	private static String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "garrevan"
			+ File.separator + "cloudWindow"
			+ File.separator + "log";
	private static boolean fileEnabled = true;
	
	public static boolean consoleEnabled = true;
	
	private static String processName;
	
	/**
	 * Pruning runs even when file logging is being turned off; a retentionDays of zero or less
	 * keeps every file.
	 */
	public static void configure(boolean consoleEnabled, boolean fileEnabled, int retentionDays){
		LogUtil.consoleEnabled = consoleEnabled;
		LogUtil.fileEnabled = fileEnabled;
		deleteOldLogs(retentionDays);
	}
	
	/**
	 * Does nothing when file logging is off. A null directory keeps the current path and file but
	 * still refreshes processName.
	 */
	public static void setLogDirectory(Context context, String directory) {
		if(!fileEnabled)
			return;	
		
		processName = resolveProcessName(context);
		
		if(directory != null){
			File file = new File(directory);
			if(!file.exists()){
				Log.i("RalvitraBleConfig", "Create log path:"+ directory);
				// If the directory cannot be created, logDirectory and logFile stay as they were.
				if(file.mkdirs()){
					logDirectory = directory;
					if(processName != null)
						processName = processName.replaceAll(":", "");
					// File name is "ralvitraBleConfig" + yyyyMMdd + process name + ".txt", e.g.
					// ralvitraBleConfig20240305com.app.txt.
					String logFileName = "ralvitraBleConfig" + formatDate(Calendar.getInstance()) + processName + ".txt";	
					
					logFile = new File(logDirectory + File.separator + logFileName);
					if(!logFile.exists()){							
						Log.e("RalvitraBleConfig", "Create log file:"+ logFileName);
						try {
							logFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				logDirectory = directory;
				String logFileName = "ralvitraBleConfig" + formatDate(Calendar.getInstance()) + processName + ".txt";	
				logFile = new File(logDirectory + File.separator + logFileName);
				if(!logFile.exists()){							
					Log.e("RalvitraBleConfig", "Create log file:"+ logFileName);
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static void logInfo(String tag, String msg) {
		logInfo(tag, msg, true);
	}

	/**
	 * A null message prints "null" to the console but reaches writeLog as null, where
	 * formatLogLine writes only the time and tag.
	 */
	public static void logInfo(String tag, String msg, boolean writeFile) {
		if(consoleEnabled){
			if(msg == null)
				Log.i(tag, "null");
			else
				Log.i(tag, msg);
		}
			
		if(fileEnabled && writeFile){
			writeLog(tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		logError(tag, msg, true);
	}
	
	public static void logError(String tag, String msg, boolean writeFile) {
		if(consoleEnabled){
			if(msg == null)
				Log.e(tag, "null");
			else
				Log.e(tag, msg);
		}
	
		if(fileEnabled && writeFile){
			writeLog(tag, msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		logDebug(tag, msg, true);
	}
	
	public static void logDebug(String tag, String msg, boolean writeFile) {
		if(consoleEnabled){
			if(msg == null)
				Log.d(tag, "null");
			else
				Log.d(tag, msg);
		}
		
		if(fileEnabled && writeFile){
			writeLog(tag, msg);
		}	
	}
	
	/**
	 * Synchronized on the class, so concurrent log calls append whole lines one after another.
	 */
	private static synchronized void writeLog(String tag, String msg) {
		
		Calendar calendar = Calendar.getInstance();
		
		String line = formatLogLine(tag, msg, calendar);
		
		try {
			// A write with no file chosen yet builds one in the current logDirectory for today's
			// date.
			if (logFile == null) {
				createLogFile();
			}
			if (logFile == null) {
				Log.i("RalvitraBleConfig",
						"createLogFile error");
				return;
			}
			// A file deleted after it was chosen is recreated, together with its directory.
			if (!logFile.exists()) {
				
				File tmpPath = new File(logDirectory);
				if (!tmpPath.exists()) {
					Log.d("RalvitraBleConfig", "Create log path:"+ logDirectory);
					tmpPath.mkdirs();					
				}
				
				
				logFile.createNewFile();
			} else {
				// 如果到了第二天，新建一个log记录文件
				if(processName == null)
					processName = resolveProcessName(AppContextHolder.appContext);
				
				if (processName != null)
					processName = processName.replaceAll(":", "");

				String today = formatDate(calendar);
				String logFileName = "ralvitraBleConfig" + today + processName + ".txt";
				// The check only looks for today's yyyyMMdd inside the name, so a file from
				// 20240305 is replaced on 6 March by a new file named with 20240306.
				if (!logFile.getName().contains(today)) {
					Log.d("RalvitraBleConfig", "Create log:" + logFileName);
					logFile = new File(logDirectory
							+ File.separator + logFileName);
					logFile.createNewFile();
				}
			}

			RandomAccessFile randomFile = new RandomAccessFile(logFile, "rw");

			long fileLength = logFile.length();
			randomFile.seek(fileLength); // 将记录指针移动到文件最后
			// The line is encoded with the platform default charset.
			randomFile.write(line.getBytes());
			randomFile.close();
			
		} catch (Exception e) {
			Log.i("RalvitraBleConfig", logFile.toString());
			Log.e("RalvitraBleConfig", "Error on writeLogToSD. Error msg:" + e.getMessage());
		}
	}

	private static String formatLogLine(String tag, String msg, Calendar calendar){		
		StringBuilder stringBuilder = new StringBuilder();
		
		StringBuilder time = new StringBuilder();
		// For 5 March 2024 at 9:07:04 and 35 ms this builds "2024-3-5 9:07:04.35". Month, day,
		// hour and milliseconds are not padded; minutes and seconds are padded to two digits.
		time.append(calendar.get(Calendar.YEAR));
		time.append("-");
		time.append(calendar.get(Calendar.MONTH)+1);
		time.append("-");
		time.append(calendar.get(Calendar.DAY_OF_MONTH));
		time.append(" ");
		time.append(calendar.get(Calendar.HOUR_OF_DAY));
		time.append(":");
		time.append(calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE));
		time.append(":");
		time.append(calendar.get(Calendar.SECOND) < 10 ? "0" + calendar.get(Calendar.SECOND) : calendar.get(Calendar.SECOND));
		time.append(".");
		time.append(calendar.get(Calendar.MILLISECOND));
		
		if(msg == null){
			stringBuilder.append(time);
			stringBuilder.append(" ");
			stringBuilder.append(tag);
			stringBuilder.append("\r\n");
		}else{
			stringBuilder.append(time);
			stringBuilder.append(" ");
			stringBuilder.append(tag);
			stringBuilder.append(" ");
			stringBuilder.append(msg);
			stringBuilder.append("\r\n");
		}
		
		return stringBuilder.toString();
	}
	
	private static String formatDate(Calendar calendar){
		StringBuilder dateStr = new StringBuilder();
		// Calendar months count from zero, hence the +1. Month and day are padded, so 5 March 2024
		// gives 20240305, the form that both file naming and pruning match.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		dateStr.append(calendar.get(Calendar.YEAR));
		dateStr.append(month < 10 ? "0" + month : month);
		dateStr.append(day < 10 ? "0" + day : day);
		
		return dateStr.toString();
	}
	
	private static void createLogFile() {
		String status = Environment.getExternalStorageState();
		// Unmounted storage turns file logging off for later calls, but this call still goes on to
		// build the path and file.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.e("RalvitraBleConfig", "SD card is not avaiable/writeable right now.");
			fileEnabled = false;
		}

		File tmpPath = new File(logDirectory);
		if (!tmpPath.exists()) {
			Log.i("RalvitraBleConfig", "Create log path:"+ logDirectory);
			tmpPath.mkdirs();
		}

		// If no name is found here, string concatenation puts the text "null" in the file name.
		if(processName == null)
			processName = resolveProcessName(AppContextHolder.appContext);
		
		String logFileName = "ralvitraBleConfig" + formatDate(Calendar.getInstance()) + processName + ".txt";
		
		logFile = new File(logDirectory + File.separator + logFileName);
		if (!logFile.exists()) {
			Log.e("RalvitraBleConfig", "Create log file:"+ logFileName);
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String resolveProcessName(Context context){
		return ProcessNameUtil.getProcessName(false, context);
	}
	
	public static void deleteOldLogs(int retentionDays) {

		if(retentionDays <= 0)
			return;
		
		File path = new File(logDirectory);
		
		File[] fileList = null;
		if (path.exists()) {
			fileList = path.listFiles();
		}
		if (fileList == null)
			return;
		
		// Holds today's date and the dates of the retentionDays-1 days before it. With 3 on 5
		// March 2024 these are 20240305, 20240304 and 20240303. Any plain file in the directory
		// whose name contains none of them is deleted, whatever its prefix.
		String[] needRetentionDates = new String[retentionDays];
		long now = System.currentTimeMillis();;
		for(int i=0; i<needRetentionDates.length; i++){
			// Steps back in whole 24-hour periods of milliseconds.
			needRetentionDates[i] = formatDate(now-(i*1000L*60*60*24));
		}
		
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				continue;
			}
			String name = fileList[i].getName();			
			boolean deleteFile = true;
			for(String date: needRetentionDates){
				if(name.contains(date)){
					deleteFile = false;
					break;
				}
			}
			if(deleteFile){
				Log.i("RalvitraBleConfig", "删除的log文件名称为：" + fileList[i].getName() + "----" + fileList[i].delete());
			}
		}
	}
	
	/**
	 * Formats a millisecond timestamp as yyyyMMdd in the default time zone by way of a Calendar.
	 */
	public static String formatDate(long timeMillis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		
		return formatDate(calendar);
	}
}
