/*
 * Screen that lists VPN locations from VpnManager in a RecyclerView, with pull-to-refresh and a
 * banner ad. loadLocations fetches the list on create and on each swipe. Its callback stores the
 * list in both the activity's locations field and the adapter, then stops the refresh indicator.
 * Tapping a row looks up the location in that same list by position, makes it current only if its
 * name differs from the current location's, and closes the screen.
 */
package pro.rennotec.onevpnandroid.controller;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.drarilia.barandovpn.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import pro.rennotec.onevpnandroid.api.ApiError;
import pro.rennotec.onevpnandroid.api.ListResultCallback;
import pro.rennotec.onevpnandroid.manager.VpnManager;
import pro.rennotec.onevpnandroid.object.Location;

public class ServerListActivity extends BaseActivity {

    private static String TAG = "ServerListActivity";

    /**
     * Filled only by the loadLocations callback; the item click handler indexes into it, so it
     * must be the same list the adapter shows.
     */
    private ArrayList<Location> locations;

    private RecyclerView recyclerView;
    private ServerListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private void loadLocations() {
        VpnManager.getInstance().getAllLocations(new ListResultCallback<Location>() {
            @Override
            public void onResult(ArrayList<Location> response, ApiError error) {
                // A null response changes nothing: the previous list stays shown, the error
                // argument is not used, and setRefreshing(false) is not called.
                if (response != null) {
                    locations = response;

                    // The adapter gets the same list object as the activity, so a clicked position
                    // maps to the matching entry in locations.
                    adapter.locations = locations;
                    adapter.notifyDataSetChanged();

                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().a(true);
        getSupportActionBar().a();

        // Pull 2 refresh
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLocations();
            }
        });

        // Searched inside the refresh layout, so the RecyclerView must be a descendant of it in
        // activity_server_list.
        recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // Created, and its click listener attached, before the first loadLocations call, so the
        // adapter field is set by the time the callback uses it.
        adapter = new ServerListAdapter(this);

        // Captured so the anonymous click listener can finish this activity.
        final ServerListActivity activity = this;
        adapter.onItemClickListener = new ServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Location currentLocation = VpnManager.getInstance().getCurrentLocation();
                Location selectedLocation = locations.get(position);

                // Locations are compared by name. Picking the one that is already current skips
                // setCurrentLocation but still closes the screen, and with no current location any
                // pick is set.
                if (currentLocation == null || !currentLocation.getName().equals(selectedLocation.getName())) {
                    VpnManager.getInstance().setCurrentLocation(selectedLocation);
                }

                activity.finish();
            }
        };
        recyclerView.setAdapter(adapter);

        // Initial fetch; results arrive later through the callback in loadLocations.
        loadLocations();

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled above, closes the screen; the call still falls through
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
