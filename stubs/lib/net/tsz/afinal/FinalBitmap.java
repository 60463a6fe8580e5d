// Small working replacement for afinal's FinalBitmap: the images shown while loading and on
// failure, and a disk cache in a real folder (the app's cache dir, afinal_cache) that
// clearDiskCache empties.
package net.tsz.afinal;

import android.content.Context;

import java.io.File;

public class FinalBitmap {
	private final File cacheDir;
	public int loadingImage;
	public int loadFailImage;

	private FinalBitmap(Context context) {
		cacheDir = new File(context.getCacheDir(), "afinal_cache");
		cacheDir.mkdirs();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * Keeps only the resource id, unlike afinal, which decodes it into a bitmap.
	 */
	public FinalBitmap configLoadingImage(int resourceId) {
		loadingImage = resourceId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resourceId) {
		loadFailImage = resourceId;
		return this;
	}

	public void clearDiskCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
