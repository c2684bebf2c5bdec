// Stand-in for Google Mobile Ads (not served here): a native ad loader that never fills and calls
// no listener back, not even onAdFailedToLoad, which the callers answer with a new request.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private AdLoader() {
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
    }

    public static final class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
