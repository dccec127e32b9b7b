/*
 * Collects static helpers for an Android app: dp and px conversion, toasts through one shared
 * Toast, regex-based string validation and number extraction, MD5, SHA-1, AES and RSA signing
 * wrappers, bitmap recoloring and merging, JSON helpers, and builders for byte command frames.
 * Most methods stand alone, but several read the app context from Global.context without a null
 * check, so it must be set before they are called. Every frame builder starts with 0xAA 0xBB and
 * carries a one-byte additive checksum, and makeData encrypts its payload through encrypt before
 * framing it. isSSIDAvailable, foundSSIDByModel and getClientIp block the calling thread while
 * they poll or do network I/O.
 */
package com.garrevan.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevan.base.define.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and shared static state. The NewApi suppression is paired with
 * explicit Build.VERSION.SDK_INT checks in methods such as setBackgroundCompatible and
 * removeJsonArrayItem, which choose the older API on older systems.
 */
@SuppressLint("NewApi")
public class Util {

    /**
     * Log tag used by every Log call in this class except the reflection fallback in
     * getStatusBarHeight, which passes the literal "Util".
     */
    private final static String TAG = "Util";
    /**
     * Single Toast shared by all showToast overloads. It is created on the first call with that
     * call's context, and later calls only change its text and duration.
     */
    private static Toast mToast;

    public static boolean isWifiOpen() {
        // Returns true when the active network of any type is available and connected, so a
        // mobile-data connection also counts. It returns false when Global.context is null or
        // there is no active network.
        if (Global.context != null) {
            ConnectivityManager cm = (ConnectivityManager) Global.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return info.isConnected();
            }
        }
        return false;
    }

    public static String getMacAddress() {
        // Reads the address from the current Wi-Fi connection info using Global.context, with no
        // null check on the context.
        WifiManager wifiManager = (WifiManager) Global.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        return macAddress;
    }

    public static String createUserNameByPhone(String phone) {
        // Builds the name from a "cw_" prefix, the phone string unchanged, and two random digits,
        // so "123" gives a name such as "cw_12347". Repeated calls with the same phone can give
        // different names.
        return "cw_" + phone + getRandomNum(2);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, int dp) {
        // Rounds half away from zero by adding 0.5 with the sign of dp. With density 1.5, dp 3
        // gives 4.5 + 0.5 = 5, and dp -3 gives -4.5 - 0.5 = -5.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        // Always adds 0.5 before truncating, so positive values round half up. With density 3, 45
        // px gives 15.0 + 0.5 = 15.5, which truncates to 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取手机屏幕高度
     */
    public static int getWindowHeight(WindowManager manager) {
        // Returns the height in pixels reported by the default display's metrics for the given
        // WindowManager.
        DisplayMetrics metric = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels; // 屏幕高度（像素）
    }

    public static String getRandomNum(int num) {
        // A count of zero or less returns null rather than an empty string. Each position is drawn
        // independently from '0' to '9', so leading zeros are possible, and each call creates a
        // new Random.
        if (num <= 0)
            return null;

        StringBuilder sb = new StringBuilder();
        char sequence[] = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        Random rand = new Random();
        for (int i = 0; i < num; i++) {
            char c = sequence[rand.nextInt(sequence.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 获取手机号码
     */
    public static String getTelephoneNumber(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever the telephony service reports as the line number. The caller should be
        // ready for an empty or null result.
        String phoneNumber = phoneMgr.getLine1Number(); // 获取本机号码
        return phoneNumber;
    }

    /**
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDate() {
        // Shorthand for the two-argument form with this pattern and the default locale.
        return getCurrentDate("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static String getString(int id) {
        // Resolves the resource through Global.context, which must already be set.
        return Global.context.getString(id);
    }

    public static String getString(int id, Object... arg) {
        return Global.context.getString(id, arg);
    }

    public static String getCurrentDate(String format) {
        return getCurrentDate(format, Locale.getDefault());
    }

    public static String getCurrentDate(String format, Locale locale) {
        // Creates a new SimpleDateFormat on every call, so no formatter state is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        return sdf.format(new Date());
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg) {
        showToast(Global.context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        showToast(Global.context, msg, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, int id) {
        showToast(context, id, Toast.LENGTH_SHORT);
    }

    public static void showToast(@StringRes int id) {
        showToast(Global.context, id, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int id) {
        showToast(context, id, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String msg, int duration) {
        // Reusing one Toast means a new message replaces the text of a toast that is still showing
        // instead of queuing another one.
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showToast(Context context, int id, int duration) {
        // Resolves the string through the given context, then goes through the shared-Toast path
        // above.
        String msg = context.getResources().getString(id);
        showToast(context, msg, duration);
    }

    /**
     * 判断字符串是否含有中文，含有中文则返回true，否则返回false
     */
    public static boolean isHaveChina(String value) {
        // Tests one character at a time against the range U+4E00 to U+9FA5 and stops at the first
        // match. A null value throws because there is no null check.
        for (int i = 0; i < value.length(); i++) {
            String temp = String.valueOf(value.charAt(i));
            if (temp.matches("[\u4E00-\u9FA5]")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobileNO(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        // Accepts an optional "+86" or "86" prefix followed by "1" and exactly ten more digits, so
        // a bare number must be 11 digits starting with 1.
        String telRegex = "^((\\+86)|(86))?1\\d{10}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    /**
     * 检验密码是否规范 密码必须为数字与字母的组合 字母区分大小写 长度最短6位，最长16位
     */
    public static boolean checkPassWord(String str) {
        // The two negative lookaheads reject strings made only of digits or only of letters. The
        // final class allows only ASCII letters and digits, 6 to 16 of them. There is no null
        // check, so the caller must pass a non-null string.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
        return str.matches(regex);
    }

    public static boolean isNumeric(String value) {
        if (value == null) {
            return false;
        }

        // The "*" quantifier means an empty string counts as numeric. Signs and decimal points are
        // not accepted.
        String regrex = "[0-9]*";
        return Pattern.compile(regrex).matcher(value).matches();
    }

    public static boolean isDigit(String value) {
        if (value == null) {
            return false;
        }

        // Accepts an optional minus sign, at least one digit, then any number of dots and digits.
        // "-12.5" and "3." pass, but ".5" and exponent forms such as "1.0E10" do not.
        String regrex = "-?[0-9]+\\.*[0-9]*";
        return Pattern.compile(regrex).matcher(value).matches();
    }

    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }

        // Requires word characters before and after "@" and at least one "." segment after the
        // domain part. The whole string must match because matches() is used.
        String regrex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return Pattern.compile(regrex).matcher(email).matches();
    }

    public static boolean isQQ(String qq) {
        if (qq == null) {
            return false;
        }

        // Requires a first digit from 1 to 9 and at least four more digits, so the shortest
        // accepted value has five digits.
        String regrex = "[1-9][0-9]{4,}";
        return Pattern.compile(regrex).matcher(qq).matches();
    }

    public static String clearPunctuation(String input) {
        // Removes every character listed in the class. The trailing "-" is literal and "." is
        // included, which is how this differs from clearPunctuationExceptDecimalPoint.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026& amp;*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f|-]";
        return input.replaceAll(regEx, "");
    }

    public static int getRound(float value) {
        // Goes through the float's string form, so values printed in exponent notation or as NaN
        // or Infinity fail isDigit, are logged, and give 0.
        if (!isDigit(value + "")) {
            Log.e(TAG, "illeagle number to round:" + value);
            return 0;
        }

        // BigDecimal is built from the exact binary value of the float, then rounded half up,
        // which rounds away from zero. 2.5f gives 3 and -2.5f gives -3.
        BigDecimal b = new BigDecimal(value);
        return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static String md5(File file) {
        // A null, missing or non-regular file gives null. Any read or digest failure inside the
        // try also gives null, because the exception is swallowed.
        if ((file == null) || !file.exists() || !file.isFile())
            return null;

        int len = 0;
        byte[] buffer = new byte[1024];
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                md5.update(buffer, 0, len);
            }
            in.close();

            // BigInteger drops leading zero nibbles, so the loop below left-pads with '0' to the
            // full 32 hex characters of a 128-bit digest.
            BigInteger bi = new BigInteger(1, md5.digest());
            String md5_str = bi.toString(16);
            int n = 32 - md5_str.length();
            while (n > 0) {
                md5_str = "0" + md5_str;
                n--;
            }
            return md5_str;
        } catch (Exception e) {

        }

        return null;
    }

    public static String md5(String value, int bit) {
        // Hashes the default-charset bytes of the string. Only bit values 16 and 32 give a result;
        // any other value, or a digest failure, returns null.
        if (null == value)
            return null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                int temp = messageDigest[i];
                // Adding 256 maps the signed byte to 0 to 255, and values below 16 get a leading
                // '0', so each byte becomes exactly two hex characters.
                if (temp < 0) {
                    temp += 256;
                }
                if (temp < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(temp));
            }
            if (bit == 16) {
                // The 16-character form is the middle of the 32-character digest, characters 8 up
                // to 24.
                return hexString.toString().substring(8, 24);
            } else if (bit == 32) {
                return hexString.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encodeHexStr(byte[] input, String password) {
        // The password must be exactly 32 characters. Its first 16 and last 16 characters become
        // the two byte arrays passed to AESCoder.encrypt, and the cipher bytes are returned as a
        // hex string through Hex.encodeHexStr.
        if ((input == null) || (password == null) || (password.length() != 32)) {
            Log.e(TAG, "加密输入信息有误.");
            return null;
        }

        try {
            return Hex.encodeHexStr(AESCoder.encrypt(input, password.substring(0, 16).getBytes(), password.substring(16, 32).getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String clearPunctuationExceptDecimalPoint(String input) {
        // Same class as clearPunctuation but without "." and the trailing "-", so decimal points
        // and minus signs survive. For example "-3.5%" becomes "-3.5".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~\uff01@#\uffe5%\u2026\u2026& amp;*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f|]";
        return input.replaceAll(regEx, "");
    }

    public static void setCursorPosition(EditText inputText) {
        if (inputText == null)
            return;

        CharSequence text = inputText.getText();
        if (text != null) {
            // The cast works because an EditText holds an Editable, which is Spannable. Placing a
            // zero-length selection at the text length puts the cursor at the end.
            Spannable spText = (Spannable) text;
            Selection.setSelection(spText, text.length());
        }
    }

    @SuppressWarnings("deprecation")
    public static String getVersion(Context context) {
        try {
            // A lookup failure is printed and the method returns an empty string instead of
            // throwing.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // A lookup failure returns 0, which callers can treat as "unknown".
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getJsonString(String[] keys, Object[] values) {
        // Arrays of different lengths give null. Null values are skipped, so their keys are
        // absent, and a repeated key keeps the last value put. For example keys {"a","b"} with
        // values {1,null} give {"a":1}.
        if (keys.length != values.length)
            return null;
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                if (values[i] != null)
                    object.put(keys[i], values[i]);
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getText(TextView view) {
        if (view == null) {
            return null;
        } else {
            // The text is trimmed first, so text made only of whitespace also gives null, never an
            // empty string.
            String value = view.getText().toString().trim();
            if ("".equals(value)) {
                return null;
            } else {
                return value;
            }
        }
    }

    public static boolean validateDeviceType(String deviceType) {
        // Only length is checked: any non-empty string of exactly 12 characters passes.
        if (TextUtils.isEmpty(deviceType) || deviceType.length() != 12) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断ssid是否可用
     * @param wifiUtil
     * @param ssid
     * @return
     */
    public static boolean isSSIDAvailable(WifiUtil wifiUtil, String ssid) {
        // Polls once per second, up to 30 waits, so the calling thread can block for about 30
        // seconds. It returns true only when the SSID was seen enabled before the wait count
        // reached 30.
        int count = 0;
        while (!wifiUtil.isSSIDEnable(ssid) && count < 30) {
            count++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (count < 30) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 按照设备类别查找wifi名
     * @param wifiUtil
     * @param model
     * @param backupModel 备用类别
     * @return
     */
    public static String foundSSIDByModel(WifiUtil wifiUtil, String model, String backupModel) {
        // Each round tries model first and then backupModel. There is one immediate try and up to
        // 30 more at one-second intervals, so the method can block for about 30 seconds. It
        // returns null if neither model is ever found.
        int count = 0;
        String ssid_ = wifiUtil.foundSSIDByModel(model);
        if (ssid_ == null) {
            ssid_  = wifiUtil.foundSSIDByModel(backupModel);
        }

        while (ssid_ == null && count < 30) {
            count++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ssid_ = wifiUtil.foundSSIDByModel(model);
            if (ssid_ == null) {
                ssid_  = wifiUtil.foundSSIDByModel(backupModel);
            }
        }
        return ssid_;
    }

    /**
     * 通过Hxxxxxx解析出时间xx:xx:xx
     */
    private static String getTimeStr(String value) {
        // The first character is a unit marker and the rest is a count of seconds. If the rest is
        // not numeric it is returned without the marker. "H3725" gives 1 h, 2 min, 5 s and becomes
        // "01:02:05". "M125" becomes "02:05". Any other marker gives only the two-digit seconds.
        String time = value.substring(1);
        if (!isNumeric(time)) {
            return time;
        }
        long totalSec = Long.parseLong(time);
        long hour = totalSec / 3600;
        // Minutes are taken from the remainder after whole hours, so with the "M" marker hours are
        // dropped: "M3725" gives "02:05", not "62:05".
        long min = (totalSec % 3600) / 60;
        long sec = (totalSec % 3600) % 60;
        StringBuilder timeSb = new StringBuilder();
        if (value.startsWith("H")) {
            if (hour < 10) {
                timeSb.append("0");
            }
            timeSb.append(hour);
            timeSb.append(":");
            if (min < 10) {
                timeSb.append("0");
            }
            timeSb.append(min);
            timeSb.append(":");
        }
        if (value.startsWith("M")) {
            if (min < 10) {
                timeSb.append("0");
            }
            timeSb.append(min);
            timeSb.append(":");
        }
        if (sec < 10) {
            timeSb.append("0");
        }
        timeSb.append(sec);
        return timeSb.toString();
    }

    /**
     * 解析以#开头并以#结尾的时间字符串，其他字符串原样返回
     */
    public static String getParserString(String original) {
        String parserStr;
        int start = 1;
        int len = original.length();
        // Only text wrapped in '#' on both ends is parsed. The markers are stripped before
        // getTimeStr sees it, so "#H3725#" gives "01:02:05" and anything else is returned
        // unchanged.
        if (original.startsWith("#") && original.endsWith("#")) {
            parserStr = original.substring(start, len - 1);
            return getTimeStr(parserStr);
        } else {
            return original;
        }
    }

    public static String formatTime(long timeMills, String format) {
        // Formats with the locale returned by Global.locale(), not the system default used by
        // getCurrentDate.
        SimpleDateFormat df = new SimpleDateFormat(format, Global.locale());
        return df.format(new Date(timeMills));
    }

    public static String parseValidateCode(String msg) {
        // Looks for the four-character marker and needs six more characters after it. Those six
        // must all be digits. For example "...验证码为123456，..." gives "123456", while a shorter or
        // non-digit code gives null.
        if (msg != null && msg.length() >= 10) {
            int position = msg.indexOf("验证码为");
            if (position < 0 || position + 10 > msg.length()) {
                return null;
            }
            String code = msg.substring(position + 4, position + 10);
            if (code.matches("\\d+")) {
                return code;
            }
        }
        return null;
    }

    /**
     * 映射背景的兼容方法
     */
    public static void setBackgroundCompatible(View view, Drawable resImage) {
        // API 16 added setBackground, so older systems take the deprecated setBackgroundDrawable
        // path.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(resImage);
        } else {
            view.setBackground(resImage);
        }
    }

    /**
     * 根据图片名字返回不带.png 或者.jpg后缀的名字
     */

    public static String getSimpleNameOfPic(String picName) {
        if (picName == null)
            return null;

        // A name whose first "." is at index 0 is returned unchanged. Otherwise the name is cut at
        // the first ".png", or failing that the first ".jpg", so "a.png" becomes "a" and "a.gif"
        // stays "a.gif".
        int preSize = picName.indexOf(".");
        if (preSize > 0) {
            if (picName.contains(".png")) {
                picName = picName.substring(0, picName.indexOf(".png"));
            } else if (picName.contains(".jpg")) {
                picName = picName.substring(0, picName.indexOf(".jpg"));
            }
        }
        return picName;
    }

    /**
     * 更换图片颜色
     * @param sourceImg 原图
     * @param sourceColor 原色，例如0xff000000
     * @param targetColor 目标颜色，例如0xff000000
     * @return
     */
    public static Bitmap changeImgColor(Bitmap sourceImg, int sourceColor,int targetColor) {

        if (sourceImg == null)
            return null;

        // Shifting left by 8 drops the alpha byte, so pixels are compared by RGB only. With
        // sourceColor 0xff000000 the shifted key is 0, which also matches a half-transparent black
        // pixel.
        sourceColor = sourceColor<<8;
        // Works on a mutable copy in the source config, so the input bitmap is never changed.
        Bitmap resizeBmp = sourceImg.copy(sourceImg.getConfig(), true);
        for (int i = 0; i < resizeBmp.getHeight(); i++) {
            for (int j = 0; j < resizeBmp.getWidth(); j++) {
                int colorCur = resizeBmp.getPixel(j, i);
                if (colorCur<<8 == sourceColor) {
                    // "&" binds tighter than "|", so the pixel keeps its own alpha and takes the
                    // target's RGB. A pixel 0x80000000 with target 0xffff0000 becomes 0x80ff0000.
                    colorCur = colorCur & 0xff000000|(0xffffff & targetColor);
                    resizeBmp.setPixel(j, i, colorCur);
                }
            }
        }
        return resizeBmp;
    }

    /**
     * 将图片所有像素的颜色替换为目标颜色，保留透明度
     */
    public static Bitmap changeImgColor(Bitmap img, int targetColor) {
        if (img == null)
            return null;

        // Recolors every pixel, transparent ones included, on a mutable copy. Each pixel keeps its
        // own alpha, so the shape's outline and transparency survive.
        Bitmap resizeBmp = img.copy(img.getConfig(), true);
        for (int i = 0; i < resizeBmp.getHeight(); i++) {
            for (int j = 0; j < resizeBmp.getWidth(); j++) {
                int colorCur = resizeBmp.getPixel(j, i);
                colorCur = colorCur & 0xff000000|(0xffffff & targetColor);
                resizeBmp.setPixel(j, i, colorCur);
            }
        }
        return resizeBmp;
    }

    public static JSONArray removeJsonArrayItem(JSONArray objArr, int index) throws JSONException {
        // Below API 19 a new array is built without the index, using getJSONObject, so every
        // element must be a JSON object or a JSONException is thrown. On newer systems the input
        // array itself is changed. Callers should use the returned array in both cases.
        if (android.os.Build.VERSION.SDK_INT < 19) {//19之下没有remove方法，重建数组
            JSONArray topics = new JSONArray();
            for (int i = 0 ; i < objArr.length(); ++i) {
                if( i !=  index) {
                    topics.put(objArr.getJSONObject(i));
                }
            }
            return topics;
        } else{
            objArr.remove(index);
            return objArr;
        }

    }

    /**
     * 获取整个页面截图
     * @param activity
     * @return
     */
    public static Bitmap takeScreenShot(Activity activity) {
        //获取 window 中的 decorview
        View view = activity.getWindow().getDecorView();

        // Renders the window's decor view through convertViewToBitmap, so it includes everything
        // attached to that window.
        return convertViewToBitmap(view);
    }

    public static Bitmap convertViewToBitmap(View view){
        // Measures with UNSPECIFIED in both directions, so the view takes its own preferred size.
        // It is then laid out at the origin with that size before the drawing cache is built.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //获取当前view的缓存
        view.setDrawingCacheEnabled(true);  //允许当前的视图缓存
        view.buildDrawingCache();  //创建缓冲

        // The returned bitmap is the view's drawing cache, which the view owns. Drawing cache
        // stays enabled after this call.
        Bitmap drawingCache = view.getDrawingCache();  //获取缓存 view的一个快照。

        return drawingCache;
    }

    public static String getStringNumber(String str){
        // Returns the first run of consecutive ASCII digits and stops at the first non-digit after
        // it. "ab12c34" gives "12", and text with no digits gives "".
        String stringNumber = "";
        boolean isFound = false;
        for (int count = 0; count < str.length(); count ++){
            if((str.charAt(count) >= '0') && (str.charAt(count) <= '9')){
                if (!isFound){
                    isFound = true;
                }
                stringNumber += str.charAt(count);
            }else if (isFound){
                break;
            }
        }
        return stringNumber;
    }

    /**
     * 只提取含有中文表达数字的整数或浮点数
     * 如 一二三四,一点二三,一点零二,一零二
     * @param str
     * @return
     */
    public static String getStringCNNumeric(String str){
        // Null or empty input gives null. Otherwise it gives the first number found, possibly "".
        // Scanning starts at the first character that can begin a number and stops at the first
        // character that cannot continue it.
        StringBuffer sb = null;
        if(!(str==null || str.length()==0)){
            sb=new StringBuffer();
            char[] cs = str.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                char k = cs[i];
                if (k >= '1' && k <= '9') {
                    // A leading Arabic digit 1 to 9 starts a number only when the next character
                    // is one of 千, 万, 百 or 亿. Otherwise the whole scan stops, so an earlier
                    // unrelated digit ends the search with "".
                    if (sb.length() == 0 && (i+1) < cs.length) {
                        if ("千万百亿".contains(new StringBuffer().append(cs[i + 1]))) {
                            sb.append(k);
                            continue;
                        } else {
                            break;
                        }
                    }

                    if (sb.length() > 0) {
                        sb.append(k);
                    }
                } else if (k == '0') {
                    // A leading '0' starts a number only when followed by '.' or '点', so "0点5"
                    // gives "0.5". A lone trailing '0' with nothing collected is kept as "0".
                    if (sb.length() == 0 && (i+1) < cs.length) {
                        if (cs[i + 1] == '.' || cs[i + 1] == '点') {
                            sb.append(k);
                            continue;
                        } else {
                            break;
                        }
                    }
                    sb.append(k);
                } else if (k == '.') {
                    // A '.' is kept only after something has been collected, and a second '.' ends
                    // the number.
                    if ((sb.length() == 0 ? false : true)) {
                        if (sb.indexOf(".") != -1) {
                            break;
                        } else {
                            sb.append(k);
                        }
                    }
                } else if (k == '点') {
                    // '点' is stored as '.', so the result mixes Chinese digits with an ASCII
                    // point, as in "一.二三". A '点' before any digit is skipped.
                    if (sb.length() == 0) {
                        continue;
                    }

                    if (sb.indexOf(".") != -1) {
                        break;
                    } else {
                        sb.append('.');
                    }
                } else if (k == '儿') {
                    // '儿' ends the scan when nothing has been collected or it sits at index 1 or
                    // earlier. Otherwise it is kept only right after '点' and skipped in other
                    // positions.
                    if ((sb.length() <= 0) || ((i-1) <= 0)) {
                        break;
                    }

                    char last = cs[i - 1];
                    if (last == '点') {
                        sb.append(k);
                    }
                } else {
                    // Every other character is kept when ChineseNumToArabic.isCNNumeric does not
                    // return -1. Any character it rejects ends the number once one has begun.
                    if (ChineseNumToArabic.isCNNumeric(k) != -1) {
                        sb.append(k);
                    } else {
                        if (sb.length() != 0) {
                            break;
                        }
                    }
                }
            }
        }

        return sb == null ? null : sb.toString();
    }

    /**
     * 将字符串中的阿拉伯数字转换为对应的中文数字
     * @param str
     * @return
     */
    public static String changArabicToCNNumeric(String str){
        // Replaces each ASCII digit with its Chinese numeral and keeps every other character, so
        // "105" becomes "一零五". Null or empty input gives null.
        Map<Character,Character> numList = new HashMap<>();
        numList.put('0', '零');
        numList.put('1', '一');
        numList.put('2', '二');
        numList.put('3', '三');
        numList.put('4', '四');
        numList.put('5', '五');
        numList.put('6', '六');
        numList.put('7', '七');
        numList.put('8', '八');
        numList.put('9', '九');
        StringBuffer sb = null;
        if(!(str==null || str.length()==0)){
            sb=new StringBuffer();
            char[] cs = str.toCharArray();
            for(char k:cs){//将数字转换为对应的中文表达
                if(k>='0'&&k<='9'){
                    sb.append(numList.get(k));
                }else{
                    sb.append(k);
                }
            }
        }
        return sb==null?null:sb.toString();
    }

    /**
     * 提取含有阿拉伯数字表达的浮点数，只能有一个.号
     * @param str
     * @return
     */
    public static String getStringDouble(String str){
        // Collects digits and at most one '.', stops at the second '.' or at the first other
        // character after something is collected. "ab3.14cm" gives "3.14" and "1.2.3" gives "1.2".
        // Null or empty input gives null.
        StringBuffer sb = null;
        if(!(str==null || str.length()==0)){
            sb=new StringBuffer();
            char[] cs = str.toCharArray();
            for(char k:cs){
                if(k>='0'&&k<='9'){//提取数字到sb里
                    sb.append(k);
                }else if(k == '.'){
                    // A '.' is accepted even before any digit, so ".5kg" gives ".5".
                    if(sb.indexOf(".") != -1) break;
                    sb.append(k);
                }else{
                    if((sb.length() == 0 ? false:true)) break;
                }
            }
        }
        return sb==null?null:sb.toString();
    }

    /**
     * 判断App在前台还是后台
     * @param context
     * @return
     */
    public static boolean isRunningForeground(Context context) {
        // Only the process whose name equals the package name is checked, so processes with a
        // suffixed name are not considered. If it is not in the list the result is false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 得到汉字拼音
     * @param chineseStr
     * @return
     */
    public static String getPinYin(String chineseStr) {

        // Joins each token in order, using its target when its type is 2 and its source text
        // otherwise. The result is lower-cased with the default locale.
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(chineseStr);

        StringBuilder sb = new StringBuilder();

        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }

        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * 获取外网ip信息
     */
    public static String getClientIp(){
        //获取外网ip接口
        String url = Server.httpServer+"/v2.0/app/ip";
        // Performs a blocking HTTP request on the calling thread, so it must run off the Android
        // main thread. A non-200 response, I/O error, bad JSON or non-zero "code" gives null.
        try {
            URL connURL=new URL(url);
            HttpURLConnection conn = (HttpURLConnection)connURL.openConnection();

            int responseCode=conn.getResponseCode();

            if(responseCode==HttpURLConnection.HTTP_OK){
                InputStream inputStream=conn.getInputStream();
                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
                String line=null;
                //用一个StringBuilder累加
                StringBuilder builder=new StringBuilder();
                while ((line=reader.readLine())!=null) {
                    builder.append(line+"\n");
                }
                inputStream.close();
                //去掉第一个换行符后解析json
                if(builder.length() > 0){
                    // The loop appends "\n" after every line, so removing the first "\n" strips
                    // the only newline from a one-line body before JSON parsing.
                    String msg = builder.toString().replaceFirst("\n","");
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        int code = jsonObject.optInt("code");
                        if (code == 0){
                            //成功，返回ip
                            return jsonObject.optString("ip");
                        }else {
                            Log.e(TAG,"Get client ip fail:"+jsonObject.optString("code"));
                            return null;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG,"Get client ip fail: msg format error from server");
                        e.printStackTrace();
                    }
                }else {
                    Log.e(TAG,"Get client ip fail: no response from server");
                }
            }

        } catch (IOException e) {
            Log.e(TAG,"获取手机外网ip地址出错");
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 叠加两张图片
     * @param bitmap1   底图
     * @param bitmap2   缩放后绘制在底图中央的图片
     * @param xfermode  画笔提供的图形或图像的混合像素，为空时使用DST_OVER
     * @return
     */
    public static Bitmap mergeImg(Bitmap bitmap1, Bitmap bitmap2, PorterDuffXfermode xfermode) {
        // The result has bitmap1's size and config. bitmap1 is drawn first with a plain paint, and
        // the transfer mode applies only to the overlay drawn after it.
        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, bitmap1.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap1, 0, 0, paint);
        if(xfermode == null){
            // With DST_OVER the overlay is painted behind existing pixels, so it shows only where
            // the base is transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        }else{
            paint.setXfermode(xfermode);
        }

        //缩放倍数 = (图1宽度 * 64) / (图2宽度 * 108)
        Matrix matrix = new Matrix();
        float m = (float)width * 64;
        float n = (float)bitmap2.getWidth() * 108;
        // Scales the overlay so its width becomes 64/108 of the base width. With a base width of
        // 540 and overlay width of 100, the factor is 34560 / 10800 = 3.2, giving a 320-pixel-wide
        // overlay drawn at x = 270 - 160 = 110.
        float magnification = m / n;

        matrix.postScale(magnification,magnification ); //长和宽的缩放比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap2,0,0,bitmap2.getWidth() ,bitmap2.getHeight() ,matrix,true);

        // Integer halves center the scaled overlay. An odd difference in size puts it one pixel
        // toward the top-left.
        canvas.drawBitmap(resizeBmp, width/2 - resizeBmp.getWidth()/2, height/2 -resizeBmp.getHeight()/2, paint);

        return bmOverlay;
    }

    /**
     * 判断指定包名的进程是否在前台
     * @param context
     * @param packName
     * @return
     */
    public static boolean isTopActivity(Context context,String packName) {
        boolean isApp = false;
        ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
        // Returns true when any running process has exactly the given name and foreground
        // importance. An empty list gives false.
        if (procList.size() == 0)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
            //判断应用是否处于前台
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packName)) {
                return true;
            }
        }
        return isApp;
    }

    /**
     * 判断应用是否在栈顶
     * @param context
     * @return
     */
    public static boolean isTopActivity(Context context) {
        ActivityManager am =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String pageName =context.getPackageName();
        // Asks for only the most recent task and compares the package of its top activity with
        // this app's package. Both outcomes are logged.
        List<ActivityManager.RunningTaskInfo> listOfTasks = am.getRunningTasks(1);
        if (listOfTasks.size()>0) {
            System.out.println("*********************curr packageName:"+listOfTasks.get(0).topActivity.getPackageName());
            if (pageName.equals(listOfTasks.get(0).topActivity.getPackageName())) {
                Log.e(TAG,"顶部");
                return true;
            }
        }
        Log.e(TAG,"非顶部");
        return false;
    }



    /**
     *过滤特殊字符
     * @param str
     * @param type 0：[^a-zA-Z0-9\u4E00-\u9FA5]只允许字母和数字和汉字
     *1:[^a-zA-Z0-9] 只允许字母和数字
     *2:[^a-zA-Z0-9FA5_@.] 只允许字母和数字以及_@.
     *3:[^0-9.] 只允许数字和点
     * @return
     */
    public static String stringFilter(String str,int type) {
        // type must be 0 to 3. Any other value leaves the pattern null and Pattern.compile throws.
        // Every character outside the allowed class is removed and the result is trimmed.
        String stringRegex = null;
        switch (type){
            case 0:
                stringRegex = "[^a-zA-Z0-9\u4E00-\u9FA5]";
                break;
            case 1:
                stringRegex = "[^a-zA-Z0-9]";
                break;
            case 2:
                stringRegex = "[^a-zA-Z0-9FA5_@.]";
                break;
            case 3:
                stringRegex = "[^0-9.]";
                break;
        }
        Pattern p = Pattern.compile(stringRegex);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
    /**
     *监听EditText特殊字符
     * @param editText 对应的EditText
     * @param type 同上
     */
    public static void checkEditText(final EditText editText, final int type){
        // Attaches a watcher that rewrites the field whenever it holds a character stringFilter
        // would remove, then moves the cursor to the end.
        if (editText == null)
            return;

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = editText.getText().toString();
                String string = stringFilter(str.toString(),type);
                // setText fires this watcher again, but the second pass sees already-filtered text
                // that equals its own filter result, so the rewrite stops after one level.
                if (!str.equals(string)) {
                    editText.setText(string);
                    editText.setSelection(string.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + (ipAddress >> 8 & 0xFF) + "." + (ipAddress >> 16 & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }


    /**
     * 对设备进行过滤筛选
     * @param devices
     * @param type
     * @return
     */
    public static JSONArray filterDeviceType(JSONArray devices,int type){
        // Null or empty input gives null, otherwise a new array, possibly empty. Items are kept
        // only when publishFlag equals type, and only the listed fields are copied.
        if(devices == null || devices.length() == 0)
            return null;

        JSONArray allDevices = new JSONArray();
        for(int i = 0; i<devices.length(); i++){
            try {
                JSONObject objectItem = devices.getJSONObject(i);
                JSONObject obj = new JSONObject();
                // A missing publishFlag, name, id or icon throws inside the try. The item is then
                // skipped and the loop moves to the next one.
                if(type == objectItem.getInt("publishFlag")){
                    obj.put("name",objectItem.getString("name"));
                    obj.put("desc",objectItem.optString("desc"));
                    obj.put("id",objectItem.getInt("id"));
                    obj.put("icon",objectItem.getString("icon"));
                    if(objectItem.has("addType")){  //配网类型
                        obj.put("addType",objectItem.getString("addType"));
                    }
                    if(objectItem.has("firm")){
                        obj.put("firm",objectItem.getString("firm"));
                    }
                    if(objectItem.has("model")){
                        obj.put("model",objectItem.getString("model"));
                    }
                    if(objectItem.has("modelId")){
                        obj.put("modelId",objectItem.getString("modelId"));
                    }
                    if(objectItem.has("product")){
                        obj.put("product",objectItem.getString("product"));
                    }

                    if(objectItem.has("children")){
                        // Children are filtered recursively with the same type. An empty child
                        // array gives null and the key is left out, while a non-empty array whose
                        // items all fail the filter is stored as an empty array.
                        JSONArray childArray = filterDeviceType(objectItem.getJSONArray("children"),type);
                        if(childArray!=null)
                            obj.put("children",childArray);
                    }
                    allDevices.put(obj);
                }
            } catch (JSONException e) {e.printStackTrace();
            }
        }
        return allDevices;
    }

    /**
     * AES加密
     * @param plain 明文
     * @param password 密码
     * @return byte[]
     */
    public static byte[] encrypt(byte[] plain, String password) {
        // Same 32-character rule as encodeHexStr: the first 16 characters and the remaining 16
        // become AESCoder's two byte arguments. Bad input or a failure gives null.
        if ((plain == null) || (password == null) || (password.length() != 32)) {
            Log.e(TAG, "加密输入信息有误.");
            return null;
        }

        byte[] data = null;
        try {
            data = AESCoder.encrypt(plain, password.substring(0, 16).getBytes(), password.substring(16).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * AES解密
     * @param cipher 密文
     * @param password 密码
     * @return byte[]
     */
    public static byte[] decrypt(byte[] cipher, String password) {
        // Must use the same 32-character password as encrypt, split the same way. Bad input or a
        // failure gives null.
        if ((cipher == null) || (password == null) || (password.length() != 32)) {
            Log.e(TAG, "解密输入信息有误.");
            return null;
        }

        byte[] data = null;
        try {
            data = AESCoder.decrypt(cipher, password.substring(0, 16).getBytes(), password.substring(16).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static byte[] makeData(byte cmdId, int opcode, byte[] data, byte[] domain, String password) {
        int headerLen = 0;
        int length = 0;
        // Only the low 8 bits of the domain length fit in header byte 3.
        if (domain != null)
            headerLen = domain.length;
        if (data != null)
            length = data.length;

        // Header layout: 0xAA, 0xBB, command id, domain length, checksum, then the cipher length
        // high byte and low byte.
        byte[] baseHeader = new byte[7];
        baseHeader[0] = (byte) 0xAA;
        baseHeader[1] = (byte) 0xBB;
        baseHeader[2] = cmdId;
        baseHeader[3] = (byte) headerLen;

        byte[] cipher;
        byte[] plain = new byte[2 + length];
        // The plaintext is the opcode as two big-endian bytes followed by data, so opcode 0x0102
        // gives the bytes 01 02 first.
        plain[0] = (byte) (opcode >> 8 & 0xFF);
        plain[1] = (byte) (opcode & 0xFF);
        if (data != null) {
            System.arraycopy(data, 0, plain, 2, length);
        }
        cipher = Util.encrypt(plain, password);

        // An encryption failure, including a password that is not 32 characters, makes the whole
        // frame null.
        if (cipher == null) {
            return null;
        }

        int cipherLen = cipher.length;
        baseHeader[5] = (byte) (cipherLen >> 8 & 0xFF);
        baseHeader[6] = (byte) (cipherLen & 0xFF);
        // The checksum is the low byte of the sum of the two cipher-length bytes, the domain bytes
        // and the plaintext bytes, not the cipher bytes. With no domain, plain 01 02 and a 16-byte
        // cipher, it is 0x10 + 1 + 2 = 0x13.
        int check = 0;
        check += (baseHeader[5] & 0xff);
        check += (baseHeader[6] & 0xff);
        if (domain != null) {
            for (int i = 0; i < domain.length; ++i) {
                check += (domain[i] & 0xff);
            }
        }
        for (int i = 0; i < plain.length; ++i) {
            check += (plain[i] & 0xff);
        }
        baseHeader[4] = (byte) (check & 0xFF);

        // The frame is the 7-byte header, then the domain bytes, then the cipher.
        byte[] ret = new byte[baseHeader.length + headerLen + cipher.length];
        System.arraycopy(baseHeader, 0, ret, 0, baseHeader.length);
        if (domain != null) {
            System.arraycopy(domain, 0, ret, baseHeader.length, domain.length);
        }
        System.arraycopy(cipher, 0, ret, baseHeader.length + headerLen, cipher.length);

        return ret;
    }

    public static byte[] makeDataForLocal(byte cmdId, byte[] data) {
        int length = 0;
        if (data != null)
            length = data.length;

        byte[] baseHeader = new byte[7];
        baseHeader[0] = (byte) 0xAA;
        baseHeader[1] = (byte) 0xBB;
        baseHeader[2] = cmdId;
        // Unlike makeData, byte 3 holds the data length, the length bytes are zero, and the data
        // is sent unencrypted. The checksum therefore covers only the data bytes.
        baseHeader[3] = (byte) length;
        baseHeader[5] = (byte) 0;
        baseHeader[6] = (byte) 0;
        int check = 0;
        check += (baseHeader[5] & 0xff);
        check += (baseHeader[6] & 0xff);
        if (data != null) {
            for (int i = 0; i < data.length; ++i) {
                check += (data[i] & 0xff);
            }
        }
        baseHeader[4] = (byte) (check & 0xFF);

        byte[] ret = new byte[baseHeader.length + length];
        System.arraycopy(baseHeader, 0, ret, 0, baseHeader.length);
        if (data != null) {
            System.arraycopy(data, 0, ret, baseHeader.length, length);
        }

        return ret;
    }

    public static int getShort(byte[] data, int offset) {
        // Reads two bytes big-endian as an unsigned value from 0 to 65535, so {0x12, 0x34} gives
        // 0x1234 = 4660.
        int result = 0;
        int temp;

        temp = data[offset + 0] & 0xff;
        result |= temp << 8;
        temp = data[offset + 1] & 0xff;
        result |= temp;

        return result;
    }

    public static int getInt(byte[] data, int offset) {
        // Reads four bytes big-endian. A first byte of 0x80 or higher gives a negative int.
        int result = 0;
        int temp;

        temp = data[offset + 0] & 0xff;
        result |= (temp << 24);
        temp = data[offset + 1] & 0xff;
        result |= (temp << 16);
        temp = data[offset + 2] & 0xff;
        result |= (temp << 8);
        temp = data[offset + 3] & 0xff;
        result |= temp;

        return result;
    }

    public static void printHex(byte[] data, StringBuilder output) {
        if (data == null) {
            return;
        }

        // Appends each byte as two uppercase hex digits followed by a space, so {0x0A, 0xFF}
        // appends "0A FF ".
        for (int i = 0; i < data.length; ++i) {
            String temp = Integer.toHexString(data[i] & 0xff);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            temp = temp.toUpperCase() + " ";
            output.append(temp);
        }
    }

    public static void printHex(byte[] data, int offset, int length) {
        if (data == null) {
            return;
        }

        // Prints length bytes starting at offset to standard output, followed by a newline. The
        // range must lie inside data.
        for (int i = offset; i < offset + length; ++i) {
            String temp = Integer.toHexString(data[i] & 0xff);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            temp = temp.toUpperCase() + " ";
            System.out.print(temp);
        }
        System.out.println("");
    }

    /*
     * 获取手机IMEI
     *
     * @param context
     * @return
     */
    public static String getPhoneIMEI(Context context) {
        // Null context or a missing telephony service gives null. Otherwise it returns the
        // telephony service's device id.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId();
            }
        }
        return null;
    }

    public static byte[] getOrderA(byte CIndex, byte Elng, byte[] Content) {
        // Frame: 0xAA, 0xBB, length, CIndex, Elng, content, checksum. The 6 extra bytes are five
        // header bytes and one checksum byte. The length byte 2 + content length counts CIndex,
        // Elng and the content.
        int Alen = 6;
        byte[] Abuf = new byte[Alen + Content.length];
        int i = 0;
        Abuf[i++] = (byte) 0xaa;
        Abuf[i++] = (byte) 0xbb;
        Abuf[i++] = (byte) (2 + Content.length);
        Abuf[i++] = CIndex;
        Abuf[i++] = Elng;
        System.arraycopy(Content, 0, Abuf, i, Content.length);
        i += Content.length;

        // Byte arithmetic wraps, so the checksum is the sum of the five header bytes and the
        // content, modulo 256.
        byte sum = 0;
        for (int j = 0; j < 5; j++)
            sum += Abuf[j];
        for (int j = 0; j < Content.length; j++)
            sum += Content[j];
        Abuf[i++] = sum;
        return Abuf;
    }

    public static byte[] getOrderB(byte CIndex, byte[] devId, byte cmdA, byte cmdB, byte[] Content) {
        // devId must be exactly 4 bytes, otherwise the length is logged and null is returned.
        if (devId.length != 4) {
            Log.i(TAG, "model length is not right: " + devId.length);
            return null;
        }

        // 11 extra bytes: 0xAA, 0xBB, length, CIndex, four devId bytes, cmdA, cmdB and the
        // checksum. The length byte 7 + content length counts CIndex, devId, cmdA, cmdB and the
        // content.
        int Blen = 11;
        byte[] Bbuf = new byte[Blen + Content.length];
        int i = 0;
        Bbuf[i++] = (byte) 0xaa;
        Bbuf[i++] = (byte) 0xbb;
        Bbuf[i++] = (byte) (7 + Content.length);
        Bbuf[i++] = CIndex;
        System.arraycopy(devId, 0, Bbuf, i, devId.length);
        i += devId.length;
        Bbuf[i++] = cmdA;
        Bbuf[i++] = cmdB;
        System.arraycopy(Content, 0, Bbuf, i, Content.length);
        i += Content.length;

        byte sum = 0;
        for (int j = 0; j < 4; j++)
            sum += Bbuf[j];
        for (int j = 0; j < devId.length; j++)
            sum += devId[j];
        // These two indexes step back over the content to reach cmdA and cmdB, so the checksum
        // covers every byte before it, modulo 256.
        sum += Bbuf[i - Content.length - 2];
        sum += Bbuf[i - Content.length - 1];
        for (int j = 0; j < Content.length; j++)
            sum += Content[j];
        Bbuf[i++] = sum;
        return Bbuf;
    }

    public static String byteToHex(byte[] buf) {
        // Each byte becomes a space plus two hex digits, upper-cased at the end, so {0x0A, 0xFF}
        // gives " 0A FF" with a leading space.
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append(" 0");
                sb.append(hex);
            } else {
                sb.append(" ");
                sb.append(hex);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 将字符串中的双引号替换为单引号
     */
    public static String convertJsonStrToMoudleType(String text) {
        // Replaces every double quote with a single quote. Null input is returned as null.
        String result = text;
        if (text != null) {
            result = result.replaceAll("\"", "'");
        }
        return result;
    }

    /**
     * 设置对话框的高
     *
     * @param ctx
     * @param dialog
     */
    public static void setDialogSize(Activity ctx, Dialog dialog) {
        // Centers the dialog and sets its height to 60% of the activity's display height. The
        // width is left unchanged.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        lp.height = (int) (ctx.getWindowManager().getDefaultDisplay().getHeight() * 0.6); // 高度设置为屏幕的0.6
        dialogWindow.setAttributes(lp);
    }

    public static String sign(String content, String privateKey) {
        String charset = "UTF-8";
        try {
            // The key is Base64 PKCS#8 text, loaded through the "BC" provider. The content is
            // signed as UTF-8 with SHA1withRSA and returned as single-line Base64. Any failure
            // gives null.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");
            RSAPrivateKey priKey = (RSAPrivateKey) keyf.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance("SHA1withRSA");

            signature.initSign(priKey);
            signature.update(content.getBytes(charset));

            byte[] signed = signature.sign();

            return new String(Base64.encode(signed, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTimeAfterSomeMinute(int gap){
        // Formats the time gap minutes from now as zero-padded "HH:mm". A negative gap goes back,
        // and crossing midnight wraps, so 23:50 plus 15 gives "00:05".
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MINUTE, gap);
        String time=(calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar
                .get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY)+"")+":"+(calendar.get(Calendar.MINUTE)<10?"0"+calendar.get(Calendar.MINUTE):calendar.get(Calendar.MINUTE)+"");
        return time;
    }


    /**
     * 获取输入时间提前gaps分钟后与当前时间的间隔（秒），已过去则按第二天计算
     * @param hour
     * @param minutes
     * @param gaps
     * @return
     */
    public static long getTimeInterval(int hour,int minutes,int gaps){
        // Sets today's hour and minute, keeps the current seconds, then subtracts gaps minutes. If
        // that moment has passed it moves one day ahead. The result is the difference in seconds.
        // At 10:00:30 with hour 9, minute 0, gaps 10, the target 08:50:30 has passed, so tomorrow
        // gives 82200 seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        long intervalTime = 0;
        Calendar inputCalendar=Calendar.getInstance();
        inputCalendar.set(Calendar.HOUR_OF_DAY,hour);
        inputCalendar.set(Calendar.MINUTE,minutes);
        inputCalendar.add(Calendar.MINUTE,-gaps);
        Calendar instance = Calendar.getInstance();
        // instance is created after inputCalendar, so a target equal to the current hour and
        // minute with gaps 0 is normally treated as passed and moved to tomorrow.
        if(instance.getTimeInMillis() > inputCalendar.getTimeInMillis()){
            //跨天
            Log.i(TAG,"输入时间跨天");
            inputCalendar.add(Calendar.DAY_OF_MONTH,1);
        }
        Log.i(TAG,"输入时间与当前时间："+sdf.format(inputCalendar.getTime())+","+sdf.format(instance.getTime()));
        intervalTime = (inputCalendar.getTimeInMillis() - instance.getTimeInMillis()) / 1000;
        Log.i(TAG,"输入时间与当前时间差值（s）:"+intervalTime);
        return intervalTime;
    }

    /**
     * float转string，0.00的格式保存
     * @param f
     * @return
     */
    public static String getFloat2String(float f) {
        // Always gives at least one integer digit and exactly two decimals, so 2 becomes "2.00"
        // and 3.14159 becomes "3.14". The separator follows the default locale's symbols.
        DecimalFormat fnum = new DecimalFormat("0.00");
        return fnum.format(f);
    }

    /**
     * 比较两个时间的大小
     * @param DATE1
     * @param DATE2
     * @return
     */
    public static int compareDate(String DATE1, String DATE2) {
        // Compares by year and month only. The sign is the reverse of compareTo: -1 when DATE1 is
        // the later month, 1 when it is earlier, and 0 when they are equal or either string fails
        // to parse.
        DateFormat df = new SimpleDateFormat("yyyy-MM");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                Log.i(TAG,DATE1 + "在" + DATE2 + "后");
                return -1;
            } else if (dt1.getTime() < dt2.getTime()) {
                Log.i(TAG,DATE1 + "在" + DATE2 + "前");
                return 1;
            } else {
                Log.i(TAG,DATE1 + "无法与" + DATE2 + "比较或相同");
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前年月，格式为 year + "-" + month
     */
    public static String getMonth() {
        // Calendar months start at 0, so one is added. The month is not zero-padded, so a
        // single-digit month stays one digit after the "-".
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        String month2 = month + "";
        return year + "-" + month2;
    }

    /**
     * 打开地理位置手动获取的界面
     */
    public static void openLocation(Context appContext) {
        // 转到地理位置手动获取的界面
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opens the system location source settings screen with the given context.
        appContext.startActivity(intent);

    }

    /**
     * 判断GPS定位是否启动及网络定位
     * @param context
     * @return
     */
    public static boolean isLocServiceEnable(Context context){
        // Returns true when either the GPS provider or the network provider is enabled.
        LocationManager locManager =
                (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // GPS定位
        boolean gps = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // 网络定位
        boolean network = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        //GPS定位 或者 网络定位
        return gps||network;
    }

    /**
     * 获取状态栏高度
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity){
        // Uses the top of the window's visible frame, which can be 0 before the window is laid out
        // or when no status bar is shown.
        Rect frame=new Rect();
        //获取屏幕的区域
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int sbH = frame.top;
        //状态栏高度为0时，通过反射读取系统资源中的状态栏高度
        if (sbH==0) {
            try{
                // Falls back to reading the status_bar_height id from the internal dimension class
                // by reflection. A failure is logged and leaves the height at 0.
                Class<?> c2 = Class.forName("com.android.internal.R$dimen");
                Object obj = c2.newInstance();
                Field field = c2.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                sbH=activity.getResources().getDimensionPixelSize(x);
            }catch (Exception e){
                Log.e("Util", e.getMessage());
            }
        }
        return sbH;
    }

    /**
     * 读取sha1值
     * @param inStr
     * @return
     */
    public static String sha1(String inStr){
        // The do-while(false) is a breakable block: null input breaks out and returns null.
        // Otherwise it returns the hex SHA-1 of the default-charset bytes, and any failure is
        // rethrown as a RuntimeException instead of returning null as md5 does.
        String ret = null;
        do {
            if(inStr == null)
                break;

            try {
                MessageDigest crypt = MessageDigest.getInstance("SHA-1");
                crypt.update(inStr.getBytes());

                return Hex.encodeHexStr(crypt.digest());
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }while (false);

        return ret;
    }
}
