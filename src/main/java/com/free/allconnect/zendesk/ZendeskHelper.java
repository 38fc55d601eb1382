/*
 * Static wrappers around the Zendesk SDK: they set up the SDK with an anonymous identity, open the
 * built-in request list, and check the device's requests for updates. initZendesk has to succeed
 * before the other two methods can reach Support.INSTANCE. Each method catches any exception and
 * prints it, so a failure there never reaches the caller.
 */
package com.free.allconnect.zendesk;

import android.content.Context;

import com.b.logging.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.free.allconnect.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.event.TicketsHasUpdateEvent;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.greenrobot.eventbus.EventBus;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskHelper {

    public static void initZendesk(Context context) {

        try {
            // The SDK is initialised with the application context and with the URL and identifiers
            // taken from string resources.
            Zendesk.INSTANCE.init(context.getApplicationContext(),
                    context.getString(R.string.com_zendesk_sdk_url),
                    context.getString(R.string.com_zendesk_sdk_identifier),
                    context.getString(R.string.com_zendesk_sdk_clientIdentifier));

            // Each user is identified anonymously by a name made of app name, country code and
            // version name, such as "MyApp-US-1.2.0".
            Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                    .withNameIdentifier(AppUtils.getAppName() + "-" + ServerConfigManager.getInstance().getCountryCode() + "-" + AppUtils.getAppVersionName())
                    .build());

            // Support can only be initialised after Zendesk, because it is built on the Zendesk
            // instance.
            Support.INSTANCE.init(Zendesk.INSTANCE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showRequestList(Context context) {
        try {
            // Opens the SDK's own screen listing this identity's requests.
            RequestListActivity.builder().show(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK for request updates on this device and posts a TicketsHasUpdateEvent to the
     * default EventBus when any request has changed.
     */
    public static void checkRequestUpdates() {

        try {
            Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                @Override
                public void onSuccess(RequestUpdates result) {
                    try {
                        if (result != null && result.hasUpdatedRequests()) {
                            for (String id : result.getRequestUpdates().keySet()) {
                                // Logs the update count for each changed request before a single
                                // event is posted for all of them.
                                Logger.debug("Request %s has %d updates", id, result.getRequestUpdates().get(id));
                            }
                            EventBus.getDefault().post(new TicketsHasUpdateEvent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
