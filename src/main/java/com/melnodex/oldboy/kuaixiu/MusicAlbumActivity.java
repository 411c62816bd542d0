/*
 * Hosts a WebView that shows a remote music-album or ring-story page and bridges it to native
 * Android features. The page is one of four built-in addresses unless the launching intent
 * supplies its own url. onCreate builds the start URL from the intent's type, url and musicid
 * extras plus the device's ANDROID_ID, then configures the WebView. It installs clients that track
 * whether the current page is an album page and send image-picker requests to the system content
 * chooser. The chooser result returns through onActivityResult to handleFileResult, which passes
 * it to whichever pending callback the WebView supplied. The on-screen back button and the
 * hardware back key share one path, and onResume and onPause bracket a timer whose elapsed seconds
 * are sent as an analytics event.
 */
package com.melnodex.oldboy.kuaixiu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;

import com.melnodex.common.ui.base.BaseActivity;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import com.melnodex.common.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MusicAlbumActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "MusicAlbumActivity";

	private WebView webView;
	private TextView headerText;
	private View loadingView;
	/**
	 * Set in onResume and read in onPause to measure how long the screen was visible.
	 */
	private long startTime = 0;

	/**
	 * Sent as the serializable "type" extra; it picks the default URL in getUrlByType, makes
	 * onCreate read "desc" for create_ring_story, and ring_story suppresses the share prompt on
	 * back.
	 */
	public enum WEB_TYPE {
		my_album,
		create_album,
		ring_story,
		create_ring_story
	}


	private static final String MY_ALBUM_URL = "https://musicalbum.host.example/malbum/serv/myalbums.php?ddsrc=ring_ar";
	private static final String CREATE_ALBUM_URL = "http://musicalbum.host.example/malbum/serv/createalbum.php?ddsrc=ring_ar";
	private static final String RING_STORY_URL = "http://musicstory.host.example/mstory/serv/hotstory.php?ddsrc=ring_ar";
	private static final String CREATE_RING_STORY_URL = "http://musicalbum.host.example/mstory/serv/edit.php?local=1&ddsrc=upload_ring_ar";

	private WEB_TYPE webType;
	private String url;
	private boolean isAlbumPage;
	private String desc;
	/**
	 * The format starts with '&', so nurl must already carry a query string. Example: MY_ALBUM_URL
	 * with musicId "42" gives "...?ddsrc=ring_ar&dduid=&dddid=<ANDROID_ID>&musicid=42", with dduid
	 * left empty.
	 */
	private String buildUrl(String nurl, String musicId) {
		return String.format("%s&dduid=&dddid=%s&musicid=%s", nurl, DeviceInfo.ANDROID_ID, musicId);
	}

	/**
	 * At most one of these is filled per request: uploadMsgOld by the legacy openFileChooser
	 * overloads (single Uri), and uploadMsg by onShowFileChooser (Uri array).
	 */
	private ValueCallback<Uri>  uploadMsgOld;
	private ValueCallback<Uri[]> uploadMsg;
	private final static int REQUEST_FILE_CHOOSER = 102;

	/**
	 * The pending callback is answered even when the picker is cancelled, so the page always gets
	 * a reply. On API 21+, parseResult turns the result intent into the Uri array the WebView
	 * expects.
	 */
	private void handleFileResult(int resultCode, Intent data) {
		if (Build.VERSION.SDK_INT >= 21) { // Android 5.0+
			if (uploadMsg != null) {
				uploadMsg.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			} else {
				Logger.error("MusicAlbumActivity", "mUploadMsg is null");
			}
		} else {
			// uri stays null unless the picker returned RESULT_OK with data, so a cancel reaches
			// the legacy callback as null.
			Uri uri = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				uri = data.getData();
			}
            // On this brand the content Uri is swapped for a file Uri built from the MediaStore
            // DATA column. Any exception from the query leaves the original uri in place.
            if ("smartisan".equals(android.os.Build.BRAND)) {
            	//锤子手机通过查询文件路径重新生成uri
				String imagePath = null;
				try {
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor actualimagecursor = this.managedQuery(uri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(
							MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					imagePath = actualimagecursor.getString(actual_image_column_index);
				}catch (Exception e)
				{

				}
				// The Uri is replaced only when a path was actually found.
				if(!TextUtils.isEmpty(imagePath))
				{
					try {
						File file = new File(imagePath);
						uri = Uri.fromFile(file);
					}catch (Exception e)
					{

					}
				}
			}
			if (uploadMsgOld != null) {
				uploadMsgOld.onReceiveValue(uri);
			} else {
				Logger.error("MusicAlbumActivity", "mUploadMsgOld is null");
			}
		}
		// Cleared so a later result cannot reach an already-answered array callback.
		uploadMsg = null;
	}

	private String getUrlByType(WEB_TYPE type) {
		switch (type) {
			case my_album:
				return MY_ALBUM_URL;
			case create_album:
				return CREATE_ALBUM_URL;
			case ring_story:
				return RING_STORY_URL;
			case create_ring_story:
				return CREATE_RING_STORY_URL;
			default:
				return "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the file-chooser request code is handled; other codes fall through silently.
		switch (requestCode) {
			case REQUEST_FILE_CHOOSER:
				handleFileResult(resultCode, data);
				break;
			default:
				break;
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				if (webView != null) {
					// On an album page, outside ring_story, a dialog appears first. Confirming
					// runs the page's ddshare() and stays on the page; cancelling steps back in
					// history or closes. Both choices log EVENT_QUIT_MUSICALBUM with act "ok" or
					// "cancel".
					if (isAlbumPage && !WEB_TYPE.ring_story.equals(webType)) {
						new AlertDialog.Builder(MusicAlbumActivity.this).setMessage("是否将音乐相册分享给好友呢？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (webView != null) {
											webView.loadUrl("javascript:ddshare()");
										}
										Map<String, String> map = new HashMap<>();
										map.put("act", "ok");
										MobclickAgent.onEvent(MusicAlbumActivity.this, "EVENT_QUIT_MUSICALBUM", map);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Map<String, String> map = new HashMap<>();
								map.put("act", "cancel");
								MobclickAgent.onEvent(MusicAlbumActivity.this, "EVENT_QUIT_MUSICALBUM", map);
								if (webView.canGoBack()) {
									webView.goBack();

								} else {
									finish();
								}
							}
						}).create().show();
					} else if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album);

		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);

		findViewById(R.id.backButton).setOnClickListener(this);
		headerText = (TextView) findViewById(R.id.header_text);
		loadingView = findViewById(R.id.loading_view);
		// The loading view stays up and the WebView stays hidden until the first onPageFinished
		// swaps them.
		loadingView.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webview_window);
		webView.setVisibility(View.INVISIBLE);

		String paramMusicId = "";
		// Used when the intent carries no type extra.
		webType = WEB_TYPE.create_album;
		String paramUrl = "";
		Intent intent = getIntent();

		if (intent != null) {
			paramMusicId = intent.getStringExtra("musicid");

			// Any empty musicid extra becomes "" before it reaches buildUrl.
			if(!StringUtils.isEmpty(paramMusicId))
				paramMusicId = paramMusicId;
			else
				paramMusicId = "";

			WEB_TYPE type = (WEB_TYPE) intent.getSerializableExtra("type");
			if (type != null) {
				webType = type;
				if (type == WEB_TYPE.create_ring_story) {
					desc = intent.getStringExtra("desc");
				}
			}
			// An explicit url extra overrides the type-based default, but it still goes through
			// buildUrl, so it needs its own '?' query for the appended parameters to join
			// correctly.
			paramUrl = intent.getStringExtra("url");
			if (StringUtils.isEmpty(paramUrl)) {
				paramUrl = getUrlByType(webType);
			}
			String title = intent.getStringExtra("title");
			if (!StringUtils.isEmpty(title))
				headerText.setText(title);

		} else {
			// webType keeps its create_album default here, so the back-key share prompt still
			// applies on album pages.
			paramUrl = getUrlByType(WEB_TYPE.my_album);
		}

		url = buildUrl(paramUrl, paramMusicId);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);
		if (Build.VERSION.SDK_INT >= 21) {
			// The built-in addresses mix https and http, and this setting lets pages load
			// resources from either scheme on API 21+.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webView.requestFocus(View.FOCUS_DOWN);

		// Returning false lets the WebView still handle the touch; grabbing focus on down and up
		// lets inputs inside the page receive typing.
		webView.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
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
				});

		webView.setWebViewClient(
				new WebViewClient() {
					@Override
					public void onPageFinished(final WebView view, final String url) {
						super.onPageFinished(view, url);
						// Re-evaluated after every page load. For example, ".../album.php?id=1"
						// sets true, and any URL without "/album.php" sets false.
						if (!TextUtils.isEmpty(url) && url.contains("/album.php")) {
							isAlbumPage = true;
						} else {
							isAlbumPage = false;
						}
						loadingView.setVisibility(View.INVISIBLE);

						webView.setVisibility(View.VISIBLE);
						MusicAlbumActivity.this.runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										// Tells the page it is now showing, after the WebView has
										// been made visible.
										webView.loadUrl("javascript: jResume()");
									}
								});
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// ddip links are handed to DDIpUtils and never loaded. All other links
						// load in this same WebView, and returning true in both cases blocks the
						// default handling.
						if (DDIpUtils.isDdipUrl(url)) {
							// ddip协议
							DDIpUtils.handleUrl(MusicAlbumActivity.this, url);
						} else {
							view.loadUrl(url);
							return true;
						}
						return true;
					}
				});

		WebChromeClient chromeClient =
				new WebChromeClient() {

					protected void customOpenFileChooser(
							ValueCallback<Uri> uploadMsg) {
						uploadMsgOld = uploadMsg;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						MusicAlbumActivity.this.startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_FILE_CHOOSER);
					}
					// For Android  >= 5.0
					@Override
					public boolean onShowFileChooser(WebView webView,
							ValueCallback<Uri[]> filePathCallback,
							WebChromeClient.FileChooserParams fileChooserParams) {
						// Returning true tells the WebView that handleFileResult will answer
						// filePathCallback later.
						uploadMsg = filePathCallback;
						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						MusicAlbumActivity.this.startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_FILE_CHOOSER);
						return true;
					}
					// 旧版WebView的文件选择回调
					public void openFileChooser(ValueCallback<Uri> uploadMsg) {
						customOpenFileChooser(uploadMsg);
					}
					// acceptType and capture are ignored, so every overload opens the same
					// image-only chooser.
					protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
						customOpenFileChooser(uploadMsg);
					}
					public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
						customOpenFileChooser(uploadFile);
					}
				};

		webView.setWebChromeClient(chromeClient);

		if (Build.VERSION.SDK_INT >= 17)
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

		webView.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading a blank page replaces the current content so its scripts and media stop.
		webView.loadUrl("about:blank");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Routes the hardware back key through the button's onClick so both follow the same
			// share-prompt and history logic.
			findViewById(R.id.backButton).performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
		long endTime = System.currentTimeMillis();
		long time = endTime - startTime;
		Map<String, String> tag = new HashMap<>();
		// Seconds are truncated by integer division; for example, 65,400 ms reports 65. The event
		// carries an empty tag map.
		MobclickAgent.onEventValue(this, "EVENT_MUSIC_ALBUM", tag, (int) (time / 1000));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		// Reset on every resume so each pause reports only the latest visible stretch.
		startTime = System.currentTimeMillis();
	}
}
