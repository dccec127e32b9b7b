// Stand-in for the cn.bertsir zbar library (not served): the library's QR utility under its
// obfuscated name, as the code calls it (b.a().a(content, width, height)).
package cn.bertsir.zbar.utils;

import android.graphics.Bitmap;

public class b {
	private static final b instance = new b();

	public static b a() {
		return instance;
	}

	public Bitmap a(String content, int width, int height) {
		return QRUtils.getInstance().createQRCode(content, width, height);
	}
}
