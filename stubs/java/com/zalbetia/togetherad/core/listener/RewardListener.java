/*
 * Stand-in for the ad service (stubs/, see README): the rewarded-video callbacks, each with the
 * provider's name.
 */
package com.zalbetia.togetherad.core.listener;

public interface RewardListener {

    void onAdStartRequest(String providerType);

    void onAdLoaded(String providerType);

    void onAdShow(String providerType);

    void onAdExpose(String providerType);

    void onAdClicked(String providerType);

    void onAdRewardVerify(String providerType);

    void onAdClose(String providerType);

    void onAdVideoComplete(String providerType);

    void onAdVideoCached(String providerType);

    void onAdFailed(String providerType, String failedMsg);

    void onAdFailedAll(String failedMsg);
}
