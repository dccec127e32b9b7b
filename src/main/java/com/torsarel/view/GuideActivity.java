/*
 * Plays a looping three-slide intro with background music until the user taps enter, which opens
 * MainActivity. Each cycle scales up and fades out the front image to reveal the back image while
 * the current caption fades in and out. onAnimationEnd then swaps in the next pair of images and
 * caption and starts the cycle again. The music starts in onStart, pauses in onStop and stops when
 * leaving or being destroyed. Pressing back exits the whole app process instead of returning to a
 * previous screen.
 */
package com.torsarel.view;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.util.Log;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;

public class GuideActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener {

	private Button enterBtn;

	private ImageView frontImg;
	private ImageView backImg;

	private TextView currentText;
	private TextView guide1Txt;
	private TextView guide2Txt;
	private TextView guide3Txt;

	private MediaPlayer mediaPlayer;

	/**
	 * Counts finished slide cycles. animStep % 3 picks the next slide: 0 shows slide 2, 1 shows
	 * slide 3, and 2 goes back to slide 1.
	 */
	private int animStep = 0;

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		// These three message codes all close the dialog and finish the guide the same way.
		case 1007:
		case 1008:
		case 1010:
			closeDialog();
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void findViewById() {
		enterBtn = (Button) findViewById(R.id.btn_enter);
		frontImg = (ImageView) findViewById(R.id.img_guide_front);
		backImg = (ImageView) findViewById(R.id.img_guide_back);
		guide1Txt = (TextView) findViewById(R.id.txt_guide1);
		guide2Txt = (TextView) findViewById(R.id.txt_guide2);
		guide3Txt = (TextView) findViewById(R.id.txt_guide3);
		// The first caption is the one animated when playGuideAnimation first runs.
		currentText = guide1Txt;
	}

	@Override
	protected void setListener() {
		enterBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		mediaPlayer = MediaPlayer.create(this, R.raw.guide);
		Log.d(TAG, "processLogic mp : " + mediaPlayer);
		// The player loops, so it only needs to be paused and resumed across onStop and onStart.
		mediaPlayer.setLooping(true);
		playGuideAnimation();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The player is resumed only if it has already been created.
		if(mediaPlayer!=null){
			mediaPlayer.start();
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(mediaPlayer!=null){
			mediaPlayer.pause();
		}
	}
	
	private void playGuideAnimation() {
		// Scales the front image from 1.0 to 1.4 around its centre over 3000 ms. fillAfter keeps
		// the final scale after the animation ends.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(3000);
		sa.setFillAfter(true);

		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(2000);
		// The fade starts at 2000 ms and lasts 2000 ms, so the set ends at 4000 ms. At that point
		// the listener advances the slide, and the back image has already been fully revealed.
		aa.setStartOffset(2000);
		aa.setFillAfter(true);

		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new LinearInterpolator());
		set.addAnimation(sa);
		set.addAnimation(aa);
		// Only the image set has a listener, so the 4000 ms image cycle alone sets the pace. The
		// text set ends earlier and never triggers the next slide.
		set.setAnimationListener(this);

		frontImg.startAnimation(set);

		AnimationSet textAnimationSet = new AnimationSet(true);
		AlphaAnimation aa1 = new AlphaAnimation(0.0f, 1.0f);
		aa1.setDuration(1000);
		AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.0f);
		aa2.setDuration(1000);
		// The caption fades in over the first 1000 ms, stays until 2000 ms, then fades out by 3000
		// ms. fillAfter keeps it hidden until the next caption is started.
		aa2.setStartOffset(2000);
		textAnimationSet.addAnimation(aa1);
		textAnimationSet.addAnimation(aa2);
		textAnimationSet.setFillAfter(true);
		currentText.startAnimation(textAnimationSet);
	}

	@Override
	public void onClick(View v) {
		goToMain();
	}

	private void goToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// The music stops before finish, so it does not keep playing while the activity is torn
		// down.
		mediaPlayer.stop();
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// The cloud service's state is synced only if the service exists, because the process is
		// killed right after.
		if (CloudWindowApp.cloudService != null) {
			CloudWindowApp.cloudService.syncState();
		}
		exitApp();
		this.finish();
	}

	/**
	 * 退出应用
	 */
	public void exitApp() {
		String packageName = getPackageName();
		ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Stops this package's background processes, then kills the current process, which ends
		// the app.
		activityMgr.killBackgroundProcesses(packageName);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		if (animStep % 3 == 0) {
			// Each branch puts the next slide's image in front and the one after it behind. It
			// shows only that slide's caption, then restarts the animation and advances the
			// counter.
			frontImg.setBackgroundResource(R.drawable.ic_guide_2);
			backImg.setBackgroundResource(R.drawable.ic_guide_3);
			guide1Txt.setVisibility(View.GONE);
			guide3Txt.setVisibility(View.GONE);
			guide2Txt.setVisibility(View.VISIBLE);
			currentText = guide2Txt;
			playGuideAnimation();
			animStep++;
		} else if (animStep % 3 == 1) {
			frontImg.setBackgroundResource(R.drawable.ic_guide_3);
			backImg.setBackgroundResource(R.drawable.ic_guide_1);
			guide1Txt.setVisibility(View.GONE);
			guide3Txt.setVisibility(View.VISIBLE);
			guide2Txt.setVisibility(View.GONE);
			currentText = guide3Txt;
			playGuideAnimation();
			animStep++;
		} else if (animStep % 3 == 2) {
			frontImg.setBackgroundResource(R.drawable.ic_guide_1);
			backImg.setBackgroundResource(R.drawable.ic_guide_2);
			guide1Txt.setVisibility(View.VISIBLE);
			guide3Txt.setVisibility(View.GONE);
			guide2Txt.setVisibility(View.GONE);
			currentText = guide1Txt;
			playGuideAnimation();
			animStep++;
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}
	
	@Override
	protected void initImmersionBar() {
		// A failure while setting up the immersion bar is logged and ignored, so the guide still
		// opens.
		try {
			mImmersionBar = ImmersionBar.with(this);
			mImmersionBar.statusBarDarkFont(true)
	       	 	.keyboardEnable(true, 51).init();
       } catch (Exception e) {
			Log.e(TAG, "initImmersionBar error: " +  e.getMessage());
		}
	}
	
}
