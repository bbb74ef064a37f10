/*
 * Singleton that loads network images into ImageViews through Volley's ImageLoader, backed by an
 * in-memory LRU bitmap cache. The loader is built lazily from NMApplication's request queue and
 * rebuilt whenever that queue is a different object. The same cache instance is kept across
 * rebuilds, so cached bitmaps survive them.
 */
package com.solromex.tjnm.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;

/**
 * 图片异步加载与内存缓存（Volley ImageLoader）
 */
public class ImgCacheUtil {
	private static ImgCacheUtil instance = new ImgCacheUtil();

	private BitmapCache mCache = new BitmapCache();
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;

	private ImgCacheUtil() {
	}

	public static ImgCacheUtil getInstance() {
		return instance;
	}

	/**
	 * 加载图片到 imageView
	 */
	public void displayImage(String url, ImageView imageView) {
		// Resource id 0 sets no placeholder or error image, so the view keeps its current image
		// until the bitmap arrives, and keeps it on failure.
		getImageLoader().get(url, ImageLoader.getImageListener(imageView, 0, 0));
	}

	/**
	 * 加载头像，加载中和失败时显示默认头像
	 */
	public void displayImageForHead(String url, ImageView imageView) {
		getImageLoader().get(url, ImageLoader.getImageListener(imageView,
				R.drawable.ic_launcher, R.drawable.ic_launcher));
	}

	/**
	 * 使用应用当前的请求队列（队列换了就重建 ImageLoader）
	 */
	private ImageLoader getImageLoader() {
		RequestQueue queue = NMApplication.getInstance().getRequestQueue();
		// Compares the queues by identity, not by content.
		if (mImageLoader == null || mQueue != queue) {
			mQueue = queue;
			mImageLoader = new ImageLoader(queue, mCache);
		}
		return mImageLoader;
	}

	/**
	 * 按字节计算大小的 LRU 缓存，占可用内存的 1/8
	 */
	private static class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height is the pixel buffer size. For example, a 100×100
				// ARGB_8888 bitmap is 400 × 100 = 40,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		@Override
		public Bitmap getBitmap(String url) {
			return mLruCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mLruCache.put(url, bitmap);
		}
	}
}
