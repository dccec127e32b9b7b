/*
 * Shows a choice dialog from the sex_dialog layout with three clickable rows mapped to the codes
 * 0, 1 and 2. onClick stores the code and then calls the listener with no arguments, so the
 * listener must read getSelectedSex to learn the choice.
 */
package com.torsarel.view.tools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;

public class SexDialog extends CloudDialog implements View.OnClickListener {

	public SexDialog(Context context) {
		super(context);
		isTimer = false;
		dialog.setContentView(R.layout.sex_dialog);
		// Touching outside cancels the dialog without changing selectedSex.
		dialog.setCanceledOnTouchOutside(true);
		title = (TextView) (dialog.findViewById(R.id.title));
		content = (TextView) (dialog.findViewById(R.id.content));
		maleImg = (ImageView) (dialog.findViewById(R.id.sex_male_img));
		femaleImg = (ImageView) (dialog.findViewById(R.id.sex_female_img));
		secretImg = (ImageView) (dialog.findViewById(R.id.sex_secret_img));
		maleLayout = (RelativeLayout) (dialog.findViewById(R.id.sex_male_layout));
		femaleLayout = (RelativeLayout) (dialog.findViewById(R.id.sex_female_layout));
		secretLayout = (RelativeLayout) (dialog.findViewById(R.id.sex_secret_layout));
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		secretLayout.setOnClickListener(this);
		
	}
	
	/**
	 * The image getters hand out the row icons so callers can change them.
	 */
	public ImageView getMaleImg() {
		return maleImg;
	}
	public ImageView getFemaleImg() {
		return femaleImg;
	}
	public ImageView getSecretImg() {
		return secretImg;
	}
	public void setSexSelectListener(
			SexSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Stays 0 until a row is clicked, the same code as the male row.
	 */
	private int selectedSex;
	
	private ImageView maleImg;
	private ImageView femaleImg;
	private ImageView secretImg;
	private RelativeLayout maleLayout;
	private RelativeLayout femaleLayout;
	private RelativeLayout secretLayout;
	private SexSelectListener listener;
	public int getSelectedSex() {
		return selectedSex;
	}
	public static interface SexSelectListener{
		public void onSexSelected();
	}
	
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sex_male_layout) {
			selectedSex = 0;
		} else if (v.getId() == R.id.sex_female_layout) {
			selectedSex = 1;
		} else if (v.getId() == R.id.sex_secret_layout) {
			selectedSex = 2;
		}
		// Without a listener, a click only records the code.
		if (listener != null) {
			listener.onSexSelected();
		}
	}
	
	
}
