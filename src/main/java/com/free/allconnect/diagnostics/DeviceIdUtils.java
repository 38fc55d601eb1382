/*
 * Derives a device identifier by joining the Android ID, the MAC address and a digit string built
 * from the lengths of Build properties, then hashing the result with MD5. The digest is returned
 * as uppercase hex, so the same inputs always give the same 32-character ID.
 */
package com.free.allconnect.diagnostics;

import android.os.Build;

import com.blankj.utilcode.util.DeviceUtils;

import java.security.MessageDigest;

public class DeviceIdUtils {

    public static String getDeviceId() {
        String text = "";
        String androidId = DeviceUtils.getAndroidID();
        // This is the fallback text used when reading the MAC address throws.
        String mac = "macAddress";
        try {
            mac = DeviceUtils.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceId = "imei" + androidId + mac + buildDeviceFingerprint();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the default charset while length counts chars, so the two agree only
            // for single-byte text.
            md.update(deviceId.getBytes(), 0, deviceId.length());
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                int b = digest[i] & 0xff;
                // Each byte is padded to two hex digits; for example, 0x0a becomes "0a" rather
                // than "a".
                if (b < 0x10) {
                    text += "0";
                }
                text += Integer.toHexString(b);
            }
        } catch (Exception ex) {
            // If MD5 is unavailable, text stays empty and an empty string is returned.
            ex.printStackTrace();
        }
        return text.toUpperCase();
    }

    /**
     * Each of the 15 fields adds one digit, its length mod 10; for example, a BRAND of "google" (6
     * chars) adds "6".
     */
    private static String buildDeviceFingerprint() {
        String devIDShort = "";
        devIDShort += (Build.BOARD.length() % 10);
        devIDShort += (Build.BRAND.length() % 10);
        devIDShort += (Build.CPU_ABI.length() % 10);
        devIDShort += (Build.DEVICE.length() % 10);
        devIDShort += (Build.DISPLAY.length() % 10);
        devIDShort += (Build.HOST.length() % 10);
        devIDShort += (Build.ID.length() % 10);
        devIDShort += (Build.MANUFACTURER.length() % 10);
        devIDShort += (Build.MODEL.length() % 10);
        devIDShort += (Build.PRODUCT.length() % 10);
        devIDShort += (Build.TAGS.length() % 10);
        devIDShort += (Build.TYPE.length() % 10);
        devIDShort += (Build.USER.length() % 10);
        devIDShort += (Build.FINGERPRINT.length() % 10);
        devIDShort += (Build.HARDWARE.length() % 10);
        return devIDShort;
    }
}
