/*
 * Wraps an Android Dialog with shared view fields, button callbacks and an optional auto-dismiss
 * countdown, and nests subclasses that each inflate one layout and bind only the widgets it
 * contains. Callers should use only the setters whose widgets the chosen subclass binds; the
 * others dereference a null field. When isTimer is set, show starts a one-second Timer whose task
 * posts to handler and increments current, and handler runs the timeout callback and dismisses
 * once current reaches showTime. A completed dismiss cancels the timer, hides the keyboard and
 * nulls dialog, so a later show displays nothing.
 */
package com.garrevan.base.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.TextWatcherHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CloudDialog {


	protected Context context;
	protected TextView positive;
	protected TextView negative;
	protected TextView content;
	protected TextView title;
	protected EditText contentEdit;
	protected EditText contentEdit2;
	protected ListView listview;
	protected GridView gridView;
	protected LinearLayout layoutBottom;
	protected ImageView contentImg;
	protected Dialog dialog;
	protected View holderView;
	/**
	 * Timer ticks counted since show, about one per second; incremented by the timer task and
	 * never reset here.
	 */
	protected int current;
	/**
	 * Countdown limit in seconds, compared with current by handler; changed by setTimeoutCallback
	 * or setShowTime.
	 */
	protected int showTime = 30;
	protected Timer timer;
	/**
	 * Timeout callback run by handler when the countdown ends, separate from the button callbacks.
	 */
	protected DialogCallback callback;
	protected DialogCallback positiveCallback;
	protected DialogCallback negativeCallback;
	/**
	 * Among the nested classes only ProcessDialog sets this true; show reads it to decide whether
	 * to start the countdown.
	 */
	protected boolean isTimer;
	/**
	 * Bound to the Looper of the thread that builds this object, so the timer thread only posts
	 * here and the dialog work runs on that thread.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog was hidden some other way, for example cancelled or touched outside, so
			// stop ticking and ignore this tick.
			if(dialog!=null&&!dialog.isShowing()){
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
				return true;
			}
			// Since current rises once per second, with the default showTime of 30 the callback
			// runs and the dialog closes roughly 30 seconds after show.
			if(current>=showTime){
				if(timer!=null){
					// Cancel first so no further ticks arrive while the callback runs.
					timer.cancel();	
				}
				if(callback!=null){
					callback.perform();
				}
				if(dialog!=null){
					CloudDialog.this.dismiss();
				}
			}
			return true;
		}
	});
	/**
	 * When false, positive clicks in NormalDialog, ChangeEnvDialog and InputDialog run their
	 * callback but leave the dialog open; negative clicks close it regardless.
	 */
	protected boolean isDismiss = true;
	
	/**
	 * Creates no Dialog; anything that uses dialog or context needs those assigned first.
	 */
	public CloudDialog() {
		
	}
	
	public CloudDialog(Context context) {
		if(dialog != null){
			dialog.dismiss();
		}
		this.context = context;
		// Uses the all_dialog style and ignores outside touches; PicDialog, ListviewDialog and
		// GridViewDialog turn outside-touch closing back on.
		dialog = new Dialog(this.context,R.style.all_dialog);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * resId is a theme style for the Dialog, not a layout.
	 */
	public CloudDialog(Context context,int resId) {
		if(dialog != null){
			dialog.dismiss();
		}
		this.context = context;
		dialog = new Dialog(this.context,resId);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	
	/**
	 * Only takes effect on dialogs with isTimer set; time is in seconds, counted by show's
	 * one-second ticks.
	 */
	public void setTimeoutCallback(int time,DialogCallback callback){
		this.showTime = time;
		this.callback = callback;
	}
	

	public void setDuration(long duration){}	
	
	/**
	 * A null or empty text keeps the layout's label, but the callback is replaced either way, null
	 * included.
	 */
	public void setNegativeButton(String buttonText,DialogCallback callback) {
		if(!TextUtils.isEmpty(buttonText)){
			negative.setText(buttonText);
		}
		negativeCallback = callback;
	}
	
	public void setPositiveButton(String buttonText,DialogCallback callback) {
		if(!TextUtils.isEmpty(buttonText)){
			positive.setText(buttonText);
		}
		positiveCallback = callback;
	}

	/**
	 * Resolves the string resource through context and delegates to the String overload.
	 */
	public void setNegativeButton(int resId, DialogCallback callback) {
		setNegativeButton(context.getResources().getString(resId), callback);
	}

	public void setPositiveButton(int resId, DialogCallback callback) {
		setPositiveButton(context.getResources().getString(resId), callback);
	}
	
	/**
	 * Sizes both buttons in scaled pixels so the user's font scale applies; both must be bound,
	 * which TipDialog does not do for negative.
	 */
	public void setButtonTextSize(int spSize){
		negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
		positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
	}
	
	public void setClickPositiveButtonDismiss(boolean isDismiss){
		this.isDismiss =isDismiss;
	}
	
	/**
	 * Null checks make this a no-op on subclasses that bind neither the negative button nor
	 * holderView.
	 */
	public void hideNegativeButton(){
		if(negative!=null){
			negative.setVisibility(View.GONE);
		}
		if(holderView!=null){
			holderView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stacks the bottom bar vertically and centres it horizontally; layoutBottom is bound only by
	 * NormalDialog.
	 */
	public void hideNegativeButtonAndSetCenterH(){
		hideNegativeButton();
		layoutBottom.setOrientation(LinearLayout.VERTICAL);
		layoutBottom.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public void hideTitle(){
		if(title!=null){
			title.setVisibility(View.GONE);
		}
	}

	public void hideBottom() {
		if(layoutBottom!=null){
			layoutBottom.setVisibility(View.GONE);
		}
	}	
	
	public void setCancelable(boolean cancel){
		dialog.setCancelable(cancel);
	}
	
	public void setCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
	}
	
	public boolean isShowing(){
		if(dialog!=null){
			return dialog.isShowing();
		}
		return false;
	}
	
	public Dialog getDialog(){
		return dialog;
	}
	
	public void show() {
		if(isTimer){
			// Reuses a Timer a subclass already created, such as ProcessDialog's.
			if(timer == null)
				timer=new Timer();
			// First tick fires at once, then every 1000 ms; the task only posts to handler and
			// counts.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					current+=1;
				}
			}, 0, 1000);
		}
		if(dialog != null) {
			dialog.show();
		}
	}
	
	public void setShowTime(int seconds) {
		this.showTime = seconds;
	}
	public void dismiss() {
		// Stops the countdown first so no tick reaches handler after the dialog is gone.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(dialog == null) {
			return;
		}
		// A dialog that is already hidden returns here and keeps its reference; only a dismissal
		// that gets past this point nulls dialog.
		if(!dialog.isShowing()) {
			return;
		}
		// Runs before dismiss, while the dialog still has a focused view whose window token the
		// keyboard call needs.
		hideKeyboard();
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			Log.e("CloudDialog", "dialog dismiss error:" + e.getMessage());
		}
		// After this, show and the null-checked setters do nothing, and setCancelable or
		// setCanceledOnTouchOutside must not be called.
		dialog=null;
	}
	
	/* 隐藏键盘 */
	private void hideKeyboard(){
		// Hides the soft keyboard only when the dialog holds a focused view with a window token;
		// context must be non-null.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive() && dialog.getCurrentFocus()!=null && dialog.getCurrentFocus().getWindowToken()!=null){
	        imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * A null or empty string hides the content view instead of showing blank text; NormalDialog
	 * overrides this behaviour.
	 */
	public void setContent(String contentStr) {
		if(TextUtils.isEmpty(contentStr)) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(contentStr);
		}
	}
	
	public void setContent(Spanned contentStr){
		if(TextUtils.isEmpty(contentStr)) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(contentStr);
		}
	}
	
	public void setTitle(String titleStr) {
		if(TextUtils.isEmpty(titleStr)) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(titleStr);
		}
	}

	public void setTitle(int resId){
		setTitle(context.getResources().getString(resId));
	}
	
	public void setListviewAdapter(BaseAdapter adapter){
		listview.setAdapter(adapter);
	}
	
	/**
	 * Builds one map per non-empty string under key listview_item_name, which SimpleAdapter binds
	 * to the same-named TextView in listview_item. Null or empty entries are skipped, so for {"A",
	 * "", "B"} the list has two rows and position 1 shows "B"; values itself must not be null.
	 */
	public void setListviewAdapter(String[] values){
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		for (String string : values) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(string)) {
				map.put("listview_item_name", string);
				datas.add(map);
			}

		}
		SimpleAdapter adapter = new SimpleAdapter(context,
				datas,
				R.layout.listview_item,
				new String[] {"listview_item_name"},
				new int[] {R.id.listview_item_name});
		listview.setAdapter(adapter);
	}
	
	/**
	 * No-op once dismiss has nulled dialog.
	 */
	public void setGravity(int gravity){
		if (dialog != null){
			dialog.getWindow().setGravity(gravity);
		}
	}
	
	public void setDismissListener(DialogInterface.OnDismissListener listener){
		if (dialog != null){
			dialog.setOnDismissListener(listener);
		}
	}

	public ListView getListView() {
		return listview;
	}
	
	public GridView getGridView(){
		return gridView;
	}
	
	public EditText getContentEdit(){
		return contentEdit;
	}
	
	public EditText getContentEdit2(){
		return contentEdit2;
	}

	public TextView getContent(){
		return content;
	}
	
	public TextView getPositiveBt(){
		return positive;
	}
	
	public LinearLayout getLayoutBottom(){
		return layoutBottom;
	}
	
	public ImageView getContentImg(){
		return contentImg;
	}
	
	/**
	 * Takes no arguments, so a callback reads any input from the dialog's views itself, for
	 * example through getEdit.
	 */
	public interface DialogCallback {
		void perform();
	}
	
	/**
	 * Title, content text, an optional edit field and two buttons. In edit mode confirm starts
	 * disabled and is enabled only while the text is non-empty and differs from the text last
	 * passed to setContent.
	 */
	public static class NormalDialog extends CloudDialog implements OnClickListener{
		
		private boolean isEdit;
		private EditText edit;
		/**
		 * Prefilled text from setContent in edit mode; typing it back disables confirm.
		 */
		private String preEdit;
		
		public NormalDialog(Context context){
			this(context,false);
		}
		
		public NormalDialog(Context context,boolean isEdit) {
			super(context);
			this.isEdit = isEdit;
			this.isTimer=false;
			dialog.setContentView(R.layout.dialog);
			layoutBottom = (LinearLayout)dialog.findViewById(R.id.layout_bottom);
			title = (TextView)dialog.findViewById(R.id.title);
			content = (TextView)dialog.findViewById(R.id.content);
			edit = (EditText)dialog.findViewById(R.id.edit);
			negative = (TextView)dialog.findViewById(R.id.cancle);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			holderView = dialog.findViewById(R.id.holder_view);
			negative.setOnClickListener(this);
			positive.setOnClickListener(this);
			if(isEdit){
				content.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				positive.setEnabled(false);
				edit.addTextChangedListener(new TextWatcherHelp(){
					@Override
					public void onTextChanged(CharSequence text, int start,
							int before, int count) {
						// Example: after setContent("abc"), typing "abcd" enables confirm, while
						// restoring "abc" or clearing the field disables it.
						if(!text.toString().equals(preEdit)&&!TextUtils.isEmpty(text.toString())){
							positive.setEnabled(true);
						}else{
							positive.setEnabled(false);
						}
					}
				});
			}else{
				positive.setEnabled(true);
			}
		}
		
		public EditText getEdit(){
			return edit;
		}
		
		/**
		 * Adds a second watcher that runs after the first and sets confirm enabled on every
		 * change, so empty or unchanged text is accepted. Confirm stays in its disabled starting
		 * state until the first change or setContent. Passing false adds and removes nothing.
		 */
		public void setInputCanNull(boolean isCanNull){
			if(isCanNull){
				edit.addTextChangedListener(new TextWatcherHelp(){
					@Override
					public void onTextChanged(CharSequence text, int start, int before, int count) {
						positive.setEnabled(true);
					}
					@Override
					public void afterTextChanged(Editable editable) {
						super.afterTextChanged(editable);
						positive.setEnabled(true);
					}
				});
			}
		}
		
		/**
		 * Replaces any existing input filters with a single limit of max characters.
		 */
		public void setEditMaxLength(int max){
			edit.setFilters(new InputFilter[]{new LengthFilter(max)});
		}
		
		public void setGravityCenter(){
			LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.title_layout);
			layout.setGravity(Gravity.CENTER);
		}
		
		@Override
		public void setContent(String contentStr) {
			// Null is ignored, but unlike the base version an empty string is still written. In
			// edit mode the cursor is placed after the text.
			if(contentStr==null){
				return;
			}
			if(isEdit){
				// Set before setText because the watcher fires during setText; it then sees the
				// prefill as unchanged and keeps confirm disabled.
				preEdit = contentStr;
				edit.setText(contentStr);
				edit.setSelection(contentStr.length());
			}else{
				content.setText(contentStr);
			}
		}

		@Override
		public void onClick(View view) {
			// Any other view counts as cancel; only the two buttons get this listener.
			if(view.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null&&isDismiss) {
					this.dismiss();
				}
			} else {
				if(negativeCallback != null) {
					negativeCallback.perform();
				}
				if(dialog != null) {
					this.dismiss();
				}
			}
		}
	}
	/**
	 * Two edit fields, content_edit and content_edit2, with the same confirm and cancel handling
	 * as NormalDialog; it binds no content or layoutBottom views.
	 */
	public static class ChangeEnvDialog extends CloudDialog implements OnClickListener{
		public ChangeEnvDialog(Context cont) {
			super(cont);
			this.isTimer=false;
			dialog.setContentView(R.layout.change_env_dialog);
			title = (TextView)dialog.findViewById(R.id.title);
			contentEdit = (EditText) dialog.findViewById(R.id.content_edit);
			contentEdit2= (EditText) dialog.findViewById(R.id.content_edit2);
			negative = (TextView)dialog.findViewById(R.id.cancle);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			negative.setOnClickListener(this);
			positive.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null&&isDismiss) {
					this.dismiss();
				}
			} else {
				if(negativeCallback != null) {
					negativeCallback.perform();
				}
				if(dialog != null) {
					this.dismiss();
				}
			}
		}

	}
	
	/**
	 * The countdown dialog: show starts one-second ticks, and after showTime seconds handler runs
	 * the timeout callback and dismisses it.
	 */
	public static class ProcessDialog extends CloudDialog{
		
		public ProcessDialog(Context context) {
			super(context);
			this.isTimer = true;
			// Created up front, so show finds timer non-null and reuses it.
			timer=new Timer();
			dialog.setContentView(R.layout.dialogprocess);
			title = (TextView)dialog.findViewById(R.id.title);
			content = (TextView)dialog.findViewById(R.id.content);
		}
		
		/**
		 * The new layout replaces the view tree, but title and content still refer to views from
		 * dialogprocess, so new views must be found through getDialog.
		 */
		public void setlayout(int view){
			dialog.setContentView(view);
		}


		@Override
		public void show() {
			super.show();
		}
		
		@Override
		public void dismiss(){
			super.dismiss();
		}
		
	}
	
	/**
	 * Single-button dialog; a confirm click dismisses regardless of isDismiss.
	 */
	public static class TipDialog extends CloudDialog implements OnClickListener{
		public TipDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.tip_dialog);
			title = (TextView)dialog.findViewById(R.id.title);
			content = (TextView)dialog.findViewById(R.id.content);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			positive.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null) {
					this.dismiss();
				}
			} 
		}
	}
		
	/**
	 * Content text plus one content_edit field; the positive callback runs before the dismiss, so
	 * it can read getContentEdit.
	 */
	public static class InputDialog extends CloudDialog implements OnClickListener{
		public InputDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.input_dialog);
			title = (TextView)dialog.findViewById(R.id.title);
			content = (TextView)dialog.findViewById(R.id.content);
			contentEdit = (EditText) dialog.findViewById(R.id.content_edit);
			negative = (TextView)dialog.findViewById(R.id.cancle);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			negative.setOnClickListener(this);
			positive.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.confirm) {
				if(positiveCallback != null) {
					positiveCallback.perform();
				}
				if(dialog != null&&isDismiss) {
					this.dismiss();
				}
			} else {
				if(negativeCallback != null) {
					negativeCallback.perform();
				}
				if(dialog != null) {
					this.dismiss();
				}
			}
		}
	}
	
	
	/**
	 * Binds no buttons, so the button setters must not be used; outside touches close it.
	 */
	public static class PicDialog extends CloudDialog{
		public PicDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.pic_dialog);
			dialog.setCanceledOnTouchOutside(true);
			title = (TextView)dialog.findViewById(R.id.title);
			content = (TextView)dialog.findViewById(R.id.content);
			contentImg = (ImageView) dialog.findViewById(R.id.content_img);
			
		}
	}
	
	/**
	 * Filled through setListviewAdapter; item clicks are wired by the caller via getListView, and
	 * outside touches close it.
	 */
	public static class ListviewDialog extends CloudDialog{
		public ListviewDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.listview_dialog);
			title = (TextView)dialog.findViewById(R.id.title);
			listview = (ListView)dialog.findViewById(R.id.dialog_listview);
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	
		/**
		 * Exposes its grid through getGridView, where the caller sets the adapter; outside touches
		 * close it.
		 */
		public static class GridViewDialog extends CloudDialog{
			public GridViewDialog(Context context) {
				super(context);
				this.isTimer = false;
				dialog.setContentView(R.layout.grid_view_dialog);
				title = (TextView)dialog.findViewById(R.id.title);
				gridView = (GridView)dialog.findViewById(R.id.dialog_grid_view);
				dialog.setCanceledOnTouchOutside(true);
			}
		}
	
	
}
