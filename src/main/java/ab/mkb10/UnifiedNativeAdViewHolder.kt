package ab.mkb10

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * A list row that shows a native ad: the asset views of ad_allcur_unified are registered with the
 * ad view, so that populateNativeAdView finds them.
 */
class UnifiedNativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adView: UnifiedNativeAdView = view as UnifiedNativeAdView

    init {
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
    }
}
