/*
 * Pings a copied list of servers in parallel on a cached thread pool and hands the one with the
 * lowest ping time to a callback. Each worker calls ServerPinger.pingServer, then posts message
 * 100 to a main-looper Handler, which counts completions. When the count reaches the task count,
 * the list is sorted, the first server is reported and the manager stops. setCallback must come
 * before start, and a start after stop calls onStart but never onResult.
 */
package com.free.allconnect.ping;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.b.logging.Logger;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.diagnostics.ServerPinger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerPingManager implements Handler.Callback {
	
	private PingCallback callback;
	
	private ExecutorService executor;
	
	private Handler mainHandler;
	
	/**
	 * Both counters change in handleMessage on the main looper, so worker threads never touch them
	 * directly.
	 */
	private int completedCount;
	
	private List<ServerBean> servers = new ArrayList<>();
	
	private boolean stopped;
	
	private int taskCount;
	
	public ServerPingManager(List<ServerBean> serverList) {
		this.mainHandler = new Handler(Looper.getMainLooper(), this);
		if (serverList != null) {
			this.servers.addAll(serverList);
		}
		this.executor = Executors.newCachedThreadPool();
	}
	
	private void onTaskCompleted(){
		completedCount++;
		if(completedCount == taskCount){
			reportResult();
		}
	}
	
	private void notifyStart() {
		if (callback != null) {
			callback.onStart();
		}
	}

	private void reportResult() {
		if (callback != null && !stopped) {
			Collections.sort(servers, new Comparator<ServerBean>(){
				
				@Override
                public int compare( ServerBean o1, ServerBean o2 ) {
				    return comparePing( o1, o2 );
				}
				
				public int comparePing(ServerBean s1, ServerBean s2) {
					// Sorts ascending by ping: for 120 and 1000 this gives -880, so the server
					// with 120 comes first.
					return (int) s1.getPingTime() - (int) s2.getPingTime();
				}
				
			});
			
			if (servers.size() > 0) {
				ServerBean selectServer = servers.get(0);
				Logger.debug("pingCountryResult = "+servers+"\n\nselectServer = "+selectServer);
			    callback.onResult(selectServer);
			    
			} else {
				callback.onResult(null);
			}
		}
		// Runs even when the report is skipped, so the pool is shut down and the list cleared
		// after every report attempt.
		stop();
	}

	/**
	 * An empty list starts no tasks and reports a null result at once.
	 */
	public void start()  {
		notifyStart();
		taskCount = 0;
		completedCount = 0;
		for (ServerBean server : servers) {
			taskCount++;
			executor.execute(new PingRunnable(server));
		}
		// With no tasks, onResult runs here on start's caller thread rather than through the
		// Handler.
		if (taskCount == 0) {
			reportResult();
		}
	}

	public void setCallback(PingCallback callback) {
		this.callback = callback;
	}

	public void stop() {
		if (!stopped) {
			stopped = true;
			if (executor != null && !executor.isShutdown()) {
				executor.shutdownNow();
			}
			servers.clear();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 100){
			onTaskCompleted();
		}
		return true;
	}

	public interface PingCallback {
		void onStart();
		void onResult(ServerBean selectServer);
	}

	private class PingRunnable implements Runnable {
		private ServerBean server;

		public PingRunnable(ServerBean server) {
			this.server = server;
		}

		@Override
		public void run() {
			try {
				ServerPinger.pingServer(server);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent whether pingServer returned or threw, so a failing ping still counts as
			// completed and the total can reach taskCount.
			mainHandler.sendEmptyMessage(100);
		}
	}

}
