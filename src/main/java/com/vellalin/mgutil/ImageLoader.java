/*
 * Downloads images on a thread pool, caches each decoded Bitmap in memory by URL, and posts the
 * result to the main thread. DisplayImage first records the URL as the latest one for its
 * ImageView. The posted callback sets the bitmap only if that view still maps to the same URL, so
 * a recycled row never shows an older image.
 */
package com.vellalin.mgutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载: 后台下载, 主线程显示, 内存缓存
 */
public class ImageLoader {

	/** 已加载的图片 */
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/** 每个ImageView最后要显示的地址(列表中的视图会被复用) */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Five threads until initImageLoader replaces the pool.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * 按要加载的图片数准备下载线程
	 * @param count 图片数
	 */
	public void initImageLoader(int count) {
		executorService.shutdown();
		// shutdown still lets queued downloads finish on the old pool. A count of 0 or less gets
		// one thread, e.g. initImageLoader(0) yields a single-thread pool.
		executorService = Executors.newFixedThreadPool(count > 0 ? count : 1);
	}

	/**
	 * 显示图片, 没有缓存时后台下载
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so even a cached hit overrides any download still
		// pending for this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				// A failed download is not cached, so the next DisplayImage for that URL tries
				// again.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips setting the image when the view has been bound to another URL in
						// the meantime.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which DisplayImage treats like
			// a failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
