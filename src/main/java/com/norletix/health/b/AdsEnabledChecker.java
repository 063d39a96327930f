/*
 * Answers from the connectivity service's active network at the moment of the call; nothing is
 * cached, so each call sees the current state.
 */
package com.norletix.health.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdsEnabledChecker
{

    /**
     * Ads and the store need a network, so they are enabled only while one is connected.
     */
    public static boolean isEnabled(Context context)
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
