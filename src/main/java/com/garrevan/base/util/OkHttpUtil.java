/*
 * Sends the app's HTTP calls through OkHttp and turns each response into a call on the BaseRequest
 * that asked for it. requestAsync and requestSync both build the OkHttp request with buildRequest,
 * which picks a body from the request's method and class. It then calls setHeaders to add login
 * signing, locale and caller headers, and hands the response to getResponse. getResponse either
 * passes text or JSON to request.handle, or streams any other content type into a file and reports
 * that file's name as JSON. uploadFile follows a separate path, with a multipart body, SHA-1 sign
 * headers and a client of its own with longer timeouts.
 */
package com.garrevan.base.util;

import android.support.annotation.NonNull;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.request.GalanzMallLoginRequest;
import com.garrevan.base.request.GetServiceConnectRequest;
import com.garrevan.base.request.UpdateServiceConnectRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil{

	/**
	 * Set by the static block when the class is loaded; getInstance only returns it.
	 */
	private static OkHttpUtil mInstance;
	/**
	 * Used by requestAsync and requestSync; uploadFile builds a separate client for every upload.
	 */
	private OkHttpClient mHttpClient;

	private static final MediaType MEDIA_TYPE_APP = MediaType.parse("application/octet-stream");
	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
	
	/**
	 * Each request copies the current value and the counter is then incremented, so the first
	 * request is numbered 0; the bracketed number in log lines ties a response to its request.
	 */
	public static int serial;
	
	/**
	 * Holds the content string of each asynchronous request while it is in flight; the
	 * build-failure path and both callbacks remove it again.
	 */
	private static List<String> loadingList = Collections.synchronizedList(new ArrayList<String>());
	
	private static final String TAG = "OkHttpUtil";

	private OkHttpUtil() {
		File cacheFile = new File(Constant.LOG_PATH + "/cache");
		// 1024 * 1024 * 10 bytes sets a 10 MiB size limit for the cache directory under
		// Constant.LOG_PATH.
		Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
		mHttpClient = new OkHttpClient();
		OkHttpClient.Builder builder = mHttpClient.newBuilder();
		builder.connectTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(10, TimeUnit.SECONDS);
		builder.writeTimeout(30, TimeUnit.SECONDS);
		builder.cache(cache);
	}

	public static OkHttpUtil getInstance() {
		return mInstance;
	}

	static {
		mInstance = new OkHttpUtil();
	}

	/**
	 * Turns a key/value map into a URL-encoded form body, and a null map gives an empty form; the
	 * mall login POST is its only user here.
	 */
	private RequestBody builderFormData(Map<String, String> map) {
		FormBody.Builder builder = new FormBody.Builder();
		if(map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				builder.add(entry.getKey(), entry.getValue());
			}
		}
        return builder.build();
    }

	private Request buildRequest(BaseRequest request, Map<String, String> headers) {
		Request.Builder builder = new Request.Builder().url(request.getUrl());

		String method = request.getMethod();
		RequestBody body;
		String params = request.getContent();
		// A null content becomes "" so that RequestBody.create is never given null.
		if (params == null) {
			params= "";
		}
		Log.i(TAG, "params="+params);
		if ("POST".equalsIgnoreCase(method)) {
			// The mall login posts its params map as form fields and ignores the content string.
			if(request instanceof GalanzMallLoginRequest) {
				GalanzMallLoginRequest mallLoginRequest = (GalanzMallLoginRequest) request;
				RequestBody requestBody = builderFormData(mallLoginRequest.getParams());
				builder.post(requestBody);

			} else if(request instanceof GetServiceConnectRequest || request instanceof UpdateServiceConnectRequest){
				body = RequestBody.create(MEDIA_TYPE_JSON, params);
				builder.post(body);
			} else {
				body = RequestBody.create(MEDIA_TYPE_APP, params);
				builder.post(body);
			}
        } else if ("DELETE".equalsIgnoreCase(method)) {
			// This tests the raw content rather than params, so a null content gives a DELETE with
			// no body instead of an empty octet-stream body.
			if(request.getContent() == null) {
				builder.delete();
			} else {
				body = RequestBody.create(MEDIA_TYPE_APP, params);
				builder.delete(body);
			}
		} else if ("PUT".equalsIgnoreCase(method)) {
            body = RequestBody.create(MEDIA_TYPE_APP, params);
            builder.put(body);
        } else if ("GET".equalsIgnoreCase(method)) {
			builder.get();
		}
		
		// setHeaders can throw IllegalStateException while disconnected; both callers catch it and
		// fail the request.
		setHeaders(builder, request, headers);

		return builder.build();
	}
	
	private void setHeaders(Request.Builder builder, BaseRequest request, Map<String, String> headers) {
		if (request.isNeedLogin()) {
			// While disconnected every login-bound request is refused here except the one whose
			// class is simply named LogoutRequest; the exception makes the caller fail the request
			// instead of sending it.
			if (!Global.isConnected && !"LogoutRequest".equals(request.getClass().getSimpleName())) {
				throw new IllegalStateException(Util.getString(R.string.tip_server_unconnect));
			}
			
			// The timestamp is in milliseconds, and the same string is sent as the ts header and
			// mixed into the key.
			String timestamp = String.valueOf(new Date().getTime());
			builder.header("ts", timestamp);
			
			if(Global.isDeviceUser) {
				// For example, device key "k1" and ts "1000" give the Util.md5 digest of "k11000";
				// the server gets the id in did and this digest in key.
				String key = Util.md5(Global.deviceUser.getKey() + timestamp, 32);
				builder.header("did", Global.deviceUser.getId());
				builder.header("key", key);
			} else {
				String key = Util.md5(Global.user.getAPIkey() + timestamp, 32);
				builder.header("uid", Global.user.getUid());
				builder.header("key", key);
			}
		}
		
		// The locale header is sent only when the request asks for it and multi-language support
		// is not switched off globally.
		if (request.isLocale() && !Global.notSupportMultiLan) {
			builder.header("locale", Global.locale().toString());
		}
		// The caller's headers go in last, and Request.Builder.header replaces any earlier value
		// with the same name, so a map entry such as "ts" overrides the signed one.
		if(headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder.header(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Queues the request and returns at once; its outcome reaches the request through handle, fail
	 * or timeout on an OkHttp worker thread, not the calling thread.
	 */
	public void requestAsync(final BaseRequest request) {
		final String data;
        if(request.getUrl()+request.getContent() == null){
            data = "";
        }else{
            data = request.getContent();
        }

        request.setSerial(serial++);
        loadingList.add(data);
        Log.i(TAG, "["+request.getSerial()+"]Load " + request.getMethod() + " url:" + request.getUrl());

        Request httpRequest;
        // A build failure, including the disconnected check in setHeaders, is reported as fail and
        // the request is never sent.
        try {
			httpRequest = buildRequest(request, null);
		} catch (Exception e) {
			Log.e(TAG, "request error : " + e.getMessage());
			loadingList.remove(data);
			request.fail(Util.getString(R.string.tip_server_unconnect));
			return;
		}
		Log.i(TAG, "headers="+httpRequest.headers().toString());
		mHttpClient.newCall(httpRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				loadingList.remove(data);
				// A failed connection or I/O error is reported through timeout(), not fail().
				request.timeout();
				Log.i(TAG, "[" + request.getSerial() + "]Resp:无法连接到服务器，请检查网络及服务是否正常");
			}

			@Override
			public void onResponse(@NonNull Call call, Response response) throws IOException {
				loadingList.remove(data);
				// The HTTP status is not checked, so error responses are also parsed by
				// getResponse.
				getResponse(response, request);
			}
		});
	}
	
	/**
	 * Blocks the calling thread until the response is handled. An IOException from execute or from
	 * reading the body reaches the caller, while a build failure is reported through fail and
	 * returns normally. This path does not touch loadingList.
	 */
	public void requestSync(final BaseRequest request, Map<String, String> headers) throws IOException {
		request.setSerial(serial++);
        Log.i(TAG, "["+request.getSerial()+"]Load " + request.getMethod() + " url:" + request.getUrl());
		Request httpRequest;
		try {
			httpRequest = buildRequest(request, headers);
		} catch (Exception e) {
			Log.e(TAG, "request error : " + e.getMessage());
			request.fail(Util.getString(R.string.tip_server_unconnect));
			return;
		}
		Log.i(TAG, "headers="+httpRequest.headers().toString());

		Call call = mHttpClient.newCall(httpRequest);
		Response response = call.execute();
		getResponse(response, request);
	}
	
	private void getResponse(Response response, BaseRequest request) throws IOException {
		String type, str, fileName, header;
		long len;
		// With no content type the branch at the end fails the request with "no content type from
		// server".
		MediaType contentType = response.body().contentType();
		if (contentType != null) {
			type = contentType.toString();
            Log.i(TAG, "contentType="+type);
			// Substring tests: "text/plain" matches "text", and "application/json; charset=utf-8"
			// matches "/json".
			if (type.contains("text") || type.contains("/json")) {
				if (type.contains("text/html")) {
					Log.e(TAG, "[" + request.getSerial()+"]Resp:返回内容为网页类型.");
					try {
						// An HTML page is treated as an unusable reply, and handle receives null
						// instead of the page.
						request.handle(null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
                    if (response.body() == null) {
                        request.fail("no response body from server");
                        return;
                    }
					// string() reads the whole body into memory before handing it to the request.
					str = response.body().string();
					Log.i(TAG, "[" + request.getSerial() + "]Resp:" + str);
					try {
						request.handle(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				
				// OkHttp reports -1 for an unknown length, so len is 0 in that case; a 2048-byte
				// body gives 2049. This value goes to writeSdcardFile.
				len = response.body().contentLength() + 1;
                header = response.header("Content-Disposition");
				Log.i(TAG, "dispositionHeader="+header);
                if (header != null) {
                    if (header.toLowerCase(Global.locale()).contains("filename")) {
                        // For example, `attachment; filename="a.png"` yields `"a.png"` after the
                        // last '=', and the trim and quote stripping turn that into a.png.
                        fileName = header.substring(header.lastIndexOf("=") + 1);
                        fileName = fileName.trim();
                        if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                            fileName = fileName.substring(1, fileName.length() - 1);
                        }
                    } else {
                        // A disposition header without "filename" leaves the name null, which
                        // leads to the fail branch below.
                        fileName = null;
                    }
                } else {
                    // Without the header the name is taken from the URL after its last '/', so
                    // ".../img/a.png" gives "a.png" and any query string stays attached.
                    fileName = request.getUrl().substring(request.getUrl().lastIndexOf("/") + 1);
				}
                fileName = Util.getSimpleNameOfPic(fileName);
                // Reduces the name to its last path segment, so a server-sent name cannot point
                // into another directory.
                fileName = lastPathSegment(fileName);

				InputStream istream = response.body().byteStream();

				// When the request allows skipping existing files and the file is already at its
				// path, the body is not read and the request gets the same fileName JSON as after
				// a download.
				if (request.isExsitNoDown() && FileUtil.sdcardFileExist(request.getPath(), fileName)) {
                    Log.i(TAG, "["+request.getSerial()+"]Resp:文件" + fileName + "存在无需下载.");
					istream.close();
					try {
						str = "{\"fileName\":\"" + fileName + "\"}";
						request.handle(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				
				if(fileName!=null){
					try {
						// A save value of 0 writes to the sdcard through the request, which gets
						// the file name first; any other value writes to flash storage.
						if(request.getSave() == 0){
							request.setFileName(fileName);
							FileUtil.writeSdcardFile(len, istream, request);
						}else{
							FileUtil.writeFlashFile(fileName, istream);
						}
						str = "{\"fileName\":\"" + fileName + "\"}";
						request.handle(str);
                        Log.i(TAG, "[" + request.getSerial() + "]Resp:文件" + fileName + "下载成功.");
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "writeSdcardFile error:" + e.getMessage());

						// Any write or handle error removes the partly written file at the
						// request's path before the request fails.
						FileUtil.deleteSdcardFile(request.getPath(), fileName);
						request.fail(Util.getString(R.string.tip_server_unconnect));
					}
				}else{
                    request.fail("HTTP响应为文件类型，但未返回文件名称.");
					Log.i(TAG,"[" + request.getSerial() + "]Resp:HTTP响应为文件类型，但未返回文件名称.");
				}
				
				// Closes the stream after both the success and the failure branches.
				istream.close();
			}
		} else {
			Log.e(TAG, "[" + request.getSerial()+"]Resp:no contentType from server");
            request.fail("no content type from server");
		}
	}

	/**
	 * Returns the part after the last '/' or '\\', so "dir/sub\\x.jpg" gives "x.jpg". It returns
	 * null for null, "." or "..".
	 */
	private static String lastPathSegment(String name) {
		if (name == null) {
			return null;
		}
		int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String segment = name.substring(pos + 1);
		if (".".equals(segment) || "..".equals(segment)) {
			return null;
		}
		return segment;
	}

	/**
	 * Posts one file as the multipart form field "file", keeping its own name. Success is reported
	 * asynchronously as handle with {"code":0}, and failure as fail or timeout. Nothing is sent
	 * while Global.isConnected is false.
	 */
	public void uploadFile(File file, final BaseRequest request) {
		if(!Global.isConnected) {
			Log.d(TAG, "uploadFile 但当前与服务器连接断开");
			request.fail(Util.getString(R.string.tip_server_unconnect));
			return;
		}
		Log.d(TAG, "uploadFile 开始上传");

		MultipartBody.Builder builder = new MultipartBody.Builder();

		builder.setType(MultipartBody.FORM);

		RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		builder.addPart(
				Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""),
				fileBody
		);
		builder.build();
		Request httpRequest = null;
		try {
			Request.Builder builder1 = new Request.Builder();
			// The sign is computed over an empty body string, because the multipart content is not
			// part of it.
			setHeadersForFileUpload(builder1, request.getUrl(), "POST", "", true);

			builder1.url(request.getUrl()).post(builder.build());
			httpRequest = builder1.build();
		} catch (Exception e) {
			Log.e(TAG, "uploadFile error : " + e.getMessage());
		}

		if(httpRequest != null) {
			// Each upload gets a new client with a 30 s connect timeout and 60 s read and write
			// timeouts, sharing the same 10 MiB cache directory.
			File cacheFile = new File(Constant.LOG_PATH + "/cache");
			Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
			OkHttpClient httpClient = new OkHttpClient();
			OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
			clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
			clientBuilder.readTimeout(60, TimeUnit.SECONDS);
			clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
			clientBuilder.cache(cache);
			httpClient = clientBuilder.build();
			httpClient.newCall(httpRequest).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					request.timeout();
					Log.i(TAG, "[" + request.getSerial() + "]Resp:无法连接到服务器，请检查网络及服务是否正常");
				}

				@Override
				public void onResponse(@NonNull Call call, Response response) throws IOException {
					Log.d(TAG, "uploadFile response : " + response.toString());
					if(response.body() == null) {
						request.fail(Util.getString(R.string.tip_server_unconnect));
						return;
					}
					String str = response.body().string();
					Log.i(TAG, "[" + request.getSerial() + "]Resp:" + str);
					try {
						// Any 2xx status counts as success, and the request receives a fixed
						// {"code":0} whatever the body says; other statuses fail.
						if (response.isSuccessful()) {
							JSONObject obj = new JSONObject();
							obj.put("code", 0);
							request.handle(obj.toString());
						} else {
							request.fail(Util.getString(R.string.tip_server_unconnect));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						request.fail(Util.getString(R.string.tip_server_unconnect));
					}
				}
			});
		} else {
			Log.e(TAG, "uploadFile error request null");
		}
	}

	private void setHeadersForFileUpload(Request.Builder builder, String url, String method, String body, boolean needUid) {
		String timestamp, sign, path, srcSign;
		int localPos = url.indexOf(63);

		if (localPos > 0) {
			url = url.substring(0, localPos);
		}

		String uid = Global.user.getUid();
		timestamp = String.valueOf(System.currentTimeMillis());
		// Skips the scheme and its "://" and then keeps everything from the first '/' on, so the
		// host and port are dropped from the signed path.
		path = url.substring(url.indexOf(':') + 3);
		if (path.contains("?")) {
			path = path.substring(0, path.indexOf("?"));
		}
		path = path.substring(path.indexOf('/'));
		srcSign = method + path + body + timestamp + Global.user.getAPIkey();
		// the API key is left out of the logged sign source
		Log.i(TAG, "srcSign:" + method + path + body + timestamp);
		sign = Util.sha1(srcSign);
		// openId falls back to "" when the uid is null; the uid header added below uses the raw
		// value.
		builder.header("ts", timestamp).header("openId", uid == null ? "" : uid).header("sign", sign);
		if (needUid) {
			builder.header("uid", Global.user.getUid());
		}
	}

}
