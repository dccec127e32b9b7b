/*
 * Adapts the NumberScroller widget to the string attributes of BaseView. Setters parse strings
 * into the scroller, and show() pushes every stored attribute into it in one pass, starting with
 * init to the view's rounded size. Touch callbacks feed the progress back out. getValue reports
 * operaValue, which show() seeds from value and the drag callbacks overwrite only when a listener
 * of the matching type exists.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.NumberScroller;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

public class NumberScrollerView extends BaseView {

    /**
     * Raw attribute strings that show() reads; of these, only focusColor, isPointerVisible and
     * isEnlarge are written by setters in this class.
     */
    private String step1;
    private String step2;
    private String step3;
    private String length;
    private String focusSize;
    private String focusColor;
    private String lineColor;
    private String lineWidth;
    private String lineHeight;
    private String pointerWidth;
    private String pointerHeight;
    private String pointer;
    private String touchable;
    private String isPointerVisible;
    private String isEnlarge;

    public NumberScrollerView(Context context) {
        super(context);
        view = new NumberScroller(context);
        view.setId(viewIdCounter);
    }

    @Override
    public void setValue(String paramString, boolean isServer) {
        super.setValue(paramString, isServer);

        // A non-numeric value is still recorded by the base class but leaves the scroller's
        // progress as it was.
        if (Util.isDigit(paramString)) {
            ((NumberScroller) view).setProgress(Integer.parseInt(paramString));
        }

    }

    @Override
    public void setMin(String paramString, boolean isServer) {
        super.setMin(paramString, isServer);
        if (Util.isDigit(paramString))
            ((NumberScroller) view).setMin(Integer.parseInt(paramString));
    }

    @Override
    public void setMax(String paramString, boolean isServer) {
        super.setMax(paramString, isServer);
        if (Util.isDigit(paramString))
            ((NumberScroller) view).setMax(Integer.parseInt(paramString));
    }

    @Override
    public void setEnable(String paramString, boolean isSever) {
        super.setEnable(paramString, isSever);
        // Only the exact strings "true" and "false" change touchability; any other text, such as
        // "TRUE", is ignored here.
        if (!TextUtils.isEmpty(paramString)) {
            if ("true".equals(paramString)) {
                ((NumberScroller) view).setTouchable(true);
            } else if ("false".equals(paramString)) {
                ((NumberScroller) view).setTouchable(false);
            }
        }
    }

    public void setFocusColor(String paramString, boolean isServer) {
        // Only values not coming from the server are kept, so a later show() reapplies the locally
        // set colour even after a server update has changed the scroller.
        if (!isServer)
            focusColor = paramString;
        if (!TextUtils.isEmpty(paramString)) {
            ((NumberScroller) view).setFocusColor(paramString);
            ((NumberScroller) view).refreshView();
        }
    }

    public void setPointerVisible(String paramString, boolean isServer) {
        if (!isServer)
            isPointerVisible = paramString;
        // The scroller is redrawn for any non-empty string, even one that is neither "true" nor
        // "false" and so changed nothing.
        if (!TextUtils.isEmpty(paramString)) {
            if ("true".equals(paramString)) {
                ((NumberScroller) view).setPointerVisible(true);
            } else if ("false".equals(paramString)) {
                ((NumberScroller) view).setPointerVisible(false);
            }
            ((NumberScroller) view).refreshView();
        }
    }

    public void setEnlarge(String paramString, boolean isSever) {
        if (!isSever)
            isEnlarge = paramString;
        if (!TextUtils.isEmpty(paramString)) {
            if ("true".equals(paramString)) {
                ((NumberScroller) view).setEnlarge(true);
            } else if ("false".equals(paramString)) {
                ((NumberScroller) view).setEnlarge(false);
            }
            ((NumberScroller) view).refreshView();
        }
    }

    @Override
    public String getValue() {
        // Returns the last progress handed to a listener or the value seeded in show(), not a live
        // read from the scroller, so drags with no matching listener are not reflected.
        return this.operaValue;
    }

    @Override
    public void setEventListener() {
        ((NumberScroller) view).setOnViewChangedListener(new NumberScroller.OnViewChangedListener() {
            @Override
            public void onProgressTrackingTouch(int progress) {
                if (listeners == null)
                    return;
                for (Listener listener : listeners) {
                    // operaValue is set before each action runs, so an action that calls getValue
                    // sees this drag's progress; with no "move" listener it keeps its earlier
                    // value.
                    if (listener.getType().equals("move")) {
                        operaValue = String.valueOf(progress);
                        ActionUtil.performAction(xmlContainer, listener.getCondition());
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                if (listeners == null)
                    return;
                for (Listener listener : listeners) {
                    if (listener.getType().equals("up")) {
                        operaValue = String.valueOf(progress);
                        ActionUtil.performAction(xmlContainer, listener.getCondition());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        NumberScroller scroller = (NumberScroller) view;
        scroller.init(Util.getRound(w),Util.getRound(h));
        if (!TextUtils.isEmpty(max) && Util.isDigit(max))
            scroller.setMax(Integer.parseInt(max));

        // Max is applied before min; a non-numeric value is skipped.
        if (!TextUtils.isEmpty(min) && Util.isDigit(min))
            scroller.setMin(Integer.parseInt(min));

        // Unlike max and min, the steps, length and line sizes get no digit check, so a
        // non-numeric string makes Integer.parseInt throw out of show().
        if (!TextUtils.isEmpty(step1))
            scroller.setVelocityStep1(Integer.parseInt(step1));
        if (!TextUtils.isEmpty(step2))
            scroller.setVelocityStep2(Integer.parseInt(step2));
        if (!TextUtils.isEmpty(step3))
            scroller.setVelocityStep3(Integer.parseInt(step3));

        if (!TextUtils.isEmpty(length))
            scroller.setLength(Integer.parseInt(length));

        if (size != -100000)
            scroller.setTextSize((int) size);

        if (!TextUtils.isEmpty(focusSize)) {
            // The focus size goes through the container's scaleSize and is then truncated to int,
            // while size is only cast.
            float focusTextSize = xmlContainer.scaleSize(focusSize);
            scroller.setTextFocusSize((int) focusTextSize);
        }

        if (!TextUtils.isEmpty(color))
            scroller.setColor(color);

        if (!TextUtils.isEmpty(focusColor))
            scroller.setFocusColor(focusColor);

        if (!TextUtils.isEmpty(lineColor))
            scroller.setLineColor(lineColor);

        if (!TextUtils.isEmpty(lineWidth))
            scroller.setLineWidth(Integer.parseInt(lineWidth));

        if (!TextUtils.isEmpty(lineHeight))
            scroller.setLineHeight(Integer.parseInt(lineHeight));

        if (!TextUtils.isEmpty(pointerWidth))
            scroller.setPointerWidth(Float.parseFloat(pointerWidth));

        TextUtils.isEmpty(pointerHeight);

        if (!TextUtils.isEmpty(pointer)) {
            scroller.setPointerImg(loadImg(pointer));
        }

        if (!TextUtils.isEmpty(enable)) {
            if ("true".equals(enable)) {
                scroller.setTouchable(true);
            } else if ("false".equals(enable)) {
                scroller.setTouchable(false);
            }
        }

        // touchable is applied after enable, so it wins when both are set: enable "false" with
        // touchable "true" leaves the scroller touchable.
        if (!TextUtils.isEmpty(touchable)) {
            if ("true".equals(touchable)) {
                scroller.setTouchable(true);
            } else if ("false".equals(touchable)) {
                scroller.setTouchable(false);
            }
        }

        if (!TextUtils.isEmpty(isPointerVisible)) {
            if ("true".equals(isPointerVisible)) {
                scroller.setPointerVisible(true);
            } else if ("false".equals(isPointerVisible)) {
                scroller.setPointerVisible(false);
            }
        }

        if (!TextUtils.isEmpty(isEnlarge)) {
            if ("true".equals(isEnlarge)) {
                scroller.setEnlarge(true);
            } else if ("false".equals(isEnlarge)) {
                scroller.setEnlarge(false);
            }
        }

        // Progress is set only after range and style have been applied; a non-numeric value leaves
        // it untouched.
        if (!TextUtils.isEmpty(this.value) && Util.isDigit(this.value))
            scroller.setProgress(Integer.parseInt(this.value));

        // operaValue copies value even when it is empty or non-numeric, so getValue returns that
        // raw string until a drag callback overwrites it.
        this.operaValue = this.value;

        scroller.refreshView();
    }

}
