package com.garrevan.base.tools;

import android.text.TextUtils;

import com.garrevan.base.request.ErrorCodeFileRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 错误码: the server's error texts, read from the error file that ErrorCodeFileRequest downloads.
 */
public class Errors {

	private static final String TAG = Errors.class.getSimpleName();

	/** 错误码文件名 */
	public static final String ERROR_FILE_NAME = "errors.properties";

	private static Errors errors = null;
	private final Properties errorsMap = new Properties();

	private Errors() {
	}

	public static synchronized Errors instance() {
		if (errors == null) {
			errors = new Errors();
		}
		return errors;
	}

	/** 读取错误码文件 */
	public void readErrors() {
		InputStream in = null;
		try {
			in = FileUtil.readSdcardFile("", ERROR_FILE_NAME);
			if (in != null) {
				errorsMap.load(in);
			}
		} catch (IOException e) {
			Log.e(TAG, "read error file failed: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 初始化错误码: reads the local error file, or requests it for the app when there is none. */
	public void initErrors(String appId) {
		if (FileUtil.sdcardFileExist("", ERROR_FILE_NAME)) {
			readErrors();
		} else {
			HttpHelper.send(new ErrorCodeFileRequest(appId));
		}
	}

	/** The text for an error code, or null when the code is unknown. */
	public String getError(String errorCode) {
		if (TextUtils.isEmpty(errorCode)) {
			return null;
		}
		String text = errorsMap.getProperty(errorCode);
		if (text == null) {
			return null;
		}
		try {
			// Properties.load reads ISO-8859-1; the file holds UTF-8 text.
			return new String(text.getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
