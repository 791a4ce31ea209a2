/*
 * Application subclass that sets up process-wide state at startup. It publishes itself and its
 * context through static fields, records the memory class, opens the shared ACache, creates the
 * temporary production folder and configures the image loader. Other code reads these statics, so
 * they hold valid values only after onCreate has run. It also provides helpers that create a swap
 * folder under the files directory and copy the bundled ffmpeg binary into the cache directory.
 */
package com.mitetra.convertermp3.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mitetra.convertermp3.instaFFmpeg.Utils;
import com.mitetra.global.ACache;
import com.mitetra.video.converter.mp3.R;

import java.io.File;
import java.io.IOException;

public class convertermp3Application extends Application
{
	private static convertermp3Application instance;
	public boolean isFfmpegJobEnd = false;
	public int ffmpegJobNum = 1;
	public static ACache aCache;

	/**
	 * 是否属于低内存设备，内存级别不超过32M
	 */
	public static boolean isLowMemoryDevice = false;
	/**
	 * 是否是大内存设备(64M)
	 */
	public static boolean islargeMemoryDevice = false;

	/**
	 * app可用内存
	 */
	public static int memoryVolume =  0;

	/**
	 * 主Context
	 */
	public static Context context;
	

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;

		// Must be set before initTempFileDir and anything else that touches Constants, because
		// Constants' static fields read this context during class initialization.
		convertermp3Application.context = getApplicationContext();

		ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Memory class is the per-app heap limit in megabytes. For example, 32 marks a low-memory
		// device, 64 or more marks a large one, and 48 is neither.
		memoryVolume = activityManager.getMemoryClass();
		isLowMemoryDevice = (activityManager.getMemoryClass() <= 32);
		islargeMemoryDevice = (activityManager.getMemoryClass() >= 64);
		aCache = ACache.get(convertermp3Application.context);
		initTempFileDir();
		initImageLoader(convertermp3Application.context);


	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate runs, so classes outside the main dex
		// can load during startup.
		MultiDex.install(this);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}


	public static convertermp3Application getInstance()
	{
		return instance;
	}

	public static void initImageLoader(Context context)
	{
		// The guard makes repeated calls a no-op, since ImageLoader is a process-wide singleton
		// that is configured only once.
		if(ImageLoader.getInstance().isInited())
			return;

		// Sets a 10 MB memory cache and a disk cache of 30 MB or 1000 files named by MD5. Loader
		// threads run at priority 3, and LIFO order loads the most recently requested images
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCacheSize(10 * 1024 * 1024)
				.diskCacheSize(30 * 1024 * 1024).diskCacheFileCount(1000)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}


	public boolean isSmallLayout()
	{

		// Masks out the size bits of screenLayout, so only the small size class returns true;
		// normal, large and xlarge return false.
		final int screenSize = context.getResources().getConfiguration().screenLayout&
				Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean bSmall = (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL);

		return bSmall;
	}


	private  void initTempFileDir()
	{
		File saveFile= new File(Constants.PRODUCE_TEMP_DIR);
		//如果不存在，先创建文件夹
		if (!saveFile.exists())
		{
			saveFile.mkdirs();
		}
	}

	public static String getSwapPath() {
		// mkdir creates only the last folder, which is enough under the files directory. The path
		// is returned whether or not creation succeeded.
		String swapPath = context.getFilesDir().getAbsolutePath() + File.separator + "swap";
		File swap = new File(swapPath);
		if (!swap.exists()) {
			swap.mkdir();
		}
		return swapPath;
	}

	public static String installFfmpeg()  {
		File ffmpegFile = new File(context.getCacheDir(), "ffmpeg");
		String ffmpegInstallPath =  ffmpegFile.toString();
		Log.d("Ffmpeg", "ffmpeg install path: " + ffmpegInstallPath);
		// The binary is copied only when no file exists yet, so an existing file at this path is
		// reused as it is.
		if (!ffmpegFile.exists()) {
			try{
				ffmpegFile.createNewFile();
			} catch (IOException e) {
				Log.e("Ffmpeg", "Failed to create new file!", e);
			}
			Utils.installBinaryFromRaw(context, R.raw.ffmpeg, ffmpegFile);
		}
		// Executable permission is set on every call, including when the file was already there.
		ffmpegFile.setExecutable(true);
		return ffmpegInstallPath;
	}

}
