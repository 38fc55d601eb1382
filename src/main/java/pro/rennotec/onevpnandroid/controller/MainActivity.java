/*
 * Drives the main VPN screen from VPN state. Broadcasts from the VPN manager and the map-ready
 * callback both feed updateForState, which maps the state to a UI code; applyUiState turns that
 * code into the label, toggle, drawer switch, header panel, ripple and camera. In the
 * not-connected states an asynchronous IP lookup runs, its answer is cached in ipDetails, and it
 * fills the info header and recenters the map unless a connection has started meanwhile. The
 * cameraMoving flag serialises camera animations, and setRippleAnimation reads it so ripples stay
 * hidden until the map settles. The connect toggle and the drawer switch mirror each other and
 * call connectVpn or disconnectVpn.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarilia.barandovpn.R;
import com.bumptech.glide.b_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.g.a.c;
import com.bumptech.glide.g.b.g;
import com.bumptech.glide.g_2;
import com.bumptech.glide.j;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.skyfishjy.library.RippleBackground;

import java.util.Map;

import org.strongswan.android.logic.VpnStateService;

import pro.rennotec.onevpnandroid.api.ApiError;
import pro.rennotec.onevpnandroid.api.ResultCallback;
import pro.rennotec.onevpnandroid.manager.AdManager;
import pro.rennotec.onevpnandroid.manager.AppManager;
import pro.rennotec.onevpnandroid.manager.StaticManager;
import pro.rennotec.onevpnandroid.manager.UtilManager;
import pro.rennotec.onevpnandroid.manager.VpnManager;
import pro.rennotec.onevpnandroid.object.Coordinate;
import pro.rennotec.onevpnandroid.object.Location;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    static private String TAG = "MainActivity";

    /**
     * Static, and null until onMapReady assigns it; moveCamera returns at once while it is null,
     * so any camera change requested before then is lost.
     */
    static private GoogleMap googleMap;

    /**
     * True from the start of an animateCamera call until its finish or cancel callback. While it
     * is set, further moveCamera calls are dropped and setRippleAnimation keeps both ripples
     * hidden.
     */
    private boolean cameraMoving;

    private TextView statusLabel;
    private ToggleButton connectToggle;
    private SwitchCompat menuSwitch;
    /**
     * navFlagView is set in onCreate, but toolbarFlagView only in onCreateOptionsMenu; updateFlag
     * loads an image only when both are non-null.
     */
    private ImageView toolbarFlagView, navFlagView;
    private ProgressBar progressBar;

    private RippleBackground connectedRipple;
    private RippleBackground badRipple;

    /**
     * Only one of the three header panels, or none, is visible at a time. showHeaderPanel picks it
     * by code: 201 info, 202 loading, 203 rating.
     */
    private ViewGroup headerInfo;
    private ViewGroup headerLoading;
    private ViewGroup headerRating;

    /**
     * The last non-null result of the IP lookup. A lookup that returns null falls back to it, and
     * it stays null until the first lookup succeeds.
     */
    Map ipDetails;

    private BroadcastReceiver receiver;

    //interfaces
    interface AnimationCallback {
        /**
         * moveCamera calls one of these after an animation it started ends. When moveCamera
         * returns early, neither method is called.
         */
        void onAnimationFinish();
        void onAnimationCancel();
    }

    /**
     * Animates to the given point and keeps the current zoom. If the map is missing or another
     * animation is running, it returns without calling the callback, so ripples that are restarted
     * from the callback stay stopped in that case.
     */
    final void moveCamera(double lat, double lng, final AnimationCallback callback) {

        if (googleMap == null || cameraMoving) {
            return;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), googleMap.getCameraPosition().zoom);

        //animate
        cameraMoving = true;
        googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
            @Override
            public final void onCancel() {
                // The flag is cleared before the callback runs, so a setRippleAnimation call
                // inside the callback sees the camera at rest and leaves the started ripple
                // visible.
                cameraMoving = false;
                if (callback != null) {
                    callback.onAnimationCancel();
                }
            }
            @Override
            public final void onFinish() {
                cameraMoving = false;
                if (callback != null) {
                    callback.onAnimationFinish();
                }
            }
        });
    }

    /**
     * Applies one of the four codes that updateForState produces: 101 for any state other than the
     * three below, 102 connected, 103 connecting, 104 disabled. Any other code changes nothing.
     */
    private void applyUiState(int uiState) {

        switch (uiState) {
            // No session yet. The screen shows the loading header with both ripples stopped, then
            // waits for the IP lookup before it fills the info header and centers the map. Nothing
            // moves until the lookup answers.
            case 101:
                //label
                statusLabel.setText(R.string.connect);
                //button
                connectToggle.setBackgroundDrawable(android.support.v4.c.b.a(this, R.drawable.home_switch));
                connectToggle.setChecked(false);
                //drawer button
                menuSwitch.setChecked(false);
                //loader
                progressBar.setVisibility(View.GONE);
                //header
                showHeaderPanel(202);
                //ripple
                setRippleAnimation(false, false);

                //get ip details
                StaticManager.getInstance().getIPAdderss(new ResultCallback() {
                    @Override
                    public final void onResult(Object object, ApiError error) {

                        // A reconnect begun before this lookup answered keeps its own header and
                        // camera.
                        VpnStateService.State state = VpnManager.getInstance().getVpnState();
                        if (state == VpnStateService.State.CONNECTING || state == VpnStateService.State.CONNECTED) {
                            return;
                        }

                        // A null answer reuses the cached details, so a failed lookup shows the
                        // last known location. A non-null answer replaces the cache.
                        Map connectionIPDetails = (Map) object;
                        if (connectionIPDetails != null) {
                            ipDetails = connectionIPDetails;
                        } else {
                            connectionIPDetails = ipDetails;
                        }

                        //header
                        showHeaderPanel(201);
                        String connectionDetailsString
                                = UtilManager.getInstance().getConnectionIPDetailsString(connectionIPDetails);
                        setHeaderStatus(false, connectionDetailsString);

                        //animate camera
                        Coordinate coordinate = UtilManager.getInstance().getGeoInfo(ipDetails);
                        moveCamera(coordinate.getLat(), coordinate.getLng(), new AnimationCallback() {
                            @Override
                            public final void onAnimationFinish() {
                                // Starts the not-connected ripple once the camera rests, whether
                                // the animation finished or was cancelled.
                                setRippleAnimation(true, false);
                            }
                            @Override
                            public final void onAnimationCancel() {
                                setRippleAnimation(true, false);
                            }
                        });
                    }
                });
            break;

            // Connecting: the toggle shows the connected drawable and is checked, the spinner is
            // visible, the loading header shows and the ripples are stopped. The camera does not
            // move.
            case 103: {
                //label
                statusLabel.setText(R.string.connecting);
                //button
                connectToggle.setBackgroundDrawable(android.support.v4.c.b.a(this, R.drawable.home_switch_connected));
                connectToggle.setChecked(true);
                //drawer button
                menuSwitch.setChecked(true);
                //loader
                progressBar.setVisibility(View.VISIBLE);
                //header
                showHeaderPanel(202);
                //ripple
                setRippleAnimation(false, false);
            }
            break;

            // Connected. The info text comes from the current server and location. The rating
            // panel shows until isUserRated returns true; after that, the info panel shows.
            case 102: {
                //label
                statusLabel.setText(R.string.connected);
                //button
                connectToggle.setBackgroundDrawable(android.support.v4.c.b.a(this, R.drawable.home_switch_connected));
                connectToggle.setChecked(true);
                //drawer button
                menuSwitch.setChecked(true);
                //loader
                progressBar.setVisibility(View.GONE);
                //header
                Location location = VpnManager.getInstance().getCurrentLocation();
                setHeaderStatus(true,
                        VpnManager.getInstance().getCurrentVpnServer().getAddress()
                                + "  " + location.getDisplayName());
                showHeaderPanel(UtilManager.getInstance().isUserRated() ? 201 : 203);
                //animate camera
                moveCamera(location.getGeo().getLat(), location.getGeo().getLng(), new AnimationCallback() {

                    @Override
                    public final void onAnimationFinish() {
                        setRippleAnimation(true, true);

                        //request ad
                        if (VpnManager.getInstance().getVpnState() == VpnStateService.State.CONNECTED) {
                            AdManager.getInstance().triggerAd();
                        }
                    }
                    @Override
                    public final void onAnimationCancel() {
                        setRippleAnimation(true, true);
                    }
                });

                //ga
                UtilManager.getInstance().logConnectToVPNServerEvent(location.getDisplayName());
            }
            break;

            // Disabled. Unlike 101, the map moves at once to the cached ipDetails when there are
            // any, while a fresh lookup runs. The header text is set from the cache now and
            // refreshed when the lookup answers.
            case 104: {
                //label
                statusLabel.setText(R.string.disconnected);
                //button
                connectToggle.setBackgroundDrawable(android.support.v4.c.b.a(this, R.drawable.home_switch));
                connectToggle.setChecked(false);
                //drawer button
                menuSwitch.setChecked(false);
                //loader
                progressBar.setVisibility(View.GONE);
                //header
                showHeaderPanel(202);
                // Fills the still-hidden info panel from the cache, so it already holds the old
                // details when the lookup later reveals it.
                setHeaderStatus(false, UtilManager.getInstance().getConnectionIPDetailsString(ipDetails));

                //ripple
                setRippleAnimation(false, true);

                //animate camera
                if (ipDetails != null) {
                    Coordinate coordinate = UtilManager.getInstance().getGeoInfo(ipDetails);
                    moveCamera(coordinate.getLat(), coordinate.getLng(), new AnimationCallback() {
                        @Override
                        public final void onAnimationFinish() {
                            setRippleAnimation(true, false);
                        }
                        @Override
                        public final void onAnimationCancel() {
                            setRippleAnimation(true, false);
                        }
                    });
                }

                //get ip details
                StaticManager.getInstance().getIPAdderss(new ResultCallback() {
                    @Override
                    public final void onResult(Object object, ApiError error) {

                        // A reconnect begun before this lookup answered keeps its own header and
                        // camera.
                        VpnStateService.State state = VpnManager.getInstance().getVpnState();
                        if (state == VpnStateService.State.CONNECTING || state == VpnStateService.State.CONNECTED) {
                            return;
                        }

                        Map connectionIPDetails = (Map) object;
                        if (connectionIPDetails != null) {
                            ipDetails = connectionIPDetails;
                        } else {
                            connectionIPDetails = ipDetails;
                        }

                        //animate camera
                        Coordinate coordinate = UtilManager.getInstance().getGeoInfo(ipDetails);
                        // If the earlier move toward the cached location is still animating,
                        // moveCamera's guard drops this call, and the map stays at the cached
                        // location.
                        moveCamera(coordinate.getLat(), coordinate.getLng(), new AnimationCallback() {
                            @Override
                            public final void onAnimationFinish() {
                                setRippleAnimation(true, false);
                            }
                            @Override
                            public final void onAnimationCancel() {
                                setRippleAnimation(true, false);
                            }
                        });

                        //header
                        showHeaderPanel(201);
                        String connectionDetailsString
                                = UtilManager.getInstance().getConnectionIPDetailsString(connectionIPDetails);
                        setHeaderStatus(false, connectionDetailsString);
                    }
                });

                // Runs right away, without waiting for the lookup.
                AdManager.getInstance().resetAd();
            }
            break;

            default:break;
        }
    }

    /**
     * Maps a VPN state to a UI code; for example, CONNECTED gives 102 and DISABLED gives 104.
     * Every state not listed, including ones added later, gets 101.
     */
    private void updateForState(VpnStateService.State state) {

        int uiState;
        switch (state) {

            case DISABLED: uiState = 104; break;

            case CONNECTING: uiState = 103; break;

            case CONNECTED: uiState = 102; break;

            default:uiState = 101; break;
        }

        applyUiState(uiState);
    }

    /**
     * Shows the current location's icon in both flag views. Both views are cleared first, so a
     * call that cannot load still leaves them blank rather than showing the previous flag.
     */
    private void updateFlag(Location location) {

        if (toolbarFlagView != null) {
            toolbarFlagView.setImageDrawable(null);
        }
        if (navFlagView != null) {
            navFlagView.setImageDrawable(null);
        }

        // The views stay cleared when called off the main looper, when location is null, or before
        // onCreateOptionsMenu has set toolbarFlagView.
        if (toolbarFlagView == null || navFlagView == null || location == null || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        // Requests the image at the location icon's string form; the target callback below
        // receives the loaded image as a Bitmap.
        j requestManager = g_2.a(this);
        d_2 request = (d_2) requestManager
                .a(String.class)
                .b(location.getIcon().toString());
        ((b_2) new b_2<>(request, request.a, request.b, request.c))
                .a(new g() {
            @Override
            public final void a(final Object drawable, c animation) {
                // A single BitmapDrawable is shared by the toolbar view and the drawer view.
                Bitmap bitmap = (Bitmap) drawable;
                BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);
                toolbarFlagView.setImageDrawable(icon);
                navFlagView.setImageDrawable(icon);
            }
        });
    }

    /**
     * Fills the info panel only and does not change which panel is visible. connected picks the
     * check or warning icon, the message, the highlighted part and its colour.
     */
    private void setHeaderStatus(boolean connected, String ipAddressString) {

        ImageView statusIcon = (ImageView) headerInfo.findViewById(R.id.header_status_icon);
        TextView statusTitle = (TextView) headerInfo.findViewById(R.id.header_status_title);
        TextView statusSubtitle = (TextView) headerInfo.findViewById(R.id.header_status_subtitle);

        int iconID = connected ? R.drawable.home_check : R.drawable.home_warning;
        statusIcon.setImageDrawable(android.support.v4.c.b.a(this, iconID));

        int titleStringID = connected ? R.string.connect_message : R.string.disconnect_message;
        int highlightStringID = connected ? R.string.connect_message_highlight : R.string.disconnect_message_highlight;
        int highlightColorID = connected ? R.color.colorGood : R.color.colorBad;

        //colour the title
        String titleString = getResources().getString(titleStringID);
        String highlightString = getResources().getString(highlightStringID);
        // The highlight string must occur inside the title. For example, title "You are not
        // protected" with highlight "not protected" gives startSpan 8 and endSpan 21. If it does
        // not occur, indexOf returns -1 and the span range is invalid.
        int startSpan = titleString.indexOf(highlightString);
        int endSpan = startSpan + highlightString.length();
        SpannableString titleSpan = new SpannableString(titleString);
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of the highlight would also take
        // the colour.
        titleSpan.setSpan(new ForegroundColorSpan(android.support.v4.c.b.c(getApplicationContext(), highlightColorID)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        statusTitle.setText(titleSpan);

        //ip address
        statusSubtitle.setText(ipAddressString);
    }

    /**
     * Both ripples are always stopped and hidden first, so at most one runs afterwards. start
     * false leaves both off; with start true, connected picks which ripple starts.
     */
    private void setRippleAnimation(boolean start, boolean connected) {

        //hide
        connectedRipple.setVisibility(View.GONE);
        connectedRipple.stopRippleAnimation();

        badRipple.setVisibility(View.GONE);
        badRipple.stopRippleAnimation();

        //start
        if (start) {
            if (connected) {
                connectedRipple.setVisibility(View.VISIBLE);
                connectedRipple.startRippleAnimation();
            } else {
                badRipple.setVisibility(View.VISIBLE);
                badRipple.startRippleAnimation();
            }
        }

        // While the camera animates, the started ripple is hidden but keeps animating. The finish
        // or cancel callback calls this method again after cameraMoving is cleared, and that call
        // shows it.
        if (cameraMoving) {
            connectedRipple.setVisibility(View.GONE);
            badRipple.setVisibility(View.GONE);
        }
    }

    /**
     * All three panels are hidden first. A code other than 201, 202 or 203 therefore leaves no
     * header visible.
     */
    final void showHeaderPanel(int panelType) {

        headerInfo.setVisibility(View.GONE);
        headerLoading.setVisibility(View.GONE);
        headerRating.setVisibility(View.GONE);

        switch (panelType) {
            case 201: headerInfo.setVisibility(View.VISIBLE); break;
            case 202: headerLoading.setVisibility(View.VISIBLE); break;
            case 203: headerRating.setVisibility(View.VISIBLE); break;
        }
    }

    //shows the info header; used by the rating dialog listeners
    static void showInfoHeader(MainActivity activity) {
        activity.showHeaderPanel(201);
    }

    //LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_main);

        //set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //set activity in manager
        AppManager.getInstance().setMainActivity(this);

        //set drawer menu
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar);
        drawer.setDrawerListener(toggle);
        toggle.b(toggle.b.b() ? 1.0F : 0.0F);
        if (toggle.d) {
            android.support.v7.c.a.b arrowDrawable = toggle.c_3;
            int contentDescRes = toggle.b.b() ? toggle.f : toggle.e;
            if (!toggle.h && !toggle.a.c()) {
                toggle.h = true;
            }
            toggle.a.a(arrowDrawable, contentDescRes);
        }

        //set menu
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //google map
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Until then googleMap is null and camera moves are
        // ignored.
        mapFragment.getMapAsync(this);

        //header panels
        headerInfo = (ViewGroup) findViewById(R.id.header_info);
        headerLoading = (ViewGroup) findViewById(R.id.header_loading);
        headerRating = (ViewGroup) findViewById(R.id.header_rating);

        //rating bar
        final RatingBar ratingBar = (RatingBar) headerRating.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this, this));

        //buttons
        connectedRipple = (RippleBackground) findViewById(R.id.ripple_view);
        badRipple = (RippleBackground) findViewById(R.id.ripple_view_bad);

        //connect toggle
        connectToggle = (ToggleButton) findViewById(R.id.toggleButton);
        // By the time this runs, isChecked already reflects the click. The value is copied to the
        // drawer switch so both controls agree before the state broadcast redraws them through
        // applyUiState.
        connectToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get state
                boolean on = ((ToggleButton) v).isChecked();

                //update view state
                connectToggle.setChecked(on);
                menuSwitch.setChecked(on);

                //update vpn state
                if (on) {
                    //connect to vpn
                    VpnManager.getInstance().connectVpn();
                } else {
                    //disconnect from vpn
                    VpnManager.getInstance().disconnectVpn();
                }
            }
        });

        //menu connection button
        Menu menu = navigationView.getMenu();
        MenuItem connectMenuItem = menu.findItem(R.id.nav_connect);
        // The switch lives in the action view of the nav_connect item. onNavigationItemSelected
        // ignores that item, so this listener does all the work.
        menuSwitch = (SwitchCompat) connectMenuItem.getActionView().findViewById(R.id.menu_switch);
        menuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get state
                boolean on = ((SwitchCompat) v).isChecked();

                //update state
                connectToggle.setChecked(on);
                menuSwitch.setChecked(on);

                //update vpn state
                if (on) {
                    //connect to vpn
                    VpnManager.getInstance().connectVpn();
                } else {
                    //disconnect from vpn
                    VpnManager.getInstance().disconnectVpn();
                }

                //close drawer
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.b()) {
                    drawer.a();
                }
            }
        });

        //menu server selection button
        MenuItem serverSelectMenuItem = menu.findItem(R.id.nav_choose_server);
        // navFlagView is assigned here, but updateFlag still does nothing until
        // onCreateOptionsMenu sets toolbarFlagView as well.
        navFlagView = (ImageView) serverSelectMenuItem.getActionView().findViewById(R.id.menu_flag_view);

        //label
        statusLabel = (TextView) findViewById(R.id.connection_status_label);

        //loading
        progressBar = (ProgressBar) findViewById(R.id.connection_progress);

        //ads
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //broadcast receiver
        IntentFilter filter = new IntentFilter();
        // Actions sent by the VPN manager. The receiver is registered for the activity's whole
        // lifetime; onDestroy unregisters it.
        filter.addAction("VPN_MANAGER_CONNECTION_STATE_CHANGED");
        filter.addAction("VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED");
        filter.addAction("VPN_MANAGER_SESSION_SUSPENDED");
        filter.addAction("VPN_MANAGER_AUTH_CODE_ERROR");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Each action has its own branch, which returns after handling; an action matching
                // no branch does nothing.
                if (intent.getAction().equals("VPN_MANAGER_CONNECTION_STATE_CHANGED")) {
                    // The state is read from the extra stored under the string resource key and
                    // passed straight to updateForState.
                    VpnStateService.State state = (VpnStateService.State) intent
                            .getSerializableExtra(getString(R.string.vpn_manager_intent_vpn_state));
                    //enable/disable views
                    updateForState(state);
                    return;
                }

                if (intent.getAction().equals("VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED")) {
                    Location location = VpnManager.getInstance().getCurrentLocation();
                    //update flag image
                    updateFlag(location);
                    return;
                }

                if (intent.getAction().equals("VPN_MANAGER_SESSION_SUSPENDED")) {

                    //show session suspension alert
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.a(R.string.alert_suspended_title);
                    alertDialog.b(R.string.alert_suspended_message);
                    alertDialog.a(true);
                    alertDialog.a(android.R.string.ok, new SuspendedAlertOkListener(MainActivity.this));
                    alertDialog.a().show();
                    return;
                }

                if (intent.getAction().equals("VPN_MANAGER_AUTH_CODE_ERROR")) {

                    //show auth code error alert
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.a(R.string.alert_auth_code_error_title);
                    alertDialog.b(R.string.alert_auth_code_error_message);
                    alertDialog.a(true);
                    alertDialog.a(android.R.string.ok, new AuthCodeErrorAlertOkListener(MainActivity.this));
                    alertDialog.a().show();
                    return;
                }
            }
        };
        // Registered last, after every view that the handlers touch has been assigned, so a
        // broadcast cannot reach a null field set in onCreate.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Captured so the click listener below can start the activity; inside that listener, this
        // refers to the listener.
        final MainActivity activity = this;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem currentServerMenuItem = menu.findItem(R.id.action_current_server);

        //set click listener
        View actionView = currentServerMenuItem.getActionView();
        RelativeLayout flagLayout = (RelativeLayout) actionView.findViewById(R.id.flag_layout);
        flagLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //show server list
                Intent intent = new Intent(activity, ServerListActivity.class);
                startActivity(intent);
            }
        });

        //setup flag view
        actionView = currentServerMenuItem.getActionView();
        // toolbarFlagView is assigned only here, so the updateFlag call below is the first one
        // that can actually load the flag image.
        toolbarFlagView = (ImageView) actionView.findViewById(R.id.menu_flag_view);

        //update flag image
        Location location = VpnManager.getInstance().getCurrentLocation();
        updateFlag(location);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the same server list as the flag layout click above; this path runs when the
            // item itself is selected.
            case R.id.action_current_server: {
                //show server list
                Intent intent = new Intent(MainActivity.this, ServerListActivity.class);
                startActivity(intent);
            }
            return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //-- OnMapReadyCallback METHODS
    @Override
    public void onMapReady(GoogleMap _googleMap) {
        //set google map instance
        googleMap = _googleMap;

        //disable gestures
        googleMap.getUiSettings().setAllGesturesEnabled(false);

        //update for current state
        VpnStateService.State state = VpnManager.getInstance().getVpnState();
        // Applying the state only after the map exists means the camera moves in applyUiState are
        // not dropped by moveCamera's null-map guard. Gestures are disabled, so only this code
        // moves the camera.
        updateForState(state);
    }

    //-- NavigationView.OnNavigationItemSelectedListener METHODS
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Returns before the drawer-closing code below, so tapping the connect row leaves the
        // drawer open; its switch handles the click itself.
        if (id == R.id.nav_connect) {
            return false;
        }
        else if (id == R.id.nav_choose_server) {
            //show server list
            Intent intent = new Intent(this, ServerListActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_feedback) {
            //show feedback view
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_review) {
            //open store to review
            UtilManager.getInstance().openGooglePlay();

        } else if (id == R.id.nav_about) {
            //show about page
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_ios) {
            //open ios app store
            UtilManager.getInstance().openiOSLink();
        }

        // Reached by every item except nav_connect, including ids that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.a();
        }
        return true;
    }

    //--
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 0 is forwarded as a VPN_CONNECTOR_PREPARE_VPN broadcast that carries
        // resultCode under the string resource key. All other codes go to the superclass.
        switch (requestCode) {
            case 0:
                //send result to service via broadcast receiver
                intent = new Intent("VPN_CONNECTOR_PREPARE_VPN");
                intent.putExtra(getString(R.string.vpn_connector_intent_result), resultCode);
                sendBroadcast(intent);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, back closes it; only when it is closed does back reach the
        // default handling.
        if (drawer.b()) {
            drawer.a();
        } else {
            super.onBackPressed();
        }
    }
}
