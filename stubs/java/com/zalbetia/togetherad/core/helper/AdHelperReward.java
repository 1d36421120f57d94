/*
 * Stand-in for the ad service (stubs/, see README). No ad is loaded or shown: load() and show() only
 * report to the listener what a host would see, through the provider that TogetherAd has ready.
 */
package com.zalbetia.togetherad.core.helper;

import android.app.Activity;

import com.zalbetia.togetherad.core.TogetherAd;
import com.zalbetia.togetherad.core.listener.RewardListener;

public class AdHelperReward {
    public final String alias;
    public final RewardListener listener;
    public String loadedProvider;

    public AdHelperReward(Activity activity, String alias, RewardListener listener) {
        this.alias = alias;
        this.listener = listener;
    }

    public void load() {
        String provider = TogetherAd.INSTANCE.usableProvider();
        if (provider == null) {
            listener.onAdFailed(null, "no ad provider for " + alias);
            listener.onAdFailedAll("no ad provider for " + alias);
            return;
        }
        listener.onAdStartRequest(provider);
        listener.onAdLoaded(provider);
        listener.onAdVideoCached(provider);
        loadedProvider = provider;
    }

    public void show() {
        String provider = loadedProvider;
        if (provider == null) {
            return;
        }
        loadedProvider = null;
        listener.onAdShow(provider);
        listener.onAdExpose(provider);
        listener.onAdVideoComplete(provider);
        listener.onAdRewardVerify(provider);
        listener.onAdClose(provider);
    }
}
