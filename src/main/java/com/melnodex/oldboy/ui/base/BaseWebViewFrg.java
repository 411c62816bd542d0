/*
 * Hosts a WebView activity that loads the "url" extra from its launching intent. It shows a title
 * bar with exit, close, back, forward and refresh buttons, plus a load progress bar. onCreate
 * wires the views, configures WebSettings, and installs two clients: a WebViewClient that routes
 * every navigation, and a WebChromeClient that drives progress, title and file picking. File
 * picking spans two calls. The chrome client stores the page's ValueCallback in mUploadMsg or
 * mUploadMsgOld and starts an image chooser under REQUEST_FILE_CHOOSER, and onActivityResult later
 * hands the picked Uri back through handleFileChooserResult. The back key walks WebView history
 * before it finishes the activity.
 */
package com.melnodex.oldboy.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import android.support.v4.app.FragmentActivity;
import com.melnodex.oldboy.kuaixiu.DDIpUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.log.Logger;

import com.melnodex.common.util.StringUtils;

import java.io.File;

public class BaseWebViewFrg extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = BaseWebViewFrg.class.getSimpleName();
    /**
     * Alias of this activity; onClick finishes the activity through it.
     */
    private final Activity activity = this;

    WebView mWebView;

    ImageButton btnExit;
    ImageButton btnClose;
    ImageButton btnBack;
    ImageButton btnForward;
    ImageButton btnRefresh;
    ProgressBar progressBar;
    TextView titleView;

    /**
     * Taken from the "title" extra; when non-empty it is shown at once and also wins over every
     * document title that onReceivedTitle reports.
     */
    private String pageTitle;

    private static final int REQUEST_FILE_CHOOSER = 102; // 浏览图片
    /**
     * Pending WebView callbacks waiting for the chooser result: on API 21+ onShowFileChooser fills
     * mUploadMsg, on older releases customOpenFileChooser fills mUploadMsgOld, and
     * handleFileChooserResult answers whichever matches the running SDK level.
     */
    private ValueCallback<Uri> mUploadMsgOld;// <5.0的回调接口
    private ValueCallback<Uri[]> mUploadMsg;// >=5.0的回调接口

    private String apkName;

    /**
     * Answers the pending callback for the current SDK level. On 21+,
     * FileChooserParams.parseResult turns resultCode and data into a Uri array, or null when the
     * user cancelled. Below 21, a single Uri is taken from data only when resultCode is RESULT_OK,
     * so a cancelled chooser reports null to the page.
     */
    @SuppressWarnings("deprecation")
    private void handleFileChooserResult(int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= 21) { // >=5.0
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else {
                Logger.e(TAG, "mUploadMsg is null");
            }
        } else {
            Uri uri = (data != null && resultCode == RESULT_OK) ? data.getData() : null;
            // On this one device brand, the returned content Uri is looked up in MediaStore for
            // its DATA column and rewrapped as a file Uri. Any failure (null uri, missing column,
            // empty cursor) is caught and leaves the original uri in place.
            if ("smartisan".equals(Build.BRAND)) {
                String realPath = null;
                try {
                    Cursor actualimagecursor = managedQuery(uri, new String[]{MediaStore.Video.Media.DATA}, null,
                            null, null);
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    actualimagecursor.moveToFirst();
                    realPath = actualimagecursor.getString(actual_image_column_index);
                } catch (Exception ex) {
                }
                // The uri is replaced only when the lookup produced a non-empty path.
                if (!TextUtils.isEmpty(realPath)) {
                    try {
                        uri = Uri.fromFile(new File(realPath));
                    } catch (Exception ex) {
                    }
                }
            }

            if (mUploadMsgOld != null) {
                mUploadMsgOld.onReceiveValue(uri);
            } else {
                Logger.e(TAG, "mUploadMsgOld is null");
            }
        }

        // The API 21+ callback is dropped once it has been answered; the next onShowFileChooser
        // call supplies a fresh one.
        mUploadMsg = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's request code is handled here; other results just go through super.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            handleFileChooserResult(resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and forward act only when the WebView's history allows them; exit and close both
        // finish the activity.
        switch (v.getId()) {
            case R.id.web_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.web_forward:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.web_refresh:
                mWebView.reload();
                break;
            case R.id.btn_exit_web_activity:
            case R.id.btn_close_web_activity:
                activity.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
        mWebView = findViewById(R.id.webview_window);
        btnExit = findViewById(R.id.btn_exit_web_activity);
        btnClose = findViewById(R.id.btn_close_web_activity);
        btnBack = findViewById(R.id.web_back);
        btnForward = findViewById(R.id.web_forward);
        btnRefresh = findViewById(R.id.web_refresh);
        progressBar = findViewById(R.id.progressWebLoading);
        titleView = findViewById(R.id.textWebActivityTitle);

        btnExit.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // Back and forward start disabled; onPageFinished enables them from the WebView's history
        // after every load.
        btnBack.setEnabled(false);
        btnBack.setOnClickListener(this);
        btnForward.setEnabled(false);
        btnForward.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        progressBar.setVisibility(View.GONE);
        Intent intent = getIntent();
        // All setup, including loading the URL, depends on the launching intent; without one, the
        // WebView stays empty.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            pageTitle = intent.getStringExtra("title");
            Logger.d(TAG, "url:" + url);
            apkName = intent.getStringExtra("apkname");
            // An explicit title is shown before the page loads.
            if (!StringUtils.isEmpty(pageTitle)) {
                titleView.setText(pageTitle);
            }

            WebSettings settings = mWebView.getSettings();
            //允许JavaScript执行
            settings.setJavaScriptEnabled(true);
            //双击全屏适应
            settings.setUseWideViewPort(true);
            // Wide viewport plus overview mode lays the page out at its declared viewport width,
            // then zooms out so it fits the screen width.
            settings.setLoadWithOverviewMode(true);
            //关闭内置缩放控件
            settings.setBuiltInZoomControls(false);
            //保存数据
            settings.setDomStorageEnabled(true);
            //不支持缩放
            settings.setSupportZoom(false);

            //获得webview焦点
            mWebView.requestFocus(View.FOCUS_DOWN);

            //监听是否获取点击
            mWebView.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // On press or release the WebView takes focus back if it lost it;
                            // returning false leaves the event to the WebView's own touch
                            // handling.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                    break;
                            }
                            return false;
                        }
                    }
            );
            //监听网页加载
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(
                    new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // Below 100 the bar is shown at the reported value, e.g. 40 shows the
                            // bar at 40; at 100 it is reset to 0 and hidden, so the next load
                            // starts from an empty bar.
                            if (newProgress < 100) {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(newProgress);
                            }
                            if (newProgress == 100) {
                                progressBar.setProgress(0);
                                progressBar.setVisibility(View.GONE);
                            }
                            super.onProgressChanged(view, newProgress);
                        }

                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            // Title precedence: the intent's title when non-empty, otherwise the
                            // document title.
                            if (StringUtils.isEmpty(pageTitle)) {
                                titleView.setText(title);
                            } else {
                                titleView.setText(pageTitle);
                            }
                        }

                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public boolean onShowFileChooser(WebView view,
                                                         ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                            Logger.d("musicalbum", "onShowFileChooser");
                            mUploadMsg = filePath;

                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(Intent.createChooser(i, "选择文件"),
                                    REQUEST_FILE_CHOOSER);
                            return true;
                        }

                        // These overloads carry no @Override because they are not part of the
                        // public WebChromeClient API. Pre-5.0 WebViews call them by signature, and
                        // all three funnel into customOpenFileChooser, ignoring acceptType and
                        // capture.
                        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                            customOpenFileChooser(uploadMsg);
                        }

                        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                            customOpenFileChooser(uploadMsg);
                        }

                        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                                       String capture) {
                            customOpenFileChooser(uploadMsg);
                        }

                        // Pre-5.0 counterpart of onShowFileChooser. It stores the single-Uri
                        // callback and launches the same image chooser under REQUEST_FILE_CHOOSER.
                        protected void customOpenFileChooser(ValueCallback<Uri> uploadMsg) {
                            Logger.d("musicalbum", "customOpenFileChooser");
                            mUploadMsgOld = uploadMsg;
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(Intent.createChooser(i, "选择文件"),
                                    REQUEST_FILE_CHOOSER);
                        }
                    }
            );

            // 让js自动播放
            if (Build.VERSION.SDK_INT >= 17) {
                // The version guard is there because this setter only exists from API 17.
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false); //设为false，则播放视频不需要用户点击事件
            }
            // The clients and settings are all installed before the first load, so that load
            // already reports progress and title and is routed through webViewClient.
            mWebView.loadUrl(url);
        } else {
            Logger.w(TAG, "intent is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Replacing the page with about:blank unloads the current document, so its scripts and
            // media stop running.
            mWebView.loadUrl("about:blank");
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The back key is always consumed. It goes back one history entry while one exists, and
        // otherwise finishes the activity; returning true keeps the default back handling from
        // running as well.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Logger.d(TAG, "keycode back");
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keycode, event);
        }
    }

    /**
     * Created at construction so onCreate can install it; its callbacks use btnBack and
     * btnForward, which exist only after onCreate has run.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.d(TAG, "onPageFinished. goback = " + view.canGoBack()
                    + ", forward = " + view.canGoForward());
            // Keeps the toolbar arrows in step with the history after each finished load.
            btnBack.setEnabled(view.canGoBack());
            btnForward.setEnabled(view.canGoForward());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "jump url:" + url);
            // Every navigation is handled here, and the method always returns true, so the WebView
            // never loads a URL on its own. URLs ending in "apk" are dropped, DDIp URLs go to
            // DDIpUtils, and http/https URLs are reloaded in this WebView. Any other scheme, for
            // example a tel: link, is launched as an external ACTION_VIEW intent; if no activity
            // can take it, the exception is caught and nothing happens.
            if (url.endsWith("apk")) {
                // apk链接不处理
            } else if (DDIpUtils.isDdipUrl(url)) {
                DDIpUtils.handleUrl(BaseWebViewFrg.this, url);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component makes the intent resolve by action, category and data
                    // only, never by an explicit target.
                    intent.setComponent(null);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }//不走系统默认浏览器
            return true;
        }
    };
}
