/*
 * Finds the fastest server for each country and one fastest overall, then publishes the results
 * three ways: to Config.INSTANCE as the optional and optimum servers, by replacing the contents of
 * source's server list, and through SelectionListener. PingTasks run on a pool created for each
 * run() call, and a latch makes run() block until every group is done. Listener callbacks
 * therefore fire on the thread that called run(), after the pinging has finished. run() is meant
 * to be called once per ServerPinger.
 */
package com.drarilia.barandovpn.config;

import android.support.v4.util.ArrayMap;

import com.a.d.Pinger;
import com.drarilia.barandovpn.model.Server;
import com.drarilia.barandovpn.model.VpnConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Groups servers by country name, pings each group on the pool, keeps one fastest server per
 * country, then picks the lowest positive stored timeout among those per-country winners.
 */
public class ServerPinger implements Runnable {

    private SelectionListener listener;
    private VpnConfig source;

    public ServerPinger(SelectionListener listener, VpnConfig source) {
        this.listener = listener;
        this.source = source;
    }

    @Override
    public void run() {
        if (source == null) {
            return;
        }

        List<Server> servers = source.getServers();

        // One list per country name, so one PingTask per country later; the map's iteration order
        // decides the order of the sorted list.
        Map<String, List<Server>> multimap = new ArrayMap<>();
        for (Server server : servers) {
            List<Server> ss = multimap.get(server.getCountryName());
            if (ss == null) {
                ss = new ArrayList<>();
                multimap.put(server.getCountryName(), ss);
            }
            ss.add(server);
        }

        // The pool holds three threads per available core, for example 12 on a 4-core device.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3);
        // The count equals the number of groups and each task counts down once; with no servers
        // the count is 0 and await() returns at once.
        CountDownLatch latch = new CountDownLatch(multimap.size());

        List<PingTask> tasks = new ArrayList<>();
        for (Map.Entry<String, List<Server>> entry : multimap.entrySet()) {
            PingTask task = new PingTask(entry.getValue(), latch);
            tasks.add(task);
            executor.execute(task);
        }

        // 等待所有任务execute完成以后再继续处理
        Server best = null;
        try {
            // wait for all tasks to complete
            latch.await();
            // Called only after every task has counted down, so no queued work remains when the
            // pool stops.
            executor.shutdown();

            List<Server> sorted = new ArrayList<>();
            for (PingTask task : tasks) {
                // One winner per country, in task order; each winner carries the timeout its task
                // set.
                sorted.add(task.getBest());
            }

            Config.INSTANCE.setOptionalServers(sorted);
            // Clears and refills the same list object, so anyone holding source's list sees the
            // per-country winners.
            if (source != null) {
                source.getServers().clear();
                source.getServers().addAll(sorted);
            }

            if (listener != null) {
                listener.onServersSorted(sorted);
            }

            double shortest = Double.MAX_VALUE;
            for (Server server : sorted) {
                // Non-positive timeouts are skipped; on a tie the earlier server is kept because
                // the check is strict.
                if (server.getTimeOut() > 0 && shortest > server.getTimeOut()) {
                    shortest = server.getTimeOut();
                    best = server;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存最优服务器
        if (best == null && servers.size() > 0) {
            best = servers.get(0);
        }
        if (best != null) {
            Config.INSTANCE.setOptimumServer(best);
        }

        if (listener != null) {
            listener.onBestServer(best);
        }
    }

    private static class PingTask implements Runnable {

        private CountDownLatch latch;
        private List<Server> servers;
        private Server best;

        private PingTask(List<Server> servers, CountDownLatch latch) {
            this.servers = servers;
            this.latch = latch;
            // Defaults to the group's first server, so the group still yields a result if every
            // ping fails; the grouping in run() never creates an empty list.
            this.best = servers.get(0);
        }

        public Server getBest() {
            return best;
        }

        @Override
        public void run() {
            double shortest = Double.MAX_VALUE;

            for (Server server : servers) {
                double timeout = Pinger.ping(server.getHost());
                // The measured value is stored on every server, failed ones included.
                server.setTimeOut(timeout);
                if (timeout > 0 && timeout < shortest) {
                    shortest = timeout;
                    best = server;
                }
            }

            // Releases one latch count only after the whole group has been pinged.
            latch.countDown();
        }
    }

    /**
     * Both callbacks are empty by default, so a subclass overrides only the ones it needs.
     */
    public abstract static class SelectionListener {
        public void onServersSorted(List<Server> argServers) {}
        public void onBestServer(Server best) {}
    }
}
