/*
 * Applies one configured change to a widget or device point. A target starting with a digit is
 * first tried as a dvid, and when one is found its computed value is posted as a PostMessage.
 * Otherwise the target view is looked up and cached, and each non-null attribute is pushed to it
 * in a fixed order; attributes that may hold expressions are resolved through getRealValue first.
 * Widget-specific attributes apply only when the view is of the matching subclass. A null resolved
 * min, max, step, value, text, tag, img or bkImg ends the call with false, and the changes already
 * made stay in place.
 */
package com.garrevan.lib.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.garrevan.lib.message.PostMessage;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.BaseView;
import com.garrevan.lib.widget.CircleBarView;
import com.garrevan.lib.widget.CircleWaveView;
import com.garrevan.lib.widget.CommonDialogView;
import com.garrevan.lib.widget.NumberScrollerView;
import com.garrevan.lib.widget.NumberView;
import com.garrevan.lib.widget.SeekbarView;
import com.garrevan.lib.widget.TimeTextView;
import com.garrevan.lib.widget.WaterWaveView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAction extends BaseAction {
    private static final String TAG = ChangeAction.class.getSimpleName();

    private String target = null;
    protected BaseView targetView = null;
    private String enable  = null;
    private String visiable = null;
    private String text = null;
    protected String decimal = "0";
    protected String round = "down";
    private String img = null;
    private String bkImg = null;
    protected String bkRGB = null;
    private String color = null;
    private String size = null;
    private String style = null;
    private String min = null;
    private String max = null;
    private String step = null;
    private String x = null;
    private String y = null;
    private String tmp = "false";
    private String upImg = null;
    private String downImg = null;
    private String showTag = null;
    private String pointer = null;
    private String tag = null;
    private String prefix;
    private String suffix;
    private String moveMax;
    private String moveMin;
    private String mark;
    private String showProgress;
    private String onColor;
    private String isPointerVisible;
    private String isEnlarge;
    private String focusColor;
    private String pupple;
    private String puppleNum;
    private String speed;
    private String enableConfirm;

    @Override
    public boolean perform(XmlContainer xmlContainer, Context context, Object... obj) {
        // Nothing changes without a target name and a container. The charAt(0) check below relies
        // on the target being non-empty.
        if (TextUtils.isEmpty(target) || xmlContainer == null) {
            return false;
        }

        // A target such as "12" is treated as a dvid. If the container has no dvid by that name,
        // control falls through to the view lookup below.
        if(Character.isDigit(target.charAt(0))){
            // dvid send
            DvidInfo dvid = xmlContainer.getDvid(target);
            if(null != dvid){
                PostMessage postMessage = new PostMessage(xmlContainer.getDeviceId());
                String valueStr = getRealValue(xmlContainer, value, decimal, round, obj);
                // If target is "12" and the resolved value is "5", this builds
                // {"values":[{"dvid":12,"value":"5"}]}. The value is quoted but not escaped, so a
                // quote inside it makes parsing fail; the exception is only printed and true is
                // still returned.
                String jsonStr = "{\"values\":[{\"dvid\":" + target + ",\"value\":" + "\"" + valueStr + "\"" + "}]}";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    postMessage.setFrom(xmlContainer.getDeviceId());
                    postMessage.handle(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }
        }

        // The view is looked up once and kept in the field, so later calls reuse it even when they
        // pass another container.
        if(null == targetView){
            targetView = xmlContainer.getView(target);
        }
        if(null == targetView){
            return false;
        }

        // isTmp is passed to every setter that takes it. Any tmp value other than "true" means
        // false.
        boolean isTmp = false;
        if(tmp.equals("true"))
            isTmp = true;

        // enable, size, style, x and y are passed literally, without getRealValue. visiable is
        // resolved but not null-checked.
        if(enable != null){
            targetView.setEnable(enable, isTmp);
        }

        if(visiable != null){
            String value = getRealValue(xmlContainer, visiable, decimal, round, obj);
            targetView.setVisiable(value, isTmp);
        }

        // min, max and step are applied before value, so the view already holds its new range when
        // the value arrives.
        if(this.min != null){
            String value = getRealValue(xmlContainer, min, decimal, round, obj);
            if (value != null) {
                targetView.setMin(value, isTmp);
            }else{
                return false;
            }
        }

        if(this.max != null){
            String value = getRealValue(xmlContainer, max, decimal, round, obj);
            if (value != null) {
                targetView.setMax(value, isTmp);
            }else{
                return false;
            }
        }

        if(this.step != null){
            String value = getRealValue(xmlContainer, step, decimal, round, obj);
            if (value != null) {
                targetView.setStep(value, isTmp);
            }else{
                return false;
            }
        }

        // A NumberView is refreshed once, after any of min, max or step was given, rather than
        // after each setter.
        if(targetView instanceof NumberView){
            NumberView numberView = (NumberView)targetView;
            if(null != this.max || null != this.min || null != this.step){
                numberView.refresh();
            }
        }

        if(this.value != null){
            String value = getRealValue(xmlContainer, this.value, decimal, round, obj);
            if (value != null) {
                targetView.setValue(value, isTmp);
            }else{
                return false;
            }
        }

        if(this.text != null){
            String textString = getRealValue(xmlContainer, text, decimal, round, obj);
            if (textString == null) {
                return false;
            }

            // Only a TimeTextView takes prefix and suffix. Both are used literally and set before
            // setText is called.
            if(targetView instanceof TimeTextView){
                if(prefix != null){
                    ((TimeTextView)targetView).setPrefix(prefix);
                }
                if(suffix != null){
                    ((TimeTextView)targetView).setSuffix(suffix);
                }
            }

            targetView.setText(textString, isTmp);
        }

        // These attributes apply only to a seekbar. moveMax and moveMin are resolved but passed on
        // even when null, unlike tag.
        if(targetView instanceof SeekbarView){
            SeekbarView seekbarView = (SeekbarView)targetView;
            if(showTag != null){
                seekbarView.setShowTag(showTag, isTmp);
            }

            if(pointer != null){
                seekbarView.setPointer(pointer, isTmp);
            }

            if(tag != null){
                String value = getRealValue(xmlContainer, tag, decimal, round, obj);
                if (value != null) {
                    seekbarView.setTag(value);
                }else{
                    return false;
                }
            }

            if(moveMax != null){
                String value = getRealValue(xmlContainer, moveMax, decimal, round, obj);
                seekbarView.setMoveMax(value);
            }

            if(moveMin != null){
                String value = getRealValue(xmlContainer, moveMin, decimal, round, obj);
                seekbarView.setMoveMin(value);
            }

            // mark is never applied itself; its presence, like tag's, only triggers a refresh of
            // the seekbar.
            if(null != mark || null != tag){
                seekbarView.refresh();
            }
        }

        if(targetView instanceof CircleBarView){
            CircleBarView circleBarView = (CircleBarView)targetView;
            if(showProgress != null){
                circleBarView.setShowProgress(showProgress, isTmp);
            }

            if(onColor != null){
                circleBarView.setOnColor(onColor, isTmp);
            }
        }

        if(targetView instanceof NumberScrollerView){
            NumberScrollerView numberScrollerView = (NumberScrollerView)targetView;
            if(isPointerVisible != null){
                numberScrollerView.setPointerVisible(isPointerVisible, isTmp);
            }
            if(isEnlarge != null){
                numberScrollerView.setEnlarge(isEnlarge, isTmp);
            }
            if(focusColor != null){
                numberScrollerView.setFocusColor(focusColor, isTmp);
            }
        }

        // The casts below use locals named targetView, which shadow the field inside these blocks.
        if(targetView instanceof WaterWaveView){
            WaterWaveView targetView = (WaterWaveView)this.targetView;
            if(puppleNum != null){
                targetView.setPuppleNum(puppleNum, isTmp);
            }
            if(pupple != null){
                targetView.setPupple(pupple, isTmp);
            }
        }

        if(targetView instanceof CircleWaveView){
            CircleWaveView targetView = (CircleWaveView)this.targetView;
            if(speed != null){
                targetView.setSpeed(speed, isTmp);
            }
        }

        // Boolean.parseBoolean passes true only for "true" in any letter case; any other text
        // passes false.
        if(targetView instanceof CommonDialogView){
            CommonDialogView targetView = (CommonDialogView)this.targetView;
            if(enableConfirm != null){
                targetView.enableConfirm(Boolean.parseBoolean(enableConfirm));
            }
        }

        // Only "#"-prefixed colors are applied. A view in a group takes the color as a group color
        // instead of its own.
        if(color != null && color.startsWith("#")){
            if(targetView.inGroup()){
                targetView.setGroupColor(color, isTmp);
            }else{
                targetView.setColor(color, isTmp);
            }
        }

        if(size != null){
            targetView.setSize(size, isTmp);
        }

        if(style != null){
            targetView.setStyle(style, isTmp);
        }

        if(this.img != null){
            String value = getRealValue(xmlContainer, img, decimal, round, obj);
            if (value != null) {
                targetView.setImg(value, isTmp);
            }else{
                return false;
            }
        }

        if(bkImg != null){
            String value = getRealValue(xmlContainer, bkImg, decimal, round, obj);
            if (value != null) {
                // A comma after the first character splits the value into pressed-state images:
                // "up.png,down.png" gives upImg "up.png" and downImg "down.png". The part after
                // the comma must be non-empty. A value starting with a comma is used as a plain
                // background.
                if(value.indexOf(",") > 0){
                    String[] strs = value.split(",");
                    upImg = strs[0];
                    downImg = strs[1];
                }else{
                    if(targetView.inGroup()){
                        targetView.setGroupBkImg(value, isTmp);
                    }else{
                        targetView.setBkImg(value, isTmp);
                    }
                }
            }else{
                return false;
            }
        }

        // upImg and downImg are fields, so once a split bkImg has set them, every later perform
        // rebuilds this pressed/normal background. Each side is either a "#" color or an image
        // from the device's cache.
        if(upImg != null && downImg != null ){
            StateListDrawable bg = new StateListDrawable();

            Drawable normal = null;
            if(upImg.startsWith("#")){
                normal = new ColorDrawable(Color.parseColor(upImg));
            }else{
                normal = FileUtil.loadImgFromCache(xmlContainer.getDeviceId(), upImg);
            }

            Drawable pressed = null;
            if(downImg.startsWith("#")){
                pressed = new ColorDrawable(Color.parseColor(downImg));
            }else{
                pressed = FileUtil.loadImgFromCache(xmlContainer.getDeviceId(), downImg);
            }

            // StateListDrawable uses the first matching state, and the empty state set matches
            // everything, so the pressed entry must be added before the default.
            bg.addState(new int[]{android.R.attr.state_pressed}, pressed); // pressed
            bg.addState(new int[]{}, normal); // default

            Util.setBackgroundCompatible(targetView.getView(), bg);
        }

        // bkRGB holds three space-separated parts, such as "255 128 0". Any other count is logged
        // and the call returns true, which skips x and y.
        if(bkRGB != null){
            String[] rgbs = bkRGB.split(" ");
            if(rgbs.length != 3){
                Log.e(TAG, "wrong rgb color set");
                return  true;
            }

            // These calls pass no obj, so bracketed data-source references are not substituted
            // here; each part still goes through calcExpress.
            String rStr = getRealValue(xmlContainer, rgbs[0], decimal, round);
            String gStr = getRealValue(xmlContainer, rgbs[1], decimal, round);
            String bStr = getRealValue(xmlContainer, rgbs[2], decimal, round);
            if(!Util.isNumeric(rStr) || !Util.isNumeric(gStr) || !Util.isNumeric(bStr)){
                Log.e(TAG, "wrong rgb color set:" + Arrays.toString(rgbs));
                return  true;
            }

            // Parts are parsed as doubles and truncated, so "127.9" gives 127. A non-numeric part
            // has already been logged above, and that case also returns true.
            int r = (int)Double.parseDouble(rStr);
            int g = (int)Double.parseDouble(gStr);
            int b = (int)Double.parseDouble(bStr);
            targetView.setBkRGBColor(r, g, b);
        }

        // Position is set last and taken literally.
        if(this.x != null){
            targetView.setX(this.x);
        }

        if(this.y != null){
            targetView.setY(this.y);
        }

        return true;
    }
}
