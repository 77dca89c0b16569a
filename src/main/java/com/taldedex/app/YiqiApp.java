/*
 * Application object that stores itself in a static field for global access and then sets up the
 * app in a fixed order. That order is push and crash reporting, then server host and device
 * details in AppConfig, then location, area data and the saved city, then routes and the shared
 * image loader. Later steps read mInstance and appPrefs, so both are assigned before any of them
 * run.
 */
package com.taldedex.app;

import com.taldedex.R;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.salesuite.saf.app.SAFApp;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.SAFUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.taldedex.activity.ChooseAreaActivity;
import com.taldedex.activity.CreateCategoryActivity;
import com.taldedex.activity.CreateInquiryActivity;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.event.DealEventInquriyActivity;
import com.taldedex.activity.event.EventActivity;
import com.taldedex.activity.event.EventCategoryListActivity;
import com.taldedex.activity.event.EventImportMemberActivity;
import com.taldedex.activity.event.EventJoinActivity;
import com.taldedex.activity.event.EventLeaveActivity;
import com.taldedex.activity.event.SmsContentActivity;
import com.taldedex.activity.event.VerifyEventMemberActivity;
import com.taldedex.activity.group.DealwithInquiriesActivity;
import com.taldedex.activity.group.GroupCategoryListActivity;
import com.taldedex.activity.group.GroupImportMemberActivity;
import com.taldedex.activity.group.GroupInquiryListActivity;
import com.taldedex.activity.group.GroupJoinActivity;
import com.taldedex.activity.group.GroupMemberActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.activity.group.VerifyDetailActivity;
import com.taldedex.activity.group.VerifyGroupMemberActivity;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.activity.user.UserEventActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.config.AppConfig;
import com.taldedex.crash.CrashReporter;
import com.taldedex.http.ApiClient;
import com.taldedex.location.LocationManager;
import com.taldedex.prefs.AppPrefs;

import java.io.File;

public class YiqiApp extends SAFApp{
	public static final String TAG = "YiqiApp";
	public AppPrefs appPrefs;
	private static YiqiApp mInstance = null;
	public String urlhost;
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Both accessors return the same instance, typed as SAFApp or as YiqiApp, and return null
	 * until onCreate has run.
	 */
	public static SAFApp getInstance() {
		return mInstance;
	}
	public static YiqiApp getAppInstance(){
		return mInstance;
	}
	private void initConfig(){
		// Any debug value other than the exact string "true" selects the h_true host.
		if(getString(R.string.debug).equals("true")){
			urlhost = getString(R.string.host);
		}else{
			urlhost = getString(R.string.h_true);
		}
		//获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Sizes are in pixels for the current orientation; for example, a 1080 by 1920 portrait
		// screen at density 3.0 stores width 1080, height 1920 and scale 3.0.
		wm.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		float density = dm.density;
		AppConfig.width = screenWidth;
		AppConfig.height = screenHeight;
		AppConfig.scale = density;
		// Set to null when there is no connection; see getNetworkType.
		AppConfig.networkType = getNetworkType();
		AppConfig.deviceId = mInstance.deviceid;
	}

	private void initData(){
		// Requests the area list through the cached JSON path; nothing here reads the result.
		ApiClient.getCachedJson(ApiUrls.areasUrl, null, 7, null);
		// With no saved city the two session keys are left unset, so readers must handle their
		// absence.
		if(appPrefs.getCurCity()!=null){
			mInstance.session.put("cur_cityid",appPrefs.getCurCity().id);
			mInstance.session.put("cur_cityname",appPrefs.getCurCity().name);
		}
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate runs, so the value is already in place during the base class
		// setup.
		this.setFileDir("/yiqi/images");
		super.onCreate();
		// Assigned right after base setup and before any init step, because initConfig,
		// getNetworkType and initData all read mInstance.
		mInstance = this;
		appPrefs = AppPrefs.create(mInstance);
		initPush();
		initConfig();
		// Uncaught exceptions are reported to the server from here on.
		CrashReporter.init(this);

		LocationManager.getInstance(this);
		initData();
		initRouterConfig();
		initImageLoader(this);
	}

	private void initPush(){
		Log.i("initData", "初始化推送");
		AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					String installationId = AVInstallation.getCurrentInstallation()
							.getInstallationId();
				}
			}
		});
		// Push messages on this channel open MainActivity by default.
		PushService.subscribe(this, "com.avos.UPDATE_STATUS", MainActivity.class);
		AVInstallation.getCurrentInstallation().saveInBackground();
		// 测试服尽量别提交数据
		if ("true".equals(getString(R.string.debug))) {
			// Crash reports are enabled only when the debug string is not "true".
			AVAnalytics.enableCrashReport(this, false);
		} else {
			AVAnalytics.enableCrashReport(this, true);
		}
	}

	private void initRouterConfig(){
		// Several patterns share a first segment, as the gid and eid ones do, and differ only in
		// what follows, so any new or edited pattern must stay distinct from the rest.
		Router.getInstance().setContext(getApplicationContext());
		Router.getInstance().map("gid/:gid/name/:name", UserGroupDetailActivity.class);
		Router.getInstance().map("data/:data", ChooseAreaActivity.class);
		Router.getInstance().map("gid/:gid", GroupJoinActivity.class);
		Router.getInstance().map("groupMember/:gid/type/:type", GroupMemberActivity.class);
		Router.getInstance().map("inquiries/:gid", GroupInquiryListActivity.class);
		Router.getInstance().map("inquiry/:parentId/type/:type", CreateInquiryActivity.class);
		Router.getInstance().map("gid/:gid/type/:type", GroupCategoryListActivity.class);
		Router.getInstance().map("verifyGroup/:gid", VerifyGroupMemberActivity.class);
		Router.getInstance().map("dealwithInquiries/:gid", DealwithInquiriesActivity.class);
		Router.getInstance().map("importMember/:gid", GroupImportMemberActivity.class);
		Router.getInstance().map("createCategory/:parentId/type/:type", CreateCategoryActivity.class);
		Router.getInstance().map("eid/:eid/eventTitle/:eventTitle", EventActivity.class);
		Router.getInstance().map("eventid/:eventid", EventLeaveActivity.class);
		Router.getInstance().map("type/:type/gid/:gid/uid/:uid", UserEventActivity.class);
		Router.getInstance().map("uid/:uid", UserDetailActivity.class);
		Router.getInstance().map("member/:member", VerifyDetailActivity.class);
		Router.getInstance().map("eid/:eid", EventJoinActivity.class);
		Router.getInstance().map("verifyEvent/:eid", VerifyEventMemberActivity.class);
		Router.getInstance().map("importEventMember/:eid", EventImportMemberActivity.class);
		Router.getInstance().map("eid/:eid/type/:type", EventCategoryListActivity.class);
		// CreateCategoryActivity is also mapped above with parentId and type; this second pattern
		// gives it eid only.
		Router.getInstance().map("createEventCategory/:eid", CreateCategoryActivity.class);
		Router.getInstance().map("dealEventInquiries/:eid", DealEventInquriyActivity.class);
		Router.getInstance().map("userIds/:userIds", SmsContentActivity.class);
	}
	/**
	 * Returns "WIFI" or "Cellular" when a connection exists, and null when none does.
	 */
	private String getNetworkType(){
		String networkType = null;
		if(SAFUtils.checkNetworkStatus(mInstance)){
			if(SAFUtils.isWiFiActive(mInstance)){
				networkType = "WIFI";
			}
			else{
				networkType = "Cellular";
			}
		}
		return networkType;
	}
	public static void initImageLoader(Context context){
		// Disk-cached images go in this directory, with file names made by MD5-hashing each image
		// URI.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,"/yiqiImageCache");
		Log.e("cacheDir", cacheDir.getPath());
		// The loader runs 3 threads and takes queued loads LIFO, so the most recently requested
		// image loads first. Downloads time out after 5000 ms to connect and 30000 ms to read. The
		// LRU memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes and keeps one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2*1024 * 1024))
				.memoryCacheSize(2*1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.discCacheExtraOptions(480,320,null)
				.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context,5000,30000))
				.writeDebugLogs()
				.build();
		// Applies the built configuration to the shared instance returned by ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);
	}
}
