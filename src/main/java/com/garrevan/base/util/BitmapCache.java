/*
 * Keeps one process-wide table from string keys to soft references of Bitmaps, so an image can be
 * fetched again until the garbage collector reclaims it under memory pressure. Every reference is
 * registered with a shared queue. When a Bitmap is collected, its reference lands on that queue,
 * and the next add or clear drains it and removes those keys from the table.
 */
package com.garrevan.base.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 图像缓存类
 * 
 */
public class BitmapCache {

	private static BitmapCache cache = new BitmapCache();
	private Hashtable<String, BtimapRef> bitmapRefs;
	private ReferenceQueue<Bitmap> q;
	
	/**
	 * 一个Bitmap对象的软引用，保存Bitmap的Key值，便于删除Hashtable中的项
	 */
	private class BtimapRef extends SoftReference<Bitmap> {
		/**
		 * Stored so that a reference taken off the queue can remove its own table entry.
		 */
		private String key;
		public BtimapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			this.key = key;
		}
	}
	
	private BitmapCache() {
		bitmapRefs = new Hashtable<String, BtimapRef>();
		q = new ReferenceQueue<Bitmap>();
	}
	
	public static BitmapCache instance() {
		return cache;
	}
	
	/**
	 * 向缓存中加入新Bitmap对象
	 * @param bmp 保存Bitmap的对象
	 * @param key Bitmap的唯一标识符
	 */
	public void addCacheBitmap(Bitmap bmp, String key) {
		// Draining first keeps keys whose Bitmaps were already collected from piling up in the
		// table.
		cleanCache();		// 清除垃圾引用
		BtimapRef ref = new BtimapRef(bmp, q, key);
		bitmapRefs.put(key, ref);
	}
	
	/**
	 * 根据key值获取bitmap
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bmp = null;
		if (bitmapRefs.containsKey(key)) {
			BtimapRef ref = (BtimapRef) bitmapRefs.get(key);
			// Yields null both when the key is absent and when its Bitmap has been collected.
			bmp = (Bitmap) ref.get();
		}
		return bmp;
	}
	
	private void cleanCache() {
		BtimapRef ref = null;
		while ((ref = (BtimapRef) q.poll()) != null) {
			bitmapRefs.remove(ref.key);
		}
	}
	
	/**
	 * 清除Cache中的所有Bitmap
	 */
	public void clearCache() {
		cleanCache();
		bitmapRefs.clear();
		System.gc();
		System.runFinalization();
	}

}
