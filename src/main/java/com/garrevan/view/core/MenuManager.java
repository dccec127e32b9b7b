/*
 * Keeps an in-memory list of cooking menus, building each one on first request from the cmd.json
 * unpacked under the menu folder of the app's storage path, and, when asked to, downloading the
 * menu's zip if no local copy exists. getMenu looks in the list, re-extracts the zip when the
 * extracted folder looks incomplete, rewrites actsType-style JSON into actsOpt form, then caches
 * the result. loadMenu stores the caller's WebView in a shared field, compares MD5s and either
 * replies at once or starts a download. The inner request class unzips or caches the reply and
 * calls a JavaScript success or failure callback on the UI thread.
 */
package com.garrevan.view.core;

import android.text.TextUtils;
import android.webkit.WebView;

import com.garrevan.base.core.RootActivity;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Menu;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.ZipUtil;
import com.garrevan.view.util.ViewGlobal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜谱管理类
 */
public class MenuManager {
	private static final String logTag = "d";
	/**
	 * Built eagerly and returned by getInstance; the constructor is public, so other instances
	 * with their own lists can still be made.
	 */
	private static MenuManager instance = new MenuManager();

	/**
	 * Cache searched linearly by id; addMenu does not check for duplicates.
	 */
	private List<Menu> menus;
	/**
	 * Last WebView given to loadMenu; callbacks read this field when they run, so a later loadMenu
	 * call redirects the result of any download still pending.
	 */
	private WebView webView;
	/**
	 * Cleared by every loadMenu call and set only on the MD5-match path, not after a download.
	 */
	private boolean menuLoaded = false;

	public MenuManager() {
		menus = new ArrayList<Menu>();
	}

	/**
	 * 获取菜谱
	 * 
	 * @param id
	 *            菜谱ID
	 * @param isWaitTimeout
	 *            本地不存在菜谱文件时是否下载
	 */
	public Menu getMenu(String id, boolean isWaitTimeout) {
		Menu menu = null;
		// The first entry with a matching id wins.
		for (Menu m : menus) {
			if (m.getId().equals(id)) {
				menu = m;
				break;
			}
		}
		// On a cache miss, a null or empty id skips loading and returns the null result.
		if (menu == null && !TextUtils.isEmpty(id)) {
			// Ids below 1 are rejected, for example "0" gives -1; a non-numeric id makes parseInt
			// throw NumberFormatException.
			if (Integer.parseInt(id) - 1 < 0) {
				Log.e(logTag, "menu id[" + id + "]not found");
				return null;
			}
			if (FileUtil.sdcardFileExist("menu", id + ".zip")) {
				// The zip exists but the folder fails the file-count check, so it is extracted
				// again; on failure the page is told, yet cmd.json is still read below.
				if (!isMenuZipValid(id)) {
					try {
						unzipAndReplaceMenu(id);
					} catch (Exception e) {
						if (webView != null) {
							webView.loadUrl("javascript: appLoadMenuFailCallback()");
						}
						e.printStackTrace();
					}
				}
			} else {
				// Without isWaitTimeout no download starts and the code falls through to read any
				// cmd.json already on disk.
				if (isWaitTimeout) {
					Log.e(logTag, "menu file [" + id + "] not found, need download");
					// id 大于 1077 的菜谱使用另一个下载地址
					String url = Integer.valueOf(id) > 1077 ? Constant.ADMIN_URL + "/cookbook/cmd/" + id
							: Constant.ADMIN_URL + "/cookbook/download/executeZip/" + id + ".zip";
					// A null WebView overwrites the shared field, so this download reports to no
					// page; the method returns null without waiting for it.
					loadMenu(url, null, null, null);
					return null;
				}
			}

			String menuJson = readMenuJson(id);
			Log.d(logTag, "getMenu json:" + menuJson);
			if (menuJson == null) {
				Log.e(logTag, "menu [" + id + "] not found");
				return null;
			}

			// This is a substring test on the raw text, so the word appearing anywhere, even
			// inside a value, triggers the conversion.
			if (menuJson.contains("actsType")) {// 需要转换为 actsOpt 格式
				try {
					JSONObject actsJson = new JSONObject(menuJson).optJSONObject("acts");
					if (actsJson == null) {
						Log.e(logTag, "\u83dc\u8c31\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u5e73\u53f0\u4e0a\u914d\u7f6e\u7684\u83dc\u8c31\uff1a" + menuJson);
						return null;
					}
					// Maps actsid to id and totalStep to total; in each step, auto "1" becomes
					// pause "0" and anything else pause "1", and an opts array such as
					// [{"dvid":"a","value":"5"}] becomes {"a":"5"}, a repeated dvid keeping its
					// last value.
					JSONObject json = new JSONObject();
					json.put("cmd", "actsOpt");
					json.put("id", actsJson.optString("actsid"));
					json.put("name", actsJson.optString("name"));
					json.put("total", actsJson.optString("totalStep"));
					JSONArray steps = new JSONArray();
					JSONArray actstpes = actsJson.optJSONArray("steps");
					if (actstpes != null) {
						for (int j = 0; j < actstpes.length(); j++) {
							Object actstepObj = actstpes.get(j);
							// JSON null entries print as "null", so both kinds of empty step are
							// skipped.
							if (actstepObj == null || actstepObj.toString().equals("null")) {
								continue;
							}
							JSONObject actJson = actstpes.getJSONObject(j);
							JSONObject json2 = new JSONObject();
							json2.put("pause", "1".equals(actJson.optString("auto")) ? "0" : "1");
							json2.put("notice", actJson.optString("startNotice"));
							json2.put("time", actJson.optString("worktime"));
							json2.put("mode", actJson.optString("mode"));
							json2.put("targetTemp", actJson.optString("targetTemp"));
							JSONObject optsObj = new JSONObject();
							JSONArray opts = actJson.optJSONArray("opts");
							if (opts != null) {
								for (int i = 0; i < opts.length(); i++) {
									JSONObject option = opts.getJSONObject(i);
									optsObj.put(option.getString("dvid"), option.getString("value"));
								}

								json2.put("opts", optsObj);
							}
							steps.put(json2);
						}
					}
					json.put("steps", steps);
					menuJson = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The menu is built and cached even if name or total cannot be parsed.
			menu = new Menu();
			menu.setId(id);
			menu.setMenuJson(menuJson);
			try {
				JSONObject menuObj = new JSONObject(menuJson);
				menu.setName(menuObj.optString("name"));
				int totalStep = Integer.parseInt(menuObj.optString("total"));
				menu.setTotalStep(totalStep);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			addMenu(menu);
		}
		return menu;
	}

	public void addMenu(Menu m) {
		menus.add(m);
	}

	public void removeMenu(Menu m) {
		menus.remove(m);
	}

	public static MenuManager getInstance() {
		return instance;
	}

	/**
	 * True when the extracted folder counts at least as many files as the zip has entries; for
	 * example 5 entries and 4 files gives false. A missing or unreadable zip also gives false.
	 */
	public static boolean isMenuZipValid(String menuId) {
		File fZip = new File(Constant.SOFT_PATH + File.separator + "menu", menuId + ".zip");
		if (!fZip.exists()) {
			return false;
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(fZip);
			long count = zipFile.size();
			long count2 = FileUtil.getFileCount(new File(Constant.SOFT_PATH + File.separator + "menu", menuId), true);

			if (count <= count2) {
				return true;
			}
		} catch (ZipException e) {
			Log.e(logTag, "zip\u6587\u4ef6\u5df2\u635f\u574f\uff0c\u6216\u4e0d\u662fzip\u6587\u4ef6");
		} catch (IOException e) {
			Log.e(logTag, "\u8bfb\u53d6zip\u6587\u4ef6\u51fa\u9519");
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e(logTag, "\u83dc\u8c31\u6587\u4ef6\u5939\u4e2d\u7684\u6587\u4ef6\u4e2a\u6570\u4e0e\u538b\u7f29\u5305\u4e2d\u7684\u6587\u4ef6\u6570\u4e0d\u540c\uff0c\u9700\u8981\u91cd\u65b0\u89e3\u538b");
		return false;
	}

	/**
	 * 解压并替换原文件
	 * 
	 * @param menuName
	 *            菜谱名，可带 .zip 后缀
	 */
	public static boolean unzipAndReplaceMenu(String menuName) throws Exception {
		// "12.zip" gives zip name "12.zip" and folder "12"; "12" gives "12.zip"; only the text
		// before the first ".zip" is kept.
		String zipFileName;
		if (menuName.endsWith(".zip")) {
			zipFileName = menuName;
			menuName = menuName.substring(0, menuName.indexOf(".zip"));
		} else {
			zipFileName = menuName + ".zip";
		}
		File fZip = new File(Constant.SOFT_PATH + File.separator + "menu" + File.separator + zipFileName);
		File menuDir = new File(Constant.SOFT_PATH + File.separator + "menu");
		// The zip, the target folder and the temporary _bak folder must all resolve inside the
		// menu folder; a name such as "../x" returns false before any file is touched.
		if (!isInMenuDir(menuDir, fZip) || !isInMenuDir(menuDir, new File(menuDir, menuName))
				|| !isInMenuDir(menuDir, new File(menuDir, menuName + "_bak"))) {
			Log.e(logTag, "menu file [" + zipFileName + "] is outside menu folder");
			return false;
		}
		if (!fZip.exists()) {
			return false;
		}
		if (FileUtil.sdcardFileExist("menu", zipFileName)) {
			String bakName = Constant.SOFT_PATH + File.separator + "menu" + File.separator + menuName + "_bak";
			// Extracts into the _bak folder first; the old folder is deleted only after extraction
			// returns, and an exception from extraction propagates before that delete.
			ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + "menu" + File.separator + zipFileName, bakName);
			Log.i(logTag, "\u89e3\u538b\u5b8c\u6210\u3002");

			FileUtil.deleteSdcardFolder("menu", menuName);
			Log.i(logTag, "\u5220\u9664\u539f\u6587\u4ef6\u3002");

			FileUtil.renameFolder("menu", menuName + "_bak", menuName);
			Log.i(logTag, "\u79fb\u52a8\u6587\u4ef6\u3002");

			return true;
		} else {
			return false;
		}
	}

	private static boolean isInMenuDir(File menuDir, File file) throws IOException {
		// The trailing separator stops a sibling such as "menu2" from matching, and the menu
		// folder itself does not match.
		String base = menuDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public String readMenuJson(String id) {
		String path = "menu" + File.separator + id;
		String json = FileUtil.readSdcardFileContent(path, "cmd.json");
		return json;
	}

	/**
	 * 下载菜谱文件并回调通知网页，调用方需要把wbView传过来，否则无法与网页通信
	 * 
	 * @param downloadUrl
	 *            下载菜谱的url
	 * @param wbView
	 * @param menuId
	 *            菜谱ID，可以为空
	 * @param menuMd5
	 *            菜谱MD5，可以为空
	 */
	public void loadMenu(String downloadUrl, WebView wbView, String menuId, String menuMd5) {
		menuLoaded = false;
		webView = wbView;
		Menu menu = null;
		if (menuId != null) {
			// Passing false here never starts a download, but it may load the menu from disk and
			// cache it.
			menu = getMenu(menuId, false);
		}
		if (menu != null) {
			// A null new MD5 never equals the local one, so the zip is downloaded again.
			boolean md5Same = isMenuMd5Same(menuId, menuMd5);
			if (!md5Same) { // 不同，需重新下载菜谱文件后回调
				// Drops the stale entry so the next getMenu rebuilds it from the new files.
				removeMenu(menu);
				downloadMenuZip(downloadUrl);
			} else { // 直接回调
				// With no WebView or no RootActivity context nothing is sent and menuLoaded stays
				// false.
				if (webView == null || !(Global.context instanceof RootActivity))
					return;
				((RootActivity) Global.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ViewGlobal.currentPage != null) {
							Log.i(logTag, "menu [" + menuId + "] exist, will not download, send menu json");
							webView.loadUrl("javascript: appLoadMenuSuccessCallback()");
							setMenuLoaded(true);
						}
					}
				});
			}
		} else {
			downloadMenuZip(downloadUrl);
		}
	}

	/**
	 * 下载菜谱zip包
	 * 
	 * @param downloadUrl
	 */
	private void downloadMenuZip(String downloadUrl) {
		String tempUrl = downloadUrl;
		Log.i(logTag, "download menu zip, URL=" + tempUrl);
		MenuDownloadRequest request = new MenuDownloadRequest(tempUrl);
		// An empty URL fails at once through onFail, so the page gets the failure callback without
		// a request.
		if (TextUtils.isEmpty(downloadUrl)) {
			request.onFail();
		} else {
			request.setPath("menu");
			HttpHelper.send(request); // 菜单下载请求
		}

	}

	public void sendMenuCmd(String menuJsonStr, String deviceId) {
		ViewGlobal.viewAction.updateCommand(deviceId, menuJsonStr, "send");
	}

	public void execMenu(Device cmdDev, String menuId, String payType) {
		if (cmdDev != null) {
			// This model sends "2" with payType and skips the menu lookup.
			if ("dqrzuh".equals(cmdDev.getModelId())) {
				ViewGlobal.viewAction.sendCommandWithTwoValues(cmdDev.getId(), "2", payType);
				return;
			}
			Menu menu = getMenu(menuId, false);
			if (menu != null) {
				// For needDevice(1), payType "1" sends the command and any other value removes it;
				// otherwise the value "1" is sent.
				if (menu.needDevice(1)) {
					if ("1".equals(payType)) {
						ViewGlobal.viewAction.sendCommand(cmdDev.getId());
					} else {
						ViewGlobal.viewAction.removeCommand(cmdDev.getId());
					}
				} else {
					ViewGlobal.viewAction.sendCommandWithValue(cmdDev.getId(), "1");
				}
				Log.d(logTag, "sendExecCmd set current speech index -1");
				// The speech index is reset after either command branch.
				cmdDev.setCurrentSpeechIndex(-1);
			} else {
				Log.e(logTag, "\u83dc\u8c31\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u542f\u52a8. id=" + menuId);
			}
		} else {
			Log.e(logTag, "\u8bbe\u5907\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u6267\u884c");
		}
	}

	/**
	 * 菜谱md5是否相同
	 */
	public boolean isMenuMd5Same(String menuId, String newMd5) {
		File menuZip = new File(Constant.SOFT_PATH + File.separator + "menu" + File.separator + menuId + ".zip");
		String oldMd5 = Util.md5(menuZip);
		Log.i(logTag, "menu md5:old=" + oldMd5 + " new=" + newMd5);
		if (oldMd5 == null || !oldMd5.equals(newMd5)) {
			Log.i(logTag, "menu [" + menuId + "]MD5\u4e0d\u76f8\u540c");
			return false;
		}
		Log.i(logTag, "menu [" + menuId + "]MD5\u76f8\u540c");
		return true;
	}

	/**
	 * 获取实际步骤
	 * 
	 * @param menu
	 *            菜谱对象
	 * @param dev
	 *            设备JSON，包含realStep、step和status字段
	 * @return 返回实际步骤
	 */
	public static String getRealStep(Menu menu, JSONObject dev) {
		// With a menu, status "4" lifts realStep to the last step index, and any status but "1"
		// lifts it to the index of step; for example realStep "2", step index 5, status "3" gives
		// "5", while status "1" keeps "2". Without a menu, realStep "0" is replaced by step unless
		// status is "1".
		String step = "0";
		if (dev == null)
			return step;
		step = dev.optString("realStep", "0");
		String status = dev.optString("status");
		if (menu != null) {
			int stepIndex = menu.getStepIndex(Integer.valueOf(dev.optString("step")));
			int maxStep = menu.getMaxStepIndex();
			Log.d(logTag, "getRealStep stepIndex,maxStep:" + stepIndex + "," + maxStep);
			if ("4".equals(status) && Integer.valueOf(step) < maxStep) {
				step = String.valueOf(maxStep);
			} else if (Integer.valueOf(step) < stepIndex && !"1".equals(status)) {
				step = String.valueOf(stepIndex);
			}
		} else {
			if ("0".equals(step) && !"1".equals(status)) {
				step = dev.optString("step");
			}
		}
		return step;
	}

	public boolean getMenuLoaded() {
		return menuLoaded;
	}

	public void setMenuLoaded(boolean menuLoaded) {
		this.menuLoaded = menuLoaded;
	}

	private class MenuDownloadRequest extends BaseRequest {

		public MenuDownloadRequest(String downloadUrl) {
			url = downloadUrl;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		protected void onSuccess(JSONObject obj) throws JSONException {
			try {
				// A reply with fileName is unzipped on disk; a reply whose data has cmd "actsOpt"
				// is cached directly with no files written.
				if (obj.has("fileName")) { // 下载菜单请求
					unzipAndReplaceMenu(obj.getString("fileName")); // 先解压菜谱文件
					notifyLoadResult(true);
				} else if (obj.has("data")) {
					JSONObject dataObj = obj.getJSONObject("data");
					if (dataObj.has("cmd") && "actsOpt".equals(dataObj.getString("cmd"))) {
						Menu menu = new Menu();
						menu.setId(dataObj.optString("id"));
						menu.setMenuJson(dataObj.toString());
						menu.setName(dataObj.optString("name"));
						menu.setTotalStep(Integer.parseInt(dataObj.optString("total")));
						// Added without checking for an existing entry with this id; getMenu
						// returns the first match in list order.
						MenuManager.this.addMenu(menu);
						notifyLoadResult(true);
					} else {
						notifyLoadResult(false);
					}
				} else {
					notifyLoadResult(false);
				}

			} catch (Exception e) {
				Log.e(TAG, "down menu zip error");
				notifyLoadResult(false);
				e.printStackTrace();
			}
		}

		@Override
		protected void onFail() {
			Log.e(TAG, "down menu zip error");
			notifyLoadResult(false);
		}

		/**
		 * The WebView is checked again inside the Runnable because the shared field may change
		 * before the UI thread runs it.
		 */
		private void notifyLoadResult(final boolean success) {
			if (webView == null || !(Global.context instanceof RootActivity))
				return;
			((RootActivity) Global.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ViewGlobal.currentPage != null) {
						if (webView != null) {
							if (success) {
								webView.loadUrl("javascript: appLoadMenuSuccessCallback()");
							} else {
								webView.loadUrl("javascript: appLoadMenuFailCallback()");
							}
						}
					}
				}
			});
		}
	}
}
