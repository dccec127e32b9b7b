/*
 * Holds error-code-to-message text in a lazily created singleton Properties map, read from an
 * error file on external storage. initErrors reads the local file and then, when the network is
 * up, either downloads the file or asks the server for its MD5. onSuccess compares that MD5 with
 * the local content and either rereads the file or downloads it again; once a download replies,
 * the file is reread. getError decodes the stored text and restarts initialization when the map is
 * still empty.
 */
package com.garrevan.lib.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garrevan.lib.R;
import com.garrevan.lib.core.ICallback;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.message.ResponseMessage;
import com.garrevan.lib.service.HttpManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class Errors implements ICallback<String> {
	private static final String TAG = Errors.class.getSimpleName();
	private static Errors errors = null;
	private Properties errorsMap;

	private Errors() {
		errorsMap = new Properties();
	}

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static Errors instance() {
		if (errors == null) {
			errors = new Errors();
		}
		return errors;
	}

	private void load() {
		// 下载文件内容
		HttpParam param = new HttpParam(Constant.ERROR_LOAD_URL,
				10015, this);
		HttpManager.load(param);
	}

	private void loadMd5() {
		// 请求文件的MD5
		HttpParam param = new HttpParam(Constant.ERROR_LOAD_URL + "/md5",
				10014, this);
		HttpManager.load(param);
	}

	// 初始化检测，调用了此方法不用在调用loadMd5方法，在onSuccess方法中，错误信息就会自动更新
	public void initErrors() {
		// 如果错误信息存在读取错误文件
		if (FileUtil.sdcardFileExist("", Constant.ERROR_FILE_NAME)) {
			// Reading the local file first gives getError its messages even when the server cannot
			// be reached.
			readErrors();
		}
		// 如果有网络，就请求服务器进行更新
		if(NetworkUtil.isNetworkAvailable(Global.instance().getContext())){
			if (!FileUtil.sdcardFileExist("", Constant.ERROR_FILE_NAME)) {// 不存在文件，直接下载
				Log.e(TAG, "Error file doesn't exist, need download.");
				load();
			} else {// 存在错误文件，判断文件是否有更新(获取MD5对比)
				Log.i(TAG, "Errors request md5 and campare with server file.");
				loadMd5();
			}
		}

	}

	/**
	 * When the error file cannot be opened, a default properties file in the same directory is
	 * read instead; keys are added without clearing the map, so a reread overwrites matching codes
	 * and keeps the rest.
	 */
	private void readErrors() {
		InputStream fi = null;
		try {
			// 读取error文件内容
			fi = FileUtil.readSdcardFile("", Constant.ERROR_FILE_NAME);
			// 读取失败时使用默认的错误文件
			if (fi == null) {
				fi = FileUtil.readSdcardFile("",
						"cloudwindow_zh_CN.properties");
			}
			if (fi != null) {
				errorsMap.load(fi);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fi = null;
			}
		}

	}

	/**
	 * getError
	 * @param errorCode errorCode
	 * @return String
     */
	public String getError(String errorCode) {
		Log.i(TAG, "errorCode:" + errorCode);
		String resultStr = null;
		if (TextUtils.isEmpty(errorCode) || errorsMap == null) {
			return null;
		} else {
			Object retStr = errorsMap.get(errorCode);
			if (retStr != null) {
				try {
					// Properties.load reads the stream as ISO-8859-1, so turning the value back
					// into those bytes and decoding them as UTF-8 recovers text the file stored in
					// UTF-8.
					resultStr = new String(((String) retStr)
							.getBytes("ISO-8859-1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					resultStr = Util.getString(R.string.unknown_error);
				}
			} else {
				// An unknown code with an empty map starts initErrors, and this call still returns
				// null; a loaded map without the code also returns null.
				if (errorsMap.size() == 0) {// 初始化 错误文件
					initErrors();
				}
			}
		}
		return resultStr;
	}

	@Override
	public void onSuccess(String json, int callCode) {
		ResponseMessage resp = new Gson().fromJson(
				json, ResponseMessage.class);
		switch (callCode) {
		case 10014:
			if (resp.getSuccess() == 1) {
				String filejson = FileUtil.readSdcardFileContent("", Constant.ERROR_FILE_NAME);
				  // The MD5 is taken over the file's text content; a match simply rereads the
				  // file.
				  String md5 = Util.md5(filejson, 32);
			        if (md5.equals(resp.getMd5())) {// md5相同，，使用旧的，读取
                        Log.i(TAG, "Error file MD5 OK.");
                        readErrors();
                    } else {// 否则检查就重新下载
                        Log.i(TAG, "Error file MD5 update, need reload.");
                        load();
                    }
			} else {
				Log.e(TAG, "onSuccess:Query error file MD5 fail use old.");
				readErrors();
			}
			break;
		case 10015:
			if (resp != null && resp.getSuccess() == 1) {
				Log.i(TAG, "Errors file download success.");
			} else {
				Log.i(TAG, "Errors file download fail.");
			}
			// The file is reread whether or not the download succeeded, so any file already on
			// disk stays in use.
			readErrors();
			break;
		default:
			break;
		}

	}

	@Override
	public void onFailure(String message, int code) {
		// Only an MD5 failure is handled, by reading the existing file; a failed download is
		// ignored.
		switch (code) {
		case 10014:
			Log.e(TAG, "Query error file MD5 fail use old.");
			readErrors();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgress(String state, int code) {
		
	}
}
