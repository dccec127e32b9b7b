/*
 * Lists the videos of a Tencent Cloud VOD account and opens the chosen one in
 * QcloudVideoPlayActivity. refreshVideos starts a LoadVideosTask, which calls DescribeVodInfo off
 * the UI thread and appends each fileSet entry to the shared videos list. Back on the UI thread it
 * switches between the loading, failure, empty and list views. For each row, VideoAdapter either
 * shows the play URL and thumbnail already held by that row's QcloudVideoInfo, or asks it to fetch
 * them with DescribeVodPlayUrls and a download, each on its own thread. Results are written into
 * the QcloudVideoInfo and reach the row through runOnUiThread only while the row's image view is
 * still tagged with that entry.
 */
package com.torsarel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qcloud.Module.Vod;
import com.qcloud.QcloudApiModuleCenter;
import com.torsarel.R;
import com.garrevan.base.util.Log;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.util.LoadingAnimator;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QcloudVideoListActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = "QcloudVideoListActivity";

    private View backButton;
    private ListView videoList;
    private View loadFailView;
    private View loadingView;
    private View exceptionView;
    private View noVideoView;
    private BaseAdapter adapter;

    /**
     * Entries are appended by parseVideoList on the task's background thread, in fileSet order,
     * and read by the adapter on the UI thread.
     */
    private List<QcloudVideoInfo> videos = new ArrayList<QcloudVideoInfo>();
    /**
     * secretId and secretKey are sent as SecretId and SecretKey in the config of every API call,
     * both the list request and each play URL lookup.
     */
    public static String secretId = "YOUR_SECRET_ID";
    public static String secretKey = "YOUR_SECRET_KEY";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_qcloud_video_list);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.back_img);
        videoList = (ListView) findViewById(R.id.video_list);
        loadFailView = findViewById(R.id.loading_fail);
        loadingView = findViewById(R.id.loading_progress);
        exceptionView = findViewById(R.id.exception_layout);
        noVideoView = findViewById(R.id.no_video_layout);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        loadFailView.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        refreshVideos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.loading_fail:
                refreshVideos();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are cleared from the visible rows before the next loop recycles them, because an
        // ImageView that draws a recycled bitmap throws. Only children whose tag is a ViewHolder
        // are touched.
        for (int i = 0; i < videoList.getChildCount(); i++) {
            if (videoList.getChildAt(i).getTag() instanceof VideoAdapter.ViewHolder) {
                ImageView image = ((VideoAdapter.ViewHolder) videoList.getChildAt(i).getTag()).videoImage;
                if (image != null) {
                    image.setImageBitmap(null);
                }
            }
        }
        for (QcloudVideoInfo videoInfo : videos) {
            if (videoInfo.thumbnail != null) {
                videoInfo.thumbnail.recycle();
                videoInfo.thumbnail = null;
            }
        }
        System.gc();
    }

    /**
     * 取腾讯云视频列表 API请求必须参数
     */
    private boolean loadVideoList() {
        // This runs on the LoadVideosTask thread. It makes a Vod client set to GET and region bj,
        // calls DescribeVodInfo with no parameters, and returns true only if parseVideoList
        // accepts the reply. Any exception, including a reply that is not JSON, is logged and
        // gives false.
        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("SecretId", secretId);
        config.put("SecretKey", secretKey);
        config.put("RequestMethod", "GET");
        config.put("DefaultRegion", "bj");

        QcloudApiModuleCenter cvm = new QcloudApiModuleCenter(new Vod(), config);

        // 腾讯云的请求参数
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        try {
            String response = cvm.call("DescribeVodInfo", params);
            JSONObject json = new JSONObject(response);
            if (parseVideoList(json)) {
                Log.d(logTag, "getQcloudVideoList:" + json.toString());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "getQcloudVideoList error:" + e.getMessage());
        }
        return false;
    }

    /**
     * 解析视频列表
     */
    private boolean parseVideoList(JSONObject json) {
        // A reply is accepted only when its code is 0; a missing code defaults to -1 and is
        // rejected. With code 0 the result is true even when fileSet is missing or empty, and
        // showResult then shows the empty view. Each non-null fileSet object becomes one entry,
        // and optString gives an empty string for a missing key.
        if (json != null) {
            int code = json.optInt("code", -1);
            Log.i(logTag, "parseQcloudVideosInfo code:" + code);
            if (code == 0) {
                JSONArray fileSet = json.optJSONArray("fileSet");
                if (fileSet != null) {
                    for (int i = 0; i < fileSet.length(); i++) {
                        JSONObject fileInfo = fileSet.optJSONObject(i);
                        if (fileInfo != null) {
                            QcloudVideoInfo info = new QcloudVideoInfo();
                            info.fileName = fileInfo.optString("fileName");
                            info.fileId = fileInfo.optString("fileId");
                            info.imageUrl = fileInfo.optString("imageUrl");
                            info.status = fileInfo.optString("status");
                            videos.add(info);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 取视频播放连接
     */
    private boolean parsePlayInfo(JSONObject json, QcloudVideoInfo info) {
        // This uses the same code-0 rule as parseVideoList. Only the url of the first playSet
        // entry is read. If playSet or that entry is missing, the method still returns true and
        // playUrl keeps its previous value.
        if (json != null && info != null) {
            int code = json.optInt("code", -1);
            Log.i(logTag, "parseQcloudVideoPlayInfo code:" + code);
            if (code == 0) {
                JSONArray playSet = json.optJSONArray("playSet");
                if (playSet != null) {
                    JSONObject videoInfo = playSet.optJSONObject(0);
                    if (videoInfo != null) {
                        info.playUrl = videoInfo.optString("url");
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 根据播放链接播放视频
     */
    private void playVideo(String url) {
        // The URL goes in the videoUrl extra, which QcloudVideoPlayActivity reads in processLogic.
        Intent it = new Intent(this, QcloudVideoPlayActivity.class);
        it.putExtra("videoUrl", url);
        startActivity(it);
    }

    private void refreshVideos() {
        // Puts the screen in its loading state: the list, empty and failure views are hidden, and
        // the exception layout and loading view are shown. showResult then picks the final state.
        videoList.setVisibility(View.GONE);
        noVideoView.setVisibility(View.GONE);
        exceptionView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        LoadVideosTask task = new LoadVideosTask();
        // The empty array satisfies execute; doInBackground ignores its parameters.
        task.execute(new String[0]);
        LoadingAnimator.showLoadingWithImage(loadingView, R.drawable.wjl_loading);
    }

    /**
     * playUrl and thumbnail stay null until loadPlayInfo and loadThumbnail fill them from worker
     * threads. getView checks both fields to decide whether a fetch is needed.
     */
    class QcloudVideoInfo {
        public String fileName;
        public String fileId;
        public String imageUrl;
        public String status;
        public Bitmap thumbnail;
        public String playUrl;

        /**
         * Fetches the play URL for fileId on a new thread. On success the row gets its play state,
         * the image and the play button both open playVideo, and loadThumbnail starts. A rejected
         * reply or any exception shows the load-failure text instead, and all view changes are
         * posted to the UI thread.
         */
        public void loadPlayInfo(final VideoAdapter.ViewHolder holder) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        TreeMap<String, Object> config = new TreeMap<String, Object>();
                        config.put("SecretId", secretId);
                        config.put("SecretKey", secretKey);
                        config.put("RequestMethod", "GET");
                        config.put("DefaultRegion", "bj");

                        QcloudApiModuleCenter cvm = new QcloudApiModuleCenter(new Vod(), config);

                        // 腾讯云的请求参数
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("fileId", fileId);
                        String response = cvm.call("DescribeVodPlayUrls", params);
                        JSONObject json = new JSONObject(response);
                        if (!parsePlayInfo(json, QcloudVideoInfo.this)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The holder may have been reused for another entry while the
                                    // request ran. Comparing the image view's tag with this entry
                                    // skips updates for a row that now shows a different video.
                                    if (holder != null && holder.videoImage.getTag() == QcloudVideoInfo.this) {
                                        holder.playButton.setVisibility(View.GONE);
                                        holder.loadingText.setVisibility(View.VISIBLE);
                                        holder.loadingText.setText(R.string.video_info_load_fail);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder != null && holder.videoImage.getTag() == QcloudVideoInfo.this) {
                                        holder.loadingText.setVisibility(View.GONE);
                                        holder.playButton.setVisibility(View.VISIBLE);
                                        holder.videoImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                playVideo(playUrl);
                                            }
                                        });
                                        holder.playButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                playVideo(playUrl);
                                            }
                                        });
                                    }
                                }
                            });
                            // Called on the worker thread after the UI update is posted.
                            // loadThumbnail then starts another thread for the download.
                            loadThumbnail(holder.videoImage);
                        }
                        Log.d("getQcloudVideosPlayInfo", "fileId:" + fileId + "," + ":" + json.toString());
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holder != null && holder.videoImage.getTag() == QcloudVideoInfo.this) {
                                    holder.playButton.setVisibility(View.GONE);
                                    holder.loadingText.setVisibility(View.VISIBLE);
                                    holder.loadingText.setText(R.string.video_info_load_fail);
                                }
                            }
                        });
                        e.printStackTrace();
                        Log.e(logTag, e.getMessage());
                    }
                }
            }.start();
        }

        /**
         * 加载缩略图
         */
        public void loadThumbnail(final ImageView imageView) {
            // Downloads imageUrl on a new thread, decodes it into thumbnail, and posts it to
            // imageView if the view is still tagged with this entry. A null imageUrl only logs and
            // returns. Download errors are logged and nothing is posted.
            if (imageUrl == null) {
                Log.e(logTag, "QcloudVideoInfo getVideoImage url null");
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    Log.d(logTag, "QcloudVideoInfo url:" + imageUrl);
                    try {
                        InputStream is = new URL(imageUrl).openStream();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // RGB_565 uses two bytes per pixel with no alpha, against four for
                        // ARGB_8888. A 640x360 image therefore takes 460,800 bytes instead of
                        // 921,600.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        try {
                            thumbnail = BitmapFactory.decodeStream(is, null, opts);
                        } catch (OutOfMemoryError e) {
                            thumbnail = null;
                            System.gc();
                        }
                        is.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView != null && thumbnail != null && imageView.getTag() == QcloudVideoInfo.this) {
                                    imageView.setImageBitmap(thumbnail);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, e.getMessage());
                    }
                }
            }.start();
        }
    }

    public class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder when given one; otherwise it inflates a row
            // and sizes it once. Every call retags the image view with the current entry, so late
            // results for earlier entries are ignored. A row whose entry has both playUrl and
            // thumbnail is shown directly. Any other row is reset to loading and calls
            // loadPlayInfo.
            ViewHolder holder = null;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.qcloud_video_list_item, null);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                holder.videoImage = (ImageView) view.findViewById(R.id.video_image);
                holder.playButton = (ImageButton) view.findViewById(R.id.btn_play);
                holder.titleText = (TextView) view.findViewById(R.id.txt_title);
                holder.loadingText = (TextView) view.findViewById(R.id.txt_loading);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // Each row spans the screen width at 16:9 using integer division. For example, a
                // 1080-pixel-wide screen gives 1080*9/16 = 607 pixels of height.
                params.width = metrics.widthPixels;
                params.height = metrics.widthPixels * 9 / 16;
                holder.itemLayout.setLayoutParams(params);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final QcloudVideoInfo video = videos.get(position);
            // The tag must be set before loadPlayInfo runs so that the tag checks in its callbacks
            // match this entry.
            holder.videoImage.setTag(video);
            holder.titleText.setText(video.fileName);
            if (video.playUrl != null && video.thumbnail != null) {
                holder.loadingText.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.videoImage.setImageBitmap(video.thumbnail);
                View.OnClickListener play = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVideo(video.playUrl);
                    }
                };
                holder.videoImage.setOnClickListener(play);
                holder.playButton.setOnClickListener(play);
            } else {
                holder.playButton.setVisibility(View.GONE);
                holder.loadingText.setVisibility(View.VISIBLE);
                // Clearing the click listener and bitmap stops a reused row from showing or
                // playing the previous entry while this one loads.
                holder.videoImage.setOnClickListener(null);
                holder.videoImage.setImageBitmap(null);
                video.loadPlayInfo(holder);
            }
            return view;
        }

        /**
         * Holds the cached child views of one row and is stored as the row's tag. onDestroy finds
         * rows by this tag type.
         */
        class ViewHolder {
            public RelativeLayout itemLayout;
            public ImageView videoImage;
            public ImageButton playButton;
            public TextView titleText;
            public TextView loadingText;
        }
    }

    /**
     * 视频列表加载任务
     */
    public class LoadVideosTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadVideoList();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        protected void updateProgress(String... values) {

        }

        protected void showResult(Boolean result) {
            // On success the exception layout is hidden. The list or the empty view is shown
            // depending on whether any entry was parsed, and each time a new VideoAdapter is set.
            if (result == true) {
                exceptionView.setVisibility(View.GONE);
                if (videos.isEmpty()) {
                    videoList.setVisibility(View.GONE);
                    noVideoView.setVisibility(View.VISIBLE);
                } else {
                    noVideoView.setVisibility(View.GONE);
                    videoList.setVisibility(View.VISIBLE);
                    adapter = new VideoAdapter();
                    videoList.setAdapter(adapter);
                }
            } else {
                // On failure the loading animation stops and only the failure view stays visible;
                // tapping it calls refreshVideos again.
                LoadingAnimator.hideLoading(loadingView);
                videoList.setVisibility(View.GONE);
                noVideoView.setVisibility(View.GONE);
                exceptionView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.VISIBLE);
            }
        }
    }
}
