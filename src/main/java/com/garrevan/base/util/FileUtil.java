/*
 * Static helpers that handle the app's files on external storage, in assets and in private
 * internal storage. initSdcard checks that external storage is mounted and writable and creates
 * the two folders under Constant paths; most card readers and writers then build paths as
 * SOFT_PATH/path/fileName. The image loaders share one pattern: they ask BitmapCache for a key,
 * then find the file (card lookup with fallback names, or an asset), decode it with a sample size
 * picked by setOptions from the file length, and store non-null results under the same key. Most
 * methods read Global.context, so it must be set before they are called.
 */
package com.garrevan.base.util;

import android.app.Activity;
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
import android.widget.ImageView;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.request.BaseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static and works only from its arguments, Constant
 * paths and Global.context.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Returns true only when external storage is mounted, storage permission is granted, and both
     * BASE_PATH and SOFT_PATH exist as directories. mkdir creates only the last path element, so
     * if SOFT_PATH lies inside BASE_PATH the base folder has to be created first, as done here.
     */
    public static boolean initSdcard() {
        if (!FileUtil.sdcardExist()) {
            Log.i(TAG, "sdcard not exist!!");
            return false;
        }

        if (!PermissionUtil.selfStoragePermissionGranted(Global.context)) {
            Log.i(TAG, "sdcard has no WRITE_EXTERNAL_STORAGE permission!");
            return false;
        }

        Log.i(TAG, "app base path:" + Constant.BASE_PATH);

        // 创建软件的存放的基本文件过
        File file = new File(Constant.BASE_PATH);
        if (!file.isDirectory()) {
            if (!file.mkdir()) {
                Log.i(TAG, "create app base folder failed!");
                return false;
            }
        }
        Log.i(TAG, "app base folder exists...");

        file = new File(Constant.SOFT_PATH);
        if (!file.isDirectory()) {
            if (!file.mkdir()) {
                Log.i(TAG, "create software folder failed!" + Constant.SOFT_PATH);
                return false;
            }
        }

        return true;
    }

    // 读取data/asset中的文件
    public static String readFile(Context context, String path, String encoding) {
        // Returns null when the asset cannot be opened or decoded with the given encoding, because
        // the catch leaves res unset.
        String res = null;
        try {
            InputStream is = context.getAssets().open(path);

            // available() is taken as the full asset length, and a single read call fills the
            // buffer.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);

            // Convert the buffer into a string.
            res = new String(buffer, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean sdcardExist() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries three names in turn and returns on the first that exists. First the exact fileName
     * under SOFT_PATH/path, or SOFT_PATH alone when path is null. Then the name
     * Util.getSimpleNameOfPic derives from fileName. Then that derived name plus ".png" when
     * fileName has no ".png". A null fileName returns false before any lookup.
     */
    public static boolean sdcardFileExist(String path, String fileName) {
        if (fileName == null) {
            return false;
        }
        String root = Constant.SOFT_PATH;
        if (path != null) {
            root = root + File.separator + path;
        }

        File file = new File(root, fileName);
        if (file.exists()) {
            return true;
        }
        String name = Util.getSimpleNameOfPic(fileName);
        // Unlike the first lookup, the fallbacks always join SOFT_PATH, a separator and path,
        // whether or not path is null.
        file = new File(Constant.SOFT_PATH + File.separator + path, name);
        if (file.exists()) {
            return true;
        }

        if (!fileName.contains(".png")) {
            name = name + ".png";
            file = new File(Constant.SOFT_PATH + File.separator + path, name);
            if (file.exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same three-step lookup as the two-argument overload, but directly in SOFT_PATH. A null
     * fileName is not checked here.
     */
    public static boolean sdcardFileExist(String fileName) {
        File file = new File(Constant.SOFT_PATH, fileName);
        if (file.exists()) {
            return true;
        }
        String name = Util.getSimpleNameOfPic(fileName);
        file = new File(Constant.SOFT_PATH, name);
        if (file.exists()) {
            return true;
        }

        if (!fileName.contains(".png")) {
            name = name + ".png";
            file = new File(Constant.SOFT_PATH, name);
            if (file.exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first existing match, or null when storage is not mounted or nothing matches.
     * The third try differs from sdcardFileExist: it appends ".png" to the original fileName, not
     * to the derived simple name.
     */
    public static File getSdcardFile(String path, String fileName) {
        if (!sdcardExist()) {
            return null;
        }

        String root = Constant.SOFT_PATH;
        if (path != null) {
            root = root + File.separator + path;
        }

        File file = new File(root, fileName);
        if (!file.exists()) {
            String convertFileName = Util.getSimpleNameOfPic(fileName);
            file = new File(root, convertFileName);
            if (!file.exists()) {
                if (!fileName.contains(".png")) {
                    convertFileName = fileName + ".png";
                    file = new File(root, convertFileName);
                }
            }
        }

        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * An empty or null path means fileName is opened at the asset root. The caller owns the
     * returned stream, and a missing asset throws IOException.
     */
    public static InputStream getAssetFile(String path, String fileName) throws IOException {
        String finalName;
        if (!TextUtils.isEmpty(path)) {
            finalName = path + File.separator + fileName;
        } else {
            finalName = fileName;
        }
        return Global.context.getResources().getAssets().open(finalName);
    }

    public static Drawable getAssetImg(String path, String fileName) {
        Drawable drawable = null;
        Bitmap bitmap = getAssetBitmapFile(path, fileName);
        if (bitmap != null) {
            drawable = new BitmapDrawable(Global.context.getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * The cache is read with the bare fileName, but a bitmap decoded here is not added to the
     * cache; loadBitmapFromCache adds it under its own key.
     */
    public static Bitmap getAssetBitmapFile(String path, String fileName) {
        Bitmap bitmap = BitmapCache.instance().getBitmap(fileName);
        if (bitmap == null) {
            try {
                if (!fileName.contains("."))
                    fileName = fileName + ".png";
                // The sample size comes from the length of a filesystem File built from
                // path/fileName, not from the asset. File.length returns 0 when no such file
                // exists on disk, and that gives inSampleSize 1.
                bitmap = BitmapFactory.decodeStream(FileUtil.getAssetFile(path, fileName), null, setOptions(new File(path + "/" + fileName).length()));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Reads a whole file from app-private storage as UTF-8. Any failure returns the empty string,
     * not null.
     */
    public static String readFlashFileData(String fileName) {
        String res = "";
        try {
            FileInputStream fin = Global.context.openFileInput(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns null when storage is not mounted or sdcardFileExist finds no candidate. The open
     * below uses only the exact path and fileName, so a match found only through a fallback name
     * ends in the catch and returns "".
     */
    public static String readSdcardFileContent(String path, String fileName) {
        if (!sdcardExist()) {
            return null;
        }

        if (!sdcardFileExist(path, fileName)) {
            return null;
        }
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(Constant.SOFT_PATH + File.separator + path + File.separator + fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same existence checks as readSdcardFileContent. If only a fallback name exists, opening the
     * exact name throws FileNotFoundException. The caller must close the returned stream.
     */
    public static FileInputStream readSdcardFile(String path, String fileName) throws FileNotFoundException {
        if (!sdcardExist()) {
            return null;
        }

        if (!sdcardFileExist(path, fileName)) {
            return null;
        }

        return new FileInputStream(Constant.SOFT_PATH + File.separator + path + File.separator + fileName);
    }

    /**
     * Copies the stream to SOFT_PATH/[req path/]req file name and creates missing subfolders with
     * mkdirs. If the folder cannot be created, it returns without writing or reporting anything.
     * The input stream is left open for the caller to close.
     */
    public static void writeSdcardFile(long fileSize, InputStream is, BaseRequest req) throws IOException {
        String newFileName = Constant.SOFT_PATH + File.separator;

        if (req.getPath() == null) {
            newFileName = newFileName + req.getFileName();
        } else {
            File file = new File(newFileName + req.getPath());
            if (!file.isDirectory()) {
                if (!file.mkdirs()) {
                    Log.i(TAG, "Create folder failed!" + req.getPath());
                    return;
                }
            }
            newFileName = newFileName + req.getPath() + File.separator + req.getFileName();
        }
        FileOutputStream fos = new FileOutputStream(new File(newFileName));
        byte[] buff = new byte[512];// 512字节缓冲区
        long totalReadBytes = 0L;
        // An unknown size (-1) is replaced by 10000 bytes, so progress is only an estimate and can
        // pass 100 for larger streams.
        if (fileSize == -1L) {
            fileSize = 10000L;
        }
        int progress = 0;
        int lastProgress = 0;
        int len = 0;
        while ((len = is.read(buff)) != -1) {
            totalReadBytes += len;
            // The percentage is reported only when it has risen more than 5 points since the last
            // report. Example: fileSize 100000 and 6144 bytes read gives 6, and 6 - 0 > 5, so
            // onProgress(6) is called and lastProgress becomes 6.
            progress = (int) (((float) totalReadBytes / fileSize) * 100);
            if (progress - lastProgress > 5) {
                req.onProgress(progress);
                lastProgress = progress;
            }
            fos.write(buff, 0, len);
        }

        fos.close();
    }

    /**
     * Overwrites SOFT_PATH/path/fileName with txt encoded in the platform default charset. It does
     * not create missing folders, so a missing path throws FileNotFoundException.
     */
    public static void writeSdcardFile(String path, String fileName, String txt) throws IOException {
        FileOutputStream fos = new FileOutputStream(new File(Constant.SOFT_PATH + File.separator + path + File.separator + fileName));
        fos.write(txt.getBytes());
        fos.close();

    }

    /**
     * fileName is a full path here, not relative to SOFT_PATH. Copying stops at the first read
     * that returns 0 or -1.
     */
    public static void writeSdcardFile(String fileName, InputStream is) throws IOException {
        FileOutputStream fos = new FileOutputStream(new File(fileName));
        byte[] buff = new byte[1024];
        int hasRead = is.read(buff);
        while (hasRead > 0) {
            fos.write(buff, 0, hasRead);
            hasRead = is.read(buff);
        }
        fos.close();
    }

    /**
     * MODE_PRIVATE replaces any existing private file of that name. The copy goes one byte per
     * read and write call until end of stream.
     */
    public static void writeFlashFile(String fileName, InputStream is) throws IOException {
        FileOutputStream fos;
        fos = Global.context.openFileOutput(fileName, Context.MODE_PRIVATE);
        int hasRead = is.read();
        while (hasRead != -1) {
            fos.write(hasRead);
            hasRead = is.read();
        }
        fos.close();
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public static void deleteSdcardFile(String path, String fileName) {
        File file = new File(Constant.SOFT_PATH + File.separator + path, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The folder name comes from Util.getSimpleNameOfPic(fileUrl), not from fileUrl itself. The
     * whole tree is removed through delFolder.
     */
    public static void deleteSdcardFolder(String path, String fileUrl) {
        String name = Util.getSimpleNameOfPic(fileUrl);
        File file = new File(Constant.SOFT_PATH + File.separator + path, name);
        if (file.exists()) {
            delFolder(Constant.SOFT_PATH + File.separator + path + File.separator + name);
        }
    }

    /**
     * Renames within SOFT_PATH/path. Nothing happens when oldName does not exist.
     */
    public static void renameFolder(String path, String oldName, String newName) {
        File file = new File(Constant.SOFT_PATH + File.separator + path, oldName);
        if (file.exists()) {
            File newFile = new File(Constant.SOFT_PATH + File.separator + path, newName);
            if (file.renameTo(newFile)) {
                // This deletes whatever still sits at oldName after a successful rename. After a
                // failed rename the old folder is kept.
                delFolder(Constant.SOFT_PATH + File.separator + path + File.separator + oldName);
            }
        }
    }

    /**
     * 删除文件夹
     */
    public static void delFolder(String folderPath) {
        // File.delete cannot remove a non-empty directory, so the contents are cleared first. Any
        // exception is printed and swallowed, so callers get no failure signal.
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            File myFilePath = new File(folderPath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the path only if it exists. File.delete on a directory succeeds only when it is
     * empty, so unlike delFolder this does not remove contents.
     */
    public static void delZipFolder(String folderPath) {
        File myFilePath = new File(folderPath);
        if (!myFilePath.exists()) {
            return;
        }
        // 删除空文件夹
        myFilePath.delete();
    }

    /**
     * Deletes the plain files in the tree and recurses into subdirectories. Returns true only when
     * at least one subdirectory was met, and false for a missing path or a non-directory.
     */
    public static boolean delAllFile(String path) {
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
                // Child paths are joined with "/" here, while the entry check above joins with
                // File.separator or none when path already ends with one. delFolder calls
                // delAllFile again on the same folder before deleting it.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    public static String getFileName(String pathandname) {

        if (pathandname == null || pathandname.length() == 0) {
            return null;
        }

        int start = pathandname.lastIndexOf("/");

        return pathandname.substring(start + 1);

    }

    /**
     * Looks only in the external storage root, under the last URL segment, which is the same
     * location loadNetFileToSdcard writes to.
     */
    public static boolean checkFileFromCache(String url) {
        File file = new File(Environment.getExternalStorageDirectory().toString(), FileUtil.getFileName(url));
        if (file.exists() && !file.isDirectory()) {
            return true;
        }

        return false;
    }

    /**
     * Downloads the URL one byte at a time into the external storage root, under the name
     * getFileName gives. The network I/O blocks the calling thread. On IOException the partly
     * written file is deleted, so a failed download does not pass checkFileFromCache.
     */
    public static void loadNetFileToSdcard(final Context context, final String url) {
        if (url == null) {
            return;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        FileOutputStream fos = null;
        InputStream is = null;
        File file = new File(Environment.getExternalStorageDirectory().toString(), FileUtil.getFileName(url));
        try {
            fos = new FileOutputStream(file);
            is = new URL(url).openStream();

            int i = is.read();
            while (i != -1) {
                fos.write(i);
                i = is.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps whatever loadImgBitmap returns, including null. Unlike loadProductDrawable and
     * loadImgFromCache, this does not return null when no bitmap is found.
     */
    public static Drawable loadImg(String path, String fileName) {
        Drawable drawable = null;

        Bitmap bitmap = loadImgBitmap(path, fileName);

        drawable = BitmapToDrawable(bitmap);

        return drawable;
    }

    public static Drawable BitmapToDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(Global.context.getResources(), bitmap);
        return drawable;
    }

    /**
     * The cache key joins path and fileName with no separator. Example: path "a/images" and
     * fileName "x.png" give key "a/imagesx.png". The file itself is found through getSdcardFile's
     * fallback names, and only non-null decodes are cached.
     */
    public static Bitmap loadImgBitmap(String path, String fileName) {
        if (fileName == null) {
            return null;
        }

        String name = fileName;
        if (path != null) {
            name = path + fileName;
        }
        Bitmap bitmap = BitmapCache.instance().getBitmap(name);
        if (bitmap == null) {
            File file = getSdcardFile(path, fileName);
            if (file == null) {
                return null;
            }

            bitmap = loadBitmapFromFile(file);
            if (bitmap != null) {
                BitmapCache.instance().addCacheBitmap(bitmap, name);
            }
        }

        return bitmap;
    }

    /**
     * Decodes through the file descriptor, with the sample size chosen from the file's byte
     * length. Open or read failures are logged and give null, and the stream is closed in finally
     * either way.
     */
    private static Bitmap loadBitmapFromFile(File file) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, setOptions(file.length()));
        } catch (FileNotFoundException e) {
            Log.i(TAG, "文件未找到：" + e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, "读取文件异常：" + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /*
     * 获得圆角图片
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // Crops a square from the bitmap and masks it to a circle. The square is the top part of a
        // tall image and the horizontal center of a wide one. Example: 300x200 gives roundPx 100,
        // clip 50, src (50,0,250,200) and a 200x200 output.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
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
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the pixels outside the circle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source bitmap only where the rounded rectangle was drawn. Its radius is
        // half the side, so that shape is a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Returns null when no bitmap could be found or decoded.
     */
    public static Drawable loadProductDrawable(String fileName) {
        Bitmap bitmap = loadProductBitmap(fileName);
        if (bitmap == null) {
            return null;
        }

        Drawable drawable = new BitmapDrawable(Global.context.getResources(), bitmap);

        return drawable;
    }

    /**
     * Looks in SOFT_PATH/products/images and caches under the bare fileName. getAssetBitmapFile
     * reads the cache with that same bare key.
     */
    public static Bitmap loadProductBitmap(String fileName) {
        if (fileName == null) {
            return null;
        }

        Bitmap bitmap = BitmapCache.instance().getBitmap(fileName);
        if (bitmap == null) {
            File file = FileUtil.getSdcardFile("products" + File.separator + "images", fileName);
            if (file == null) {
                return null;
            }

            bitmap = FileUtil.loadBitmapFromFile(file);
            if (bitmap != null) {
                BitmapCache.instance().addCacheBitmap(bitmap, fileName);
            }
        }

        return bitmap;
    }

    /**
     * The cache key is device id plus photoId for a virtual device with an id, otherwise model id
     * plus photoId. Virtual devices load from assets under "<id>/images". Other devices load from
     * the card, and successful decodes are cached under the key.
     */
    public static Bitmap loadBitmapFromCache(Device device, String photoId) {
        if (TextUtils.isEmpty(photoId) || device == null) {
            return null;
        }
        String key;
        if (device.getId() != null && device.isVirtual()) {
            key = device.getId() + photoId;
        } else {
            key = device.getModelId() + photoId;
        }
        Bitmap bitmap = BitmapCache.instance().getBitmap(key);
        if (bitmap == null) {
            if (device.isVirtual()) {
                bitmap = FileUtil.getAssetBitmapFile(device.getId() + "/images", photoId);
            } else {
                File file;
                // A photoId with a '/' after its first character is taken as a path relative to
                // SOFT_PATH. Example: "dev/images/p.png" looks up folder "dev/images" and name
                // "p.png". A leading '/' alone falls through to the device folder branch.
                if (photoId.indexOf('/') > 0) {
                    Log.i(TAG, "fileName=" + photoId);
                    file = FileUtil.getSdcardFile(photoId.substring(0, photoId.lastIndexOf('/')), photoId.substring(photoId.lastIndexOf('/') + 1));
                } else {
                    file = FileUtil.getSdcardFile(device.getFolderName() + File.separator + "images", photoId);
                }
                if (file == null) {
                    return null;
                }
                bitmap = FileUtil.loadBitmapFromFile(file);
            }
            if (bitmap != null) {
                BitmapCache.instance().addCacheBitmap(bitmap, key);
            }
        }

        return bitmap;
    }

    /**
     * Maps file size in bytes to a sample size. Below 256000 gives 1, below 307200 gives 2, below
     * 819200 gives 4, below 1048576 gives 6, and anything larger gives 8. Example: a 500000-byte
     * file gives 4, decoding at a quarter of the width and height.
     */
    private static BitmapFactory.Options setOptions(long fileSize) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        if (fileSize < 256000) {
            opt.inSampleSize = 1;
        } else if (fileSize < 300 * 1024) {
            opt.inSampleSize = 2;
        } else if (fileSize < 800 * 1024) {
            opt.inSampleSize = 4;
        } else if (fileSize < 1024 * 1024) {
            opt.inSampleSize = 6;
        } else {
            opt.inSampleSize = 8;
        }
        return opt;
    }

    /**
     * Returns null instead of wrapping a missing bitmap.
     */
    public static Drawable loadImgFromCache(Device device, String fileName) {
        Bitmap bitmap = loadBitmapFromCache(device, fileName);
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(Global.context.getResources(), bitmap);

        return drawable;
    }

    /**
     * Returns the array read from SOFT_PATH/products/fileName, or an empty array on any parse
     * failure.
     */
    public static JSONArray loadDeviceTypes(String fileName) {
        JSONArray deviceTypeArr = null;
        // When the file cannot be read, fileStr is null, an empty string is parsed and the JSONObject constructor throws. The
        // catch below then returns an empty array, and it does the same when "data"[0]."children"
        // is missing.
        String fileStr = FileUtil.readSdcardFileContent("products", fileName);
        try {
            JSONObject jo = new JSONObject(fileStr == null ? "" : fileStr);
            if (jo != null) {
                deviceTypeArr = jo.getJSONArray("data").getJSONObject(0).getJSONArray("children");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "sd卡中的缓存的设备层级数据有误.");
            deviceTypeArr = new JSONArray();
        }
        return deviceTypeArr;

    }

    /**
     * Counts entries recursively. Each subdirectory adds its own count, and when subEmpty is false
     * one is subtracted for the directory itself. Example: file a plus subdirectory s holding b
     * and c gives 2 + 2 = 4, or 3 without subEmpty. A missing or unlistable dir gives 0.
     */
    public static long getFileCount(File dir, boolean subEmpty) {
        if (!dir.exists()) {
            return 0;
        }
        File file[] = dir.listFiles();
        if (file == null) {
            return 0;
        }
        long count = file.length;

        for (File f : file) {
            if (f.isDirectory()) {
                count += getFileCount(f, subEmpty);
                if (!subEmpty) {
                    count--;
                }
            }
        }
        return count;
    }

    /*
     * 获取文件个数，包括空文件夹
     */
    public static long getFileCountContainEmptyFolder(File dir, boolean subEmpty) {
        // Like getFileCount, but an empty directory counts as 1, so empty folders are counted as
        // items. Example: file a plus empty folder e gives 2 + 1 = 3, or 2 when subEmpty is false.
        // A missing dir makes listFiles return null, which gives 0.
        File file[] = dir.listFiles();
        if (file == null) {
            return 0;
        }
        long count = file.length;
        if (count == 0) {
            return 1;
        }

        for (File f : file) {
            if (f.isDirectory()) {
                count += getFileCountContainEmptyFolder(f, subEmpty);
                if (!subEmpty) {
                    count--;
                }
            }
        }
        return count;
    }

    /**
     * Decodes on the calling thread and hands only the view update to the UI thread. A failed
     * decode leaves the ImageView unchanged.
     */
    public static void decodeFile(Activity activity, final File f, final ImageView iv) {
        final Bitmap bitmap = decodeFile(f);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * The first pass reads only the image bounds. The sample size then doubles while both halved
     * sides stay at least 100. Example: 1000x800 goes through 500x400, 250x200 and 125x100, giving
     * scale 8. A missing file returns null.
     */
    public static Bitmap decodeFile(File f) {
        try {
            // 解码图像大小
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < 100 || height_tmp / 2 < 100) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    // 新建文件夹
    public static void makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Uses the app-specific external folder, or the internal files folder when getExternalFilesDir
     * returns null because shared storage is unavailable. The folder is created with a single
     * mkdir whose result is not checked.
     */
    public static File getProjectDir(Context context, String folderName) {
        File file = context.getExternalFilesDir(folderName);
        if (file == null) {
            file = new File(context.getFilesDir(), folderName);
        }
        if (!file.exists()) {
            file.mkdir();
        }

        return file;
    }

}
