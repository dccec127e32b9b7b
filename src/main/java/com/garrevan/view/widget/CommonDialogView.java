/*
 * Builds and shows a Dialog from the common_dialog layout. It moves the child BaseViews into the
 * content area and sets up the title and the cancel and confirm buttons from string attributes.
 * show() creates the buttons and the dialog that setEventListener relies on, and calls
 * setEventListener itself at the end. Listeners of type click, cancel and back attach handlers
 * that stop the ringtone and run the bound action. Cancelling the dialog leads to clear(), which
 * releases the player, dismisses the dialog, closes the children and unregisters the global app
 * dialog.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garrevan.view.R;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.base.util.Util;

public class CommonDialogView extends BaseView {

	private Button cancleButton;
	private Button confirmButton;
	private Dialog dialog;
	private String title;
	private android.widget.TextView titleView;
	private String allowCancle = "false";
	private String cancle;
	private String confirm;
	private String enableConfirm = "true";
	private LinearLayout layout_2;
	private String position = "center";
	private String titleColor;
	private String type;
	private String page;
	private String playRing;
	private MediaPlayer mp;
	private String showTitle;
	private String showCancle;

	public CommonDialogView(Context context) {
		super(context);
	}

	@Override
	public void setEventListener() {
		// By default cancel closes the dialog, which triggers clear() through the cancel listener.
		// A "cancel" listener replaces this handler entirely, so the dialog then closes only if
		// its action does so.
		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonDialogView.this.close();
				if (null != mp && null != playRing) {
					mp.stop();
				}
			}
		});
		if (listeners == null) {
			return;
		}
		// setOnClickListener replaces the handler, so when several listeners share a type, the
		// last one wins.
		for (final Listener listener : listeners) {
			if (listener.getType().equals("click")) {
				confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != mp && null != playRing) {
							mp.stop();
						}
						ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
					}
				});
			} else if (listener.getType().equals("cancel")) {
				cancleButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != mp && null != playRing) {
							mp.stop();
						}
						ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
					}
				});
			} else if (listener.getType().equals("back")) {
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
						}
						// Returning false leaves the back key to the dialog's default handling
						// after the action has run.
						return false;
					}
				});
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void show() {
		View dialogView;
		if(TextUtils.isEmpty(page) || !"device".equals(page) || ViewGlobal.currentPage == null) {
			dialogView = LayoutInflater.from(ViewGlobal.currentPage).inflate(R.layout.common_dialog, null);
		}else {
			dialogView = LayoutInflater.from(ViewGlobal.currentPage).inflate(R.layout.common_dialog, null);
		}
		layout_2 = (LinearLayout) dialogView.findViewById(R.id.content);
		// The content layout becomes this view's view, so the width set after show() applies to
		// it.
		view = layout_2;
		hasFit = true;
		cancleButton = (Button) dialogView.findViewById(R.id.cancle);
		confirmButton = (Button) dialogView.findViewById(R.id.confirm);
		titleView = (android.widget.TextView) dialogView.findViewById(R.id.title);
		if (titleColor != null) {
			titleView.setTextColor(Color.parseColor(titleColor));
		}

		if (children != null) {
			for (BaseView baseView : children) {
				// A View can have only one parent, so each child is detached from its old parent
				// before being added here.
				ViewGroup parent = (ViewGroup) baseView.view.getParent();
				if (parent != null) {
					parent.removeView(baseView.view);
				}
				layout_2.addView(baseView.view);
				baseView.setHasFit(true);
				baseView.show();
			}
		}
		if (title != null) {
			// Texts starting with "@" are resolved against the device through ResourceResolver.
			if (title.startsWith("@")) {
				title = ResourceResolver.resolve(xmlContainer.getDevice(), title);
			}
			titleView.setText(title);
			// When color is set it overrides titleColor for the title text.
			if (color != null) {
				titleView.setTextColor(Color.parseColor(color));
			}
		}
		if (cancle != null) {
			String tmp;
			if (cancle.startsWith("@")) {
				tmp = ResourceResolver.resolve(xmlContainer.getDevice(), cancle);
			} else {
				tmp = cancle;
			}
			cancleButton.setText(tmp);
		}
		if (confirm != null) {
			String tmp;
			if (confirm.startsWith("@")) {
				tmp = ResourceResolver.resolve(xmlContainer.getDevice(), confirm);
			} else {
				tmp = confirm;
			}
			confirmButton.setText(tmp);
		}
		// Any text other than "true" disables the confirm button.
		if (Boolean.parseBoolean(enableConfirm)) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
		if(TextUtils.isEmpty(page) || !"device".equals(page) || ViewGlobal.currentPage == null) {
			dialog = new Dialog(ViewGlobal.currentPage, R.style.all_dialog);
		}else {
			dialog = new Dialog(ViewGlobal.currentPage, R.style.all_dialog);
		}
		// allowCancle governs only cancelling by a touch outside the dialog; it defaults to
		// "false".
		dialog.setCanceledOnTouchOutside(Boolean.parseBoolean(allowCancle));
		dialog.setContentView(dialogView);

		if("system".equals(type)) {
			// With type "system" the dialog uses a system alert window.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		if ("left".equals(position)) {
			dialog.getWindow().setGravity(Gravity.LEFT);
		} else if ("right".equals(position)) {
			dialog.getWindow().setGravity(Gravity.RIGHT);
		} else if ("bottom".equals(position)) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		} else if ("top".equals(position)) {
			dialog.getWindow().setGravity(Gravity.TOP);
		} else {
			dialog.getWindow().setGravity(Gravity.CENTER);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				clear();
			}
		});
		
		if(null != playRing && playRing.equals("true")) {
			mp = new MediaPlayer();
			// An exception from setDataSource or prepare is printed rather than passed on.
			try {
				mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mp.start();
		}
		if(!TextUtils.isEmpty(showTitle)) {
			// "false" hides the view but keeps its space, while "gone" removes it from the layout.
			if("true".equals(showTitle)) {
				titleView.setVisibility(View.VISIBLE);
			}else if("false".equals(showTitle)){
				titleView.setVisibility(View.INVISIBLE);
			}else if("gone".equals(showTitle)){
				titleView.setVisibility(View.GONE);
			}
		}
		if(!TextUtils.isEmpty(showCancle)) {
			if("true".equals(showCancle)) {
				cancleButton.setVisibility(View.VISIBLE);
			}else if("false".equals(showCancle)){
				cancleButton.setVisibility(View.INVISIBLE);
			}else if("gone".equals(showCancle)){
				cancleButton.setVisibility(View.GONE);
			}
		}
		dialog.show();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			// Any w other than -100000 is rounded into a pixel width; that exact value gives
			// MATCH_PARENT.
			if (w != -100000.0F) {
				params.width = Util.getRound(w);
			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
		setEventListener();
		isShowing = true;
		// The dialog is registered globally; clear() sets it back to null.
		ViewGlobal.instance().setAppDialog(dialog);
	}

	/**
	 * Cancelling fires the cancel listener set in show(), which runs clear().
	 */
	public void close() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	public void clear() {
		isShowing = false;
		if (mp != null) {
			mp.release();
			mp = null;
		}
		if (dialog != null) {
			// The children's views are removed from the layout so a later show() can add them
			// again.
			layout_2.removeAllViews();
			dialog.dismiss();
			if (children != null) {
				for (BaseView baseView : children) {
					baseView.close();
				}
			}
			ViewGlobal.instance().setAppDialog(null);
		}
	}

	public void enableConfirm(boolean enable) {
		// This does nothing until show() has created the button, and the next show() resets the
		// state from enableConfirm.
		if (confirmButton != null) {
			confirmButton.setEnabled(enable);
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
