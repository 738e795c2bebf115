/*
 * Keeps each image as a file in an images folder under the given directory, with the file named
 * from the image's key. storeData writes the raw bytes, loadData decodes them with an optional
 * sample size, and exists, invalidate and clear act on the same files.
 */
package com.selvovia.ui.views.httpImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps loaded images as files under a base folder, one file per key (the image's URL).
 */
public class FileSystemPersistence implements BitmapCache {

	private final File baseDir;

	public FileSystemPersistence(String baseDir) {
		this.baseDir = new File(baseDir, "images");
		this.baseDir.mkdirs();
	}

	private File fileFor(String key) {
		// The name is the key's hash in hex, an underscore and the key's length: a 20-character
		// key with hashCode 255 gives ff_20.
		return new File(baseDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	@Override
	public Bitmap loadData(String key) {
		return loadData(key, null);
	}

	@Override
	public Bitmap loadData(String key, Integer sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (sampleSize != null) {
			options.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeFile(fileFor(key).getPath(), options);
	}

	@Override
	public boolean exists(String key) {
		return fileFor(key).exists();
	}

	@Override
	public void invalidate(String key) {
		fileFor(key).delete();
	}

	@Override
	public void clear() {
		File[] files = baseDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** data is the image file's bytes **/
	@Override
	public void storeData(String key, Object data) {
		try {
			FileOutputStream out = new FileOutputStream(fileFor(key));
			out.write((byte[]) data);
			out.close();
		} catch (IOException e) {
			// A failed write deletes any partial file, so exists does not report a half-written
			// image for the key.
			invalidate(key);
		}
	}
}
