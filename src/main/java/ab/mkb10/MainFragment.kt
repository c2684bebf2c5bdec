/*
 * Shows a searchable list of disease codes read from a local SQLite view, mixes up to two native
 * ads into that list, and sends a tapped row either to a child list or to a diagnosis screen. When
 * the view is created, initViews opens the database and runs either the top-level query or a LIKE
 * search for the last typed text. Every query goes through getDataFromDatabase, which refills
 * mainListWithAdds, builds a fresh MKBAdapter over that same list and asks for a new batch of ads.
 * The ads arrive asynchronously and are inserted into that list at indexes 6 and 16 once the
 * loader is idle. Row taps share a click counter with MainActivity, which decides when an
 * interstitial ad is shown before navigation.
 */
package ab.mkb10

import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainFragment : Fragment() {

    /**
     * Set in onCreate from the hosting context. The adapter reads its click counter, its no-ad
     * flag, its interstitial ad and its menu items.
     */
    lateinit var mActivity: MainActivity
    lateinit var dbHelper: SqlLiteDbHelper
    /**
     * Holds the raw query result. mainListWithAdds starts as a copy of it, later gains
     * UnifiedNativeAd entries, and is the list the adapter reads.
     */
    lateinit var mainModelList: MutableList<MKBModel>
    lateinit var mainListWithAdds: MutableList<Any>
    /**
     * Holds the last search text. initViews reruns it when the view is recreated, and an empty
     * value means the top-level codes.
     */
    private var query = ""
    private lateinit var mView: View
    /**
     * Shared by all rows: the elapsedRealtime time, in milliseconds, of the last row click that
     * was accepted.
     */
    var mLastClickTime: Long = 0

    // A List of Native Ads to show among the Menu Items
    private var mNativeAds: MutableList<UnifiedNativeAd> = mutableListOf()
    /**
     * Replaced on every non-null query result. insertAdsInMenuItems notifies whichever adapter is
     * current.
     */
    private lateinit var adapter: MKBAdapter

    /**
     * Lets the ad callbacks ask whether the batch is still loading. It always points to the newest
     * loader.
     */
    private var adLoader: AdLoader? = null

    /**
     * Both lists are created at construction, so they exist before any lifecycle method runs.
     */
    init {
        mainListWithAdds = mutableListOf()
        mainModelList = mutableListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(false)
        // The cast throws if the fragment is hosted by any activity other than MainActivity.
        mActivity = context as MainActivity
        dbHelper = SqlLiteDbHelper(mActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_main, container, false)
        // The !! operators require an AppCompatActivity host that has a support action bar.
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        actionBar!!.title = "Коды МКБ-10"
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    override fun onDestroyView() {
        // initViews opens the database again when the view is recreated.
        dbHelper.close()
        super.onDestroyView()
    }

    /**
     * Insert the Native Ads in the lists.
     */
    private fun insertAdsInMenuItems() {
        // An empty result leaves nothing to insert ads into.
        if (mainListWithAdds.size <= 0) {
            return
        }

        if (mNativeAds.size > 0) {
            // Checking that index 6 still holds an MKBModel stops a second ad from being stacked
            // there. For example, 20 rows become 21 entries after the first insertion, and the
            // code row at index 16 is then the original row 15.
            if (mainListWithAdds.size > 6 && mainListWithAdds[6] is MKBModel ) {
                mainListWithAdds.add(6, mNativeAds[0])
                adapter.notifyItemInserted(6)
            }
            // This is checked after the first insertion, so the size and index already count the
            // first ad. A list of 7 to 16 codes therefore gets only one ad.
            if (mainListWithAdds.size > 16 && mainListWithAdds[16] is MKBModel) {
                // The second ad is inserted only if the batch delivered at least two.
                if (mNativeAds.size > 1) {
                    mainListWithAdds.add(16, mNativeAds[1])
                    adapter.notifyItemInserted(16)
                }
            }
        }
    }

    private fun loadNativeAds() {

        // The ads of the previous list are released before a new batch is requested.
        mNativeAds.forEach { it.destroy() }
        mNativeAds.clear()
        // Builds a loader whose callbacks append to and read mNativeAds, which was just emptied,
        // so ads never mix across result lists.
        val loader = AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
            .forUnifiedNativeAd { unifiedNativeAd ->
                // A native ad loaded successfully, check if the ad loader has finished loading
                // and if so, insert the ads into the list.
                mNativeAds.add(unifiedNativeAd)
                // adLoader is assigned before loadAds runs. Inserting only when the loader is idle
                // means all ads from the batch are placed in a single pass.
                if (!adLoader!!.isLoading) {
                    insertAdsInMenuItems()
                }
            }.withAdListener(
                object : AdListener() {
                    // Each failed ad in the batch lands here. While the loader is still busy, this
                    // call does nothing.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.")
                        // Once the loader is idle, the ads that did arrive are inserted.
                        if (!adLoader!!.isLoading) {
                            insertAdsInMenuItems()
                            // Two more ads are requested only when none arrived, and only once
                            // the loader has stopped, so retries never overlap a running load.
                            if (mNativeAds.isEmpty()) adLoader?.loadAds(AdRequest.Builder().build(), 2)
                        }
                    }

                    override fun onAdClicked() {
                    }
                }).build()

        adLoader = loader
        // Requests two ads, which matches the two slots in insertAdsInMenuItems.
        loader.loadAds(AdRequest.Builder().build(), 2)
    }


    /**
     * Runs the SQL through dbHelper. A null result shows the empty-state text. Any non-null list,
     * even an empty one, hides that text and gets a new adapter plus a new ad request.
     */
    private fun getDataFromDatabase(sqlRequest: String) {

        var codeList = dbHelper.getData(sqlRequest)
        mainModelList.clear()
        mainListWithAdds.clear()
        // The previous adapter wraps mainListWithAdds, so it is told about the clearing at once
        // and does not bind stale positions.
        if (requireView().findViewById<RecyclerView>(R.id.recycleMKB).adapter != null)
            requireView().findViewById<RecyclerView>(R.id.recycleMKB).adapter!!.notifyDataSetChanged()

        // On null, the lists stay cleared and the old adapter, already notified, shows nothing.
        if (codeList != null) {

            requireView().findViewById<TextView>(R.id.txtNoCodes).visibility = View.GONE

            mainModelList.addAll(codeList)
            mainListWithAdds.addAll(mainModelList)

            // The adapter keeps a reference to the mutable list itself, so ad insertions made
            // later through mainListWithAdds show up in it.
            adapter = MKBAdapter(mainListWithAdds)

            loadNativeAds()

            // A new layout manager is set on every query, which resets the scroll position along
            // with the adapter.
            requireView().findViewById<RecyclerView>(R.id.recycleMKB).layoutManager =
                LinearLayoutManager(mActivity)
            requireView().findViewById<RecyclerView>(R.id.recycleMKB).adapter = adapter

        } else
            requireView().findViewById<TextView>(R.id.txtNoCodes).visibility = View.VISIBLE
    }

    /**
     * Called from onViewCreated each time the view is created. It reopens the database that
     * onDestroyView closed.
     */
    private fun initViews() {

        // The favorite and delete menu items belong to other screens and are hidden here.
        mActivity.favoriteItem?.isVisible = false
        mActivity.deleteItem?.isVisible = false
        setFloatingSearchViewBehavior()
        dbHelper.openDataBase()

        // The search text is upper-cased with the default locale, and each single quote is doubled
        // inside the SQL literal. For example, a'b becomes the pattern '%A''B%', matched against
        // both name and code.
        if (query == "")
            getDataFromDatabase("select code, name,docid, diseaseID," +
                    "parentID,hasInfo,razdel from VDisease where parentID = 0")
        else
            getDataFromDatabase(
                "select code, name,docid, diseaseID, parentID,hasInfo,razdel from VDisease" +
                        " where name LIKE ('%" + query.toUpperCase(Locale.getDefault()).replace("'", "''") + "%')" +
                        " OR code LIKE ('%" + query.toUpperCase(Locale.getDefault()).replace("'", "''") + "%')"
            )
    }

    /**
     * Wires the typing and submit callbacks of the search view. Both feed getDataFromDatabase.
     */
    private fun setFloatingSearchViewBehavior() {
        requireView().findViewById<FloatingSearchView>(R.id.floatingSearchView)
            .setOnQueryChangeListener(object : FloatingSearchView.OnQueryChangeListener {
                override fun onSearchTextChanged(oldQuery: String?, newQuery: String?) {

                    // The !! throws if the view reports a null query.
                    query = newQuery!!

                    // Live search starts at two characters, and shorter text keeps the current
                    // results. query is still updated, so after the view is recreated, a
                    // one-character query runs as a LIKE search in initViews.
                    if (query.length > 1)
                        getDataFromDatabase(
                            "select code, name,docid, diseaseID, parentID,hasInfo,razdel from VDisease" +
                                    " where name LIKE ('%" + newQuery.toUpperCase(Locale.getDefault()).replace("'", "''") + "%')" +
                                    " OR code LIKE ('%" + newQuery.toUpperCase(Locale.getDefault()).replace("'", "''") + "%')"
                        )
                }
            })
        requireView().findViewById<FloatingSearchView>(R.id.floatingSearchView)
            .setOnSearchListener(object : FloatingSearchView.OnSearchListener {
                // On submit, empty text restores the top-level list. Otherwise the same LIKE
                // search runs with no length limit.
                override fun onSearchAction(currentQuery: String) {
                    if (currentQuery == "") {
                        getDataFromDatabase(
                            "select code, name,docid, diseaseID,parentID,hasInfo,razdel " +
                                "from VDisease where parentID = 0")
                    }
                    else
                        getDataFromDatabase(
                            "select code, name,docid, diseaseID, parentID,hasInfo,razdel from VDisease" +
                                    " where name LIKE ('%" + currentQuery.toUpperCase(Locale.getDefault()).replace("'", "''") + "%')" +
                                    " OR code LIKE ('%" + currentQuery.toUpperCase(Locale.getDefault()).replace("'", "''") + "%')"
                        )
                }

                override fun onSuggestionClicked(searchSuggestion: SearchSuggestion) {}

            })
    }

    // RecyclerView

    inner class MKBAdapter(private val mCodes: List<Any>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // A menu item view type.
        private var CONTENT_TYPE = 0

        // The unified Native Ad view type.
        private val AD_TYPE = 1

        /**
         * Holder for one code row inflated from item_mkb.
         */
        private inner class ViewHolder internal constructor(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_mkb, parent, false)) {
            internal val txtName: TextView = itemView.findViewById(R.id.txtName)
            internal val txtCode: TextView = itemView.findViewById(R.id.txtCode)

        }

        /**
         * The view type comes from getItemViewType. Any type other than CONTENT_TYPE gets the ad
         * layout wrapped in UnifiedNativeAdViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == CONTENT_TYPE) {
                val inflater = LayoutInflater.from(parent.context)
                ViewHolder(inflater, parent)
            } else {
                val unifiedNativeLayoutView = LayoutInflater.from(
                    parent.context).inflate(R.layout.ad_allcur_unified, parent, false)
                UnifiedNativeAdViewHolder(unifiedNativeLayoutView)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Stripes alternate by adapter position with ads included, so an inserted ad flips the
            // shading of every row after it.
            if (position % 2 == 0)
                holder.itemView.setBackgroundColor(Color.WHITE)
            else
                holder.itemView.setBackgroundColor(ContextCompat.getColor(
                    mActivity, R.color.colorFafafa))

            if (getItemViewType(position) == CONTENT_TYPE) {
                // The cast holds because getItemViewType returns CONTENT_TYPE only for MKBModel
                // entries.
                val model = mCodes[position] as MKBModel

                holder.itemView.findViewById<TextView>(R.id.txtName).text = model.name
                holder.itemView.findViewById<TextView>(R.id.txtCode).text = model.code

                // The listener is rebuilt on every bind, so it always holds the model currently
                // shown in this recycled holder.
                holder.itemView.setOnClickListener {
                    // Ignore repeated clicks within one second
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return@setOnClickListener
                    }
                    mLastClickTime = SystemClock.elapsedRealtime()
                    // Looks up the children of the tapped code. A non-empty result means the code
                    // is a section with its own list.
                    val records = dbHelper.getData("select code, name,docid, diseaseID," +
                            "parentID,hasInfo,razdel from VDisease where parentID = " + model.diseaseID.toString())

                    // Shows the interstitial only when the no-ad flag is false, the counter has
                    // reached 2 and an ad is loaded. Starting from 0, the first two taps navigate
                    // and raise the counter to 2, and the third tap shows the ad and resets the
                    // counter. noAdtoday!! throws if the flag is null.
                    if (!mActivity.noAdtoday!! && mActivity.clickCount >= 2 && (mActivity.mInterstitialAd.isLoaded)) {
                        val db = TinyDB(mActivity)

                        mActivity.mInterstitialAd.show()

                        mActivity.clickCount = 0
                        // The reset counter is written under the key clickCount, the same key the
                        // else branch updates.
                        db.putInt("clickCount", mActivity.clickCount)
                    } else {
                        mActivity.clickCount++
                        TinyDB(mActivity).putInt("clickCount", mActivity.clickCount)
                        // Codes with children open the list screen with isMain set. Leaf codes
                        // open the diagnosis screen with hasInfo passed as ID, along with razdel.
                        if (records != null && records.size > 0) {
                            val args = bundleOf("diseaseID" to model.diseaseID, "code" to model.code
                                , "ID" to model.diseaseID, "isMain" to true)
                            val navController = holder.itemView.findNavController()
                            navController.navigate(R.id.action_mainFragment_to_MKBViewFragment, args)
                        }
                        else {
                            val args = bundleOf("diseaseID" to model.diseaseID, "code" to model.code
                                , "ID" to model.hasInfo, "razdel" to model.razdel)
                            val navController = holder.itemView.findNavController()
                            navController.navigate(R.id.diagnosisFragment, args)
                        }
                    }
                    // The listener is replaced on every accepted tap, even when no ad is shown.
                    // When the ad is closed, it navigates for the row tapped last, using the same
                    // two destinations as the direct path.
                    mActivity.mInterstitialAd.adListener = object : AdListener(){
                        override fun onAdClosed() {
                            if (records != null && records.size > 0) {
                                val args = bundleOf("diseaseID" to model.diseaseID, "code" to model.code
                                    , "ID" to model.diseaseID, "isMain" to true)
                                val navController = holder.itemView.findNavController()
                                navController.navigate(R.id.action_mainFragment_to_MKBViewFragment, args)
                            }
                            else {
                                val args = bundleOf("diseaseID" to model.diseaseID, "code" to model.code
                                    , "ID" to model.hasInfo, "razdel" to model.razdel)
                                val navController = holder.itemView.findNavController()
                                navController.navigate(R.id.diagnosisFragment, args)
                            }
                        }

                        // Saves today's date as dd.MM.yyyy under dateClick when the user leaves
                        // the app through the interstitial.
                        override fun onAdLeftApplication() {
                            val calendar = Calendar.getInstance()
                            val mdformat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                            val strDate = mdformat.format(calendar.time)
                            val db = TinyDB(mActivity)
                            db.putString("dateClick", strDate)
                        }

                        override fun onAdOpened() {
                        }

                        override fun onAdLoaded() {
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                        }

                        override fun onAdClicked() {
                        }
                    }
                }

            }
            else {
                // Non-content positions hold the UnifiedNativeAd object itself, inserted by
                // insertAdsInMenuItems.
                val nativeAd = mCodes[position] as UnifiedNativeAd
                val adView = (holder as UnifiedNativeAdViewHolder).adView
                // The same ad object is applied to whichever ad holder binds this position.
                populateNativeAdView(nativeAd, adView)
            }
        }

        /**
         * Populates a [UnifiedNativeAdView] object with data from a given
         * [UnifiedNativeAd].
         *
         * @param nativeAd the object containing the ad's assets
         * @param adView          the view to be populated
         */
        private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
            (adView.headlineView as TextView).text = nativeAd.headline

            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.GONE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.GONE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }

            // A missing icon also hides view2, the element that is shown and hidden together with
            // the icon.
            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
                (adView.findViewById<View>(R.id.view2)).visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
                adView.iconView.visibility = View.VISIBLE
                (adView.findViewById<View>(R.id.view2)).visibility = View.VISIBLE
            }

            // Price, store, rating and advertiser follow the same pattern: hidden when null,
            // otherwise filled in and shown, so a recycled ad view never keeps an asset from an
            // earlier ad.
            if (nativeAd.price == null) {
                adView.priceView.visibility = View.GONE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }

            if (nativeAd.store == null) {
                adView.storeView.visibility = View.GONE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.store
            }

            if (nativeAd.starRating == null) {
                adView.starRatingView.visibility = View.GONE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                adView.advertiserView.visibility = View.GONE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }


            // Registers the populated view with this native ad.
            adView.setNativeAd(nativeAd)
        }

        /**
         * Any entry that is not an MKBModel counts as an ad, which is how the inserted
         * UnifiedNativeAd entries get the ad layout.
         */
        override fun getItemViewType(position: Int): Int {
            return if (mCodes[position] is MKBModel) CONTENT_TYPE else AD_TYPE
        }

        override fun getItemCount(): Int {
            // The count includes inserted ads, so it grows by one with each notifyItemInserted.
            return mCodes.size
        }
    }

}
