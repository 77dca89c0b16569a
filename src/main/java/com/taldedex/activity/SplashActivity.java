/*
 * Launch screen that restores the last selected city from the "config" preferences into
 * app.session and asks ApiClient to cache the event and group label lists. One second after each
 * resume it checks for a newer version. With a network it fetches latest-version info; when an
 * update is needed, an upgrade dialog may queue the download through DownloadManager, and each
 * branch of the check then moves on to MainActivity, either at once or after a delay. Without a
 * network, a dialog offers the wireless settings or continuing to main.
 */
package com.taldedex.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSONException;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.UpdateInfo;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.AppUtils;
import com.taldedex.utils.DialogCallback;
import com.taldedex.utils.DialogUtils;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.io.File;

public class SplashActivity extends BaseActivity {
	/**
	 * Opened in onCreate on the "config" file; everything that reads it runs after that.
	 */
	private SharedPreferences sp;
	private long downloadId;
	
	/**
	 * Opens MainActivity at once and finishes the splash so that back does not return to it.
	 */
	final void ToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The delay is in seconds; zero or less falls back to 2000 ms, so ToMain(1) waits 1000 ms and
	 * ToMain(0) waits 2000 ms.
	 */
	final void ToMain(int delay) {
		int millis = 2000;
		if (delay > 0) {
			millis = delay * 1000;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, millis);
	}

	private boolean checkNetWork() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A missing active network counts the same as an unavailable one.
		if (null != info && info.isAvailable()) {
			return true;
		}
		return false;
	}

	private void getLastSeletedCity() {
		String cityName = sp.getString("selected_cityname", null);
		String cityId = sp.getString("selected_cityid", null);
		// Both the name and the id must be saved, or the session is left untouched.
		if (cityName != null && cityId != null) {
			app.session.put("selected_cityname", cityName);
			app.session.put("selected_cityid", cityId);
		}
	}

	public void checkForUpdate() {
		// Each branch here ends by going to MainActivity: at once on failure or an unreadable
		// answer, after two seconds when no update is needed, and through the upgrade dialog
		// otherwise.
		ApiClient.sendGetWithTimeout(ApiUrls.latestVersionUrl, null, new BaseResponseHandler(this) {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("检查更新失败");
				System.out.println("错误码：" + statusCode);
				ToMain();
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("检查更新成功");
				UpdateInfo info = null;
				try {
					info = JsonUtils.parseObjectFromBytes(UpdateInfo.class, responseBody);
				} catch (JSONException e) {
					// a body that is not JSON is no update info either
				}
				if (info != null) {
					System.out.println("更新的链接：" + info.link);
					if (info.needUpdate) {
						System.out.println("需要升级");
						update(info.link);
					} else {
						System.out.println("不需要升级");
						ToMain(2);
					}
				} else {
					// An answer that is no update info is taken as a failed check.
					ToMain();
				}
			}
		}, 3);
	}

	public void downLoad(String url) {
		DownloadManager downloadManager;
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		Request request = new Request(uri);
		// The download may use mobile data or Wi-Fi, but not while roaming.
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is guessed from the URL's file extension.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		request.setTitle("正在下载新版本");
		request.setDescription("下载新版本一起");
		File f = new File("/storage/emulated/0/download/1.apk");
        if (f.exists()) {
            f.delete();
        }
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "taldedex.apk");
		// The id of the queued download is kept in prefs under update_download_id.
		downloadId = downloadManager.enqueue(request);
		sp.edit().putLong("update_download_id", downloadId).commit();
		}

	public void initData() {
		if (checkNetWork()) {
			System.out.println("网络可用，检查更新");
			checkForUpdate();
		} else {
			System.out.println("网络不可用，去设置网络");
			// With no network the update check is skipped: OK opens the wireless settings and
			// finishes the splash without going to main, while Cancel goes on to main after one
			// second.
			DialogUtils.showNetworkErrorDialog(this, new DialogCallback() {
				@Override
				public void ok(DialogInterface dialog) {
					dialog.dismiss();
					AppUtils.openWirelessSettings(SplashActivity.this);
					finish();
				}

				@Override
				public void cancel(DialogInterface dialog) {
					dialog.dismiss();
					ToMain(1);
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
		getLastSeletedCity();
		ApiClient.getCachedJson(ApiUrls.eventLabelsUrl, null, 3, null);
		ApiClient.getCachedJson(ApiUrls.groupLabelsUrl, null, 3, null);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, one second later, so the check repeats each time the splash comes
		// back to the front.
		mHandler.postDelayed(new Runnable() {
    		
        	@Override
    		public void run() {
    			initData();
    		}
    	}, 1000);		
	}

	/**
	 * Whichever button the user picks, main opens after one second; only OK starts the download
	 * first.
	 */
	public void update(final String url) {
		DialogUtils.showUpgradeDialog(this, new DialogCallback() {
			@Override
			public void ok(DialogInterface dialog) {
				dialog.dismiss();
				downLoad(url);
				analytics("用户_确认_升级");
				ToMain(1);
			}

			@Override
			public void cancel(DialogInterface dialog) {
				dialog.dismiss();
				analytics("用户_取消_升级");
				ToMain(1);
			}
		});
	}
}
