/*
 * Shows a splash screen that plays a timed sequence of animated messages and then opens
 * MainActivityReal, while server data loads in the background. A region check runs in two places:
 * in onCreate it stops the layout from being set, and in onWindowFocusChanged it shows a
 * non-cancelable dialog whose button finishes the activity. The check passes when an "unlock" file
 * exists in the external cache directory; otherwise it compares the SIM or locale country against
 * a fixed list.
 */
package com.drarilia.barandovpn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.LocaleList
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.widget.TextView
import com.drarilia.barandovpn.Res.Id
import com.drarilia.barandovpn.api.ServerApi
import com.drarilia.barandovpn.config.Config
import com.drarilia.barandovpn.model.ApiResponse
import com.github.shadowsocks.App
import com.hanks.htextview.scale.ScaleTextView
import java.io.File
import java.util.Locale

class SplashScreenActivity : AppCompatActivity() {
    /**
     * This runs on every focus gain, so a blocked user who regains focus before closing can be
     * shown the dialog again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // 窗口获得焦点时检查
        if (hasFocus && isBlockedRegion()) {
            AlertDialog.Builder(this)
                .setTitle("警告")  // 可以改为本地化字符串
                .setMessage("此App不能在中国使用!")
                .setCancelable(false)
                .setPositiveButton("关闭") { dialog, _ ->
                    dialog.dismiss()
                    finish()  // 关闭 App
                }
                .create()
                .show()
        }
    }

    // 获取版本名
    private fun getVersionName(): String {
        return packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }

    /**
     * Left empty so the back button cannot leave the splash screen during the sequence.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The service is started before the region check, so it runs even when the UI is blocked.
        val lockIntent = Intent(this, LockScreenService::class.java)
        startService(lockIntent)
        super.onCreate(savedInstanceState)
        if (isBlockedRegion()) {
            // 拦截 UI 渲染
            return
        }
        App.c_3.a().i()
        setContentView(R.layout.activity_splash)
        val versionText = findViewById<TextView>(Id.tv_version)
        versionText.text = getVersionName()  // 动态显示版本号
        // post defers the first animation until the view is attached. The nested postDelayed calls
        // chain the timings: the first text at 0 ms, the same text again at 1800 ms, the second
        // message at 3600 ms and the main screen at 4600 ms.
        findViewById<ScaleTextView>(Id.tv_animation).post {
                findViewById<ScaleTextView>(Id.tv_animation)
                    .animateText("Please Read What's New and App rules")

                findViewById<ScaleTextView>(Id.tv_animation).postDelayed({
                    findViewById<ScaleTextView>(Id.tv_animation)
                        .animateText("Please Read What's New and App rules")
                    findViewById<ScaleTextView>(Id.tv_animation).postDelayed({
                        findViewById<ScaleTextView>(Id.tv_animation)
                            .animateText("Continuing your use means reading them")
                        findViewById<ScaleTextView>(Id.tv_animation).postDelayed({
                            launchMainActivity()
                        }, 1000)
                    }, 1800)
                }, 1800)
        }

        // Loading runs independently of the animation timer, so the main screen may open before
        // the ads are saved.
        ServerApi.instance.loadServers(
            applicationContext,
        ) { api: ApiResponse?, _: Throwable? ->
            if (api != null) {
                // Ads are stored only for a non-null response, so a failed load skips saving
                // entirely.
                Config.INSTANCE.saveApiAds("api", api.ads)
                runOnUiThread {}
            }
        }
    }

    private fun launchMainActivity() {
        val intent = Intent(this, MainActivityReal::class.java)
        startActivity(intent)
        // finish removes the splash from the back stack, so pressing back on the main screen does
        // not return here.
        finish()
    }
    private fun getCountryCode(): String {
        // 1. 优先使用 SIM 卡信息
        val tm = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCountry = tm.simCountryIso
        // The SIM country wins; the locale is used when simCountryIso is null or empty (no SIM).
        if (!simCountry.isNullOrEmpty()) {
            // SIM 卡国家代码通常是小写（如 "cn"），由调用方转为大写
            return simCountry
        }

        // 2. 备用：使用系统语言
        val locale = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // On API 24 and above, the first entry of the user's preferred locale list is used.
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
        // This may be an empty string when the locale has no country, and an empty string matches
        // none of the blocked codes.
        return locale.country
    }

    private fun isBlockedRegion(): Boolean {
        // 1. 外部存储路径检查
        val externalCacheDir = application.externalCacheDir
        val flagFilePath = "${externalCacheDir?.path}${File.separator}unlock"
        val flagFile = File(flagFilePath)

        // 2. 如果外部文件存在，直接放行 (without external storage there is no flag file)
        if (externalCacheDir != null && flagFile.exists()) {
            return false
        }

        // 3. 否则检查地区
        val countryCode = getCountryCode().uppercase()
        // Example: SIM ISO "hk" becomes "HK" and is blocked, while "us" becomes "US" and passes.
        return listOf("CN", "TW", "HK", "MO").any { it == countryCode }
    }
}
