/*
 * Shows a selectable list of VPN servers and returns RESULT_OK once the user picks a row or the
 * optimal option. The list comes from ServerManager's cache first. A swipe, the refresh menu item
 * or an empty cache calls ServerFetcher instead; a non-null result is pinged by ServerPinger and
 * sent through uiHandler, which fills ServerAdapter and stops the spinner. Each row reuses a
 * stored positive ping or measures one on ioPool with a PingTask, which writes back only if its
 * row still shows the same server.
 */
package com.drarilia.barandovpn

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.WindowHelper
import com.common.net.AddressParser
import com.drarilia.barandovpn.api.ServerFetcher
import com.drarilia.barandovpn.model.Server
import com.drarilia.barandovpn.server.ServerManager
import com.drarilia.barandovpn.server.ServerPinger
import com.bumptech.glide.Glide
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ServerListActivity : AppCompatActivity() {
    private lateinit var adapter: ServerAdapter
    /**
     * Pool for per-row PingTasks, with three threads per processor: a 4-core device gets 12
     * threads. onDestroy shuts it down.
     */
    private val ioPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3)

    /**
     * Created on the main thread, so messages are handled there. What 0 carries a server list to
     * show, and a null obj is ignored. What 1 only stops the swipe spinner.
     */
    private val uiHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    if (msg.obj == null) return
                    adapter.setServers(msg.obj as MutableList<Server>)
                }
                1 -> {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                }
            }
        }
    }

    /**
     * With refresh false, shows the cached ServerManager list and stops if it has any servers.
     * Otherwise, and on every refresh, it goes through ServerFetcher. Message 1 is sent after any
     * fetch, even one that returns null servers, so the spinner clears when no list arrives.
     */
    private fun loadServers(refresh: Boolean = false) {
        if (!refresh) {
            adapter.setServers(ServerManager.getServers())
            if (adapter.itemCount > 0) return
        }
        ServerFetcher.fetch(applicationContext) { servers, _ ->
            if (servers != null) {
                val pinger = ServerPinger(object : ServerPinger.PingCallback {
                    // Per-server results go unused; the list is shown once, from onAllPinged.
                    override fun onPinged(server: Server) {}

                    override fun onAllPinged(servers: List<Server>) {
                        uiHandler.obtainMessage(0, servers).sendToTarget()
                    }
                }, servers)
                pinger.run()
            }

            uiHandler.obtainMessage(1).sendToTarget()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_list)
        WindowHelper.setStatusBar(window)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        WindowHelper.adjustForToolbar(toolbar)
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            loadServers(true)
        }

        findViewById<RelativeLayout>(R.id.btn_optimal).setOnClickListener {
            ServerManager.selectOptimal()
            setResult(Activity.RESULT_OK)
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            // The RecyclerView's adapter and the activity's lateinit field are the same instance.
            // The field must be set here, before loadServers below reads it.
            adapter = ServerAdapter(ioPool, this@ServerListActivity).apply {
                ServerManager.getSelectedServer()?.let {
                    selectedServer = it
                    // With a server already chosen, this activity-level indicator gets the image
                    // that unselected rows use.
                    this@ServerListActivity.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.ic_vpn_choice_x)
                }
                this@ServerListActivity.adapter = this
            }
        }

        loadServers()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.server_list_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Dropping queued messages keeps a late fetch result from reaching the adapter after
        // destroy. shutdown refuses new PingTasks but lets queued ones finish, and those still
        // post text to their views.
        uiHandler.removeCallbacksAndMessages(null)
        ioPool.shutdown()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_server_list_refresh -> {
                loadServers(true)
                // The spinner is set by hand because a menu refresh does not come from a swipe.
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private class ServerAdapter(private val pool: ExecutorService, private val activity: ServerListActivity) : RecyclerView.Adapter<ServerViewHolder>() {
        private val servers = mutableListOf<Server>()
        var selectedServer: Server? = null

        private fun measurePing(server: Server, view: TextView) {
            // A positive ping counts as already measured. The tag is still set, so a PingTask
            // still running for the server this view showed before sees the change and leaves the
            // text alone.
            if (server.ping > 0) {
                view.tag = server
                view.text = "${server.ping}ms"
                return
            }
            pool.execute(PingTask(server, view))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
            val view = LayoutInflater.from(parent.context.applicationContext).inflate(R.layout.item_server, parent, false)
            return ServerViewHolder(view)
        }

        override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
            val server = servers[position]

            Glide.with(holder.flagView).load("file:///android_asset/flags/${server.countryCode}.png").into(holder.flagView)
            holder.nameView.text = server.name

            // A placeholder until the ping is known; measurePing may replace it at once with a
            // stored value.
            holder.timeOutView.text = "ping..."
            measurePing(server, holder.timeOutView)

            // Selection is matched by address, not by object, so a freshly fetched copy of the
            // selected server is still marked.
            holder.selectedView.setImageResource(if (selectedServer != null && selectedServer!!.address == server.address) R.drawable.ic_vpn_choice else R.drawable.ic_vpn_choice_x)
            holder.itemView.setOnClickListener {
                ServerManager.selectServer(server)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }

        override fun getItemCount() = servers.size

        fun setServers(data: List<Server>) {
            servers.clear()
            servers.addAll(data)
            notifyDataSetChanged()
        }
    }

    private class ServerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val flagView: ImageView = itemView.findViewById(R.id.iv_flag)
        val selectedView: ImageView = itemView.findViewById(R.id.iv_selected)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val timeOutView: TextView = itemView.findViewById(R.id.tv_time_out)
    }

    private class PingTask(private val server: Server, private val timeOutView: TextView) : Runnable {
        /**
         * The tag is set at construction, on the binding thread, which claims the view before the
         * task is queued. A later bind to another server replaces the tag, and this task's result
         * is then dropped.
         */
        init {
            timeOutView.tag = server
        }

        private fun setTextOnUi(view: TextView, text: String) {
            // run executes on a pool thread, so the text change is posted to the view's UI thread.
            view.post { view.text = text }
        }

        override fun run() {
            // The result is stored on the server itself, so later binds of the same server reuse
            // it when it is positive.
            server.ping = AddressParser.parse(server.address)
            // If the row was rebound to another server while pinging, it is left to that server's
            // bind. A non-positive ping shows "time out".
            if (server == timeOutView.tag) {
                setTextOnUi(timeOutView, if (server.ping > 0) "${server.ping}ms" else "time out")
            }
        }
    }
}
