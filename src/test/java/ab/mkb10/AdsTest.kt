/*
 * Checks the ad state that MainActivity restores from preferences, the banner row of a code's card
 * and how MKBAdapter binds a native ad row. Each test writes preferences first and then launches
 * through App, so onCreate reads them. Taps are expected to navigate at once even though no
 * interstitial is ever loaded. The native ad is built by hand and bound straight through the
 * adapter.
 */
package ab.mkb10

import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The ad counters, the card's banner and the native ad rows, with ads that never fill. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * These are the same default shared preferences that MainActivity reads, so values put here
     * before App.launch are what onCreate sees.
     */
    private val prefs = TinyDB(RuntimeEnvironment.getApplication())

    /**
     * Gives the date offset days from today, in the dd.MM.yyyy form that onCreate compares
     * dateClick with; day(-1) is yesterday.
     */
    private fun day(offset: Int): String = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

    @Test
    fun countersOutlastARestartAndTapsNavigateAtOnce() {
        // Yesterday's date keeps noAdtoday false, because only today's date counts.
        prefs.putString("dateClick", day(-1))
        prefs.putInt("clickCount", 1)
        val app = App.launch()
        assertEquals(false, app.noAdtoday)
        assertEquals(1, app.clickCount)
        app.tap("A00-B99")
        assertEquals("A00-B99", app.barTitle)
        App.back(app)
        // The single tap on the main list has raised the restored count from 1 to 2.
        assertEquals(2, app.clickCount)
        // With the count at 2 and no ad loaded, the tap still opens the list at once.
        app.tap("J00-J99")
        assertEquals("J00-J99", app.barTitle)

        // After the second tap the count is 3. dateClick is set to today only now, so the relaunch
        // must read both values back from preferences.
        prefs.putString("dateClick", day(0))
        val restarted = App.launch()
        assertEquals(3, restarted.clickCount)
        assertEquals(true, restarted.noAdtoday)
    }

    @Test
    fun theCardHoldsAHiddenBannerAndCanBeOpenedAgain() {
        val app = App.launch()
        app.tap("A00-B99")
        app.tap("A30-A49")
        app.tap("A35")
        // Going back and opening A35 again checks that the banner row still holds exactly one
        // AdView, hidden because no ad loads.
        App.back(app)
        app.tap("A35")
        val banner = app.screen.requireView().findViewById<TableRow>(R.id.trAdBanner)
        assertEquals(1, banner.childCount)
        assertTrue(banner.getChildAt(0) is AdView)
        assertEquals(View.GONE, banner.getChildAt(0).visibility)
        assertEquals("A35", app.text(R.id.txtCode))
    }

    @Test
    fun aNativeAdRowShowsTheAssetsTheAdHas() {
        val app = App.launch()
        // Headline, call to action, store and rating have values, while body, icon, price and
        // advertiser are null.
        val ad = object : UnifiedNativeAd() {
            override fun getHeadline() = "Аптека"
            override fun getBody(): String? = null
            override fun getCallToAction() = "Открыть"
            override fun getIcon(): NativeAd.Image? = null
            override fun getPrice(): String? = null
            override fun getStore() = "Store"
            override fun getStarRating() = 4.5
            override fun getAdvertiser(): String? = null
        }
        // MKBAdapter is an inner class, so it is built on the live MainFragment, with the ad as
        // its only item.
        val adapter = (app.screen as MainFragment).MKBAdapter(listOf(ad))
        val holder = adapter.onCreateViewHolder(
            app.screen.requireView().findViewById<RecyclerView>(R.id.recycleMKB), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        val row = (holder as UnifiedNativeAdViewHolder).adView
        assertEquals("Аптека", (row.headlineView as TextView).text)
        assertEquals("Открыть", (row.callToActionView as Button).text)
        assertEquals(4.5f, (row.starRatingView as RatingBar).rating)
        // In order these are body, icon, view2, store and advertiser; only the store asset has a
        // value. Price is null but is not checked.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE),
            listOf(row.bodyView, row.iconView, row.findViewById(R.id.view2), row.storeView, row.advertiserView).map { it.visibility })
    }
}
