/*
 * Stand-in for the ad service (stubs/, see README). No ad network is reached and no ad is shown: it
 * only keeps which providers were initialised and the weights the host gives them.
 */
package com.zalbetia.togetherad.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TogetherAd {
    public static final TogetherAd INSTANCE = new TogetherAd();

    public final Set<String> initialisedProviders = new LinkedHashSet<>();
    public LinkedHashMap<String, Integer> publicProviderRatio = new LinkedHashMap<>();

    private TogetherAd() {
    }

    public void setPublicProviderRatio(LinkedHashMap<String, Integer> ratio) {
        publicProviderRatio = ratio;
    }

    /**
     * The first provider with a weight above zero that was initialised, or null.
     */
    public String usableProvider() {
        for (String provider : publicProviderRatio.keySet()) {
            Integer weight = publicProviderRatio.get(provider);
            if (weight != null && weight > 0 && initialisedProviders.contains(provider)) {
                return provider;
            }
        }
        return null;
    }
}
