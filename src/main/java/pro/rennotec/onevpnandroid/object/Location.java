/*
 * Groups a place's VPN servers with its display data and a latency score. getBestVpnServer picks
 * one of the servers for a connection. startPing gets each server's latency, averages them into
 * this location's latency, and broadcasts VPN_SERVER_LATENCY_CHANGED with the location's name.
 * Listeners then read getLatency() back. getLocalizedName prefers the locale-specific text in
 * localizable over displayName.
 */
package pro.rennotec.onevpnandroid.object;

import android.content.Context;
import android.content.Intent;

import com.drarilia.barandovpn.R;
import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pro.rennotec.onevpnandroid.manager.AppManager;
import pro.rennotec.onevpnandroid.manager.UtilManager;

public class Location {
    @SerializedName("access")
    private Location.Access access;
    private String displayName;
    private Coordinate geo;
    private boolean isCachedLocation;
    private URL icon;
    /**
     * Starts at -1 and keeps that value until setLatency or startPing replaces it.
     */
    private double latency = -1;
    private String name;
    private ArrayList<VpnServer> vpnServers;
    private Localizable localizable;

    /**
     * Intent action sent by startPing. The extra, keyed by the location_intent_latency string
     * resource, carries getName() and not the latency, so receivers must call getLatency
     * themselves.
     */
    public static final String VPN_SERVER_LATENCY_CHANGED = "VPN_SERVER_LATENCY_CHANGED";

    /**
     * Private, so other classes can't call new Location(). Gson can still create instances
     * reflectively.
     */
    private Location() {

    }

    public Access getAccess() {
        return access;
    }

    /**
     * Picks a uniformly random server, not the lowest-latency one. For example, with 3 servers
     * nextInt(3) yields index 0, 1 or 2. Returns null when the list is null or empty.
     */
    public VpnServer getBestVpnServer() {
        if (vpnServers != null && vpnServers.size() > 0) {
            int randomIndex = UtilManager.getInstance().getRandomGenerator().nextInt(vpnServers.size());
            return vpnServers.get(randomIndex);
        } else {
            return null;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public Coordinate getGeo() {
        return geo;
    }

    public URL getIcon() {
        return icon;
    }

    public double getLatency() {
        return latency;
    }

    public Localizable getLocalizable() {
        return localizable;
    }

    /**
     * Returns the locale text when displayString() is non-null, otherwise displayName. localizable
     * itself must be non-null or this throws. The result of the first call is discarded.
     */
    public String getLocalizedName() {
        localizable.displayString();
        if (localizable.displayString() != null) {
            return localizable.displayString();
        } else {
            return displayName;
        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<VpnServer> getVpnServers() {
        return vpnServers;
    }

    public boolean isCachedLocation() {
        return isCachedLocation;
    }

    public void setAccess(Access access) {
        this.access = access;
    }

    public void setCachedLocation(boolean cachedLocation) {
        isCachedLocation = cachedLocation;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGeo(Coordinate geo) {
        this.geo = geo;
    }

    public void setIcon(URL icon) {
        this.icon = icon;
    }

    public void setLatency(double latency) {
        this.latency = latency;
    }

    public void setLocalizable(Localizable localizable) {
        this.localizable = localizable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVpnServers(ArrayList<VpnServer> vpnServers) {
        this.vpnServers = vpnServers;
    }

    /**
     * Gson maps the JSON strings public and restricted to these constants, and toString returns
     * the same lowercase text.
     */
    public enum Access {
        @SerializedName("public")
        Public("public"),
        @SerializedName("restricted")
        Restricted("restricted");

        private final String text;

        Access(String text) {
            this.text = text;
        }

        @Override
        public final String toString() {
            return this.text;
        }
    }

    /**
     * getVpnServers() must not be null, or the size check throws. With servers, the pings run on a
     * new single-thread executor per call, shut down once they finish, and the broadcast comes
     * from that thread. With none, latency is set and broadcast right away on the caller's thread.
     */
    public void startPing() {
        if (getVpnServers().size() > 0) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // Latencies are gathered one server after another on the executor's thread,
                    // off the caller's thread.
                    ArrayList<Double> latencyArrayList = new ArrayList<Double>();

                    for (VpnServer vpnServer : getVpnServers()) {
                        latencyArrayList.add(vpnServer.getLatency());
                    }

                    int index = 0;            //number of servers averaged
                    double totalLatency = 0.0;
                    for (Double value : latencyArrayList) {
                        // A failed result (-1) counts as 999, so it raises the average instead of
                        // lowering it. For example, results 40 and -1 average to (40 + 999) / 2 =
                        // 519.5.
                        if (value == -1) {
                            value = 999.0;          //-1 -> 999
                        }
                        totalLatency += value;
                        index++;
                    }

                    double averageLatency = -1;
                    // The average stays -1 when the sum is not positive, which also keeps a zero
                    // count out of the division.
                    if (totalLatency > 0) {
                        averageLatency = totalLatency / index;
                    }

                    setLatency(averageLatency);

                    Context context = AppManager.getInstance().getApplicationContext();
                    Intent intent = new Intent(Location.VPN_SERVER_LATENCY_CHANGED);
                    intent.putExtra(context.getString(R.string.location_intent_latency), getName());

                    AppManager.getInstance().sendBroadcast(intent);
                }
            });
            // shutdown lets the queued task finish and then ends the thread without waiting for
            // it. So startPing returns before latency is updated, and callers learn of the new
            // value only through the broadcast.
            executor.shutdown();
        } else {
            // With no servers, the location gets 999 at once, the same value a failed server
            // result counts as.
            setLatency(999.0);

            Context context = AppManager.getInstance().getApplicationContext();
            Intent intent = new Intent(Location.VPN_SERVER_LATENCY_CHANGED);
            intent.putExtra(context.getString(R.string.location_intent_latency), getName());

            AppManager.getInstance().sendBroadcast(intent);
        }


    }
}
