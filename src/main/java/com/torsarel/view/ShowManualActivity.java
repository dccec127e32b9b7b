/*
 * Displays a product manual page in a WebView and opens any file the page offers for download in
 * an outside viewer. processLogic builds the page address from the "manual_type" extra, then sets
 * up the WebView and the back handling. A download request shows a dialog and starts
 * ManualDownloadTask, which saves the file into the manual folder under Constant.SOFT_PATH,
 * launches a view intent from createOpenFileIntent, and returns an empty string on success or a
 * message for the toast. onDestroy deletes the files in that folder.
 */
package com.torsarel.view;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.view.custom.ProgressWebView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowManualActivity extends BaseActivity {

    private static final String TAG = "ShowManualActivity";
    private ProgressWebView webView;
    private String manualUrl;
    private RelativeLayout backLayout;
    private TextView titleView;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_manual_layout);
    }

    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title);
        webView = (ProgressWebView) findViewById(R.id.progressWebView);
    }

    @Override
    protected void processLogic() throws Exception {
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("manual_type");
            String title = intent.getStringExtra("title");
            titleView.setText(title);
            // If the intent has no type extra, the address ends in "null". If there is no intent
            // at all, manualUrl stays null and no page is loaded.
            manualUrl = Server.httpServer_V20 + "/intro/8/" + type;
            Log.i(TAG, "url:" + manualUrl);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Caching is turned off so that every visit loads the page from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (!TextUtils.isEmpty(manualUrl)) {
            webView.loadUrl(manualUrl);
        }
        // Links open inside this WebView rather than in an outside browser, which keeps them in
        // the history that back navigation uses.
        webView.setWebViewClient(new ManualWebViewClient());
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button acts like the hardware back key in onKeyDown: it steps
                // back through the page history first and closes the screen only when there is
                // nothing left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ShowManualActivity.this.finish();
                }
            }
        });
        webView.setDownloadListener(new ManualDownloadListener());
    }

    private class ManualWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下载说明书{@link DownloadListener}实现类
     *
     */
    private class ManualDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The dialog stays open until showDownloadResult closes it after the task ends.
            showDialog(getResources().getString(R.string.operating), 300, false);
            // The download runs on a background thread; the other details of the download request
            // are not used.
            new ManualDownloadTask().execute(new String[]{url});
        }
    }

    private class ManualDownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return downloadManual(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showDownloadResult(s);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        /**
         * The return value is the result: an empty string means the viewer was launched, and any
         * other value is a message to show in a toast.
         */
        protected String downloadManual(String... params){
            String resultString;
            int resultCode;
            try {
                String path = params[0];
                // The file name is the text after the last slash and is lowercased. Anything after
                // ".pdf" is cut off, so "Guide.PDF?v=2" is saved as "guide.pdf".
                String fileName = path.substring(path.lastIndexOf("/")+1);
                Log.i(TAG, "fileName=" + fileName);
                String fileName2 = fileName.toLowerCase();
                if(fileName2.contains(".pdf")) {
                    fileName2 = fileName2.substring(0, fileName2.indexOf(".pdf")) + ".pdf";
                }
                Log.i(TAG, "fileName=" + fileName2);
                String folder = Constant.SOFT_PATH+ File.separator+"manual";
                File manualFile = new File(folder);
                if (!manualFile.exists()){
                    manualFile.mkdir();
                }
                File soundFile= new File(folder + File.separator + fileName2);
                // A file left over from an earlier download is deleted, so the new download
                // replaces it.
                if (soundFile.exists()){
                    Log.i(TAG, "DownloaderTask The file has already exists.");
                    soundFile.delete();
                }
                URL url=new URL(path);
                HttpURLConnection connection =(HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();
                Log.d(TAG, "connection.getResponseCode()=" + connection.getResponseCode());
                int responseCode = connection.getResponseCode();
                // This is the default failure message, used when the response is not 200 or when
                // the saved file is missing.
                resultCode = R.string.manual_download_fail;
                if(responseCode == HttpURLConnection.HTTP_OK){
                    InputStream inputStream = connection.getInputStream();
                    // The whole response is read into memory in 1 KB chunks before anything is
                    // written, so the file is only created after the read has finished.
                    byte[] data = new byte[1024];
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    BufferedOutputStream bufferOutStream = new BufferedOutputStream(outputStream);
                    int length;
                    while((length=inputStream.read(data)) != -1){
                        bufferOutStream.write(data, 0, length);
                    }
                    bufferOutStream.close();
                    FileOutputStream fileOutStream = new FileOutputStream(soundFile);
                    fileOutStream.write(outputStream.toByteArray());
                    fileOutStream.close();
                    connection.disconnect();
                    Log.i(TAG, "doInBackground 下载完成");
                    // If opening the file throws an exception, only the message changes to
                    // manual_open_fail; the downloaded file stays in the folder.
                    if (soundFile.exists()){
                        Log.i(TAG, "doInBackground 打开");
                        Intent openFileIntent = createOpenFileIntent(soundFile);
                        try {
                            startActivity(openFileIntent);
                            resultString = "";
                            return resultString;
                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground 打开失败");
                            e.printStackTrace();
                            resultCode = R.string.manual_open_fail;
                        }
                    }
                }else{
                    Log.e(TAG, "doInBackground 下载失败");
                }
            } catch (IOException e) {
                Log.e(TAG, "Exception:" + e.getMessage());
                // A failure to connect, read or write all gives the same "server unconnect"
                // message.
                resultCode = R.string.tip_server_unconnect;
            }
            // The resource id chosen above becomes the text that showDownloadResult displays.
            resultString = getResources().getString(resultCode);
            return resultString;
        }

        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void showDownloadResult(String s){
            super.onPostExecute(s);
            closeDialog();
            // An empty string means success, so no toast is shown, but the dialog is closed in
            // both cases.
            if (!"".equals(s)) {
                Util.showToast(s);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewUtil.resumeBrowser(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.clearFocus();
        WebViewUtil.pauseBrowser(webView);
    }

    /**
     * From Android N on, the file is shared through a content URI from the FileProvider whose
     * authority is the package name plus ".fileProvider"; older versions use a plain file URI. The
     * read-permission flag lets the outside app open that content URI.
     */
    public Intent createOpenFileIntent(File file){
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName()+".fileProvider", file);
        }else{
            uri = Uri.fromFile(file);
        }
        String type = getMimeType(file);
        Log.i(TAG, "getFileIntent type=" + type + "," + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The new-task flag lets the intent be started from the download task's thread and not
        // only from the screen itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private String getMimeType(File f) {
        String name = f.getName();
        String end = name.substring(name.lastIndexOf(".") + 1, name.length())
                .toLowerCase();
        if (end.equals("pdf")) {
            return "application/pdf";
        }
        return "*/*";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the same folder the download task writes to, so every manual saved while the
        // screen was open is deleted when it closes.
        String folder = Constant.SOFT_PATH+ File.separator+"manual";
        File manualFile = new File(folder);
        if (manualFile.exists()){
            File[] files = manualFile.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }
}
