/*
 * Application object that sets up the app-wide libraries at start-up. It also holds two pieces of
 * shared static state: the activity stack used to close screens together, and the map of reload
 * flags for shouye, weishang and gonggao. onCreate configures the image loader and the Baidu map
 * SDK on the calling thread. It then sets up push on a background thread according to the stored
 * isLogin and isTS values. RongIM is initialised only in the main process or the RongIM push
 * process.
 */
package com.selnolin.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selnolin.muzhi_user.R;
import com.selnolin.utils.ActivityStack;
import com.selnolin.utils.PreferencesUtils;

import io.rong.app.activity.UserContext;
import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MApplication extends Application {
	/**
	 * Shared with activities: LoginActivity pushes itself here on creation and pops everything
	 * after a successful login.
	 */
	public static ActivityStack activityAtack = ActivityStack.getScreenManager();

	/**
	 * Reload flags keyed by screen: start-up sets all three to false, and LoginActivity sets them
	 * to true when the community changes.
	 */
	public static Map<String, Boolean> map = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
		new Thread() {
			@Override
			public void run() {
				// 推送消息
				JPushInterface.setDebugMode(true);
				JPushInterface.init(getApplicationContext());
				// The alias is cleared first and then set to mzsq_<user_id> only for a logged-in
				// user.
				JPushInterface.setAlias(getApplicationContext(), "", new TagAliasCallback() {

					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
						Log.i("info", responseCode + ":" + alias);
					}
				});
				if (PreferencesUtils.getBoolean(getApplicationContext(), "isLogin")) {
					JPushInterface.setAlias(getApplicationContext(), "mzsq_" + PreferencesUtils.getString(getApplicationContext(), "user_id"), new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias, Set<String> tags) {
							Log.i("info", responseCode + ":" + alias);
						}
					});
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}

				// 根据设置开关推送 (a logged-out user gets none)
				if (!PreferencesUtils.getBoolean(getApplicationContext(), "isLogin") || PreferencesUtils.getBoolean(getApplicationContext(), "isTS", false)) {
					// Push ends up stopped when the user is logged out or isTS is true; it is
					// resumed only for a logged-in user with isTS false. This repeats the stop
					// already done above for logged-out users.
					JPushInterface.stopPush(getApplicationContext());
				} else {
					JPushInterface.resumePush(getApplicationContext());
				}

				// The three reload flags are reset on this background thread, after the push setup
				// above.
				map.put("shouye", false);
				map.put("weishang", false);
				map.put("gonggao", false);
			}
		}.start();

		 /**
		 * OnCreate 会被多个进程重入，这段保护代码，确保只有您需要使用 RongIM 的进程和 Push 进程执行了 init。
		 * io.rong.push 为融云 push 进程名称，不可修改。
		 */
		if ("com.selnolin.muzhi_user".equals(getCurrentProcessName(getApplicationContext())) || "io.rong.push".equals(getCurrentProcessName(getApplicationContext()))) {
			/**
			 * IMKit SDK调用第一步 初始化
			 */
			RongIM.init(this);
			// 仅在主进程初始化用户上下文
			if ("com.selnolin.muzhi_user".equals(getCurrentProcessName(getApplicationContext()))) {
				UserContext.init(this);
			}
		}
	}

	/**
	 * Finds the name of the current process by matching this pid in the running-process list.
	 * Returns null if no entry matches, which makes both name checks in onCreate fail.
	 */
	public String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : am.getRunningAppProcesses()) {
			if (runningAppProcessInfo.pid == pid) {
				processName = runningAppProcessInfo.processName;
				break;
			}
		}
		return processName;
	}


	/**
	 * Sets the global ImageLoader defaults, which must be in place before any display call;
	 * onCreate therefore calls it first.
	 */
	public static void initImageLoader(Context context) {

		// 图片显示选项
		DisplayImageOptions options = new DisplayImageOptions.Builder()

				// 设置图片在下载期间显示的图片。
				.showImageOnLoading(R.drawable.not_2)

				// 设置图片Uri为空或是错误的时候显示的图片。
				.showImageForEmptyUri(R.drawable.not_2)

				// 设置图片加载或解码过程中发生错误显示的图片。
				.showImageOnFail(R.drawable.not_2)

				// 设置下载的图片是否缓存在内存中。
				.cacheInMemory(true)

				// 设置下载的图片是否缓存在SD卡中。
				.cacheOnDisk(true)

				// 设置图片以如何的编码方式显示。
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)

				// 设置图片的解码类型。
				.bitmapConfig(Bitmap.Config.RGB_565)

				.build();
		//这只是设置 DEFAULT参数  还可以在使用时再次定参数
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)   // 上面看到的 options
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs(); // Remove for release app
		// Limits: 5 * 1024 * 1024 = 5,242,880 bytes of LRU memory cache and 50 MB of disk cache
		// under MD5 file names. Three loader threads serve the newest requests first.
		ImageLoader.getInstance().init(config.build());
	}

}
