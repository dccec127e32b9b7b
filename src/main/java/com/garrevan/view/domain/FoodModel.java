/*
 * Holds one food item's name, icon, Base64 icon data and expiry. setExpiresDay computes days left
 * and whether the item has expired, from a creation time in epoch milliseconds and an expiry
 * period in seconds, so setCreateTime and setExpires must be called first.
 */
package com.garrevan.view.domain;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.garrevan.base.util.Base64Utils;
import com.garrevan.base.util.FileUtil;

import java.util.Date;

public class FoodModel {
	private String name;
	private int icon;
	private int expires;
	private String createTime;
	private String expiresDay;
	private boolean hasExpire;
	private boolean hasIcon;
	private String iconData;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * Returns the numeric icon id as a string.
	 */
	public String getIcon() {
		return String.valueOf(icon);
	}

	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	public boolean isHasIcon() {
		return this.hasIcon;
	}

	public void setExpiresDay() {
		// createTime must already be set; a value that does not parse as a long is logged and the
		// previous results are kept.
		if (!createTime.isEmpty()) {
			try {
				calTime(Long.parseLong(createTime), this.expires);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getExpiresDay() {
		return this.expiresDay;
	}

	public void setIconData(String iconData) {
		this.iconData = iconData;
	}

	/**
	 * If decoding fails, an empty array is passed on; BitmapFactory returns null for data it
	 * cannot decode.
	 */
	public Drawable getIconData() {
		byte[] bitmapArray = new byte[0];
		try {
			bitmapArray = Base64Utils.decode(this.iconData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FileUtil.BitmapToDrawable(BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length));
	}

	private void calTime(long createTime, float expires) {
		Date c = new Date();
		float currentTime = c.getTime() - createTime;
		// Seconds to milliseconds.
		expires = expires * 1000;
		// Absolute distance from the expiry point, so days left and days overdue share this field.
		// Created 2 days ago with 432000 s: 432,000,000 − 172,800,000 = 259,200,000 ms, which is 3
		// days.
		float left = Math.abs(currentTime - expires);
		expiresDay = String.valueOf((int) (left / (24 * 3600 * 1000)));
		float exp = c.getTime() - createTime - expires;
		// Expired when elapsed time has reached the period; in the example, −259,200,000 gives
		// false.
		hasExpire = exp >= 0 ? true : false;
	}

	public boolean isHasExpire() {
		return this.hasExpire;
	}
}
