/*
 * Stand-in for the ad service's gdt provider (stubs/, see README): init only marks the provider as
 * ready with TogetherAd.
 */
package com.zalbetia.togetherad.gdt;

import android.content.Context;

import com.zalbetia.togetherad.core.TogetherAd;

import java.util.Map;

public final class TogetherAdGdt {
    public static final TogetherAdGdt INSTANCE = new TogetherAdGdt();

    private TogetherAdGdt() {
    }

    public void init(Context context, String adProviderType, String appId, Map<String, String> idMap) {
        TogetherAd.INSTANCE.initialisedProviders.add(adProviderType);
    }
}
