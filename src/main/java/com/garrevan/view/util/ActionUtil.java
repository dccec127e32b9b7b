/*
 * Connects device events and parsed UI actions to the Android views. Helpers that touch views post
 * their work to the UI thread of Global.context, and do nothing when that context is not an
 * Activity. Condition trees go through performAction/perform, or
 * performNotifyAction/performNotify. Each of these runs a node's actions, then walks its child
 * conditions as an if/elseIf/else chain. Device-status helpers look up the DeviceView for a device
 * id and write strings into numbered DvidInfo slots of its main and preview containers. The mask
 * helpers share ViewGlobal's cover view: addMask shows or hides it, and disableAllView uses it
 * while disabling the widget tree.
 */
package com.garrevan.view.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.RootActivity;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Menu;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.action.AlarmAction;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.VarAction;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.BlockView;
import com.garrevan.view.widget.ButtonView;
import com.garrevan.view.widget.DropView;
import com.garrevan.view.widget.ImageView;
import com.garrevan.view.widget.PageView;
import com.garrevan.view.widget.SpinnerView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the class holds no state apart from TAG.
 */
public class ActionUtil {
	protected static String TAG = "ActionUtil";
	
	/**
	 * Closes the dialog on the UI thread. The call is dropped when ViewGlobal holds no dialog or
	 * Global.context is not an Activity.
	 */
	public static void closeDialog() {
		if (ViewGlobal.instance().getDialog() != null) {
			if (Global.context instanceof Activity) {
				((Activity)Global.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewGlobal.instance().closeDialog();
					}
				});
			}
		}
	}

	/**
	 * 遮罩：显示或隐藏覆盖层，startY 大于 0 时从 startY 覆盖到 endY
	 */
	public static void addMask(XmlContainer container, boolean enable, float startY, float endY) {
		// Only read and resized when startY is positive; disableAllView passes -1, so the cover
		// keeps its current position and height.
		ViewGroup.LayoutParams lp = null;
		
		// Without a cover view, or a parent to clear copies from, nothing changes at all.
		View coverView = ViewGlobal.instance().getCoverView();
		if (coverView == null) {
			return;
		}
		
		ViewGroup p = (ViewGroup) coverView.getParent();
		if (p == null) {
			return;
		}

		// Removes every child after the cover, which clears the button and image copies added by
		// dumpView on an earlier disable. The cover and the children before it stay, counting down
		// so that each removal leaves the lower indices unchanged.
		for (int i = p.getChildCount() - 1; i > p.indexOfChild(coverView); i--) {
			p.removeViewAt(i);
		}
		
		if (enable) {
			// Example: startY 200, endY -1 and a viewport height of 1280 give a cover at y 200
			// with height round(1080), reaching the viewport bottom.
			if (startY > 0) {
				coverView.setY(startY);
				// A negative endY means the cover runs to the bottom of the container's viewport.
				if (endY < 0) {
					endY = container.getViewportHeight();
				}
				
				lp = coverView.getLayoutParams();
				if (lp != null) {
					lp.height = Util.getRound(endY - startY);
				}
			}
			// The cover is shown only after the earlier copies have been cleared, so a fresh
			// disable starts from a cover with no copies on it.
			coverView.setVisibility(View.VISIBLE);
		} else {
			// Hiding the cover comes after the loop above, so the button and image copies are also
			// gone.
			coverView.setVisibility(View.GONE);
		}
		Log.e("mask", "Enable " + enable + "start " + startY + "end " + endY);
	}

	/**
	 * 在遮罩层上按原位置复制一个不可点击的按钮或图片
	 */
	private static void dumpView(Device d, BaseView baseView) {
		// Receives the original widget's x and y position on the screen.
		int array[];
		View v = null;

		// Only ButtonView and ImageView produce a copy; every other type reaches the v == null
		// return.
		if (baseView == null
				|| baseView instanceof BlockView) {
			return;
		}
		
		View coverView = ViewGlobal.instance().getCoverView();
		if (coverView == null) {
			return;
		}
		// Precondition: the cover's parent must be a RelativeLayout, or this cast throws
		// ClassCastException.
		RelativeLayout cover = (RelativeLayout) coverView.getParent();
		if (cover == null) {
			return;
		}

		array = new int[2];
		baseView.getView().getLocationOnScreen(array);
		String text = baseView.getText();
		
		if (baseView instanceof ButtonView) {
			Button btn = new Button(Global.context);
			// The copy only displays; it does not handle clicks itself.
			btn.setClickable(false);
			
			v = btn;

			if (text != null) {
				btn.setText(text);

				if (baseView.getColor() != null) {
					btn.setTextColor(Color.parseColor(baseView.getColor()));
				}

				// Text size, in pixels, is applied only when getSize() differs from -100000.
				if (baseView.getSize() != -100000) {
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseView.getSize());
				}
			}

		} else if (baseView instanceof ImageView) {
			v = new android.widget.ImageView(Global.context);
			
			String path = baseView.getImg();
			if (path != null) {
				((android.widget.ImageView) v).setImageDrawable(FileUtil.loadImgFromCache(d, path));
			}
		}
		if (v == null) {
			return;
		}
			
		v.setX(array[0]);
		// Screen coordinates are shifted up by the status bar height. Example: an original at
		// screen y 300 with a 75-pixel status bar is copied to y 225.
		v.setY(array[1] - DeviceViewManager.getStatusBarHeight());
		
		// The view must be added first: a newly created view has no layout params until the parent
		// assigns defaults in addView, so reading them earlier returns null.
		cover.addView(v);
	    ViewGroup.LayoutParams lp = v.getLayoutParams();
	    
	    // The size comes from the BaseView's declared h and w, not from the measured size of the
	    // original view.
	    lp.height = baseView.getH();
	    lp.width = baseView.getW();
	    v.setLayoutParams(lp);
	    
		String bkImg = baseView.getBkImg();
		if (bkImg != null && !bkImg.startsWith("#")) {
			if (bkImg.startsWith("#")) {
				v.setBackgroundColor(Color.parseColor(bkImg));
			} else {
				// The background is loaded from the device's cached image at the bkImg path.
				Util.setBackgroundCompatible(v, FileUtil.loadImgFromCache(d, bkImg));
			}
		}
	}
	
	/**
	 * 递归设置子view的可用状态；禁用时跳过 back 标记和 exceptions 中的view，
	 * empty 为 true 时把它们复制到遮罩层上
	 */
	public static void disableView(Device d, BaseView baseView, boolean enable, String exceptions[], boolean empty) {
		// Works depth first. Each visited child is set before its own subtree, so descendants
		// follow the same enable value.
		if (baseView == null) {
			return;
		}
		
		List<BaseView> children = baseView.getChildren();

		if (children == null) {
			return;
		}
		
		for (BaseView child : children) {
			// The back-flag and exception checks apply only when disabling. When enabling, these
			// children are re-enabled like any other.
			if (child.getFlag() != null
					&& child.getFlag().equals("back")
					&& !enable) {
				if (empty) {
					dumpView(d, child);
				}
				
				continue;
			}
			
			// Exceptions are matched by exact name. A child whose name is null never matches. The
			// subtree of a matched child is not visited.
			if (exceptions != null && !enable) {
				boolean isException = false;
				for (String le : exceptions) {
					if (le.equals(child.getName())) {
						isException = true;
						break;
					}
				}
				
				if (isException) {
					if (empty) {
						dumpView(d, child);
					}
					
					continue;
				}
			}

			// A child whose own enable flag is false is skipped together with its whole subtree,
			// so neither it nor its descendants are toggled.
			if (!child.getEnable()) {
				continue;
			}

			child.getView().setEnabled(enable);

			disableView(d, child, enable, exceptions, empty);
		}
	}
	
	
	/**
	 * Shows the response text as a toast through showToast.
	 */
	public static void showResponse(String response) {
		showToast(response);
	}

	/**
	 * Null text shows nothing. Otherwise the toast is shown on the UI thread.
	 */
	public static void showToast(final String text) {
		if (text != null) {
			if (Global.context instanceof Activity) {
				((Activity)Global.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.showToast(Global.context, text);
					}
				});
			}
		}
	}

	/**
	 * Activity.runOnUiThread runs the block at once when called on the UI thread and otherwise
	 * queues it, so from a worker thread these actions run after the caller returns.
	 */
	public static void doActions(final XmlContainer container, final List<BaseAction> actions, final Object... args) {
		
		// A null or empty list queues nothing.
		if (actions != null && actions.size() > 0) {
			if (Global.context instanceof Activity) {
				((Activity)Global.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (BaseAction action : actions) {
							if (action instanceof VarAction) {	//已经操作过
								continue;
							}
							
							// Actions run in list order, each with the same args.
							action.perform(container, Global.context, args);
						}
					}
				});
			}
		}
	}
	/**
	 * 用指定颜色生成整屏大小的位图并绘制
	 */
	public static void showCover(final int color) {
		// Builds a full-screen bitmap of one color and sets it as the cover's background. Nothing
		// happens when the context is not an Activity.
		if (Global.context instanceof Activity) {
			final Activity activty = (Activity)Global.context;
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				        DisplayMetrics dm = activty.getResources().getDisplayMetrics();
				        int w_screen = dm.widthPixels;
				        int h_screen = dm.heightPixels;
				       
				        //创建 int 数组,里面存放的是每个像素的 ARGB 值
				        int[] pixels = new int[w_screen * h_screen];
				       
				        // One int per screen pixel. Example: a 1080x1920 display gives 2,073,600
				        // ints, about 8 MB, before the bitmap makes its own pixel buffer.
				        for (int i = 0; i < pixels.length; i++) {
				            pixels[i] = color;
				        }
				       
				        //创建位图
				        Bitmap bmp = Bitmap.createBitmap(pixels, w_screen, h_screen, Bitmap.Config.ARGB_8888);
				       
				        // Drawn as the background of the page's cover view, which is then shown.
				        View coverView = ViewGlobal.instance().getCoverView();
				        // Without a cover view, the bitmap is built but never used.
				        if (coverView != null) {
				            coverView.setBackground(new BitmapDrawable(activty.getResources(), bmp));
				            coverView.setVisibility(View.VISIBLE);
				        }
				     
				}
			});
		}
	}

	/**
	 * Opens the named page as a new PageView activity on the UI thread.
	 */
	public static void showPage(final XmlContainer container, final String pageName) {
		if (Global.context instanceof Activity) {
			final Activity activty = (Activity)Global.context;
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//判断存在防止弹出空页面
					if (container.findView(pageName) == null) {
					    return;
					}
					
					// The page name and device id go to PageView under the extras keys pageName
					// and deviceId.
					Intent intent = new Intent(activty, PageView.class);
		            intent.putExtra("pageName", pageName);
					intent.putExtra("deviceId", container.getDevice().getId());
					
		            activty.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * 结束activity
	 * 	
	 */
	public static void closePage() {
		// The check is on Global.context, but the page that gets exit() is ViewGlobal.currentPage,
		// which must be a RootActivity.
		if (Global.context instanceof RootActivity) {
			((RootActivity) Global.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ViewGlobal.currentPage != null) {
						((RootActivity) ViewGlobal.currentPage).exit();
					}
				}
			});
		}
	}


	/**
	 * Finds the view by name on the UI thread and asks it to open its drop list with cls. Only
	 * DropView and SpinnerView respond; other view types are ignored.
	 */
	public static void showDrop(final XmlContainer container, final String name, final String cls) {
		if (Global.context instanceof Activity) {
			final Activity activty = (Activity)Global.context;
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BaseView baseView;
					
					baseView = container.findView(name);
					if (baseView == null) {
						return;
					}

					if (baseView instanceof DropView) {
						DropView dropView = ((DropView)baseView);
						dropView.showDrop(container, cls);
					
					} else if (baseView instanceof SpinnerView) {
						SpinnerView spinnerView = ((SpinnerView)baseView);
						spinnerView.showDrop(container, cls);
					}
				}
			});
		}
	}
	
	/**
	 * Entry point for a condition tree: the top condition must be met before its actions and
	 * nested conditions are processed.
	 */
	public static void performAction(XmlContainer container,
			Condition condition, Object... vars) {
		
		if (condition == null) {
			return;
		}
		
		if (ParserUtil.meetCondition(container, condition, vars)) {
			perform(container, condition, vars);
		}
	}
	
	/**
	 * 执行条件的动作，再按 if/elseIf/else 处理嵌套条件
	 */
	private static void perform(XmlContainer container, Condition condition,
			Object... vars) {

		if (condition == null) {
			return;
		}
		
		// Actions run in two stages. VarAction entries run here, at once and in list order.
		// doActions then runs the rest on the UI thread, so the other actions see variables
		// already updated.
		if (condition.getActions() != null) {
			
			for (BaseAction action : condition.getActions()) {
				if (action instanceof VarAction) {	//变量操作先同步执行，doActions中跳过
					action.perform(container, Global.context, vars);
				}
			}
			
			doActions(container, condition.getActions(), vars);
		}

		// lastCondtion tracks the chain. -1 means no open chain: there was no preceding if, or a
		// branch already ran. 0 means the last if failed; 1 means the last elseIf failed. Each
		// child must have a non-null type, because equals is called on it. A child with any other
		// type leaves the state unchanged.
		if (condition.getConditions() != null) {
			int lastCondtion = -1;
			for (Condition c : condition.getConditions()) {
			    if (c.getType().equals("if")) {
			        if (ParserUtil.meetCondition(container, c,
			                vars)) {
	                    perform(container, c, vars);
	                    lastCondtion = -1;
                    } else {
                        lastCondtion = 0;
                    }
                }
			    
			    if (c.getType().equals("elseIf")) {
			        if (lastCondtion == 0 || lastCondtion == 1) {
			            if (ParserUtil.meetCondition(container, c,
		                        vars)) {
	                        perform(container, c, vars);
	                        lastCondtion = -1;
	                    } else {
	                        lastCondtion = 1;
	                    }
                    } 
                }
			    // An else still tests its own condition before running. It closes the chain
			    // whether or not it runs. Trace: [if false, elseIf true, else]: the if sets 0, the
			    // elseIf runs and sets -1, and the else is skipped.
			    if (c.getType().equals("else")) {
			        if (lastCondtion == 0 || lastCondtion == 1) {
			            lastCondtion = -1;
                            if (ParserUtil.meetCondition(container, c,
                                    vars)) {
                                perform(container, c, vars);
                            }
			        }
                }

			}
		}
	}

	/**
	 * Variables in the condition text are resolved against dvidInfo's own container with
	 * explainVariable2. The resolved copy, which carries no actions or children, is then tested
	 * against container.
	 */
	public static void performNotifyAction(XmlContainer container, DvidInfo dvidInfo ,Condition condition){
		if (condition == null) {
			return;
		}
		Condition condition1 = new Condition();
		if(condition.getCondition() != null){
			condition1.setCondition(ParserUtil.explainVariable2(dvidInfo.getXmlContainer() , condition.getCondition()));
		}
		if (ParserUtil.meetCondition(container, condition1)) {
			performNotify(container, dvidInfo, condition);
		}
	}
	
	/**
	 * Runs on the calling thread. Uses the same if/elseIf/else chain as perform. Each child's
	 * condition text is resolved against dvidInfo's container before it is tested.
	 */
	public static void performNotify(XmlContainer container, DvidInfo dvidInfo, Condition condition) {
    	
		if (condition == null) {
			return;
		}
		
		if (condition.getActions() != null && condition.getActions().size() != 0) {
			for (BaseAction action : condition.getActions()) {
				// Only AlarmAction entries run here, each given dvidInfo; other action types are
				// ignored.
				if (action instanceof AlarmAction) {
					((AlarmAction) action).perform(dvidInfo);	
				}
			}
		}
		
		if (condition.getConditions() != null) {	//嵌套条件
			int lastCondtion = -1;
			for (Condition c : condition.getConditions()) {
				Condition condition1 = new Condition();
				if(c.getCondition() != null){
					condition1.setCondition(ParserUtil.explainVariable2(dvidInfo.getXmlContainer() , c.getCondition()));
				}
			    if (c.getType().equals("if")) {
					if (ParserUtil.meetCondition(container, condition1)) {
						performNotify(container, dvidInfo, c);
						lastCondtion = -1;
					} else {
						lastCondtion = 0;
					}
				}
			    
				if (c.getType().equals("elseIf")) {
			        if (lastCondtion == 0 || lastCondtion == 1) {
			        	if (ParserUtil.meetCondition(container, condition1)) {
			        		performNotify(container, dvidInfo, c);
	                        lastCondtion = -1;
	                    } else {
	                        lastCondtion = 1;
	                    }
                    } 
                }
				
				// As in perform, an else tests its own resolved condition and then closes the
				// chain.
				if (c.getType().equals("else")) {
			        if (lastCondtion == 0 || lastCondtion == 1) {
			        	if (ParserUtil.meetCondition(container, condition1)) {
			        		performNotify(container, dvidInfo, c);
			        	}
			        	lastCondtion = -1;
			        }
			    }
			}
		}
	}

	/**
	 * 开关所有按钮
	 */
	public static void disableAllView(XmlContainer container, boolean enable) {
		// Enabling only hides the cover and removes its copies; the enabled state of widgets is
		// not changed on this path.
		BaseView rootView = container.getRoot();
		if (rootView == null) {
			return;
		}
		
		if (enable) {
			addMask(container, false, -1, -1);
			
		} else {
			// The mask must come first. addMask clears old copies, and disableView then adds new
			// copies of back-flagged children after the cover. In the reverse order, the new
			// copies would be removed.
			addMask(container, true, -1, -1);

			disableView(container.getDevice(), rootView, enable, null, true);
		}
	}
	
    /**
     * Writes the count of unread "typeDevice" messages for the current user into dvid 1000 of both
     * containers. Global.user must be set.
     */
    public static void deviceMsgChange(String id) {
		
    	DeviceView deviceView = DeviceViewManager.getView(id);
        if (deviceView == null) {
            return;
        }
        XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
		int msgCount = DBUtil.instance().getUnReadMsgCount(id, "typeDevice", Global.user.getUid());
		if (mainaonteianer != null) {
			DvidInfo main = mainaonteianer.getDvidInfo(String.valueOf(1000));
			if (main != null) {
				main.updateValue(String.valueOf(msgCount));
			}
		}
		if (previewContainer != null) {
			DvidInfo main = previewContainer.getDvidInfo(String.valueOf(1000));
			if (main != null) {
				main.updateValue(String.valueOf(msgCount));
			}
		}
	}
	
	/**
	 * Writes "1" or "0" into dvid 1001 of both containers, following isOnline.
	 */
	public static void deviceLanChange(String id, boolean isOnline) {
		DeviceView deviceView = DeviceViewManager.getView(id);
		if (deviceView == null) {
			return;
		}
		XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
        if (mainaonteianer != null) {
			DvidInfo main = mainaonteianer.getDvidInfo(String.valueOf(1001));
			if (main != null) {
				if (isOnline) {
					main.updateValue("1");
				} else {
					main.updateValue("0");
				}
			}
		}
		if (previewContainer != null) {
			DvidInfo main = previewContainer.getDvidInfo(String.valueOf(1001));
			if (main != null) {
				if (isOnline) {
					main.updateValue("1");
				} else {
					main.updateValue("0");
				}
			}
		}
	}

    /**
     * Dvid 1002 gets "0" only when isOnline and isLanOnline are both false. Example: online false
     * with LAN true gives "1".
     */
    public static void deviceOnlineChange(Device d) {

    	DeviceView deviceView = DeviceViewManager.getView(d.getId());
        if (deviceView == null) {
            return;
        }
        XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
        
        if (mainaonteianer != null) {
			DvidInfo main = mainaonteianer.getDvidInfo(String.valueOf(1002));
			if (main != null) {
				if (!d.isOnline() && !d.isLanOnline()) {
					main.updateValue("0");
				} else {
					main.updateValue("1");
				}
			}
		}
		if (previewContainer != null) {
			DvidInfo main = previewContainer.getDvidInfo(String.valueOf(1002));
			if (main != null) {
				if (!d.isOnline() && !d.isLanOnline()) {
					main.updateValue("0");
				} else {
					main.updateValue("1");
				}
			}
		}
        
    }
    
    /**
     * Dvid 1003 gets "1" only when the device is LAN-online but not online. Example: both true
     * gives "0".
     */
    public static void changeOnlyLanOnline(Device d) {
        
        DeviceView deviceView = DeviceViewManager.getView(d.getId());
        if (deviceView == null) {
            return;
        }
        XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
        
        if (mainaonteianer != null) {
            DvidInfo main = mainaonteianer.getDvidInfo(String.valueOf(1003));
            if (main != null) {
                if (!d.isOnline() && d.isLanOnline()) {
                    main.updateValue("1");
                } else {
                    main.updateValue("0");
                }
            }
        }
        if (previewContainer != null) {
            DvidInfo main = previewContainer.getDvidInfo(String.valueOf(1003));
            if (main != null) {
                if (!d.isOnline() && d.isLanOnline()) {
                    main.updateValue("1");
                } else {
                    main.updateValue("0");
                }
            }
        }
    }
    
    /**
     * Writes the flag into dvid 1009 of the main container only; the preview container is not
     * updated.
     */
    public static void changeModuleVersionFlag(String id, String flag) {
        DeviceView deviceView = DeviceViewManager.getView(id);
        if (deviceView == null) {
            return;
        }
        XmlContainer mainaonteianer = deviceView.getMainContainer();
        if (mainaonteianer != null) {
            DvidInfo main = mainaonteianer.getDvidInfo(String.valueOf(1009));
            if (main != null) {
                main.updateValue(flag);
            }
        }

    }
    
	/**
	 * Precondition: code is non-null, since equals is called before the emptiness test. Dvid 1007
	 * always receives the code. The message goes to dvid 1008 only for a non-empty code other than
	 * "0", so a "0" code leaves the previous message in place.
	 */
	public static void changeFaultInfo(Device d, String code, String msg) {
		
		DeviceView deviceView = DeviceViewManager.getView(d.getId());
		if (deviceView == null) {
			return;
		}

		XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
        if (mainaonteianer != null) {
			if (!code.equals("0") && !TextUtils.isEmpty(code))
				updateDvidValue(mainaonteianer, 1008, msg);
			updateDvidValue(mainaonteianer, 1007, code);
		}
        if (previewContainer != null) {
        	if (!code.equals("0") && !TextUtils.isEmpty(code))
        		updateDvidValue(previewContainer, 1008, msg);
        	updateDvidValue(previewContainer, 1007, code);
		}
	}
	
	public static void changeWeatherInfo(Device d, JSONObject weatherInfo) throws JSONException {
		Log.i(TAG, "天气数据接收，更新界面显示dvid");

		DeviceView deviceView = DeviceViewManager.getView(d.getId());
		if (deviceView == null) {
			return;
		}

		XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
        // getJSONObject and getString throw JSONException when "now", "f1" or a field is missing.
        // That happens before any dvid is written, so neither container is partly updated.
        JSONObject nowObject = weatherInfo.getJSONObject("now");
        JSONObject futureObject = weatherInfo.getJSONObject("f1");
        String temperature = nowObject.getString("temperature");
        String weatherCode = nowObject.getString("weather_code");
		String weather = nowObject.getString("weather");
        String dayHigh = futureObject.getString("day_air_temperature");
        String nigntLow = futureObject.getString("night_air_temperature");
		// aqiDetail is optional: without it dvid 20004 is not written. When it exists but lacks
		// pm2_5, optString writes "".
		JSONObject pmObject = nowObject.optJSONObject("aqiDetail");
		
        
        if (mainaonteianer != null) {
			
        	updateDvidValue(mainaonteianer, 20001, temperature);
        	updateDvidValue(mainaonteianer, 20002, weatherCode);
        	updateDvidValue(mainaonteianer, 20003, weather);
        	if(pmObject != null){
        		updateDvidValue(mainaonteianer, 20004, pmObject.optString("pm2_5"));
        	}
        	// The low and high temperature dvids are looked up by field name through
        	// getFieldValue. A failed lookup gives -1, which is then used as the dvid id.
        	updateDvidValue(mainaonteianer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_LOW"), nigntLow);
			updateDvidValue(mainaonteianer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_HIGH"), dayHigh);
		}
        if (previewContainer != null) {
        	updateDvidValue(previewContainer, 20001, temperature);
        	updateDvidValue(previewContainer, 20002, weatherCode);
        	updateDvidValue(previewContainer, 20003, weather);
        	if(pmObject != null){
        		updateDvidValue(previewContainer, 20004, pmObject.optString("pm2_5"));
        	}
        	updateDvidValue(previewContainer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_LOW"), nigntLow);
			updateDvidValue(previewContainer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_HIGH"), dayHigh);
		}
		
	}

	/**
	 * Reads a named int field of com.garrevan.base.define.TYPE by reflection on a new instance, so
	 * the class needs an accessible no-argument constructor. Each caught failure is printed, and
	 * the method returns -1.
	 */
	private static int getFieldValue(String str) {
		try {
			Class<?> c = Class.forName("com.garrevan.base.define.TYPE");
			Object o = c.newInstance();
			Field f = c.getDeclaredField(str);
			f.setAccessible(true);
			int fieldValue = f.getInt(o);
			return fieldValue;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Copies menu progress into the "as" object of the device's status JSON and enriches menuInfo
	 * in place. It returns without changes when the device, its status, menuInfo or "as" is
	 * missing.
	 */
	public static void processMenuInfo(Device d, JSONObject menuInfo) throws JSONException {
		
		if (d == null || d.getStatus() == null || menuInfo == null) {
			return;
		}
		
		JSONObject as = d.getStatus().optJSONObject("as");
		if (as == null) {
			return;
		}
		
		String id = menuInfo.optString("id");
		Menu menu = MenuManager.getInstance().getMenu(id ,true);
		String step = MenuManager.getRealStep(menu, menuInfo);
		String status = menuInfo.optString("status");

		if (menu != null) {
			// id must be numeric, or Integer.valueOf throws NumberFormatException. isNew holds for
			// ids above 1077 when the model id is not a substring of the comma-joined string.
			boolean isNew = (Integer.valueOf(id) > 1077) && !"dqrzuh,banfoo,gueqce".contains(d.getModelId());
			String[] mStepInfo = menu.getStepInfo(step, status, isNew);
			as.put(String.valueOf(3001), menu.getName());
			menuInfo.put("name", menu.getName());
			menuInfo.put("totalStep", menu.getTotalStep());
			
			if (mStepInfo != null) {
				// Step info elements 0, 1 and 2 go to keys 3005, 3007 and 3008; elements 2 and 1
				// also become stepInfo and stepPic.
				as.put(String.valueOf(3005), mStepInfo[0]);
				as.put(String.valueOf(3007), mStepInfo[1]);
				as.put(String.valueOf(3008), mStepInfo[2]);
				menuInfo.put("stepInfo", mStepInfo[2]);
				menuInfo.put("stepPic", mStepInfo[1]);
			}
			as.put(String.valueOf(3002), menu.getTotalStep());
			// needDevice is checked for the next step. Example: step "2" checks step 3. step must
			// be numeric.
			as.put(String.valueOf(3009), menu.needDevice(Integer.valueOf(step)+1) ? 1 : 0);
		} else {
			// With no menu, placeholder values are written. Note that 3002 is the string "-1"
			// while 3009 is the int -1.
			as.put(String.valueOf(3001), "null");
			as.put(String.valueOf(3005), "");
			as.put(String.valueOf(3007), "");
			as.put(String.valueOf(3008), "");
			as.put(String.valueOf(3002), "-1");
			as.put(String.valueOf(3009), -1);
			menuInfo.put("totalStep", "-1");
			menuInfo.put("stepInfo", "");
			menuInfo.put("stepPic", "");
			menuInfo.put("name", "");
		}

		as.put(String.valueOf(3000), id);
		as.put(String.valueOf(3003), step);//当前步骤
		as.put(String.valueOf(3004), menuInfo.optString("left"));
		as.put(String.valueOf(3006), status);
		
		// Status "0" or "1" resets the device's speech index to -1.
		if ("0".equals(status) || "1".equals(status)) {
			d.setCurrentSpeechIndex(-1);
		}
		
		menuInfo.put("realStep", Integer.valueOf(step));
		menuInfo.put("from", d.getId());
		
		// The complete menuInfo is stored on the device before message 2081 carries its JSON text,
		// so both hold the same final fields.
		d.setMenuStatus(menuInfo);
		BaseHandler.sendMsg(2081, menuInfo.toString());
		
	}

	public static void changeMenuInfo(Device d, JSONObject menuInfo) throws JSONException {
		
		// Only "actsPost" messages go through processMenuInfo, which mutates menuInfo and the
		// device status. This step runs even when no DeviceView exists for the device.
		if ("actsPost".equals(menuInfo.optString("cmd"))) {
			processMenuInfo(d, menuInfo);
		}
		
		DeviceView deviceView = DeviceViewManager.getView(d.getId());
        if (deviceView == null) {
            return;
        }

        XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
      
        Menu menu = MenuManager.getInstance().getMenu(menuInfo.optString("id") ,true);
        
        if (mainaonteianer != null) {
        	updateMenuInfo(mainaonteianer, menuInfo, menu);
        }
        if (previewContainer != null) {
        	updateMenuInfo(previewContainer, menuInfo, menu);
        }
        
	}

	/**
	 * Mirrors the dvid keys that processMenuInfo writes to the device status, but writes them into
	 * the container as strings. The menu branch also needs the container's device, for the model
	 * id check. Keys 3000, 3003, 3004 and 3006 are written in both branches.
	 */
	private static void updateMenuInfo(XmlContainer container, JSONObject menuInfo, Menu menu) {
		String step = MenuManager.getRealStep(menu, menuInfo);
		String status = menuInfo.optString("status");
		
		if (menu != null && container != null && container.getDevice() != null) {
			boolean isNew = (Integer.valueOf(menu.getId()) > 1077) && !"dqrzuh,banfoo,gueqce".contains(container.getDevice().getModelId());
			String[] mStepInfo = menu.getStepInfo(step, menuInfo.optString("status"), isNew);
			updateDvidValue(container, 3002, "" + menu.getTotalStep());
			updateDvidValue(container, 3001, menu.getName());
			if (mStepInfo != null) {
				updateDvidValue(container, 3005, mStepInfo[0]);
				updateDvidValue(container, 3007, mStepInfo[1]);
				updateDvidValue(container, 3008, mStepInfo[2]);
			}
			// As in processMenuInfo, the flag is for step + 1, and step must be numeric.
			updateDvidValue(container, 3009, menu.needDevice(Integer.valueOf(step)+1) ? "1" : "0");
		} else {
			updateDvidValue(container, 3002, "-1");
			updateDvidValue(container, 3001, "null");
			updateDvidValue(container, 3005, "");
			updateDvidValue(container, 3007, "");
			updateDvidValue(container, 3008, "");
			updateDvidValue(container, 3009, "-1");
		}

		updateDvidValue(container, 3000, menuInfo.optString("id"));
		updateDvidValue(container, 3003, step);//当前步骤
		updateDvidValue(container, 3004, menuInfo.optString("left"));
		updateDvidValue(container, 3006, status);
	}

	/*
	 * 更新dvid的值
	 */
    public static void updateDvidValue(XmlContainer container, int dvidid, String value) {
    	if (container != null){
		    DvidInfo dvidInfo = container.getDvidInfo(String.valueOf(dvidid));
		   
		    if (dvidInfo != null) {
		    	dvidInfo.updateValue(value);
		    }
    	}
	}

	/**
	 * Sets the new name, through setAllText, in both containers on the UI thread.
	 */
	public static void updateDeviceName(final String deviceId,final String newName) {
        if (Global.context instanceof Activity) {
            ((Activity)Global.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	
                	DeviceView deviceView = DeviceViewManager.getView(deviceId);
                    if (deviceView == null) {
                        return;
                    }

                    if (deviceView.getMainContainer() != null) {
                    	deviceView.getMainContainer().setAllText(newName);
            		}
            		if (deviceView.getPreviewContainer() != null) {
            			deviceView.getPreviewContainer().setAllText(newName);
                    }
                }
            });
        }
	}
	
	/**
	 * Mode goes to dvid 1005 only when flag is non-null; type (1004) and fruit (1006) are always
	 * written, even when null.
	 */
	public static void changeGuessInfo(Device d, String flag, String mode, String type, String fruit) {
		
		DeviceView deviceView = DeviceViewManager.getView(d.getId());
		if (deviceView == null) {
			return;
		}
		Log.i(TAG, "我猜数据接收，更新界面显示dvid");
		XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
        if (mainaonteianer != null) {
			if (flag != null) {
				updateDvidValue(mainaonteianer, 1005, mode);
			}
			updateDvidValue(mainaonteianer, 1004, type);
			updateDvidValue(mainaonteianer, 1006, fruit);
		}
        if (previewContainer != null) {
        	if (flag != null) {
				updateDvidValue(previewContainer, 1005, mode);
			}
			updateDvidValue(previewContainer, 1004, type);
			updateDvidValue(previewContainer, 1006, fruit);
		}
		
	}

    /**
     * Writes the type number as a string into dvid 1011 of both containers.
     */
    public static void updateBLEEnable(Device d, int type) {
        DeviceView deviceView = DeviceViewManager.getView(d.getId());
        if (deviceView == null) {
            return;
        }
        XmlContainer mainaonteianer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();
        if (mainaonteianer != null) {
            DvidInfo main = mainaonteianer.getDvidInfo(String.valueOf(1011));
            if (main != null) {
                main.updateValue(String.valueOf(type));
            }
        }
        if (previewContainer != null) {
            DvidInfo main = previewContainer.getDvidInfo(String.valueOf(1011));
            if (main != null) {
                main.updateValue(String.valueOf(type));
            }
        }
    }

	
}
