/*
 * Keeps the list of public VPN locations and the selected location, saves both as Gson JSON in
 * shared preferences, and drives VPN connects and disconnects. The constructor restores the saved
 * data, starts a server-list fetch that retries until it succeeds, and listens for app broadcasts
 * that bind the strongSwan state service, re-sort by latency, or force a refresh. Each fetch
 * filters the list, reselects the current location by name and starts pinging every location. Once
 * all latencies are known, a latency broadcast sorts the list. State changes from the service
 * become app broadcasts, and an error while connecting ends in a disconnect and a notification.
 */
package pro.rennotec.onevpnandroid.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.b.ae;

import com.drarilia.barandovpn.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.strongswan.android.logic.VpnStateService;

import pro.rennotec.onevpnandroid.api.ApiError;
import pro.rennotec.onevpnandroid.api.ApiResponseListener;
import pro.rennotec.onevpnandroid.api.ListResultCallback;
import pro.rennotec.onevpnandroid.api.ResultCallback;
import pro.rennotec.onevpnandroid.controller.MainActivity;
import pro.rennotec.onevpnandroid.object.Location;
import pro.rennotec.onevpnandroid.object.Session;
import pro.rennotec.onevpnandroid.object.VpnServer;

public class VpnManager extends BaseManager implements VpnStateService.VpnStateListener {

	private static final String TAG = VpnManager.class.getSimpleName();
	/**
	 * Created when the class loads, so the receiver registration and the first fetch in the
	 * constructor happen on first use of VpnManager.
	 */
	private static VpnManager instance = new VpnManager();

	/**
	 * Broadcast actions that other components can filter on; the connection-state broadcast
	 * carries the service state as an extra.
	 */
	public static final String VPN_MANAGER_CONNECTION_STATE_CHANGED = "VPN_MANAGER_CONNECTION_STATE_CHANGED";
	public static final String VPN_MANAGER_SESSION_SUSPENDED = "VPN_MANAGER_SESSION_SUSPENDED";
	public static final String VPN_MANAGER_AUTH_CODE_ERROR = "VPN_MANAGER_AUTH_CODE_ERROR";
	public static final String VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED = "VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED";
	public static final String VPN_MANAGER_VPN_LIST_UPDATED = "VPN_MANAGER_VPN_LIST_UPDATED";

	/**
	 * Null until the main activity is set and binding completes, and null again after the service
	 * disconnects; getVpnState treats null as DISABLED.
	 */
	private VpnStateService mService;
	private final VpnConnector mVpnConnector;
	/**
	 * Null until the first successful fetch; getAllLocations returns it at once while it is set,
	 * unless the update is forced.
	 */
	private ArrayList<Location> mLocations;
	/**
	 * Restored from preferences at startup and handed out only when a fetch fails.
	 */
	private ArrayList<Location> mCachedLocations;
	/**
	 * Restored from preferences; each fresh list replaces it with the entry of the same name.
	 */
	private Location currentLocation;

	public VpnManager() {
		mVpnConnector = new VpnConnector();

		IntentFilter filter = new IntentFilter();
		filter.addAction("APP_MANAGER_MAIN_ACTIVITY_DID_SET");
		filter.addAction("VPN_SERVER_LATENCY_CHANGED");
		filter.addAction("APP_MANAGER_APP_DID_BECOME_ACTIVE");
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("APP_MANAGER_MAIN_ACTIVITY_DID_SET")) {
					// bind to the StrongSwan VPN-service
					getMainActivity().bindService(new Intent(mContext, VpnStateService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
				} else if (intent.getAction().equals("VPN_SERVER_LATENCY_CHANGED")) {
					updateCurrentLocationAndSorting();
				} else if (intent.getAction().equals("APP_MANAGER_APP_DID_BECOME_ACTIVE")) {
					// Coming back to the foreground forces a refetch, which reselects the current
					// location without disconnecting.
					fetchInitialServerList(0, true);
				}
			}
		}, filter);

		// The saved data is loaded before the first fetch, so a failed fetch can still return
		// mCachedLocations and the selection survives restarts.
		loadLocations();
		loadCurrentLocation();
		// Even with a delay of 0 the fetch is posted to the Handler, so it runs after the
		// constructor returns.
		fetchInitialServerList(0);
	}

	private void fetchInitialServerList(int delay) {
		fetchInitialServerList(delay, false);
	}

	/**
	 * The Handler binds to the calling thread's Looper. Retries come every 2000 ms while the
	 * callback gets no list or any error. When a cache exists, onFailed passes it along with the
	 * error, so that also retries. Retries use the unforced overload, so the loop ends once
	 * mLocations is set.
	 */
	private void fetchInitialServerList(int delay, final boolean isForcedUpdate) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getAllLocations(new ListResultCallback<Location>() {
					@Override
					public void onResult(ArrayList<Location> result, ApiError error) {
						if (result == null || error != null) {
							fetchInitialServerList(2000);
						}
					}
				}, isForcedUpdate);
			}
		}, delay);
	}

	public static VpnManager getInstance() {
		return instance;
	}

	/**
	 * With nothing saved, json is null and Gson returns null, so currentLocation stays null.
	 */
	private void loadCurrentLocation() {

		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.vpn_manager_pref_file), Context.MODE_PRIVATE);
		String json = prefs.getString(mContext.getString(R.string.vpn_manager_pref_current_location), null);
		Gson gson = new Gson();
		Type type = new TypeToken<Location>(){}.getType();
		this.currentLocation = gson.fromJson(json, type);

	}

	private void loadLocations() {

		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.vpn_manager_pref_file), Context.MODE_PRIVATE);
		String json = prefs.getString(mContext.getString(R.string.vpn_manager_pref_locations), null);
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<Location>>(){}.getType();
		this.mCachedLocations = gson.fromJson(json, type);

	}

	private void saveCurrentLocation() {

		Gson gson = new Gson();
		String json = gson.toJson(currentLocation);

		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.vpn_manager_pref_file), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(mContext.getString(R.string.vpn_manager_pref_current_location), json);
		// commit writes synchronously and blocks the caller until the file is written.
		editor.commit();

	}

	private void saveLocations() {

		Gson gson = new Gson();
		String json = gson.toJson(mLocations);

		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.vpn_manager_pref_file), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(mContext.getString(R.string.vpn_manager_pref_locations), json);
		editor.commit();

	}

	/**
	 * The new location is saved and announced before any disconnect, so listeners see it even
	 * while the VPN is still up.
	 */
	private void setCurrentLocation(Location location, boolean disconnect) {
		currentLocation = location;
		saveCurrentLocation();
		Intent intent = new Intent(VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED);
		mContext.sendBroadcast(intent);

		if (disconnect) disconnectVpn();
	}

	/**
	 * The listener is registered only after binding, so stateChanged fires only once this has
	 * connected.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((VpnStateService.LocalBinder) service).getService();
			mService.registerListener(VpnManager.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected String apiURLPath() {
		return "vpn-server";
	}

	public void getAllLocations(final ListResultCallback<Location> result) {
		getAllLocations(result, false);
	}

	/**
	 * Unless forced, returns the in-memory list at once, and then synchronously. Otherwise it
	 * requests "list", keeps the public locations, saves them and reselects the current location.
	 */
	public void getAllLocations(final ListResultCallback<Location> result, final boolean isForcedUpdate) {
		if (mLocations != null && !isForcedUpdate) {
			result.onResult(mLocations, null);
			return;
		}
		String path = "list";
		getRequest(path, null, new ApiResponseListener() {
			@Override
			public void onSuccess(Object obj) {
				JSONArray jsonArray = (JSONArray) obj;
				Gson gson = new Gson();
				ArrayList<Location> localLocations = gson.fromJson(jsonArray.toString(), new TypeToken<List<Location>>() {
				}.getType());
				for (Iterator<Location> i = localLocations.iterator(); i.hasNext(); ) {
					Location location = i.next();
					// Compared by string form, so any access value other than Public is removed.
					if (!Location.Access.Public.toString().equals(location.getAccess().toString())) {
						i.remove();
					}
				}
				mLocations = localLocations;
				saveLocations();

				boolean didChangeCurrentLocation = false;

				if (currentLocation != null) {
					for (Location location : mLocations) {
						if (location.getName().equals(currentLocation.getName())) {
							// Replaces the saved object with its fresh copy of the same name. An
							// unforced fetch disconnects the VPN here even when the name is
							// unchanged; a forced one keeps the connection.
							setCurrentLocation(location, !isForcedUpdate);
							didChangeCurrentLocation = true;
							break;
						}
					}
				}

				if (!didChangeCurrentLocation && mLocations.size() > 0) {
					// Fall back to the first one if there is no current location or it isn't in the fresh list
					setCurrentLocation(mLocations.get(0), !isForcedUpdate);
				}

				// The callback gets the list before any ping starts. Sorting happens later, in
				// updateCurrentLocationAndSorting.
				if (result != null)
					result.onResult(mLocations, null);
				// localLocations and mLocations are the same list, so each kept location is
				// pinged.
				for (Location location : localLocations) {
					location.startPing();
				}
			}

			@Override
			public void onFailed(ApiError error) {
				if (result != null) {
					// If we have cache - send it. Else send error
					if (mCachedLocations != null) {
						result.onResult(mCachedLocations, error);
					} else {
						result.onResult(null, error);
					}
				}
			}
		});
	}

	/**
	 * Checks the session first. A suspended session only broadcasts VPN_MANAGER_SESSION_SUSPENDED.
	 * A missing session broadcasts VPN_MANAGER_AUTH_CODE_ERROR only for an AuthCodeError; any
	 * other error does nothing.
	 */
	public void connectVpn() {
		SessionManager.getInstance().getSession(new ResultCallback<Session>() {
			@Override
			public void onResult(Session result, ApiError error) {
				if (result != null) {
					if (result.getStatus().equalsIgnoreCase("suspended")) {
						Intent intent = new Intent(VPN_MANAGER_SESSION_SUSPENDED);
						mContext.sendBroadcast(intent);
						return;
					}

					VpnServer vpnServer = getCurrentLocation() != null ? getCurrentLocation().getBestVpnServer() : null;
					((NotificationManager) AppManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(1026);
					// Id 1026 is the same id under which showSessionEndedNotification posts, so
					// any earlier session-ended notice is removed before connecting. The server is
					// null when no location is selected.
					mVpnConnector.connectVpn(vpnServer, result);
				} else {
					if (error.type != null && error.type.equals("AuthCodeError")) {
						Intent intent = new Intent(VPN_MANAGER_AUTH_CODE_ERROR);
						mContext.sendBroadcast(intent);
					}
				}
			}
		});
	}

	public void disconnectVpn() {
		mVpnConnector.disconnectVpn();
	}

	/**
	 * An error while still CONNECTING counts as the session ending: the VPN is disconnected, a
	 * notification is posted, and no state broadcast is sent. Every other change is broadcast with
	 * the state under the vpn_manager_intent_vpn_state key.
	 */
	@Override
	public void stateChanged() {
		if (mService.getState() == VpnStateService.State.CONNECTING &&
				mService.getErrorState() != VpnStateService.ErrorState.NO_ERROR) {
			disconnectVpn();
			showSessionEndedNotification();
		} else {
			Intent intent = new Intent(VPN_MANAGER_CONNECTION_STATE_CHANGED);
			intent.putExtra(mContext.getString(R.string.vpn_manager_intent_vpn_state), mService.getState());
			mContext.sendBroadcast(intent);
		}
	}

	public boolean isConnected() {
		return getVpnState() == VpnStateService.State.CONNECTED;
	}

	/**
	 * Reports DISABLED while unbound, so isConnected is false before binding.
	 */
	public VpnStateService.State getVpnState() {
		VpnStateService.State state = VpnStateService.State.DISABLED;
		if (mService != null) {
			state = mService.getState();
		}
		return state;
	}

	/**
	 * Null in every state but CONNECTED, including while connecting.
	 */
	public VpnServer getCurrentVpnServer() {
		return isConnected() ? mVpnConnector.getVpnServer() : null;
	}

	/**
	 * Linear scan by exact name; returns null when no list has been fetched or no name matches.
	 */
	public Location getLocationByName(String name) {
		if (mLocations == null || mLocations.size() == 0) return null;
		for (Location location : mLocations) {
			if (location.getName().equals(name)) return location;
		}
		return null;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * The public setter always disconnects, so picking a location drops an active connection.
	 */
	public void setCurrentLocation(Location location) {
		setCurrentLocation(location, true);
	}

	/**
	 * Posts under id 1026, which connectVpn uses to cancel it. Tapping opens MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, and FLAG_UPDATE_CURRENT reuses the pending intent when posted
	 * again.
	 */
	private void showSessionEndedNotification() {
		Intent intent = new Intent(AppManager.getAppContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(AppManager.getAppContext(), 1026, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		ae.d notificationBuilder = new ae.d(AppManager.getAppContext())
				.a(R.drawable.app_icon_noti)
				.a(AppManager.getAppContext().getString(R.string.noti_connection_expired_title))
				.b(AppManager.getAppContext().getString(R.string.noti_connection_expired_content));
		notificationBuilder.F.defaults = Notification.DEFAULT_LIGHTS;
		notificationBuilder.F.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationBuilder.b(Notification.FLAG_AUTO_CANCEL);
		notificationBuilder.a((Uri) null);

		notificationBuilder.j = Notification.PRIORITY_MAX;
		notificationBuilder.d = pending;

		NotificationManager notificationManager = (NotificationManager) AppManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1026, notificationBuilder.a());
	}

	/**
	 * Sorts only when no latency is -1. For example, latencies 80, -1, 40 leave the order as it
	 * is, while 80, 40 become 40, 80. It then broadcasts VPN_MANAGER_VPN_LIST_UPDATED and, if
	 * nothing is selected, picks the fastest location, which also disconnects.
	 */
	private void updateCurrentLocationAndSorting() {
		boolean allLatenciesSet = true;
		for (Location location : mLocations) {
			allLatenciesSet &= location.getLatency() != -1;
		}
		if (allLatenciesSet) {
			Collections.sort(mLocations, new Comparator<Location>() {
				@Override
				public int compare(Location lhs, Location rhs) {
					// Collections.sort is stable, so locations with equal latency keep their
					// relative order.
					return lhs.getLatency() < rhs.getLatency() ? -1 : lhs.getLatency() > rhs.getLatency() ? 1 : 0;
				}
			});

			Intent intent = new Intent(VPN_MANAGER_VPN_LIST_UPDATED);
			mContext.sendBroadcast(intent);

			if (currentLocation == null && mLocations.size() > 0) {
				setCurrentLocation(mLocations.get(0));
			}
		}
	}

}
