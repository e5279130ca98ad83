package com.privotix.android.devoa.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.privotix.android.devoa.IntHolder;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes image files subsampled to a required size. DisplayImage fills grid cells in the
 * background and keeps the thumbnails in a memory cache shared by all loaders.
 */
public class ImageLoader {

	// Thumbnails for the floor plan grid are decoded to at least this size on each side.
	private static final int THUMBNAIL_SIZE = 100;

	// Cache size in KB: an eighth of the heap the VM may use.
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	private static final ExecutorService executorService = Executors.newFixedThreadPool(2);

	// Files are decoded by path, so the context is not needed.
	public ImageLoader(Context context) {
	}

	/**
	 * Decodes path with a power-of-two sample factor, the largest that keeps both sides at least
	 * requiredSize (a 4000x3000 image at 300 gives 8, i.e. 500x375). scaleOut, when not null,
	 * receives that factor (1 for no subsampling). With useCache the bitmap is taken from and
	 * put in the memory cache; callers that recycle or rewrite the bitmap pass false. Returns
	 * null when the file cannot be decoded.
	 */
	public Bitmap getBitmap(String path, boolean useCache, int requiredSize, IntHolder scaleOut) {
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.isFile())
			return null;

		try {
			// First pass reads only the size.
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
				return null;

			int width = bounds.outWidth;
			int height = bounds.outHeight;
			int scale = 1;
			while (requiredSize > 0 && width / 2 >= requiredSize && height / 2 >= requiredSize) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
			if (scaleOut != null)
				scaleOut.value = scale;

			// The modification time keeps a rewritten file from being served from the cache.
			String key = path + ":" + file.lastModified() + ":" + requiredSize;
			if (useCache) {
				Bitmap cached = memoryCache.get(key);
				if (cached != null && !cached.isRecycled())
					return cached;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null && useCache)
				memoryCache.put(key, bitmap);
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			memoryCache.evictAll();
			return null;
		}
	}

	/**
	 * Shows the thumbnail of path in imageView. A cached thumbnail is shown at once; otherwise
	 * the cell is cleared and the file is decoded in the background. The result is shown only if
	 * the view is still tagged with path, since the adapter reuses cells for other plans.
	 * position is the grid cell's position; the tag alone identifies the cell's current plan.
	 */
	public void DisplayImage(final String path, final Activity activity, final ImageView imageView, int position) {
		imageView.setTag(path);
		Bitmap cached = getCachedThumbnail(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}

		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(path, true, THUMBNAIL_SIZE, null);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (path != null && path.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getCachedThumbnail(String path) {
		if (path == null)
			return null;
		File file = new File(path);
		Bitmap cached = memoryCache.get(path + ":" + file.lastModified() + ":" + THUMBNAIL_SIZE);
		return (cached != null && !cached.isRecycled()) ? cached : null;
	}
}
