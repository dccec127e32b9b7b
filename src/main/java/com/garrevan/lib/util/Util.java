/*
 * Groups static helpers used across the app: dp and px conversion, toasts, date formatting, regex
 * input checks, MD5 digests and hex-wrapped AES encryption, parsing of numbers and timer strings,
 * bitmap recoloring and merging, and reordering of a device list. The only shared state is the
 * cached Toast, and every showToast overload funnels into it, so a new message replaces the text
 * of the one already shown. Several helpers reach the app context, locale, current user and
 * message sending through Global.instance(), so that singleton must be ready before they are
 * called. The regex validators other than checkPassWord return false for null input.
 */
package com.garrevan.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevan.lib.R;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.MTalkResult;
import com.garrevan.lib.service.ConfigManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Config;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Suppresses the NewApi lint check because View.setBackground and JSONArray.remove are called only
 * behind Build.VERSION.SDK_INT checks.
 */
@SuppressLint("NewApi")
public class Util {
	
	private static final String TAG = Util.class.getSimpleName();
	
	public static String createUserNameByPhone(String telphone){
		// Concatenates the prefix, the phone string unchanged and two random digits, so
		// "13800000000" may give "cw_1380000000047"; a null phone is appended as the text "null".
		return  "cw_" + telphone + getRandomNum(2);
	}
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */ 
	public static int dp2px(Context context, int dip) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adds 0.5 toward the sign before the cast truncates, so the result rounds half away from
		// zero: with density 1.5, 3 dp gives 4.5 + 0.5 = 5 px and -3 dp gives -5 px.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f)); 
	} 
	
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Always adds 0.5 before truncating; with density 2, 5 px gives 2.5 + 0.5 = 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 返回项目界面的高
	 */
	public static int getWindowHeight(WindowManager windowManager) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}
	
	/**
	 * Single toast shared by every showToast overload; it is created on the first call with that
	 * call's context, and later calls only change its text and duration and ignore their own
	 * context.
	 */
	private static Toast mToast = null;
	
	/**
	 * Returns len random decimal digits with leading zeros allowed, so 3 may give "047"; a len of
	 * zero or below returns null.
	 */
	public static String getRandomNum(int len) {
		if (len > 0) {
			StringBuffer result = new StringBuffer();
			char[] number = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
			Random random = new Random();
			for (int i = 0; i < len; i++) {
				result.append(number[random.nextInt(number.length)]);
			}
			return result.toString();
		}
		return null;
	}
	
	public static String getTelephoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
	
	public static String getCurrentDate() {
		return getCurrentDate("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}
	
	public static String getString(int id) {
		return Global.instance().getContext().getString(id);
	}
	
	public static String getCurrentDate(String formatter) {
		return getCurrentDate(formatter, Locale.getDefault());
	}
	
	public static String getCurrentDate(String formatter, Locale locale) {
		// A new SimpleDateFormat is built per call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(formatter, locale).format(new Date());
	}
	
	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(String text) {
		showToast(Global.instance().getContext(), text, Toast.LENGTH_SHORT);
	}
	
	public static void showLongToast(String text) {
		showToast(Global.instance().getContext(), text, Toast.LENGTH_LONG);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId) {
		showToast(Global.instance().getContext(), resId, Toast.LENGTH_SHORT);
	}
	
	public static void showLongToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}
	
	public static void showLongToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_LONG);
	}
	
	public static void showToast(Context context, String text, int duration) {
		// Reusing the cached toast makes rapid calls update one message instead of queuing
		// several; show() runs in both branches, so this must be called on a thread with a Looper,
		// normally the main thread.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
	
	public static void showToast(Context context, int resId, int duration) {
		// The resource is resolved with the given context before delegating, so an unknown id
		// throws before the cached toast is touched.
		String text = context.getResources().getString(resId);
		showToast(context, text, duration);
	}

	public static boolean isHaveChina(String str) {
		for (int i = 0; i < str.length(); i++) {
			char temp = str.charAt(i);
			// 利用正则表达式进行匹配
			boolean b = String.valueOf(temp).matches("[\u4e00-\u9fa5]");
			if (b) {
				return true;
			}
		}
		return false;
	}
	
	public static String md5(File file) {
		String result = null;
		// Null is returned when the path is missing, is not a regular file, or reading or
		// digesting throws.
		if (file.exists() && file.isFile()) {
			byte[] buffer = new byte[1024];
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				int len;
				// Reads 1 KB at a time and feeds only the bytes actually read into the digest, so
				// the file is never held in memory whole.
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				return result;
			}

			// Signum 1 makes the digest a positive number; toString(16) drops leading zero digits,
			// so the loop left-pads to the 32 hex digits of a 128-bit MD5, e.g. a 31-digit string
			// gets one leading 0.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			result = bigInt.toString(16);
			for (int i = 32 - result.length(); i > 0; i--) {
				result = "0" + result;
			}
		}
		return result;
	}
	
	public static int getRound(float floatValue) {
		int result = 0;
		// Rounds half up through BigDecimal once the float's decimal text passes isDigit, so 2.5f
		// gives 3 and -2.5f gives -3; text it rejects, such as NaN, is logged and yields 0.
		if (!isDigit(floatValue + "")) {
			Log.e(TAG, "illeagle number to round:" + floatValue);
		} else {
			result = (new BigDecimal(floatValue)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		return result;
	}
	//MD5加密 16位或32位
	public static String md5(String plainText, int bit){
        MessageDigest md;
        String md5Str = null;
        try {
            // Any exception, including the one from a null plainText, is caught and leaves the
            // result null.
            md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            // Each signed byte is shifted into 0 to 255 and written as two lowercase hex digits,
            // zero padded below 16, giving 32 characters; the input bytes come from the platform
            // default charset.
            byte b[] = md.digest();

            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
                }
            // The 16-character form is characters 8 through 23 of the 32-character digest; a bit
            // value other than 16 or 32 leaves the result null.
            if(bit==16){
                md5Str=buf.toString().substring(8,24);
            }else if(bit==32){
                md5Str=buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }
	// 加密
	public static String encrypt(String content, String password) {
		String result = null;
		if (content != null && password != null) {
			// The password is a hex string decoded into the raw key bytes; the content's
			// default-charset bytes are encrypted with AESCoder and the ciphertext is returned hex
			// encoded, while null content or password, or an exception from the cipher, gives
			// null.
			byte[] key = Hex.decodeHex(password.toCharArray());
			byte[] encryptData;
			try {
				encryptData = AESCoder.encrypt(content.getBytes(), key);
				result = Hex.encodeHexStr(encryptData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	// 解密
	public static String decrypt(String content, String password) {
		String result = null;
		try {
			// Reverses encrypt by hex decoding both the key and the ciphertext; here the decoding
			// sits inside the try, so null arguments or any decoding or cipher exception end as a
			// printed stack trace and a null result.
			byte[] key = Hex.decodeHex(password.toCharArray());
			byte[] decryptData = AESCoder.decrypt(Hex
					.decodeHex(content.toCharArray()), key);
			// The plaintext bytes become a string in the default charset, matching the getBytes()
			// used by encrypt on the same device.
			result = new String(decryptData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isMobileNO(String mobiles) {
		boolean result = false;
		if (mobiles != null) {
			// Accepts an optional +86 or 86 prefix, then exactly 11 digits beginning with 1:
			// "13800000000" and "+8613800000000" pass, while a 10-digit number or one starting
			// with 2 fails.
			Pattern p = Pattern.compile("^((\\+86)|(86))?1\\d{10}$");
			Matcher m = p.matcher(mobiles);
			result = m.matches();
		}
		
		return result;
	}
	
	public static boolean checkPassWord( String password ){
		// Requires 6 to 16 ASCII letters or digits, and the two lookaheads reject strings of only
		// digits or only letters, so "abc123" passes while "123456", "abcdef" and "abc_123" fail;
		// a null password throws.
		String s = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";  
		Pattern p = Pattern.compile( s ); 
		Matcher m = p.matcher( password ); 
		return m.matches( );
	}   
    
    
    public static boolean isNumeric(String str){
    	boolean result = false;

		if (str == null) {
		} else {
			// The star lets the empty string match, so "" counts as numeric, while signs and
			// decimal points do not.
			Pattern pattern = Pattern.compile("[0-9]*");
			result = pattern.matcher(str).matches();
		}

		return result;
    }
    
    public static boolean isDigit(String str){
    	boolean result = false;

		if (str == null) {
		} else {
			// Accepts an optional minus, at least one digit, then any mix of dots and digits:
			// "-3", "2.5" and "1." pass, while ".5" and "+1" fail.
			Pattern pattern = Pattern.compile("-?[0-9]+\\.*[0-9]*");
			result = pattern.matcher(str).matches();
		}

		return result;
    }
    
    public static boolean isEmail(String str) {
    	boolean result = false;
    	
    	if(str == null) {
    	} else {
	        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	        result = pattern.matcher(str).matches();
    	}
        
        return result;
    }
    
    public static boolean isQQ(String str) {
    	boolean result = false; 
    	
    	if(str == null) {
    	} else {
	        // Five or more digits with no leading zero: "10000" passes, "01234" and "1234" fail.
	        Pattern pattern = Pattern.compile("[1-9][0-9]{4,}");
	        result = pattern.matcher(str).matches();
    	}
        
        return result;
    }
    
    public static String clearPunctuation(String content) {
    	// Removes every character of the class, ASCII and full-width punctuation alike; the class
    	// also holds the dot, the hyphen and the space, so "3.5 -1" becomes "351".
    	return content.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
    }
    
    public static String clearPunctuationExceptDecimalPoint(String content) {
    	// Same removal with the dot and the hyphen left out of the class, so "3.5 -1" becomes
    	// "3.5-1".
    	return content.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|]", "");
    }
    
    public static void setCursorPosition(EditText editText) {
    	if(editText != null) {
    		CharSequence text = editText.getText();
    		// Only a Spannable text can carry a selection; setting both ends to the length puts
    		// the caret after the last character.
    		if (text instanceof Spannable) {
    			Spannable spanText = (Spannable) text;
    			Selection.setSelection(spanText, text.length());
    		}
    	}
    }
    
    /**
     * Looks the id up in the container first and only when that misses falls back to the Config
     * held by ConfigManager for the container's device id; a null container gives null with no
     * fallback.
     */
    public static DvidInfo getDvid(XmlContainer container, String dvid) {
		DvidInfo dvidInfo = null;
		if(container != null) {
			dvidInfo = container.getDvid(dvid);
			if(dvidInfo != null) {
				return dvidInfo;
			}
		}

		if(container != null && container.getDeviceId() != null) {
			Config xmlConfig = ConfigManager.getConfigById(container.getDeviceId());
			if(xmlConfig != null) {
				dvidInfo = xmlConfig.getDvid(dvid);
			}
		}
		
		return dvidInfo;
	}
    
    public static String getVersion(Context context) {
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// Returns the manifest versionName, or the empty string when the lookup throws.
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
    
    public static String getJsonString(String[] names, Object[] values) {
    	String result = null;
    	// Pairs names and values by index and skips null values, so names {"a","b"} with values
    	// {1,null} give {"a":1}; arrays of different length, or a put that throws, give null.
    	if(names.length == values.length) {
    		JSONObject member = new JSONObject();
        	try {
    			for(int i = 0; i < names.length; i ++) {
    				if(values[i] != null) {
    					member.put(names[i], values[i]);
    				}
    			}
    			result = member.toString();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
	}
    
    public static String getText(TextView textView) {
    	String result = null;
    	if(textView == null) {
    	} else {
    		// Trimmed blank text maps to null, so callers test one case for both a missing view
    		// and empty input.
    		result = textView.getText().toString().trim();
    		if("".equals(result)) {
    			result = null;
    		} 
    	}
    	
    	return result;
    }
    
    public static boolean validateDeviceType(String deviceType) {
    	// Only the length is checked: any string of exactly 12 characters passes, whatever the
    	// characters are.
    	return !TextUtils.isEmpty(deviceType) && deviceType.length() == 12;
    }
    
    public static boolean isSSIDAvailable(WifiUtil wifiUtil, String ssid) {
		int detectCount = 0;
		
		// Polls once a second and blocks the calling thread for up to about ten seconds, so it
		// must not run on the UI thread.
		while(!wifiUtil.isSSIDEnable(ssid) && detectCount < 10) {
			detectCount ++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt only ends the current sleep; polling continues.
				e.printStackTrace();
			}
		}
		
		// True means the SSID was seen on one of the first ten checks; after ten failed checks and
		// ten sleeps the result is false.
		return detectCount < 10; 
	}
    
    private static String getTimeStr(String tmp) { // x时:x分:x秒
		// Expects a one-letter prefix and a count of seconds: "H3725" gives 01:02:05, "M125" gives
		// 02:05, and any other prefix gives seconds only, so "S7" gives 07; a non-numeric
		// remainder is returned without its prefix.
		String val = tmp.substring(1);
		if (isNumeric(val)){
			long total = Long.parseLong(val);
			long hour = total / 3600;
			long minute = (total % 3600) / 60;
			long seconds = (total % 3600) % 60;
			StringBuffer buffer = new StringBuffer();
			if (tmp.startsWith("H")){
				if (hour < 10) {
					buffer.append("0");
				}
				buffer.append(hour);
				buffer.append(":");
				if (minute < 10) {
					buffer.append("0");
				}
				buffer.append(minute);
				buffer.append(":");
			}
			if (tmp.startsWith("M")){
				if (minute < 10) {
					buffer.append("0");
				}
				buffer.append(minute);
				buffer.append(":");
			}
			if (seconds < 10) {
				buffer.append("0");
			}
			buffer.append(seconds);
			val = buffer.toString();
		}
		return val;
	}
    
    public static String getParserString(String text) {
    	// Only text wrapped in # at both ends is parsed, so "#H3725#" becomes "01:02:05"; other
    	// text is returned as given.
    	if(text.startsWith("#") && text.endsWith("#")) {
    		text = getTimeStr(text.substring(1, text.length() - 1));
    	}
    	
    	return text;
    }
    
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        result = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        return result;
    }
    
    public static String formatTime(long time, String format) {
    	// time is milliseconds since the epoch, and the locale comes from Global instead of the
    	// system default used by getCurrentDate.
    	SimpleDateFormat sdf = new SimpleDateFormat(format, Global.instance().getLocale());
    	Date d = new Date(time);
    	return sdf.format(d);
    }
    
    public static void dealMtalkResult(MTalkResult mtalkResult, int successMsg, int failMsg) {
    	// Turns a server result into one message to Global: success sends successMsg; otherwise
    	// failMsg goes out with the error code translated by Errors, or with the server's msg text
    	// when there is no code. A failure with neither sends nothing, and a null result shows the
    	// tip_server_unconnect toast and sends failMsg without detail.
    	if(mtalkResult != null) {
    		if(mtalkResult.getSuccess() == 1) {
    			Global.instance().sendMsg(successMsg);
    		} else if(mtalkResult.getErrorcode() != null) {
    			Global.instance().sendMsg(failMsg, Errors.instance().getError(mtalkResult.getErrorcode()));
    		} else if(mtalkResult.getMsg() != null) {
    			Global.instance().sendMsg(failMsg, mtalkResult.getMsg());
    		}
		} else {
			Log.e(TAG, "get MTalkResult fail");
			showToast(R.string.tip_server_unconnect);
			Global.instance().sendMsg(failMsg);
		}
    }
    
    public static String parseValidateCode(String content) {
    	String code = null;
        
    	// Text under 10 characters cannot hold the 4-character marker plus six code characters, so
    	// it is skipped at once.
    	if (content != null && content.length() >= 10) {
    		int index = content.indexOf("验证码为");
    		// Takes the six characters that follow the marker, which is 4 characters long. If the
    		// marker is missing, or fewer than six characters follow it, null is returned.
    		if (index >= 0 && index + 10 <= content.length()) {
    			code = content.substring(index + 4, index + 10);
    		}
    		if (code != null) {
    			// The six characters must all be digits, so a code such as "12ab56" is dropped and
    			// null returned.
    			if (!code.matches("\\d+")) {
    				code = null;
    			}
    		}
    	}
    	
    	return code;
    }
    
    public static void setBackgroundCompatible(View v, Drawable d) {
        // setBackground exists only from API 16, Jelly Bean; older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }
    
    public static String getSimpleNameOfPic(String picname) {
    	String result = picname;
    	
    	if(picname == null) {
    	} else {
    		// Cuts at the first ".png", else at the first ".jpg", so "icon.png" gives "icon"; a
    		// name with another extension such as "icon.gif", or whose only dot is its first
    		// character, comes back unchanged.
    		if(picname.indexOf(".") > 0) {
    			if(picname.contains(".png")) {
    				result = picname.substring(0, picname.indexOf(".png"));
    			} else if(picname.contains(".jpg")) {
    				result = picname.substring(0, picname.indexOf(".jpg"));
    			}
    		} else {
    			result = picname;
    		}
    	}
    	
    	return result;
    }
    
    public static Bitmap changeImgColor(Bitmap bitmap, int dstColor, int changed) {
    	Bitmap result = null;
    	
    	if(bitmap == null) {
    	} else {
    		// Shifting left by 8 drops the alpha byte, so a pixel matches when its RGB equals
    		// dstColor's whatever either alpha is; a match takes changed's RGB and keeps its own
    		// alpha, e.g. dstColor 0xFFFF0000 matches 0x80FF0000, which becomes 0x8000FF00 for
    		// changed 0xFF00FF00.
    		int tmpColor = dstColor << 8;
        	// Works on a mutable copy, so the input bitmap is not altered; pixels are read and
        	// written one by one.
        	result = bitmap.copy(bitmap.getConfig(), true);
            for (int i = 0; i < result.getHeight(); i++) {
                for (int j = 0; j < result.getWidth(); j++) {
                    int color = result.getPixel(j, i);
                    if(color << 8 == tmpColor) {
                    	color = (changed & 0xffffff) | (color & 0xff000000);
                        result.setPixel(j, i, color);
                    }
                }
            }
    	}
    	
    	return result;
    }
    
    public static Bitmap changeImgColor(Bitmap bitmap, int color) {
    	Bitmap result = null;
    	
    	if(bitmap == null || bitmap.getConfig() == null) {
    	} else {
        	result = bitmap.copy(bitmap.getConfig(), true);
            for (int i = 0; i < result.getHeight(); i++) {
                for (int j = 0; j < result.getWidth(); j++) {
                    int tmpColor = result.getPixel(j, i);
                    // Every pixel takes color's RGB and keeps its own alpha, so the shape of a
                    // transparent icon survives: 0x40123456 with color 0xFFFF0000 becomes
                    // 0x40FF0000; a null bitmap or one with unknown config gives null.
                    tmpColor = (color & 0xffffff) | (tmpColor & 0xff000000);
                    result.setPixel(j, i, tmpColor);
                }
            }
    	}
    	
    	return result;
    }
    
    public static JSONArray removeJsonArrayItem(JSONArray jsonArray, int index) throws JSONException {
    	JSONArray result = null;
    	
    	// Below API 19 a new array is built without the index, reading each element with
    	// getJSONObject, which throws JSONException for elements that are not objects; from API 19
    	// on the given array itself is changed and returned.
    	if(Build.VERSION.SDK_INT < 19) {
    		result = new JSONArray();
    		for(int i = 0; i < jsonArray.length(); i ++) {
    			if(i != index) {
    				result.put(jsonArray.getJSONObject(i));
    			}
    		}
    	} else {
    		result = jsonArray;
    		result.remove(index);
    	}
    	
    	return result;
    }
    
    public static Bitmap takeScreenShot(Activity activity) {
    	// The decor view covers the whole window, so the screenshot is its drawing cache as built
    	// by convertViewToBitmap.
    	Window window = activity.getWindow();
    	View view = window.getDecorView();
    	Bitmap b = convertViewToBitmap(view);
    	return b;
    }

    public static Bitmap convertViewToBitmap(View view) {
    	// Measuring with UNSPECIFIED specs and laying out at the origin sizes the view to its own
    	// content before the cache is built.
    	view.measure(View.MeasureSpec.makeMeasureSpec(0,
    	View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
    	.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    	view.setDrawingCacheEnabled(true);
    	view.buildDrawingCache();
    	// The returned bitmap is the view's drawing cache itself rather than a separate copy, and
    	// caching stays enabled on the view afterwards.
    	Bitmap bitmap = view.getDrawingCache();
    	return bitmap;
    }
    
    public static void startPhotoZoom(Activity activity, Uri uri, int requestCode, boolean isInternalUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From API 19 an external Uri is resolved by UriPath to a file path and rewrapped as a
		// file Uri before the crop activity gets it; an internal Uri is passed as is.
		if(Build.VERSION.SDK_INT >= 19 && !isInternalUri) {
			//4.4之后获取Uri的路径
			String path = UriPath.getPath(activity, uri);
			uri = Uri.fromFile(new File(path));
		}
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// With return-data set the cropped image comes back inline in the result Intent delivered
		// to onActivityResult under requestCode.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
    
    public static String getStringNumber(String str) {
        String result = "";
        boolean isNum = false;
        // Returns the first run of ASCII digits, so "ab12c34" gives "12" and text without digits
        // gives the empty string; a null string throws.
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                if (!isNum) {
                    isNum = true;
                }
                result += str.charAt(i);
            } else {
                if (isNum) {
                    break;
                }
            }
        }

        return result;
    }
    
    /**
     * 将String类型中的数字提取出来
     */
    public static String getStringCNNumeric(String srcStr) {
        String cnNum = "百千万亿";
        StringBuffer resStr = null;
        // Extracts the first number written in Arabic digits, Chinese numerals or a mix, stopping
        // at the first character that cannot continue it. Null or empty input gives null.
        if (srcStr != null && srcStr.length() != 0) {
            resStr = new StringBuffer();
            char[] srcChars = srcStr.toCharArray();
            for (int i = 0; i < srcChars.length; i++) {
                char srcChar = srcChars[i];
                if (srcChar >= '1' && srcChar <= '9') {
                    // A leading 1 to 9 is kept only when a unit character from cnNum follows it,
                    // so "35" gives the empty string; a trailing lone digit is never kept as the
                    // first character.
                    if (resStr.length() == 0 && i + 1 < srcChars.length) {
                        StringBuffer tem = new StringBuffer();
                        tem.append(srcChars[i + 1]);
                        if (cnNum.contains(tem)) {
                            resStr.append(srcChar);
                        } else {
                            break;
                        }
                    } else if (resStr.length() > 0) {
                        resStr.append(srcChar);
                    }

                } else if (srcChar == '0') {
                    // A leading 0 is kept only before a decimal point of either kind, so "0点5"
                    // gives "0.5"; once a number has started, a 0 is always appended.
                    if (resStr.length() == 0 && i + 1 < srcChars.length) {
                        if (srcChars[i + 1] == '.' || srcChars[i + 1] == '点') {
                            resStr.append(srcChar);
                        } else {
                            break;
                        }
                    } else {
                        resStr.append(srcChar);
                    }
                } else if (srcChar == '.') {
                    if (resStr.length() != 0) {
                        if (resStr.indexOf(".") != -1) {
                            break;
                        } else {
                            resStr.append(srcChar);
                        }
                    }
                } else if (srcChar == '点') {
                    // 点 is written as an ASCII dot, and a second decimal point of either kind ends
                    // the number.
                    if (resStr.length() != 0) {
                        if (resStr.indexOf(".") != -1) {
                            break;
                        } else {
                            resStr.append('.');
                        }
                    }

                } else if (srcChar == '儿') {
                    // 儿 is appended only inside a number, at index 2 or later, directly after 点;
                    // inside a number after any other character it is skipped, and otherwise
                    // scanning stops.
                    if (resStr.length() > 0 && i - 1 > 0) {
                        if (srcChars[i - 1] == '点') {
                            resStr.append(srcChar);
                        }
                    } else {
                        break;
                    }
                } else if (ChineseNumToArabic.isCNNumeric(srcChar) != -1) {
                    resStr.append(srcChar);
                } else {
                    if (resStr.length() != 0) {
                        break;
                    }
                }
            }
        }
        return resStr != null ? resStr.toString() : null;
    }	
	
	/* 
	 * <p> 将阿拉伯数字中的0～9转换为中文的零～九</p>
	 * <p> 适用于将一串字符串转为中文的格式或用来语音合成</p>
	 *
	 * String needChangedStr 需要被转换的字符串
	 *
	 * return 转换后的结果字符串
	 */
	 public static String changArabicToCNNumeric(String needChangedStr){
	  //存储阿拉伯数字和中文的对应关系
	  Map<Character , Character> cnNumericMap = new HashMap<Character , Character>();
	  cnNumericMap.put('0', '零');
	  cnNumericMap.put('1', '一');
	  cnNumericMap.put('2', '二');
	  cnNumericMap.put('3', '三');
	  cnNumericMap.put('4', '四');
	  cnNumericMap.put('5', '五');
	  cnNumericMap.put('6', '六');
	  cnNumericMap.put('7', '七');
	  cnNumericMap.put('8', '八');
	  cnNumericMap.put('9', '九');
	  
	  
	  StringBuffer returnBuffer = null;
	  if(needChangedStr != null && needChangedStr.length() != 0){
	   returnBuffer = new StringBuffer();
	   char[] wordCharArray = needChangedStr.toCharArray();
	   for(int i = 0; i < wordCharArray.length; ++i){
	    char temWord = wordCharArray[i];
	    // Only ASCII 0 to 9 are replaced, one by one, so "A10" becomes "A一零"; other characters are
	    // copied, and null or empty input gives null.
	    if(temWord >= '0' && temWord <= '9'){
	     returnBuffer.append(cnNumericMap.get(temWord));
	    }else{
	     returnBuffer.append(temWord);
	    }
	   }
	   
	  }
	  return returnBuffer != null ? returnBuffer.toString() : null;
	 }
	 
	 public static String getStringDouble(String srcStr){
	      StringBuffer resStr = null;
	      if(srcStr != null && srcStr.length() != 0){
	       resStr = new StringBuffer();
	       char[] srcChars = srcStr.toCharArray();
	       for(int i = 0; i < srcChars.length; i++){
	        char srcChar = srcChars[i];
	        // Returns the first run of ASCII digits with at most one point: "ab12.5.3" gives
	        // "12.5", "x.5" gives "5" because a point before any digit is dropped, and text
	        // without digits gives the empty string; null or empty input gives null.
	        if(srcChar >= '0' && srcChar <= '9'){
	         resStr.append(srcChar);
	        }else if(srcChar == '.'){
	         if(resStr.length() == 0){
	          
	         }else if(resStr.indexOf(".") != -1){
	          break;
	         } else{
	          resStr.append(srcChar);
	         }
	        } else {
	         if(resStr.length() != 0){
	          break;
	         }
	        }
	       }
	      }
	      return resStr != null ? resStr.toString() : null;
	     }

	public static boolean isRunningForeground(Context ctx){
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		final String pkgName = ctx.getPackageName();
		// The first process whose name equals the package decides the result, true only for
		// IMPORTANCE_FOREGROUND; later processes are not checked.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if(appProcess.processName.equals(pkgName)) {
				if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					result = true;
				}else{
					Log.i(TAG,"app running background...");
				}
				break;
			}
		}
		return result;
	}
	
	public static String getPinYin(String input) {
    	ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
    	StringBuilder sb = new StringBuilder();
    	if (tokens != null && tokens.size() > 0) {
    		// Tokens are joined without separators, taking the target for type 2 and the source
    		// text otherwise, and the whole key is lowercased.
    		for (HanziToPinyin.Token token : tokens) {
    			// type 2 为拼音
    			if (2 == token.type) {
    				sb.append(token.target);
    			} else {
    				sb.append(token.source);
    			}
    		}
    	}
    	return sb.toString().toLowerCase();
	}
	
	public static boolean checkIsHost(JSONArray jsonArray) {
		boolean isHost = true;

		if (jsonArray != null) {
			// Looks for a member that matches the current user, by exact telephone or
			// case-insensitive username, with isHost equal to 1, and returns true at the first
			// one; an entry whose fields cannot be read is logged and skipped, and a null array or
			// no match gives false.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject userObject = jsonArray.getJSONObject(i);
					String userName = Global.instance().getUser().getUsername();
					if ((userName.equals(userObject.optString("telephone")) || userName.equalsIgnoreCase(userObject.getString("username")))
							&& userObject.getInt("isHost") == 1) {
						return isHost;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}
	
	public static JSONObject move(int distance, int fromPosition, List<Device> mList) {
		JSONObject storeJsonObject = null;
		// A positive distance moves the device at fromPosition toward the front to fromPosition -
		// distance and shifts each device in between one place back, writing new order numbers to
		// memory and the database. Example: distance 2 from index 5 puts the device at index 3
		// with index 3's order number, while the devices from 3 and 4 move to 4 and 5 with their
		// order numbers minus 1. Returns id-to-order pairs, or null for distance 0.
		if (distance != 0) {
			int direction = 1;
			if (distance < 0) {
				direction = -1;
			}
			int targetPosition = fromPosition - distance;

			storeJsonObject = new JSONObject();
			Device currentDevice = mList.get(fromPosition);
			// Code that also synchronizes on mList sees the reordering as one step.
			synchronized (mList) {
				int orderNo = mList.get(targetPosition).getOrderNo();
				currentDevice.setOrderNo(orderNo);
				DBUtil.getInstance().updateDeviceOrderNo(currentDevice.getId(), orderNo);
				try {
					// 将两个位置之间的设备依次向原位置挪动一格
					for (int i = fromPosition; (direction > 0 && i > fromPosition - distance) || (direction < 0 && i < fromPosition - distance); i -= direction) {
						Device device = mList.get(i - direction);
						int order = device.getOrderNo() - direction;
						device.setOrderNo(order);
						storeJsonObject.put(device.getId(), order);
						DBUtil.getInstance().updateDeviceOrderNo(device.getId(), order);
						mList.set(i, device);
					}

					storeJsonObject.put(currentDevice.getId(), orderNo);
					mList.set(targetPosition, currentDevice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return storeJsonObject;
	}
	
	public static String getClientIp() {
		String result = null;
		String address = Constant.HTTP_SERVER + "/v1.0/client/ip";
		String response = HttpUtil.get(address);
		if (response != null) {
			try {
				JSONObject responseJson = new JSONObject(response);
				// Returns clientIp only when the JSON reply has success equal to 1; no reply, a
				// failure flag or malformed JSON each log an error and give null.
				if (responseJson.getInt("success") == 1) {
					result = responseJson.getString("clientIp");
				} else {
					Log.e(TAG, "Get client ip fail:" + responseJson.optString("msg"));
				}
			} catch (JSONException e) {
				Log.e(TAG, "Get client ip fail: msg format error from server");
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "Get client ip fail: no response from server");
		}

		return result;
	}
	
	public static Bitmap mergeImg(Bitmap firstBitmap, Bitmap secondBitmap, PorterDuffXfermode mProcMode) {
		int width = firstBitmap.getWidth();
		int height = firstBitmap.getHeight();

		// The result takes the first bitmap's size and config; the first bitmap is drawn plainly,
		// then the overlay with the given transfer mode or, when none, DST_OVER, which puts the
		// overlay behind pixels already drawn.
		Bitmap bmp = Bitmap.createBitmap(width, height, firstBitmap.getConfig());
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(firstBitmap, 0, 0, paint);

		if (mProcMode == null) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		} else {
			paint.setXfermode(mProcMode);
		}
		Matrix matrix = new Matrix();
		// 覆盖层按底图宽度的 64/108 缩放，再居中绘制
		float scale = (64f * width) / (secondBitmap.getWidth() * 108);
		// With a 216 px base and a 100 px overlay, scale is 64 × 216 / (100 × 108) = 1.28, so the
		// overlay becomes 128 px wide.
		matrix.postScale(scale, scale);
		Bitmap overLayer = Bitmap.createBitmap(secondBitmap, 0, 0, secondBitmap.getWidth(), secondBitmap.getHeight(), matrix, true);
		// Integer halving centres the overlay, rounding toward the top-left when the sizes differ
		// by an odd count.
		canvas.drawBitmap(overLayer, width / 2 - overLayer.getWidth() / 2, height / 2 - overLayer.getHeight() / 2, paint);
		return bmp;
	}
	
	public static boolean isTopActivity(Context context, String packageName) {
		boolean isTopAcitvity = false;
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list.size() == 0) return isTopAcitvity;
		// True when any process named packageName has foreground importance; unlike
		// isRunningForeground it keeps scanning past name matches that are not in the foreground.
		for (ActivityManager.RunningAppProcessInfo process : list) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
				isTopAcitvity = true;
				break;
			}
		}
		return isTopAcitvity;
	}
	
}
