/*
 * Plays one MP4 URL, taken from the videoUrl intent extra, in a VideoRootFrame. A spinning loading
 * image shows until playback starts, and a close button sits over the player's video frame. Player
 * state callbacks drive the UI: state 5, or an error, hides the spinner and reveals the player and
 * close button. onPause saves the playback time and state through CacheManager and sets restoring.
 * After onResume plays again, the next state 4 or 5 callback seeks to the saved time and pauses if
 * the device is locked or the saved state was 4.
 */
package com.torsarel.view;

import android.app.KeyguardManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.BuildUtil;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.torsarel.R;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class QcloudVideoPlayActivity extends BaseActivity {
    public static final String TAG = "QcloudVideoPlayActivity";
    private VideoRootFrame player;
    private ViewGroup videoFrame;
    private ImageButton closeButton;
    private RotateAnimation rotateAnimation;	//动画
    private ImageView loadingImage;
    private List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
    private boolean restoring = false;
    private int playState = 5;	//播放状态
    private boolean wasPlaying = false;	//播放

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null saved state means the activity is being recreated, so the next state 4 or 5
        // callback restores the cached position.
        if(savedInstanceState != null){
        	Log.d(TAG, "onCreate reInit");
            this.restoring = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_qcloud_video);
    }

    @Override
    protected void findViewById() {
        player = (VideoRootFrame) findViewById(R.id.player);
        
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        // The image turns once every 2000 ms around its centre and keeps turning until a player
        // callback cancels it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);	//动画的类型，为无限循环
        loadingImage.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
        
        // The player's inner frame is found by resource name. The close button is added at its top
        // right with 15 dp top and right margins. Background alpha 0 leaves only the icon visible,
        // and the button stays invisible until playback or an error.
        videoFrame = (ViewGroup) player.findViewById(BuildUtil.getResourceIdByName("id", "video_frame"));
        closeButton = new ImageButton(this);
        closeButton.setImageResource(R.drawable.icon_video_close);
        closeButton.getBackground().setAlpha(0);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT);
        int margin = Util.dp2px(this, 15);
        closeParams.setMargins(0, margin, margin, 0);
        videoFrame.addView(closeButton, closeParams);
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void processLogic() throws Exception {
        String videoUrl = getIntent().getStringExtra("videoUrl");
        Log.d(TAG, "processLogic videoUrl:" + videoUrl);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.type = VideoInfo.VideoType.MP4;
        videoInfo.url = videoUrl;
        videoInfos.add(videoInfo);
        player.setListener(new PlayerListener() {
			@Override
			public void onError(Exception error) {
				error.printStackTrace();
				rotateAnimation.cancel();
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
				player.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStateChanged(int state) {
				Log.d(TAG, "player states:" + state);
				// In state 4 only the restore step runs: seek to the cached time, then pause if
				// the keyguard restricts input or the cached state was 4. restoring is cleared
				// first so each restore seeks once.
				if (state == 4){
					playState = state;
					if(restoring){	//判断是否是重启的
              	        restoring = false;
              	        int playTime = CacheManager.getInt("QCloud_Video_CurrentTime");
              	        int playStatus = CacheManager.getInt("QCloud_Video_CurrentStatus");
                        player.seekTo(playTime);
                        KeyguardManager mk = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
              	        if(mk.inKeyguardRestrictedInputMode() || playStatus == 4){	//设备是否加锁、视频是否为暂停
              	        	 player.pause();
              	        }
              	      }
				}
				
				if (state == 5) {	//判断视频是否正在播放
					// wasPlaying is set only here, so onPause saves only after state 5 has been
					// reached since the last save.
					wasPlaying = true;
					playState = state;
					// 停止加载
					if (!player.isShown()) {
						rotateAnimation.cancel();
						loadingImage.clearAnimation();
						loadingImage.setVisibility(View.GONE);
						player.setVisibility(View.VISIBLE);
					}
					if (!closeButton.isShown()) {
						closeButton.setVisibility(View.VISIBLE);
					}
					if(restoring){	//判断是否是重启的	
              	        restoring = false;
              	        int playTime = CacheManager.getInt("QCloud_Video_CurrentTime");
              	        int playStatus = CacheManager.getInt("QCloud_Video_CurrentStatus");
                        player.seekTo(playTime);
                        KeyguardManager mk = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
              	        if(mk.inKeyguardRestrictedInputMode() || playStatus == 4){
              	        	 player.pause();
              	        	 // Here a forced pause also sets playState to 4, so the next onPause
              	        	 // saves state 4.
              	        	 playState = 4;
              	        }
              	      }
				}
			}

		});
    }
    @Override
    protected void onResume() {
        super.onResume();
        // play gets the same single-entry list on every resume. The restoring flag set in onPause
        // makes the next state callback seek to the saved time.
        player.play(videoInfos);
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The saved time and playState are stored under the same keys that the restore step reads
        // back.
        if ((playState == 4 || playState == 5) && wasPlaying) {
        	wasPlaying = false;
        	restoring = true;
            CacheManager.addCache(new String[] {"QCloud_Video_CurrentTime"}, new Integer[]{player.getCurrentTime()});
            CacheManager.addCache(new String[] {"QCloud_Video_CurrentStatus"}, new Integer[]{playState});
         }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
    
    /**
     * 切换视频屏幕
     */
    @Override
    public void  onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	// Only the new orientation is logged; nothing else changes.
    	if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
    		Log.d(TAG, "onConfigurationChanged ORIENTATION_LANDSCAPE");
    	}else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
    		Log.d(TAG, "onConfigurationChanged ORIENTATION_PORTRAIT");
    	}
    }
}
