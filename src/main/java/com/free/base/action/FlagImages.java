/*
 * Loads country flag bitmaps from the assets flags folder, optionally padding them onto a
 * transparent square canvas. It also maps ISO country codes to localized country names, built once
 * from the platform's available locales. loadSquareFlag chains the asset read into toSquare, and
 * the name map is filled when the class is first used.
 */
package com.free.base.action;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlagImages {

	public static Bitmap toSquare(Bitmap oldBitmap) {

		// Use the larger side as the square size
		int squareSize = oldBitmap.getWidth() > oldBitmap.getHeight() ? oldBitmap.getWidth() : oldBitmap.getHeight();


		// Create the bitmap
		//上下左右各留2dp位置。
		int paddingValue = 4;
		// dp2px scales the 4dp padding by screen density; at density 2 it is 8px, so a 60x40 flag
		// becomes a 68x68 square.
		int paddingPx = SizeUtils.dp2px(paddingValue);
		squareSize += paddingPx;
		Bitmap newBitmap = Bitmap.createBitmap(squareSize,
				squareSize, Bitmap.Config.ARGB_8888);

		// Create the canvas with predefined size
		Canvas canvas = new Canvas(newBitmap);

		// Create the paint
		Paint paint = new Paint();
		paint.setAntiAlias(true);


		// Draw the background

		canvas.drawARGB(0, 0, 0, 0);
		// x is half the padding and y centers the bitmap vertically: the 60x40 example is drawn at
		// (4, 14).
		canvas.drawBitmap(oldBitmap, paddingPx / 2, (squareSize - oldBitmap.getHeight()) / 2, paint);


		return newBitmap;
	}

	/**
	 * Built once at class load; getDisplayCountry uses the default locale of that moment, so the
	 * names do not follow later locale changes.
	 */
	public static Map<String, String> countryNames = loadCountryNames();

	public static String countryName(String countryIsoCode) {
		// Returns null for a code that no available locale carries.
		return countryNames.get(countryIsoCode);
	}

	private static Map<String, String> loadCountryNames() {
		Map<String, String> map = new HashMap<>();
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale locale : locales) {
			String country = locale.getCountry();
			// Language-only locales have an empty country and are skipped; a repeated country
			// overwrites its entry with the same display name.
			if (country == null || country.length() == 0) {
				continue;
			}
			map.put(country, locale.getDisplayCountry());

		}
		return map;
	}

	@Nullable//assets/flags
	public static Bitmap loadFlag(String countryIsoCode) {
		Bitmap flagBitmap = null;
		try {
			AssetManager assets = Utils.getApp().getAssets();
			// Asset path is flags/<code>.png, and asset names are case-sensitive, so the code must
			// match the file name exactly.
			String assetName = "flags" + File.separator + countryIsoCode + ".png";
			InputStream open = assets.open(assetName);
			flagBitmap = BitmapFactory.decodeStream(open);
			CloseUtils.closeIOQuietly(open);
		} catch (IOException e) {
			// A missing asset leaves the result null.
			e.printStackTrace();
		}
		return flagBitmap;
	}


	@Nullable//assets/flags
	public static Bitmap loadSquareFlag(String countryIsoCode) {
		Bitmap flagBitmap = null;
		InputStream open = null;
		try {
			AssetManager assets = Utils.getApp().getAssets();
			String assetName = "flags" + File.separator + countryIsoCode + ".png";
			open = assets.open(assetName);
			Bitmap src = ImageUtils.getBitmap(open);
			flagBitmap = toSquare(src);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (open != null) {
				// The finally block closes the stream even when decoding or squaring fails.
				CloseUtils.closeIOQuietly(open);
			}
		}
		return flagBitmap;
	}

}
