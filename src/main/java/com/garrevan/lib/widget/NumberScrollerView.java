/*
 * Wraps a custom NumberScroller widget so that string attributes held here and in the base class
 * configure it, and drag events run configured actions. Setter calls change the live widget at
 * once. show() rebuilds the widget from the stored attributes: it calls init with the rounded
 * width and height, then applies range, velocity steps, sizes, colors, pointer and flags, then the
 * progress, and then refreshes. During a drag the listener copies the reported progress into
 * operaValue before each matching "move" or "up" action runs, so those actions read the new number
 * through getValue().
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.NumberScroller;

public class NumberScrollerView extends BaseView {
    /**
     * Velocity step text, parsed with Integer.parseInt in show() only when non-empty; step2 and
     * step3 follow the same rule.
     */
    private String step1;
    private String step2;
    private String step3;
    private String length;
    /**
     * Applied in show() after enable, so when both are set, touchable decides the widget's final
     * touchable state.
     */
    private String touchable;
    private String isPointerVisible;
    private String focusColor;
    private String isEnlarge;
    private String pointer;
    private String pointerWidth;
    private String pointerHeight;
    private String lineColor;
    private String lineWidth;
    private String lineHeight;
    /**
     * Resolved through xmlContainer.getValue in show(), while the line and pointer sizes are
     * parsed directly from their text.
     */
    private String focusSize;

    public NumberScrollerView(Context context) {
        super(context);
        // The inherited view field has a general type, so each use below casts it back to
        // NumberScroller.
        view = new com.garrevan.lib.widget.custom.NumberScroller(context);
        view.setId(id_2);
    }

    /**
     * The value always goes to the base class, but the scroller's progress moves only when
     * Util.isDigit accepts it; any other text leaves the widget where it was.
     */
    public void setValue(String value, boolean temp) {
        super.setValue(value, temp);
        if (Util.isDigit(value)) {
            ((com.garrevan.lib.widget.custom.NumberScroller) view).setProgress(Integer.parseInt(value));
        }
    }

    public void setMin(String min, boolean temp) {
        super.setMin(min, temp);
        if (Util.isDigit(min)) {
            ((com.garrevan.lib.widget.custom.NumberScroller) view).setMin(Integer.parseInt(min));
        }
    }

    public void setMax(String max, boolean temp) {
        super.setMax(max, temp);
        if (Util.isDigit(max)) {
            ((com.garrevan.lib.widget.custom.NumberScroller) view).setMax(Integer.parseInt(max));
        }
    }

    /**
     * Enable maps onto the scroller's touchable flag; text other than exactly "true" or "false"
     * leaves the flag unchanged.
     */
    public void setEnable(String enable, boolean temp) {
        super.setEnable(enable, temp);
        if (!TextUtils.isEmpty(enable)) {
            if ("true".equals(enable)) {
                ((com.garrevan.lib.widget.custom.NumberScroller) view).setTouchable(true);
            } else if ("false".equals(enable)) {
                ((com.garrevan.lib.widget.custom.NumberScroller) view).setTouchable(false);
            }
        }
    }

    public void setFocusColor(String focusColor, boolean temp) {
        // With temp true, the color is shown but not stored in the field that show() reads, so a
        // later show() applies the stored color again if one is set.
        if (!temp) {
            this.focusColor = focusColor;
        }
        if (!TextUtils.isEmpty(focusColor)) {
            ((com.garrevan.lib.widget.custom.NumberScroller) view).setFocusColor(focusColor);
            ((com.garrevan.lib.widget.custom.NumberScroller) view).refreshView();
        }
    }

    public void setPointerVisible(String isPointerVisible, boolean temp) {
        if (!temp) {
            this.isPointerVisible = isPointerVisible;
        }
        // refreshView runs for any non-empty text, even text that matches neither "true" nor
        // "false" and so changes nothing.
        if (!TextUtils.isEmpty(isPointerVisible)) {
            if ("true".equals(isPointerVisible)) {
                ((com.garrevan.lib.widget.custom.NumberScroller) view).setPointerVisible(true);
            } else if ("false".equals(isPointerVisible)) {
                ((com.garrevan.lib.widget.custom.NumberScroller) view).setPointerVisible(false);
            }
            ((com.garrevan.lib.widget.custom.NumberScroller) view).refreshView();
        }
    }

    public void setEnlarge(String isEnlarge, boolean temp) {
        // Same temp rule as setFocusColor: only a non-temp call updates what show() will apply.
        if (!temp) {
            this.isEnlarge = isEnlarge;
        }
        if (!TextUtils.isEmpty(isEnlarge)) {
            if ("true".equals(isEnlarge)) {
                ((com.garrevan.lib.widget.custom.NumberScroller) view).setEnlarge(true);
            } else if ("false".equals(isEnlarge)) {
                ((com.garrevan.lib.widget.custom.NumberScroller) view).setEnlarge(false);
            }
            ((com.garrevan.lib.widget.custom.NumberScroller) view).refreshView();
        }
    }

    /**
     * Returns operaValue, which is the last progress from a drag or the value copied in show(),
     * not a reading of the widget.
     */
    public String getValue() {
        return operaValue;
    }

    public void setEventListener() {
        ((com.garrevan.lib.widget.custom.NumberScroller) view)
                .setOnViewChangedListener(new NumberScroller.OnViewChangedListener() {
                    @Override
                    public void onProgressTrackingTouch(int progress) {
                        if (listeners != null) {
                            for (Listener listener : listeners) {
                                // operaValue is updated only when a "move" listener exists, right
                                // before its action runs, so getValue() inside that action returns
                                // this progress.
                                if (listener.getType().equals("move")) {
                                    operaValue = String.valueOf(progress);
                                    ActionUtil.performAction(xmlContainer, listener.getCondition());
                                }
                            }
                        }

                    }

                    @Override
                    public void onStopTrackingTouch(int progress) {
                        if (listeners != null) {
                            for (Listener listener : listeners) {
                                // Same pattern as the move case, but for "up" listeners when the
                                // touch is released.
                                if (listener.getType().equals("up")) {
                                    operaValue = String.valueOf(progress);
                                    ActionUtil.performAction(xmlContainer, listener.getCondition());
                                }

                            }
                        }
                    }
                });
    }

    public void show() {
        super.show();
        com.garrevan.lib.widget.custom.NumberScroller view = (com.garrevan.lib.widget.custom.NumberScroller) this.view;
        // init runs first with the view size rounded by Util.getRound; max is then set before min,
        // and progress comes after both.
        view.init(Util.getRound(w), Util.getRound(h));
        if (!TextUtils.isEmpty(max) && Util.isDigit(max)) {
            view.setMax(Integer.parseInt(max));
        }
        if (!TextUtils.isEmpty(min) && Util.isDigit(min)) {
            view.setMin(Integer.parseInt(min));
        }
        if (!TextUtils.isEmpty(step1)) {
            view.setVelocityStep1(Integer.parseInt(step1));
        }
        if (!TextUtils.isEmpty(step2)) {
            view.setVelocityStep2(Integer.parseInt(step2));
        }
        if (!TextUtils.isEmpty(step3)) {
            view.setVelocityStep3(Integer.parseInt(step3));
        }
        if (!TextUtils.isEmpty(length)) {
            view.setLength(Integer.parseInt(length));
        }
        // Text size is applied only when size differs from -100000, the value the shared size
        // field is compared against here.
        if (size != -100000) {
            view.setTextSize((int) size);
        }
        if (!TextUtils.isEmpty(focusSize)) {
            view.setTextFocusSize((int) xmlContainer.getValue(focusSize));
        }
        if (!TextUtils.isEmpty(color)) {
            view.setColor(color);
        }
        if (!TextUtils.isEmpty(focusColor)) {
            view.setFocusColor(focusColor);
        }
        if (!TextUtils.isEmpty(lineColor)) {
            view.setLineColor(lineColor);
        }
        if (!TextUtils.isEmpty(lineWidth)) {
            view.setLineWidth(Integer.parseInt(lineWidth));
        }
        if (!TextUtils.isEmpty(lineHeight)) {
            view.setLineHeight(Integer.parseInt(lineHeight));
        }
        if (!TextUtils.isEmpty(pointerWidth)) {
            view.setPointerWidth(Float.parseFloat(pointerWidth));
        }
        if (TextUtils.isEmpty(pointerHeight)) {
        }
        if (!TextUtils.isEmpty(pointer)) {
            view.setPointerImg(loadImg(pointer));
        }
        if (!TextUtils.isEmpty(enable)) {
            if ("true".equals(enable)) {
                view.setTouchable(true);
            } else if ("false".equals(enable)) {
                view.setTouchable(false);
            }
        }
        if (!TextUtils.isEmpty(touchable)) {
            if ("true".equals(touchable)) {
                view.setTouchable(true);
            } else if ("false".equals(touchable)) {
                view.setTouchable(false);
            }
        }
        if (!TextUtils.isEmpty(isPointerVisible)) {
            if ("true".equals(isPointerVisible)) {
                view.setPointerVisible(true);
            } else if ("false".equals(isPointerVisible)) {
                view.setPointerVisible(false);
            }
        }
        if (!TextUtils.isEmpty(isEnlarge)) {
            if ("true".equals(isEnlarge)) {
                view.setEnlarge(true);
            } else if ("false".equals(isEnlarge)) {
                view.setEnlarge(false);
            }
        }
        // Progress is set last among the widget setters. operaValue then takes the raw value text
        // whether or not it was numeric, and a single refreshView redraws after all settings.
        if (!TextUtils.isEmpty(value) && Util.isDigit(value)) {
            view.setProgress(Integer.parseInt(value));
        }
        operaValue = value;
        view.refreshView();
    }
}
