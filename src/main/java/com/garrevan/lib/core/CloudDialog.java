/*
 * Builds modal dialogs on one android Dialog. Each nested subclass inflates its own layout and
 * binds the views it has to the shared protected fields; the base methods then fill those views
 * and store button callbacks. Button clicks run the stored callback and then call dismiss, which
 * cancels any timer and drops the Dialog. When isTimer is set, show starts a one-second Timer
 * whose ticks post to handler, and handler runs the timeout callback and closes the dialog once
 * the tick count reaches showTime. Setters that touch a view need a subclass that bound that view.
 */
package com.garrevan.lib.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garrevan.lib.R;
import com.garrevan.base.util.TextWatcherHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base constructors only create the Dialog, and the layout and views come from a subclass, so
 * the no-argument constructor leaves every field unset.
 */
public class CloudDialog {

    /**
     * Callback with no arguments and no result, used for both buttons and for the timeout.
     */
    public interface DialogCallback {
        void perform();
    }

    protected Dialog dialog;
    protected TextView title, content, positive, negative, cancel;
    protected EditText contentEdit, contentEdit2;
    protected ImageView contentImg;
    protected ListView listview;
    protected GridView gridView;
    protected Context context;

    /**
     * show starts the countdown only when this is true; ProcessDialog sets it and every other
     * subclass clears it.
     */
    protected boolean isTimer;
    /**
     * Countdown length in one-second ticks, so the default 30 makes the timeout fire roughly 30
     * seconds after show.
     */
    protected int showTime = 30;
    /**
     * Tick counter. The timer thread increments it after posting each message, and handler
     * compares it with showTime on its own thread.
     */
    protected int current;
    protected DialogCallback callback;
    protected LinearLayout layoutBottom;
    protected DialogCallback positiveCallback;
    protected DialogCallback negativeCallback;
    protected Timer timer;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the dialog was closed some other way, the timer is stopped so ticks no longer
            // arrive for a hidden dialog.
            if ((dialog != null) && !dialog.isShowing()) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                return;
            }
            // Example: with showTime 5, earlier ticks fall through this check; once current
            // reaches 5 the timer is cancelled, the timeout callback runs and the dialog closes.
            if (current >= showTime) {
                if (timer != null) {
                    timer.cancel();
                }
                if (callback != null) {
                    callback.perform();
                }
                if (dialog != null) {
                    dismiss();
                }
            }
        }

    };

    /**
     * 是否点击确定按钮后，自动关闭对话框
     */
    protected boolean isDismiss = true;

    public CloudDialog() {

    }

    /**
     * Outside touches do not cancel by default; ListviewDialog, GridViewDialog and PicDialog turn
     * this back on after inflating.
     */
    public CloudDialog(Context context) {
        if (dialog != null) {
            dialog.dismiss();
        }
        this.context = context;
        dialog = new Dialog(this.context, R.style.all_dialog);
        dialog.setCanceledOnTouchOutside(false);
    }

    public CloudDialog(Context context, int style) {
        if (dialog != null) {
            dialog.dismiss();
        }
        this.context = context;
        dialog = new Dialog(this.context, style);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only stores the values; the countdown itself starts in show, and only for subclasses that
     * set isTimer.
     */
    public void setTimeoutCallback(int showTime, DialogCallback callback) {
        this.showTime = showTime;
        this.callback = callback;
    }

    /**
     * Empty or null text keeps the label from the layout but still replaces the callback, so a
     * null callback clears it. Needs negative to be bound, which NormalDialog, InputDialog and
     * ChangeEnvDialog do.
     */
    public void setNegativeButton(String text, DialogCallback callback) {
        if (!TextUtils.isEmpty(text)) {
            negative.setText(text);
        }
        negativeCallback = callback;
    }

    /**
     * Same empty-text rule as the cancel button. Needs positive, bound by NormalDialog, TipDialog,
     * InputDialog and ChangeEnvDialog.
     */
    public void setPositiveButton(String text, DialogCallback callback) {
        if (!TextUtils.isEmpty(text)) {
            positive.setText(text);
        }
        positiveCallback = callback;
    }

    /**
     * Resolves the string resource and delegates, so the empty-text rule above applies.
     */
    public void setNegativeButton(int textId, DialogCallback callback) {
        String text = context.getResources().getString(textId);
        setNegativeButton(text, callback);
    }

    public void setPositiveButton(int textId, DialogCallback callback) {
        String text = context.getResources().getString(textId);
        setPositiveButton(text, callback);
    }

    /**
     * When false, confirm in NormalDialog, InputDialog and ChangeEnvDialog runs its callback but
     * leaves the dialog open; TipDialog and the cancel button ignore this flag.
     */
    public void setClickPositiveButtonDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    /**
     * Null-guarded, like hideTitle and hideBottom, so it does nothing in subclasses that bind no
     * such view.
     */
    public void hideNegativeButton(){
        if (negative != null) {
            negative.setVisibility(View.GONE);
        }
    }

    public void hideTitle(){
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }

    public void hideBottom(){
        if (layoutBottom != null) {
            layoutBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the Dialog, so it has to be called before dismiss, which sets dialog to null.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Returns false after dismiss, since dismiss drops the Dialog reference.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        // A Timer is created only when a task is scheduled; dismiss cancels and clears it.
        if (isTimer) {
            if (timer == null) {
                timer = new Timer();
            }
            // Ticks start at once and repeat every 1000 ms; each one posts message 0 to handler
            // and then counts itself in current.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                    current++;
                }
            }, 0, 1000);
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setShowTime(int time) {
        this.showTime = time;
    }

    public void setDuration(long duration) {
    }

    /**
     * Cancels the timer first so no further ticks reach handler, then dismisses and nulls the
     * Dialog only when it is showing; a Dialog that was never shown is kept.
     */
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Empty or null text hides the content view instead of leaving a blank line; needs content
     * bound by the subclass.
     */
    public void setContent(String text) {
        if (TextUtils.isEmpty(text)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(text);
        }
    }

    /**
     * Same rule for styled text, which keeps its spans when set.
     */
    public void setContent(Spanned text) {
        if (TextUtils.isEmpty(text)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(text);
        }
    }

    /**
     * Empty text hides the title and non-empty text makes it visible again, so a title hidden
     * earlier by hideTitle comes back.
     */
    public void setTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }
    }

    public void setTitle(int textId) {
        String text = context.getResources().getString(textId);
        setTitle(text);
    }

    /**
     * Requires listview, which only ListviewDialog binds.
     */
    public void setListViewAdapter1(BaseAdapter adapter) {
        listview.setAdapter(adapter);
    }

    /**
     * Each non-empty string becomes one row stored under listview_item_name and shown in
     * R.id.listview_item_name; empty or null entries are skipped. Example: {"A", "", "B"} gives
     * two rows, A and B. arrayStr itself must not be null.
     */
    public void setListviewAdapter(String[] arrayStr) {
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

        Map<String, String> map = null;
        for (String str : arrayStr) {
            map = new HashMap<String, String>();
            if (!TextUtils.isEmpty(str)) {
                map.put("listview_item_name", str);
                dataList.add(map);
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(context, dataList, R.layout.listview_item, new String[]{"listview_item_name",},
                new int[]{R.id.listview_item_name,});
        listview.setAdapter(adapter);
    }

    public ListView getListView() {
        return listview;
    }

    public GridView getGridView() {
        return gridView;
    }

    public EditText getContentEdit() {
        return contentEdit;
    }

    public EditText getContentEdit2() {
        return contentEdit2;
    }

    public TextView getContent() {
        return content;
    }

    public ImageView getContentImg() {
        return contentImg;
    }

    // 常见提醒样式
    public static class NormalDialog extends CloudDialog implements View.OnClickListener {
        /**
         * Bound in every NormalDialog, but shown and watched only in edit mode.
         */
        EditText edit;
        private boolean isEdit;

        public NormalDialog(Context context) {
            this(context, false);
        }

        // 常见提醒样式,带输入框
        public NormalDialog(Context context, boolean isEdit) {
            super(context);
            this.isEdit = isEdit;
            isTimer = false;
            dialog.setContentView(R.layout.dialog);
            layoutBottom = (LinearLayout) dialog.findViewById(R.id.layout_bottom);
            title = (TextView) dialog.findViewById(R.id.title);
            content = (TextView) dialog.findViewById(R.id.content);
            edit = (EditText) dialog.findViewById(R.id.edit);
            negative = (TextView) dialog.findViewById(R.id.cancle);
            positive = (TextView) dialog.findViewById(R.id.confirm);
            negative.setOnClickListener(this);
            positive.setOnClickListener(this);
            // In edit mode the input replaces the content text, and confirm is enabled only while
            // the input holds text; until the first change the button keeps the state the layout
            // gives it.
            if (isEdit) {
                content.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                edit.addTextChangedListener(new TextWatcherHelp() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(edit.getText())) {
                            positive.setEnabled(true);
                        } else {
                            positive.setEnabled(false);
                        }
                    }
                });
            } else {
                positive.setEnabled(true);
            }
        }

        public EditText getEdit() {
            return edit;
        }

        /**
         * Replaces any filters already on the field with a single length limit.
         */
        public void setEditMaxLength(int length) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }

        @Override
        public void setContent(String text) {
            // Unlike the base version, null is ignored and empty text hides nothing; in edit mode
            // the text goes into the input with the cursor after its last character.
            if (text == null) {
                return;
            }
            if (isEdit) {
                edit.setText(text);
                edit.setSelection(text.length());
            } else {
                content.setText(text);
            }
        }

        @Override
        public void onClick(View v) {
            // Any view other than confirm counts as cancel, and cancel always closes the dialog.
            if (v.getId() == R.id.confirm) {
                if (positiveCallback != null) {
                    positiveCallback.perform();
                }
                if ((dialog != null) && isDismiss) {
                    dismiss();
                }
            } else {

                if (negativeCallback != null) {
                    negativeCallback.perform();
                }
                if (dialog != null) {
                    dismiss();
                }
            }
        }
    }

    // 显示在最上层的提示框
    public static class ProcessDialog extends CloudDialog {
        /**
         * The only subclass that sets isTimer, so once shown it runs the timeout callback and
         * closes itself about showTime seconds later. The Timer made here is reused by the first
         * show.
         */
        public ProcessDialog(Context context) {
            super(context, R.style.Dialog_Half_Transparent);
            isTimer = true;
            timer = new Timer();
            dialog.setContentView(R.layout.dialogprocess);
            title = (TextView) dialog.findViewById(R.id.title);
            content = (TextView) dialog.findViewById(R.id.content);
        }

        /**
         * Replaces the whole content view; title and content still refer to views of the old
         * layout.
         */
        public void setlayout(int layoutId) {
            dialog.setContentView(layoutId);
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    // 带listview的dialog
    public static class ListviewDialog extends CloudDialog {
        /**
         * No buttons are bound, and a tap outside closes the dialog.
         */
        public ListviewDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.listview_dialog);
            title = (TextView) dialog.findViewById(R.id.title);
            listview = (ListView) dialog.findViewById(R.id.dialog_listview);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    // 带gridview的dialog
    public static class GridViewDialog extends CloudDialog {
        public GridViewDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.grid_view_dialog);
            title = (TextView) dialog.findViewById(R.id.title);
            gridView = (GridView) dialog.findViewById(R.id.dialog_grid_view);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    // 只有确定按钮的dialog
    public static class TipDialog extends CloudDialog implements View.OnClickListener {

        /**
         * Confirm always closes, whatever setClickPositiveButtonDismiss set, and no cancel button
         * is bound.
         */
        public TipDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.tip_dialog);
            title = (TextView) dialog.findViewById(R.id.title);
            content = (TextView) dialog.findViewById(R.id.content);
            positive = (TextView) dialog.findViewById(R.id.confirm);
            positive.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.confirm) {
                if (positiveCallback != null) {
                    positiveCallback.perform();
                }
                if (dialog != null) {
                    dismiss();
                }
            }
        }
    }

    // 图片dialog
    public static class PicDialog extends CloudDialog {
        /**
         * Binds title, content and image only, with no buttons; a tap outside closes it.
         */
        public PicDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.pic_dialog);
            dialog.setCanceledOnTouchOutside(true);
            title = (TextView) dialog.findViewById(R.id.title);
            content = (TextView) dialog.findViewById(R.id.content);
            contentImg = (ImageView) dialog.findViewById(R.id.content_img);
        }
    }

    public static class InputDialog extends CloudDialog implements View.OnClickListener {
        /**
         * Binds contentEdit together with content and both buttons; the typed text is read through
         * getContentEdit.
         */
        public InputDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.input_dialog);
            title = (TextView) dialog.findViewById(R.id.title);
            content = (TextView) dialog.findViewById(R.id.content);
            contentEdit = (EditText) dialog.findViewById(R.id.content_edit);
            negative = (TextView) dialog.findViewById(R.id.cancle);
            positive = (TextView) dialog.findViewById(R.id.confirm);
            negative.setOnClickListener(this);
            positive.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.confirm) {
                if (positiveCallback != null) {
                    positiveCallback.perform();
                }
                if ((dialog != null) && isDismiss) {
                    dismiss();
                }
            } else {

                if (negativeCallback != null) {
                    negativeCallback.perform();
                }
                if (dialog != null) {
                    dismiss();
                }
            }
        }
    }

    public static class ChangeEnvDialog extends CloudDialog implements View.OnClickListener {
        /**
         * Binds two input fields but no content view, so setContent cannot be used on this dialog.
         */
        public ChangeEnvDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.change_env_dialog);
            title = (TextView) dialog.findViewById(R.id.title);
            contentEdit = (EditText) dialog.findViewById(R.id.content_edit);
            contentEdit2 = (EditText) dialog.findViewById(R.id.content_edit2);
            negative = (TextView) dialog.findViewById(R.id.cancle);
            positive = (TextView) dialog.findViewById(R.id.confirm);
            negative.setOnClickListener(this);
            positive.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.confirm) {
                if (positiveCallback != null) {
                    positiveCallback.perform();
                }
                if ((dialog != null) && isDismiss) {
                    dismiss();
                }
            } else {

                if (negativeCallback != null) {
                    negativeCallback.perform();
                }
                if (dialog != null) {
                    dismiss();
                }
            }
        }
    }

}
