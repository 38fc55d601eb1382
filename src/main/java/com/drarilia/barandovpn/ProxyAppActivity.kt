/*
 * Lists installed apps that request the INTERNET permission and lets the user switch each one in
 * or out of a package list kept by ServerManager. loadInstalledApps scans packages on a shared
 * thread pool, then on the UI thread builds an AppListAdapter whose mode and list come from
 * ServerManager. Every row holder shares the adapter's single checkedPackages list and writes the
 * whole list back on each toggle. The toolbar switch flips between an included list and an
 * excluded list, reloading the other list and rebinding all rows. Labels and icons load per row on
 * the same pool.
 */
package com.drarilia.barandovpn

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ui.WindowHelper
import com.drarilia.barandovpn.data.ServerManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ProxyAppActivity : AppCompatActivity() {
    /**
     * Loads a row's label and icon off the UI thread; the row's tag, set to the package name in
     * onBindViewHolder, tells it whether the row still shows this package.
     */
    class AppIconLoader(
        private var holder: AppViewHolder,
        private var packageManager: PackageManager,
        private var packageInfo: PackageInfo
    ) : Runnable {
        override fun run() {
            val packageName = packageInfo.packageName
            val appName = packageInfo.applicationInfo.loadLabel(packageManager)
            val appIcon = packageInfo.applicationInfo.loadIcon(packageManager)
            // The holder may have been rebound to another package meanwhile
            if (holder.itemView.tag != packageName) return
            // Views may only be changed on the UI thread, so the results are posted back to the
            // row's view.
            holder.itemView.post {
                holder.nameView.text = appName
                holder.iconView.setImageDrawable(appIcon)
            }
        }
    }

    /**
     * checked is the adapter's own list instance, so a toggle in any row changes the list every
     * other row reads.
     */
    inner class AppViewHolder(view: View, private val checked: MutableList<String>) :
        RecyclerView.ViewHolder(view) {
        val iconView = view.findViewById<ImageView>(R.id.iv_icon)
        val nameView = view.findViewById<TextView>(R.id.tv_name)
        val switchView = view.findViewById<SwitchCompat>(R.id.btn_switch)
        var selectedMode = false
            private set
        var packageInfo: PackageInfo? = null
            private set

        init {
            view.setOnClickListener { switchView.isChecked = !switchView.isChecked }
            switchView.setOnCheckedChangeListener { buttonView, isChecked ->
                // A tag is set while binding so that programmatic changes are ignored
                if (buttonView.tag != null) return@setOnCheckedChangeListener
                val info = packageInfo ?: return@setOnCheckedChangeListener
                val packageName = info.packageName
                // In selected mode the list holds excluded packages and an on switch means not
                // excluded. For example, turning com.a on removes it from the list, turning it off
                // adds it unless already present, and the list is then saved with
                // setExcludedPackages.
                if (selectedMode) {
                    if (isChecked || checked.contains(packageName)) {
                        if (isChecked) checked.remove(packageName)
                    } else {
                        checked.add(packageName)
                    }
                    ServerManager.setExcludedPackages(checked)
                } else {
                    // Otherwise the list holds included packages: on adds the package once, off
                    // removes it, and the list is saved with setIncludedPackages.
                    if (isChecked && !checked.contains(packageName)) {
                        checked.add(packageName)
                    } else if (!isChecked) {
                        checked.remove(packageName)
                    }
                    ServerManager.setIncludedPackages(checked)
                }
            }
        }

        /**
         * Only records the mode and package for the listener; the switch position is set by the
         * adapter afterwards.
         */
        fun bind(selectedMode: Boolean, packageInfo: PackageInfo) {
            this.selectedMode = selectedMode
            this.packageInfo = packageInfo
        }
    }

    inner class AppListAdapter(private var apps: List<PackageInfo>) :
        RecyclerView.Adapter<AppViewHolder>() {
        /**
         * Cleared and refilled in place rather than replaced, because every holder keeps a
         * reference to this instance.
         */
        val checkedPackages = mutableListOf<String>()
        var selectedOnly = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
            return AppViewHolder(view, checkedPackages)
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val packageInfo = apps[position]
            holder.bind(selectedOnly, packageInfo)
            holder.itemView.tag = packageInfo.packageName
            // The label and icon are not reset here, so a recycled row keeps its previous ones
            // until the loader posts the new ones.
            executor.execute(AppIconLoader(holder, packageManager, packageInfo))

            holder.switchView.tag = Any()
            // The switch is inverted in selected mode: a package found in the excluded list shows
            // as off.
            holder.switchView.isChecked = if (selectedOnly) {
                !checkedPackages.contains(packageInfo.packageName)
            } else {
                checkedPackages.contains(packageInfo.packageName)
            }
            holder.switchView.tag = null
        }

        override fun getItemCount(): Int = apps.size
    }

    /**
     * Six threads shared by the package scan and every icon load; shut down in onDestroy.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(6)

    /**
     * True when the FLAG_SYSTEM bit is set in the application flags.
     */
    private val PackageInfo.isSystemApp get() = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) > 0

    private fun loadInstalledApps() {
        executor.execute {
            val packageManager = applicationContext.packageManager
            val packages = packageManager.getInstalledPackages(0)
            val systemApps = mutableListOf<PackageInfo>()
            val userApps = mutableListOf<PackageInfo>()
            packages.forEach { packageInfo ->
                val packageDetailInfo = packageManager.getPackageInfo(
                    packageInfo.packageName, PackageManager.GET_PERMISSIONS
                )
                if (packageDetailInfo.requestedPermissions == null
                    || !packageDetailInfo.requestedPermissions.contains(Manifest.permission.INTERNET)
                ) {
                    return@forEach
                }
                if (packageInfo.isSystemApp) {
                    systemApps.add(packageInfo)
                } else if (packageInfo.packageName != applicationContext.packageName) {
                    userApps.add(packageInfo)
                }
            }
            // User apps are listed first, followed by system apps
            userApps.addAll(systemApps)

            runOnUiThread {
                // Counted after the merge, so the number includes system apps.
                findViewById<TextView>(R.id.tv_app_size).text = "USE VPN FOR: %d Apps".format(userApps.size)
                val adapter = AppListAdapter(userApps).apply {
                    val selectedOnly = ServerManager.isSelectedOnly()
                    this.selectedOnly = selectedOnly
                    checkedPackages.clear()
                    checkedPackages.addAll(if (selectedOnly) loadExcludedPackages() else loadIncludedPackages())
                }
                // Set before the listener is attached, so the initial state is not written back to
                // ServerManager.
                findViewById<SwitchCompat>(R.id.btn_switch).isChecked = adapter.selectedOnly
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                findViewById<SwitchCompat>(R.id.btn_switch).setOnCheckedChangeListener { _, isChecked ->
                    ServerManager.setSelectedOnly(isChecked)
                    adapter.selectedOnly = isChecked
                    adapter.checkedPackages.clear()
                    adapter.checkedPackages.addAll(if (isChecked) loadExcludedPackages() else loadIncludedPackages())
                    // Rebinds every row so the switches reflect the newly loaded list.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Splits the stored text on newlines, skipping blank lines and duplicates; a null value gives
     * an empty list. Kept lines are not trimmed.
     */
    private fun loadIncludedPackages(): List<String> {
        return mutableListOf<String>().apply {
            ServerManager.getIncludedPackages()?.split('\n')?.forEach {
                if (it.trim() != "" && !contains(it)) add(it)
            }
        }
    }

    /**
     * Same parsing as loadIncludedPackages, applied to the excluded list.
     */
    private fun loadExcludedPackages(): List<String> {
        return mutableListOf<String>().apply {
            ServerManager.getExcludedPackages()?.split('\n')?.forEach {
                if (it.trim() != "" && !contains(it)) add(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy_app)
        setSupportActionBar(findViewById(R.id.toolbar))
        WindowHelper.configure(window)
        WindowHelper.adjust(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // The layout manager is set before loadInstalledApps so the adapter can lay out rows as
        // soon as it is attached.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(applicationContext)

        loadInstalledApps()
    }

    override fun onDestroy() {
        // shutdown accepts no new tasks, but tasks already queued still run.
        executor.shutdown()
        super.onDestroy()
    }
}
