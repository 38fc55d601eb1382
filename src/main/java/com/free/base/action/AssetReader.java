/*
 * Reads a whole asset file from the application's assets into a string.
 */
package com.free.base.action;

import android.content.res.AssetManager;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

	@Nullable
	public static String readAsset(String name) {
		String result = null;
		try {
			AssetManager assets = Utils.getApp().getAssets();
			InputStream open = assets.open(name);
			// Copies the stream in 1 KB chunks into memory, so the entire file is held at once.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[1024];
			while ((len = open.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}

			// Bytes are decoded with the platform default charset.
			result = new String(baos.toByteArray());

			open.close();
			baos.close();
		} catch (IOException e) {
			// A missing or unreadable asset ends up here, and the method returns null.
			e.printStackTrace();
		}

		return result;
	}
}
