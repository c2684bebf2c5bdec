/*
 * Shows one level of a disease code tree from the local VDisease table: the rows whose parentID
 * equals the diseaseID argument are listed in a RecyclerView, with up to two native ads mixed in.
 * Arguments are read in onCreateView. Then onViewCreated opens the database, tints the favorite
 * icon and loads the list, and onDestroyView closes the database again. mainListWithAdds is the
 * one list the adapter reads, so ads are spliced into it once the ad loader finishes and are
 * announced with notifyItemInserted. Tapping a row opens this screen again when the row has
 * children, or the diagnosis screen when it has none; the favorite menu item flips the row's
 * hasChild flag.
 */
package ab.mkb10

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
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

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class MKBViewFragment : Fragment() {

    /**
     * Opened in initViews and closed in onDestroyView, so queries through it belong to the
     * lifetime of the view.
     */
    lateinit var dbHelper: SqlLiteDbHelper

    var favoriteItem: MenuItem? = null


    private lateinit var mActivity: MainActivity

    private lateinit var mView: View

    private var isMain = true


    /**
     * Holds only database rows. mainListWithAdds starts as a copy of these and is handed to the
     * adapter by reference, so ads inserted into it show up in the adapter.
     */
    var mainModelList: MutableList<MKBModel> = ArrayList()
    var mainListWithAdds: MutableList<Any> = ArrayList()

    /**
     * Passed unchanged to child screens of the same kind, so every level opened from here carries
     * the same ID.
     */
    private var ID = 0

    /**
     * Parent id whose children are listed, and the row whose favorite flag the menu toggles.
     */
    private var diseaseID = 0

    private lateinit var adapter: MKBAdapter

    /**
     * Filled by the ad loader callbacks; at most the first two entries are placed in the list.
     */
    private var mNativeAds: MutableList<UnifiedNativeAd> = ArrayList()
    private var adLoader: AdLoader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The host must be MainActivity; any other host makes this cast throw.
        mActivity = context as MainActivity
        dbHelper = SqlLiteDbHelper(mActivity)



    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView =  inflater.inflate(R.layout.fragment_mkbview, container, false)

        // The !! makes an arguments bundle mandatory, while a missing key only falls back to its
        // default (0, an empty code, true).
        diseaseID = arguments?.getInt("diseaseID", 0)!!

        ID = arguments?.getInt("ID", 0)!!

        val code = arguments?.getString("code", "")!!

        isMain = arguments?.getBoolean("isMain", true)!!

        (activity as AppCompatActivity).supportActionBar!!.title = code

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        // Rebuilding the menu makes onPrepareOptionsMenu run again, so the favorite item is shown
        // for this screen.
        mActivity.invalidateOptionsMenu()
    }

    override fun onDestroyView() {
        // initViews opens the database again when the view is recreated.
        dbHelper.close()
        super.onDestroyView()
    }

    private fun initViews() {
        // Must come before checkFavorite and the list query, which both read through dbHelper.
        dbHelper.openDataBase()

        // The stored favorite state decides the starting icon tint.
        setMenuColor(checkFavorite())

        val sqlRequest = "select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where parentID = $diseaseID"

        getDataFromDatabase(sqlRequest)

    }

    /**
     * Ads go at fixed positions 8 and 16, only when enough rows exist and that slot still holds a
     * row, so a repeated call does not stack ads. Example: with 20 rows and 2 ads, ad 0 goes at 8
     * and the list grows to 21; the row that was at 15 now sits at 16, and ad 1 goes in front of
     * it. With 9 rows only the first ad goes in, ahead of the last row; with 8 rows none do.
     */
    private fun insertAdsInMenuItems() {
        // Nothing is placed until ads have arrived and rows have been loaded.
        if (mNativeAds.size <= 0 || mainListWithAdds.size <= 0) {
            return
        }

        if (mainListWithAdds.size > 8 && mainListWithAdds[8] is MKBModel) {
            mainListWithAdds.add(8, mNativeAds[0])
            adapter.notifyItemInserted(8)
        }

        // This index is checked after the first insert, so position 16 already counts the ad at 8.
        if (mainListWithAdds.size > 16 && mainListWithAdds[16] is MKBModel && mNativeAds.size > 1) {
            mainListWithAdds.add(16, mNativeAds[1])
            adapter.notifyItemInserted(16)
        }
    }

    private fun loadNativeAds() {

        // The ads of the previous view are released before a new batch is requested.
        mNativeAds.forEach { it.destroy() }
        mNativeAds.clear()
        // One request from this builder asks for a batch of two ads.
        val builder = AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")

        adLoader = builder.forUnifiedNativeAd { unifiedNativeAd ->
                // A native ad loaded successfully, check if the ad loader has finished loading
                // and if so, insert the ads into the list.
                mNativeAds.add(unifiedNativeAd)
                // isLoading stays true until the whole batch has answered, so insertion waits for
                // the last ad of the batch.
                if (!adLoader!!.isLoading) {
                    insertAdsInMenuItems()
                }
            }
            .withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        // A native ad failed to load, check if the ad loader has finished loading
                        // and if so, insert the ads that arrived or request new ones.
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.")
                        // Once the current batch has ended, the ads that did arrive are inserted; a
                        // new batch of two is requested only when none arrived.
                        if (!adLoader!!.isLoading) {
                            insertAdsInMenuItems()
                            // The retry reuses the same adLoader, so these same callbacks handle
                            // its results.
                            if (mNativeAds.isEmpty()) adLoader?.loadAds(AdRequest.Builder().build(), 2)
                        }
                    }

                    override fun onAdClicked() {}
                }).build()

        // Load the Native ads.
        adLoader?.loadAds(AdRequest.Builder().build(), 2)
    }

    /**
     * A blue tint marks a favorite and a white tint a non-favorite; nothing happens when the
     * activity has no favorite item or icon.
     */
    private fun setMenuColor(active: Boolean){
        if (active){
            mActivity.favoriteItem?.icon?.setColorFilter(
                ContextCompat.getColor(
                    mActivity,
                    R.color.colorBlue
                ), PorterDuff.Mode.SRC_ATOP)
        } else {
            mActivity.favoriteItem?.icon?.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * The favorite flag is kept in the row's hasChild column: the row counts as favorite when
     * getData returns a non-null result for hasChild = '1'.
     */
    private fun checkFavorite(): Boolean{

        val sql = "select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where diseaseID = $diseaseID AND hasChild = '1'"

        val favoritesList = dbHelper.getData(sql)

        return favoritesList != null
    }



    /**
     * A null or empty result leaves the current list, adapter and ads as they were.
     */
    private fun getDataFromDatabase(sqlRequest: String) {

        val codeList = dbHelper.getData(sqlRequest)

        codeList?.let {
            if (codeList.isNotEmpty()) {
                mainModelList.clear()
                mainListWithAdds.clear()
                // The adapter currently attached, if any, is told that the shared lists were
                // cleared before they are refilled.
                view!!.findViewById<RecyclerView>(R.id.recycleMKB).adapter?.notifyDataSetChanged()
                mainModelList.addAll(it)
                mainListWithAdds.addAll(mainModelList)
                // The adapter is created before loadNativeAds because the ad callbacks call
                // notifyItemInserted on it.
                adapter = MKBAdapter(mainListWithAdds)

                //create ad
                loadNativeAds()

                view!!.findViewById<RecyclerView>(R.id.recycleMKB).layoutManager =
                    LinearLayoutManager(mActivity)
                view!!.findViewById<RecyclerView>(R.id.recycleMKB).adapter = adapter

            }
        }
    }




    /**
     * Only the favorite action is shown on this screen; findItem expects all three ids to exist in
     * the menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {

        menu.findItem(R.id.action_delete).isVisible = false

        menu.findItem(R.id.action_favorite).isVisible = true

        menu.findItem(R.id.action_share).isVisible = false


        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){

            R.id.action_favorite -> {

                // The update goes through a separate helper instance, while checkFavorite reads
                // through the fragment's field.
                val dbHelper = SqlLiteDbHelper(mActivity)

                // Toggles the flag: a favorite row gets hasChild 0 and a white icon, and any other
                // row gets 1 and a blue icon.
                if (checkFavorite()) {

                    dbHelper.updateData("update VDisease set hasChild = 0 where diseaseID = $diseaseID")

                    setMenuColor(false)

                } else {

                    dbHelper.updateData("update VDisease set hasChild = 1 where diseaseID = $diseaseID")

                    setMenuColor(true)

                }

            }

        }

        // The superclass result is returned for every item, including the handled favorite action.
        return super.onOptionsItemSelected(item)
    }



    /**
     * Rows and native ads share one list, and the view type is chosen for each item by its class.
     */
    inner class MKBAdapter(private val mCodes: List<Any>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Any item that is not an MKBModel counts as AD_TYPE.
         */
        private var CONTENT_TYPE = 0
        private val AD_TYPE = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == CONTENT_TYPE) {
                val inflater = LayoutInflater.from(parent.context)
                ViewHolder(inflater, parent)
            } else {
                val unifiedNativeLayoutView = LayoutInflater.from(
                    parent.context
                ).inflate(
                    R.layout.ad_allcur_unified,
                    parent, false
                )

                UnifiedNativeAdViewHolder(unifiedNativeLayoutView)

            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Stripes follow adapter positions, so an ad takes a stripe and shifts the colors of
            // the rows after it.
            if (position % 2 == 0) holder.itemView.setBackgroundColor(Color.WHITE) else holder.itemView.setBackgroundColor(
                ContextCompat.getColor(mActivity, R.color.colorFafafa)
            )

            if (getItemViewType(position) == CONTENT_TYPE) {

                val model: MKBModel = mCodes[position] as MKBModel


                holder.itemView.findViewById<TextView>(R.id.txtName).text = model.name
                holder.itemView.findViewById<TextView>(R.id.txtCode).text = model.code

                // Children are queried at click time, so the target screen depends on the table's
                // contents at that moment.
                holder.itemView.setOnClickListener {


                    val sqlRequest =
                        "select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where parentID = ${model.diseaseID}"

                    val codeList = dbHelper.getData(sqlRequest)

                    if (codeList != null && codeList.isNotEmpty()) {

                        // The row has children: this screen opens again one level down with the
                        // same ID. isMain is not passed, so it reads as true there.
                        val bundle: Bundle = bundleOf(
                            "diseaseID" to model.diseaseID,
                            "code" to model.code,
                            "ID" to ID
                        )

                        holder.itemView.findNavController()
                            .navigate(R.id.MKBViewFragment, bundle)

                    } else {

                        // A row without children goes to the diagnosis screen, where ID carries
                        // the row's hasInfo value instead of this screen's ID.
                        val bundle: Bundle = bundleOf(
                            "diseaseID" to model.diseaseID,
                            "code" to model.code,
                            "ID" to model.hasInfo,
                            "razdel" to model.razdel
                        )

                        holder.itemView.findNavController()
                            .navigate(R.id.diagnosisFragment, bundle)

                    }



                }

            } else {
                // Only entries from mNativeAds are ever inserted next to the rows, so every
                // non-MKBModel item here is a UnifiedNativeAd.
                val unifiedNativeAd = mCodes[position] as UnifiedNativeAd
                val adView =
                    (holder as UnifiedNativeAdViewHolder).adView
                populateNativeAdView(unifiedNativeAd, adView)
            }

        }

        /**
         * @param nativeAd The object containing the ad's assets
         * @param adView          The view to be populated
         */
        private fun populateNativeAdView(
            nativeAd: UnifiedNativeAd,
            adView: UnifiedNativeAdView
        ) {
            (adView.headlineView as TextView).text = nativeAd.headline

            // Optional assets are hidden when missing.
            if (nativeAd.body == null) {
                adView.bodyView.visibility =
                    View.GONE
            } else {
                adView.bodyView.visibility =
                    View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }
            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility =
                    View.GONE
            } else {
                adView.callToActionView.visibility =
                    View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }
            if (nativeAd.icon == null) {
                adView.iconView.visibility =
                    View.GONE
                // view2 is hidden and shown together with the icon.
                adView.findViewById<View>(R.id.view2).visibility =
                    View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable
                )
                adView.iconView.visibility =
                    View.VISIBLE
                adView.findViewById<View>(R.id.view2).visibility =
                    View.VISIBLE
            }
            if (nativeAd.price == null) {
                adView.priceView.visibility =
                    View.GONE
            } else {
                adView.priceView.visibility =
                    View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }
            if (nativeAd.store == null) {
                adView.storeView.visibility =
                    View.GONE
            } else {
                adView.storeView.visibility =
                    View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.store
            }
            if (nativeAd.starRating == null) {
                adView.starRatingView.visibility =
                    View.GONE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                adView.starRatingView.visibility =
                    View.VISIBLE
            }
            if (nativeAd.advertiser == null) {
                adView.advertiserView.visibility =
                    View.GONE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView.visibility =
                    View.VISIBLE
            }
            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd)
        }

        override fun getItemViewType(position: Int): Int {
            return if (mCodes[position] is MKBModel) {
                CONTENT_TYPE
            } else AD_TYPE
        }

        override fun getItemCount(): Int {
            return mCodes.count()
        }



        /**
         * Inflates item_mkb; onBindViewHolder looks the same two text views up again through
         * itemView.
         */
        private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_mkb, parent, false)) {

            internal val txtName: TextView = itemView.findViewById(R.id.txtName)
            internal val txtCode: TextView = itemView.findViewById(R.id.txtCode)
        }
    }



}
