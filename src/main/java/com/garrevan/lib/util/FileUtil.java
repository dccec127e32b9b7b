/*
 * File and image helpers for app storage: text and byte I/O against assets, the app's private
 * files, and a folder tree rooted at Constant.SOFT_PATH on external storage, plus recursive delete
 * and count. Image loaders check the shared BitmapCache singleton first. On a miss they find a
 * file through getSdcardFile's name fallbacks or read from assets, decode it with a sample size
 * picked from its byte length, and cache only successful decodes. Context comes from
 * Global.instance(), so it must be set up before any call. initSdcard creates BASE_PATH and then
 * SOFT_PATH, which the SOFT_PATH-relative readers and writers rely on.
 */
package com.garrevan.lib.util;

import com.garrevan.base.util.BitmapCache;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.service.DeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
	private final static String TAG = FileUtil.class.getSimpleName();

	/** 读取assets下的文件内容，按指定编码返回字符串 */
	public static String readFile(Context context, String file, String code) {
		String res = null;
		try {
			InputStream in = context.getAssets().open(file);
			// The whole asset is sized with available() and read in one call; any exception, such
			// as a missing asset or an unknown charset name in code, yields null.
			int len = in.available();
			byte[] buf = new byte[len];
			in.read(buf, 0, len);
			res = new String(buf, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 根据文件名直接取得assets下的文件
	public static InputStream getAssetFile(String folder, String fileName)
			throws IOException {
		String fName = fileName;
		// A null or empty folder leaves the bare name; otherwise "tv" and "on.png" become
		// "tv/on.png" under assets.
		if (!TextUtils.isEmpty(folder)) {
			fName = folder + File.separator + fileName;
		}
		return Global.instance().getContext().getResources().getAssets()
				.open(fName);
	}

	public static Drawable getAssetImg(String dev, String imgName) {
		Bitmap bitmap = getAssetBitmapFile(dev, imgName);
		// Yields null when decoding failed rather than an empty drawable.
		return bitmap != null ? (new BitmapDrawable(Global.instance()
				.getContext().getResources(), bitmap)) : null;
	}

	// 从Asset目录取图片文件为Bitmap
	private static Bitmap getAssetBitmapFile(String dev, String imgName) {

		// Only reads the cache, keyed by the image name alone; storing the result is left to
		// callers such as loadBitmapFromCache.
		Bitmap tmpBitmap = BitmapCache.instance().getBitmap(imgName);
		if (tmpBitmap == null) {
			try {
				String fName = imgName;
				// A name without any dot gets ".png", so "switch" is opened as "switch.png".
				if (!imgName.contains(".")) {
					fName = imgName + ".png";
				}
				InputStream is = getAssetFile(dev, fName);
				// f is a file-system path, not the asset; when nothing exists there length() is 0,
				// which setOptions maps to inSampleSize 1.
				File f = new File(dev + "/" + fName);
				tmpBitmap = BitmapFactory.decodeStream(is, null,
						setOptions(f.length()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tmpBitmap;
	}

	/** 读取存储在flash目录上的文件 */
	public static String readFlashFileData(String fName) {
		// Returns "" rather than null when the private file cannot be read.
		String res = "";
		try {
			FileInputStream fin = Global.instance().getContext()
					.openFileInput(fName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String readSdcardFileContent(String path, String fName) {
		// null means unmounted storage or no matching file; "" means the read itself failed. The
		// existence check also accepts variant names, while the read opens fName exactly as given.
		String res = null;
		if (sdcardExist() && sdcardFileExist(path, fName)) {
			res = "";
			try {
				FileInputStream fin = new FileInputStream(Constant.SOFT_PATH
						+ File.separator + path + File.separator + fName);
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/** 读取Sdcard上的文件返回FileInputStream对象 */
	public static FileInputStream readSdcardFile(String path, String fName)
			throws FileNotFoundException {
		// Returns null instead of throwing when storage is unmounted or no candidate name exists.
		FileInputStream res = null;
		if (sdcardExist() && sdcardFileExist(path, fName)) {
			res = new FileInputStream(Constant.SOFT_PATH + File.separator
					+ path + File.separator + fName);
		}
		return res;
	}

	public static void writeSdcardFile(long len, InputStream is, HttpParam param)
			throws IOException {
		// 创建文件
		String savePath = Constant.SOFT_PATH + File.separator;
		// With no sub-path the file goes straight under SOFT_PATH.
		if (param.getPath() == null) {
			savePath += param.getFileName();
		} else {
			File path = new File(savePath + param.getPath());
			// Canonical resolution rejects a sub-path such as "../x" that leaves SOFT_PATH, before
			// any directory is created.
			if (!isUnderSoftPath(path)) {
				throw new IOException("Invalid path: " + param.getPath());
			}
			if (!path.isDirectory()) {
				// A failed mkdirs only logs and returns, so nothing is written and the caller gets
				// no exception.
				if (!path.mkdirs()) {
					Log.i(TAG, "Create folder failed!" + param.getPath());
					return;
				}
			}
			savePath += param.getPath() + File.separator + param.getFileName();
		}
		File saveFile = new File(savePath);
		// Checked again because the file name itself may contain separators or "..".
		if (!isUnderSoftPath(saveFile)) {
			throw new IOException("Invalid file name: " + param.getFileName());
		}
		FileOutputStream fos = new FileOutputStream(saveFile);
		// 把数据存入路径+文件名
		byte[] buf = new byte[512];
		int ch = -1;
		long count = 0;
		int percent = 0;
		int ppercent = 0;
		// An unknown length of -1 is treated as 10000 bytes, so percent can pass 100 on longer
		// bodies.
		if (len == -1) {
			len = 10000;
		}
		while ((ch = is.read(buf)) != -1) {
			if (param != null && param.getCallback() != null) {
				count += ch;
				// Example: len 20000 after three 512-byte reads gives count 1536 and percent 7.
				percent = (int) ((float) count / len * 100);
				// Reports only when percent has risen by more than 5 since the last report, so
				// from 0 the first callback comes at 6 or more.
				if (percent - ppercent > 5) {
					param.getCallback().onProgress(String.valueOf(percent),
							param.getCallCode());
					ppercent = percent;
				}
			}
			fos.write(buf, 0, ch);
		}
		fos.close();
	}

	private static boolean isUnderSoftPath(File f) throws IOException {
		// Canonical paths resolve ".." and symlinks; the trailing separator stops a sibling like
		// ".../softer" from matching base ".../soft/", and SOFT_PATH itself does not match.
		String base = new File(Constant.SOFT_PATH).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}

	public static void writeSdcardFile(String path, String fName, String content)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(
				Constant.SOFT_PATH + File.separator + path + File.separator
						+ fName));
		// Encodes with the platform default charset and replaces any existing file.
		fos.write(content.getBytes());
		fos.close();
	}

	public static void writeSdcardFile(String path, InputStream is)
			throws IOException {
		// path is a complete path, not relative to SOFT_PATH; the copy loop ends when read returns
		// 0 or -1.
		FileOutputStream fos = new FileOutputStream(new File(path));
		// 把数据存入路径+文件名
		byte[] buf = new byte[1024];
		int ch = is.read(buf);
		while (ch > 0) {
			fos.write(buf, 0, ch);
			ch = is.read(buf);
		}
		fos.close();
	}

	public static void writeFlashFile(String path, InputStream is)
			throws IOException {
		FileOutputStream fos = Global.instance().getContext()
				.openFileOutput(path, Context.MODE_PRIVATE);
		int data = is.read();
		while (data != -1) {
			fos.write(data);
			data = is.read();
		}
		fos.close();
	}

	/** 删除Sdcard上指定目录下的文件 */
	public static void deleteSdcardFile(String path, String fName) {
		File file = new File(Constant.SOFT_PATH + File.separator + path,
				fName);
		// A missing file is ignored and the delete result is not checked.
		if (file.exists()) {
			file.delete();
		}
	}

	/** 删除Sdcard上与图片同名的文件夹 */
	public static void deleteSdcardFolder(String path, String fName) {
		// The folder is named by whatever Util.getSimpleNameOfPic returns for fName.
		String folderName = Util.getSimpleNameOfPic(fName);
		File file = new File(Constant.SOFT_PATH + File.separator + path,
				folderName);
		if (file.exists()) {
			delFolder(Constant.SOFT_PATH + File.separator + path
					+ File.separator + folderName);
		}
	}

	/** 重命名文件夹，然后删除原路径 */
	public static void renameFolder(String path, String fName, String newName) {
		File file = new File(Constant.SOFT_PATH + File.separator + path,
				fName);
		if (file.exists()) {
			// delFolder on the old path runs only when the rename succeeded.
			if (file.renameTo(new File(Constant.SOFT_PATH + File.separator + path,
					newName))) {
				delFolder(Constant.SOFT_PATH + File.separator + path
						+ File.separator + fName);
			}
		}
	}

	/** 判断sdcard是否存在 */
	public static boolean sdcardExist() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/** 创建程序所需基本目录 */
	public static boolean initSdcard() {
		// 判断是否可以写SD卡
		if (!FileUtil.sdcardExist()) {
			Log.i(TAG, "sdcard not exist!!");
			return false;
		}
		Log.i(TAG, "app base path:" + Constant.BASE_PATH);
		File path = new File(Constant.BASE_PATH);
		// 新建存储文件的目录
		if (!path.isDirectory()) {
			// mkdir creates a single level, so BASE_PATH is made first and SOFT_PATH next, each
			// needing its parent to exist.
			if (!path.mkdir()) {
				Log.i(TAG, "create app base folder failed!");
				return false;
			}
		}
		Log.i(TAG, "app base folder exists...");
		path = new File(Constant.SOFT_PATH);
		if (!path.isDirectory()) {
			if (!path.mkdir()) {
				Log.i(TAG, "create software folder failed!" + Constant.SOFT_PATH);
				return false;
			}
		}
		return true;
	}

	// 判断sdcard上的文件是否存在
	public static boolean sdcardFileExist(String path, String imgName) {
		// Lookup order: imgName as given, then the getSimpleNameOfPic name, then that name plus
		// ".png" when imgName has no ".png".
		boolean res = false;
		if (imgName != null) {
			String sPath = Constant.SOFT_PATH;
			if (path != null) {
				sPath += File.separator + path;
			}
			File file = new File(sPath, imgName);
			if (file.exists()) {
				res = true;
			} else {
				String fName = Util.getSimpleNameOfPic(imgName);
				file = new File(Constant.SOFT_PATH + File.separator + path,
						fName);
				if (file.exists()) {
					res = true;
				} else if (imgName.contains(".png") == false) {
					fName = fName + ".png";
					file = new File(Constant.SOFT_PATH + File.separator + path,
							fName);
					if (file.exists()) {
						res = true;
					}
				}
			}
		}
		return res;
	}

	/** 判断SOFT_PATH目录下的图片文件是否存在 **/
	public static boolean sdcardFileExist(String imgName) {
		// Same three-step lookup as the two-argument form, directly under SOFT_PATH.
		boolean res = false;
		File file = new File(Constant.SOFT_PATH, imgName);
		if (file.exists()) {
			res = true;
		} else {
			String fName = Util.getSimpleNameOfPic(imgName);
			file = new File(Constant.SOFT_PATH, fName);
			if (file.exists()) {
				res = true;
			} else if (imgName.contains(".png") == false) {
				fName = fName + ".png";
				file = new File(Constant.SOFT_PATH, fName);
				if (file.exists()) {
					res = true;
				}
			}
		}
		return res;
	}

	/** 根据文件名从Sdcard上取得文件 */

	public static File getSdcardFile(String path, String fName) {
		File file = null;
		if (sdcardExist()) {
			String savePath = Constant.SOFT_PATH;
			if (path != null) {
				savePath += File.separator + path;
			}
			file = new File(savePath, fName);
			// The third candidate appends ".png" to the full fName, so "lamp" is tried as
			// "lamp.png"; null is returned when storage is unmounted or no candidate exists.
			if (!file.exists()) {
				String sfName = Util.getSimpleNameOfPic(fName);
				file = new File(savePath, sfName);
				if (!file.exists() && !fName.contains(".png")) {
					sfName = fName + ".png";
					file = new File(savePath, sfName);
				}
			}
			if (!file.exists()) {
				file = null;
			}
		}
		return file;
	}

	// 将网络文件缓存到sd卡
	public static void loadNetFileToSdcard(Context context, String strurl) {
		// Does nothing for a null URL or unmounted storage.
		if (strurl == null
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) == false) {
			return;
		}
		FileOutputStream fos = null;
		URL url = null;
		InputStream in = null;
		// Saved at the external storage root under the URL's last segment, replacing any earlier
		// copy; checkFileFromCache looks in the same place.
		File file = new File(
				Environment.getExternalStorageDirectory().toString(),
				getFileName(strurl));
		try {
			fos = new FileOutputStream(file);
			url = new URL(strurl);
			in = url.openStream();
			int res = in.read();
			while (res != -1) {
				fos.write(res);
				res = in.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed download removes the partly written file.
			file.delete();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}

		}
	}

	/** 获取某一路径的文件名 */
	public static String getFileName(String strurl) {
		String fileName = null;
		if (strurl == null || strurl.length() == 0) {
			return fileName;
		}
		return strurl.substring(strurl.lastIndexOf("/") + 1);
	}

	/** 判断网络文件是否已缓存在sd卡根目录 */
	public static boolean checkFileFromCache(String strurl) {
		File file = new File(
				Environment.getExternalStorageDirectory().toString(),
				getFileName(strurl));
		// A directory with the same name does not count as cached.
		return file.exists() && !file.isDirectory();
	}

	/** 从缓存或sd卡获取图片 */
	public static Drawable loadImg(String path, String imgName) {
		Bitmap tmpBitmap = loadImgBitmap(path, imgName);
		return bitmapToDrawable(tmpBitmap);
	}

	public static Drawable bitmapToDrawable(Bitmap bm) {
		// bm is not checked, so a null bitmap still yields a drawable and loadImg never returns
		// null.
		return new BitmapDrawable(Global.instance().getContext().getResources(),
				bm);
	}

	// 从缓存或sd卡获取图片Bitmap
	public static Bitmap loadImgBitmap(String path, String imgFileName) {
		if (imgFileName == null) {
			return null;
		} else {
			String imgName = imgFileName;
			// The cache key joins path and name with no separator, for example "dev1" and "a.png"
			// give "dev1a.png", while the disk lookup treats path as a folder.
			if (path != null) {
				imgName = path + imgFileName;
			}
			Bitmap tmpBitmap = BitmapCache.instance().getBitmap(imgName);
			if (tmpBitmap == null) {
				File file = FileUtil.getSdcardFile(path, imgFileName);
				if (file == null) {
					return null;
				} else {
					tmpBitmap = loadBitmapFromFile(file);
					// Only successful decodes are cached, so a failed image is tried again on the
					// next call.
					if (tmpBitmap != null) {
						BitmapCache.instance()
								.addCacheBitmap(tmpBitmap, imgName);
					}
				}
			}
			return tmpBitmap;
		}
	}

	private static Bitmap loadBitmapFromFile(File file) {
		Bitmap tmpBitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// Decodes from the file descriptor with a sample size chosen from the file length; any
			// I/O error leaves null, and the stream is closed in finally.
			tmpBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
					setOptions(file.length()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tmpBitmap;
	}

	/** @param bitmap
	 * @return 圆形图片生成方法 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// 圆形图片宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float roundPx, left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// Crops a centred square whose side is the shorter edge. A 200x100 image gives clip 50,
		// source x from 50 to 150, a 100x100 output and radius 50. Integer division truncates odd
		// differences, so 201x100 takes 101 source columns into 100.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int color = 0xff424242;
		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Fills the output with transparent pixels, so the corners stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// A rounded rect whose radius is half its side is a full disc; only its alpha matters
		// after the next mode change.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the disc was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	public static Drawable loadProductDrawable(String fileName) {
		Bitmap b = loadProductBitmap(fileName);
		return b == null ? null : (new BitmapDrawable(Global.instance()
				.getContext().getResources(), b));
	}

	public static Bitmap loadProductBitmap(String imgFileName) {
		if (imgFileName == null) {
			return null;
		} else {
			// Product images are cached under the bare file name and read from products/images.
			Bitmap tmpBitmap = BitmapCache.instance().getBitmap(imgFileName);
			if (tmpBitmap == null) {
				File file = FileUtil.getSdcardFile("products" + File.separator
						+ "images", imgFileName);
				if (file == null) {
					return null;
				} else {
					tmpBitmap = loadBitmapFromFile(file);
					if (tmpBitmap != null) {
						BitmapCache.instance().addCacheBitmap(tmpBitmap,
								imgFileName);
					}
				}
			}
			return tmpBitmap;
		}
	}

	public static Bitmap loadBitmapFromCache(String deviceId, String imgFileName) {
		if (TextUtils.isEmpty(imgFileName) || TextUtils.isEmpty(deviceId)) {
			return null;
		}
		String key;
		Device dev = null;
		// 虚拟设备的图片从assets读取
		if (deviceId.startsWith("_virtual_")) {
			String deviceType = deviceId
					.substring("_virtual_".length());
			key = deviceType.replace("_", "") + imgFileName;
		} else {
			dev = DeviceManager.instance().getDevice(deviceId);
			if (dev == null) {
				return null;
			}
			// indexOf greater than 0 means a leading "/" still counts as a bare name; a name with
			// an inner slash is its own key and is split into folder and file.
			if (imgFileName.indexOf('/') > 0) {
				key = imgFileName;
			} else {
				// Bare names of real devices are keyed by device type plus name, so devices of one
				// type share cached images.
				key = dev.getType() + imgFileName;
			}
		}
		Bitmap tmpBitmap = BitmapCache.instance().getBitmap(key);
		if (tmpBitmap == null) {
			if (deviceId.startsWith("_virtual_")) {
				tmpBitmap = getAssetBitmapFile(deviceId
						.substring("_virtual_".length())
						+ "/" + "images", imgFileName);
			} else {
				File file;
				if (imgFileName.indexOf('/') > 0) {
					Log.i(TAG, "fileName=" + imgFileName);
					String imgPath = imgFileName.substring(0,
							imgFileName.lastIndexOf('/'));
					file = FileUtil.getSdcardFile(imgPath,
							imgFileName.substring(imgFileName.lastIndexOf('/')
									+ 1));
				} else {
					file = FileUtil.getSdcardFile(dev.getFolderName()
							+ File.separator + "images",
							imgFileName);
				}
				if (file == null) {
					return null;
				} else {
					tmpBitmap = loadBitmapFromFile(file);
				}
			}
			// Images from assets and from storage are both cached under the key built above.
			if (tmpBitmap != null) {
				BitmapCache.instance().addCacheBitmap(tmpBitmap, key);
			}
		}
		return tmpBitmap;
	}

	private static BitmapFactory.Options setOptions(long fileLength) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Thresholds by bytes: under 250 KB gives 1, under 300 KB gives 2, under 800 KB gives 4,
		// under 1 MB gives 6, else 8. A 500 KB file decodes at about a quarter of each dimension.
		if (fileLength < 250 * 1024) {
			options.inSampleSize = 1;
		} else if (fileLength < 300 * 1024) {
			options.inSampleSize = 2;
		} else if (fileLength < 800 * 1024) {
			options.inSampleSize = 4;
		} else if (fileLength < 1024 * 1024) {
			options.inSampleSize = 6;
		} else {
			options.inSampleSize = 8;
		}
		return options;
	}

	/** 从缓存、Sdcard或assets读取设备图片 */
	public static Drawable loadImgFromCache(String deviceId, String imgFileName) {
		Bitmap tmpBitmap = loadBitmapFromCache(deviceId, imgFileName);
		return tmpBitmap == null ? null
				: (new BitmapDrawable(Global.instance().getContext()
						.getResources(), tmpBitmap));
	}

	public static JSONArray loadDeviceTypes(String dev) {
		// Expects {"data":[{"children":[...]}]} in products/<dev>; a missing file or any other
		// shape ends in an empty array, so the result is not null.
		String reuslt = readSdcardFileContent("products", dev);
		JSONObject result;
		JSONArray dataArray = null;
		try {
			result = new JSONObject(reuslt == null ? "" : reuslt);
			if (result != null) {
				dataArray = result.getJSONArray("data")
						.getJSONObject(0).getJSONArray("children");
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "sd卡中的缓存的设备层级数据有误.");
			dataArray = new JSONArray();
		}
		return dataArray;
	}

	public static long getFileCount(File f, boolean containFolder) {
		long size = 0;
		// 文件或者文件夹
		File flist[] = f.listFiles();
		if (flist == null) {
			return size;
		}
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			// 如果是文件夹的话，递归调用
			if (flist[i].isDirectory()) {
				// Each subdirectory is counted in its parent's listing. A folder with 2 files and
				// one subfolder holding 3 files gives 6, or 5 when containFolder is false.
				size = size + getFileCount(flist[i], containFolder);
				// 如果不包含文件夹，需要自行减一
				if (!containFolder) {
					size--;
				}
			}
		}
		return size;
	}
	
	/** 删除文件夹及其内容 */
	public static void delFolder(String folderPath) {
		try {
			// Contents go first because File.delete removes only empty directories; any exception
			// is printed and swallowed.
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 删除指定文件夹下所有文件 path 文件夹完整绝对路径 */
	public static boolean delAllFile(String path) {
		// true only when at least one subdirectory was found; a missing path, a plain file or a
		// folder holding only files gives false, whatever the deletes returned.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subfolders are joined with "/" here, unlike the separator-aware path used for
				// temp.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
}
