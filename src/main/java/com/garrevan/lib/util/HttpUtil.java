/*
 * Sends HTTP GET, DELETE and POST requests through one shared Apache HttpClient and turns each 200
 * response into a string. get, delete and the post overloads build a request, add the timestamp,
 * key and usually APIKey headers, execute it and pass the response to getResponse. httpRequest
 * does the same, driven by an HttpParam, and can save non-text bodies as files. getResponse reads
 * text and JSON bodies into a string, returns null for HTML, and for other types writes the stream
 * to storage and returns a small JSON object naming the file. A non-200 status or an exception
 * aborts the request and yields null.
 */
package com.garrevan.lib.util;

import com.google.gson.Gson;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.domain.MTalkResultVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil
{
	private static final String TAG = HttpUtil.class.getSimpleName();
	
	// 最大连接总数
	public final static int MAX_TOTAL_CONNECTIONS = 20;
	// 获取连接的最大等待时间
	public final static int WAIT_TIMEOUT = 1000;
	// 每个路由最大连接数
	public final static int MAX_ROUTE_CONNECTIONS = 400;
	
	/**
	 * Fallback decoding charset used by getResponse when the Content-Type header carries no
	 * charset parameter.
	 */
	private static final String CHARSET = "UTF-8";
	
	/**
	 * Socket read and connect timeouts in milliseconds; they are read only once, when
	 * SingletonHttpClient is initialized, so later changes would not reach the shared client.
	 */
	private static int SOCKET_TIMEOUT = 10000;
	private static int CONNECTION_TIMEOUT = 10000;
	
	/**
	 * Holder class whose static block the JVM runs on first access through getHttpClient, so the
	 * client and its pooled connection manager are built once and shared by every request method
	 * here.
	 */
	private static class SingletonHttpClient {
		private static HttpParams params = new BasicHttpParams();
		private static ClientConnectionManager conMgr;
		public static HttpClient customerHttpClient;

		static {
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// Makes POST requests send an Expect: 100-continue header and wait for the server's
			// interim reply before sending the body.
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params,
					"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

			// 最大连接数
			ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
			// 获取连接的最大等待时间
			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
			// 每个路由最大连接数
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);


			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			// Registers plain sockets on port 80 and the default SSL socket factory on port 443,
			// so both http and https URLs can be executed.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient 
			conMgr = new ThreadSafeClientConnManager(params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);
		}
	}
	
	
	/**
	 * 获取yyyy-MM-dd'T'HH:mm:ss时间格式
	 * 
	 * @return
	 */
	private static String getTime()
	{
		// Produces local time to the second, with no zone, in the pattern shown. The same string
		// is sent as the timestamp header and hashed into the key header, so the two match within
		// one request.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Global.locale());
		Date nowDate = new Date();
		String retValue = dateFormatter.format(nowDate);
		return retValue;
	}
	
	public static HttpClient getHttpClient()
	{
		return SingletonHttpClient.customerHttpClient;
	}
	
	/**
	 * 访问网络,get方式
	 *
	 * @param uri
	 * @return
	 */
	public static String get(String uri)
	{
		String url = null;
		
		if (uri.contains("?")) 
		{
			url = uri + "&ts=" + System.currentTimeMillis();
		} else {
			url = uri + "?ts=" + System.currentTimeMillis();
		}
		
		Log.i(TAG, "Get url:" + url);
		
		HttpResponse response = null;
		HttpClient httpClient = HttpUtil.getHttpClient();
		HttpGet get = new HttpGet(url);
		String webContent = null;
		try {
			// Reads the API key from Global.user on every call. The key header is Util.md5 with
			// argument 16, applied to the timestamp followed by "MobileApp".
			get.setHeader("APIKey", Global.user.getAPIkey());
			String time = getTime();
			String key = time + "MobileApp";
			get.setHeader("key", Util.md5(key, 16));
			get.setHeader("timestamp", time);
			response = httpClient.execute(get);
			// Only status 200 gets its body read. Any other status aborts the request, which
			// releases its connection, and the method returns null.
			if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				webContent = getResponse(response, null);
			}
			else
			{
				get.abort();
			}
			Log.i(TAG, "Get response: " + webContent);
		} catch (Exception e)
		{
			// Failures of any kind, including while building headers, are logged and turned into a
			// null result rather than thrown.
			Log.e(TAG, e.getMessage());
			get.abort();
		}
		return webContent;
	}
	
	
	/**
	 * 访问网络,delete方式
	 *
	 * @param uri
	 * @return
	 */
	public static String delete(String uri)
	{
		String url = null;

		if (uri.contains("?")) 
		{
			url = uri + "&ts=" + System.currentTimeMillis();
		} else {
			url = uri + "?ts=" + System.currentTimeMillis();
		}
		
		Log.i(TAG, "Delete url:" + url);
		
		HttpResponse response = null;
		HttpClient httpClient = HttpUtil.getHttpClient();
		// Apart from the HTTP verb and the log text, builds the URL and headers and handles the
		// response exactly as get does.
		HttpDelete delete = new HttpDelete(url);
		String webContent = null;
		try {
			delete.setHeader("APIKey", Global.user.getAPIkey());
			String time = getTime();
			String key = time + "MobileApp";
			delete.setHeader("key", Util.md5(key, 16));
			delete.setHeader("timestamp", time);
			response = httpClient.execute(delete);
			if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				webContent = getResponse(response, null);
			}
			else
			{
				delete.abort();
			}
			Log.i(TAG, "Delete response: " + webContent);
		} catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			delete.abort();
		}
		return webContent;
	}

	/**
	 * 访问网络,post方式
	 *
	 * @param url
	 * @param jsonParams
	 * @return
	 */
	public static String post(String url, String jsonParams)
	{
		// The two-argument form always sends the APIKey header.
		return post(url, jsonParams, true);
	}
	public static String post(String url, String jsonParams, boolean isNeedApikey)
	{
		HttpResponse response = null;
		HttpClient httpClient = HttpUtil.getHttpClient();
		HttpPost post = new HttpPost(url);
		String webContent = null;
		try
		{
			Log.i(TAG, "Post url:" + url);
			if (jsonParams != null) {
				Log.i(TAG, "参数：" + jsonParams);
			}
			
			if (null != jsonParams)
			{
				// Body encoding depends on the URL. A URL containing "/v1.0" gets a UTF-8 form
				// with fields format=json and params holding the JSON text. Any other URL gets the
				// raw JSON bytes in the platform default charset, as application/octet-stream. A
				// null jsonParams sends no body.
				if (url.contains("/v1.0")) // 以表单方式提交参数
				{
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("format", "json"));
					nvps.add(new BasicNameValuePair("params", jsonParams));
					post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				}
				else // 以二进制流提交参数
				{
					ByteArrayEntity postEntity = new ByteArrayEntity(jsonParams.getBytes());
					postEntity.setContentType("application/octet-stream");
					post.setEntity(postEntity);
				}
			}
			
			// isNeedApikey controls only APIKey; the timestamp and key headers are added in every
			// case.
			if (isNeedApikey)
			{
				post.setHeader("APIKey", Global.user.getAPIkey());
			}

			String time = getTime();
			post.setHeader("timestamp", time);
			String key = time + "MobileApp";
			post.setHeader("key", Util.md5(key, 16));
			response = httpClient.execute(post);
			if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				webContent = getResponse(response, null);
			}
			else
			{
				post.abort();
			}
			if(null == webContent){
				Log.i(TAG, "Post response: null");
			}
			Log.i(TAG, "Post response: " + webContent);
		} catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			post.abort();
		}
		return webContent;
	}
	
	
	/**
	 * 使用HttpClient 请求网址，下载内容
	 * 
	 * @param httpParam
	 * @return
	 */
	public static String httpRequest(HttpParam httpParam, int number)
	{
		HttpResponse response = null;
		String url = httpParam.getUrl();
		// A null URL returns null before any request object is built.
		if (url == null)
		{
			Log.e(TAG, "Load url为空.");
			return null;
		}
		HttpClient httpClient = HttpUtil.getHttpClient();
		HttpUriRequest request = null;
		String requestMethod = httpParam.getMethod();

		Log.i(TAG, "Load " + requestMethod + " url[" + number + "]:" + url);
		// The method string is compared exactly, so only lowercase "post" and "delete" select
		// those verbs; null or any other value, such as "POST", falls through to GET.
		if ("post".equals(requestMethod))
		{
			request = new HttpPost(url);
		}
		else if ("delete".equals(requestMethod)) 
		{
			request = new HttpDelete(url);
		}
		else
		{
			request = new HttpGet(url);
		}
		try
		{
			// Only POST requests carry a body, encoded by the same "/v1.0" rule as post.
			if ("post".equals(requestMethod) && httpParam.getJsonParams() != null)
			{
				Log.i(TAG, "params=" + httpParam.getJsonParams());
				
				if (url.contains("/v1.0")) // 以表单方式提交参数
				{
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("format", "json"));
					nvps.add(new BasicNameValuePair("params", httpParam.getJsonParams()));
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				}
				else // 以二进制流提交参数
				{
					ByteArrayEntity postEntity = new ByteArrayEntity(httpParam.getJsonParams().getBytes());
					postEntity.setContentType("application/octet-stream");
					((HttpPost) request).setEntity(postEntity);
				}
			}
			String time = getTime();
			((HttpRequestBase) request).setHeader("timestamp", time);
			
			// Unlike get and post, the APIKey and key headers are each optional here, controlled
			// by the HttpParam flags; timestamp is always sent.
			if (httpParam.isNeedApikey())
			{
				((HttpRequestBase) request).setHeader("APIKey", Global.user.getAPIkey());
			}
			
			if (httpParam.isNeedKey())
			{
				String key = time + "MobileApp";
				((HttpRequestBase) request).setHeader("key", Util.md5(key, 16));
			}


			response = httpClient.execute(request);
			if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// Passing httpParam lets getResponse save non-text bodies using its path, save
				// mode and skip-existing flag.
				return getResponse(response, httpParam);
			}
			else
			{
				((HttpRequestBase) request).abort();
				return null;
			}
		} catch (Exception e)
		{
			// Prints the stack trace when the exception has no message, so something beyond "null"
			// is recorded.
			if (e.getMessage() == null){
				e.printStackTrace();
			}
			Log.e(TAG, e.getMessage() + "  url=" + url);
			((HttpRequestBase) request).abort();
			return null;
		}

	}
	
	
	/**
	 * 返回一个String数据：文本或JSON返回其内容；文件写入后返回包含文件名的JSON；html或无法保存时返回null
	 * 
	 * @param response
	 */
	private static String getResponse(HttpResponse response, HttpParam param) throws IllegalStateException, IOException
	{
		// Starts from UTF-8 and "text/json", so a response without a Content-Type header is
		// decoded as UTF-8 text.
		String charset = CHARSET;
		String webContent = null;
		String contentType = "text/json";
		Header contentTypeHeader = response.getFirstHeader((HTTP.CONTENT_TYPE));
		if (null != contentTypeHeader)
		{
			contentType = contentTypeHeader.getValue();
			if (contentType != null && contentType.toLowerCase(Global.locale()).indexOf("charset") != -1)
			{
				// Takes everything after the last "=" as the charset: "application/json;
				// charset=GBK" gives "GBK".
				charset = contentType.substring(contentType.lastIndexOf("=") + 1).trim();
			}

		}
		InputStream is = response.getEntity().getContent();
		Log.i(TAG, "ContentType=" + contentType);
		// Text and JSON types other than text/html are read as a string, and text/html yields
		// null. Every other type, such as image/png, is handled as a file download.
		if ((contentType.contains("text") || contentType.contains("/json")) && !contentType.contains("text/html"))
		{ // 返回JSon数据
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				// Each line is prefixed with "\n" and the first prefix is then removed, so line
				// endings become "\n" and a trailing newline is dropped. For example, lines "a"
				// and "b" give "a\nb", and an empty body gives "".
				sb.append("\n").append(line);
			}
			if (response != null && response.getEntity() != null)
			{
				response.getEntity().consumeContent();
			}
			webContent = sb.toString().replaceFirst("\n", "");
			is.close();
		}
		else if (contentType.contains("text/html"))
		{
			webContent = null;
			is.close();
		}
		else
		{ // 返回文件
			String fileName = null;
			// Content length plus one; when the length is unknown (-1) this becomes 0. The value
			// is passed as the size to writeSdcardFile.
			long totalSize = response.getEntity().getContentLength() + 1;
			Header disposition = response.getFirstHeader("Content-Disposition");
			if (null != disposition)
			{ // Content-Disposition
				String headerValue = disposition.getValue();
				if (headerValue != null && headerValue.toLowerCase(Global.locale()).indexOf("filename") != -1)
				{
					// Takes the text after the last "=" and strips surrounding quotes, so
					// 'attachment; filename="a.png"' gives a.png. Without a Content-Disposition
					// header, the name is the URL's last path segment instead.
					fileName = headerValue.substring(headerValue.lastIndexOf("=") + 1).trim();
					if (fileName.startsWith("\"") && fileName.endsWith("\""))
					{
						fileName = fileName.substring(1, fileName.length() - 1);
					}
				}
			}
			else
			{// Content-Disposition == null
				fileName = param.getUrl().substring(param.getUrl().lastIndexOf("/") + 1);
			}
			// The name goes through Util.getSimpleNameOfPic and then lastPathSegment, which drops
			// any directory part.
			fileName = lastPathSegment(Util.getSimpleNameOfPic(fileName));
			// When the HttpParam asks to skip existing files and the file is already under its SD
			// card path, the stream is closed unread and the same success JSON is returned.
			if (param.isExsitNoDown() && FileUtil.sdcardFileExist(param.getPath(), fileName))
			{ // 存在无需下载文件
				Log.i(TAG, "文件" + fileName + "存在无需下载.");
				is.close();
				fileName = "{\"success\":1,\"fileName\":\"" + fileName + "\"}";
			}
			else if (fileName != null && param != null)
			{
				// Save mode 0 stores the file name in param and writes to the SD card under
				// param's path; any other value writes to flash storage by name.
				if (param.getSave() == 0)
				{
					param.setFileName(fileName);
					FileUtil.writeSdcardFile(totalSize, is, param);
				}
				else
				{
					FileUtil.writeFlashFile(fileName, is);
				}
				is.close();
				// The caller receives {"success":1,"fileName":"<name>"} instead of the file
				// contents.
				fileName = "{\"success\":1,\"fileName\":\"" + fileName + "\"}";
			}
			else
			{
				fileName = null;
				is.close();
			}
			webContent = fileName;
		}
		return webContent;
	}

	/**
	 * Returns the part after the last forward slash or backslash, or null when that part is empty,
	 * "." or "..". For example, "a/b\c.png" gives "c.png" and "dir/" gives null.
	 */
	private static String lastPathSegment(String name)
	{
		if (name == null)
		{
			return null;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (base.length() == 0 || ".".equals(base) || "..".equals(base))
		{
			return null;
		}
		return base;
	}

	public static MTalkResultVersion getLatestVersionInfo(String checkUrl){
		// get returns null on any failure, and Gson's fromJson returns null for a null string, so
		// a failed check yields null rather than an exception.
		String latestJason = HttpUtil.get(checkUrl);
		Gson gson = new Gson();
		MTalkResultVersion mResult = gson.fromJson(latestJason, MTalkResultVersion.class);
		return mResult;
	}

	/**
	 * Posts params as a URL-encoded form in the given encoding, or UTF-8 when encode is null; a
	 * null map sends an empty form. Unlike the other request methods, it adds no timestamp, key or
	 * APIKey headers and no ts parameter.
	 */
	public static String webPost(String url, Map<String, String> params, String encode){
		HttpResponse response = null;
		HttpClient httpClient = HttpUtil.getHttpClient();
		HttpPost post = new HttpPost(url);
		String webContent = null;
		try
		{
			Log.i(TAG, "Post url:" + url);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			if(null != params){
				Set<Map.Entry<String, String>> paramsSet = params.entrySet();
				for (Map.Entry<String, String> entry : paramsSet) {
					nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}

			Log.i(TAG, "nvps=" + nvps);

			if (null != encode)
			{
				post.setEntity(new UrlEncodedFormEntity(nvps, encode));
			}
			else
			{
				post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			}

			response = httpClient.execute(post);
			// Logs the response object itself, not its body.
			Log.i(TAG, "Post response: " + response);
			if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				webContent = getResponse(response, null);
			}
			else
			{
				post.abort();
			}
			Log.i(TAG, "Post webContent: " + webContent);
		} catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			post.abort();
		}

		return webContent;

		
	}
}
