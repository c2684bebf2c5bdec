/*
 * Shows one disease record from a local SQLite database, lets the user mark it as a favorite,
 * share it as plain text, and view a banner ad. The host must be MainActivity, which supplies the
 * favorite menu item and the ad unit id. The banner is created once in onCreate, but the layout is
 * built on each onCreateView, so every initViews call attaches the same AdView to the new layout.
 * Favorite state is stored in the VDisease hasChild column, and initViews reads it first to tint
 * the menu icon before filling the text fields.
 */
package ab.mkb10

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import java.util.Locale
import kotlin.math.roundToInt

class DiagnosisFragment : Fragment() {

    private lateinit var mActivity: MainActivity
    private lateinit var mView: View
    /**
     * Opened in initViews and closed in onDestroyView, so it is open only while a view exists.
     */
    private lateinit var dbHelper: SqlLiteDbHelper
    /**
     * The three ids come from the fragment arguments and default to 0 when a key is absent.
     * diseaseID selects the shown record, ID its class row and razdel its section row.
     */
    private var diseaseID: Int = 0
    private var ID: Int = 0
    private var razdel: Int = 0
    /**
     * Kept for the fragment's whole life, so it outlives the views it is placed into.
     */
    var adView: AdView? = null

    private fun addBannerAds() {
        try {
            val wm = mActivity.windowManager

            // getSize gives the display width in pixels, and dividing by density turns it into dp.
            // For example, 1080 px at density 3.0 gives an ad width of 360 dp and a fixed height
            // of 60 dp.
            val display = wm.defaultDisplay
            val point = Point()
            display.getSize(point)

            val widthPixels = point.x.toFloat()
            val density = resources.displayMetrics.density

            val adWidth = (widthPixels / density).roundToInt()

            adView = AdView(mActivity)
            val adSize = AdSize(adWidth, 60)

            adView!!.setAdSize(adSize) //Ширина устанавливается равной ширине экрана
            adView!!.adUnitId = mActivity.AD_UNIT_ID
            val adRequest = AdRequest.Builder().build()

            adView!!.loadAd(adRequest)

            // The banner stays hidden until the listener below reports a loaded ad, so an empty
            // slot takes no space.
            adView!!.visibility = View.GONE

            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This cast throws unless the host activity is MainActivity.
        mActivity = context as MainActivity
        dbHelper = SqlLiteDbHelper(mActivity)
        setHasOptionsMenu(true)

        addBannerAds()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_diagnosis, container, false)

        // These calls assume the fragment was created with an arguments bundle. A missing key
        // yields 0, or an empty title for code.
        diseaseID = arguments?.getInt("diseaseID", 0)!!
        ID = arguments?.getInt("ID", 0)!!
        razdel = arguments?.getInt("razdel", 0)!!
        val code = arguments?.getString("code", "")!!


        (activity as AppCompatActivity?)!!.supportActionBar!!.title = code

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Invalidating the menu forces onPrepareOptionsMenu to run again for this fragment's
        // items.
        mActivity.invalidateOptionsMenu()
    }

    override fun onDestroyView() {
        // initViews opens the database again when the view is recreated.
        dbHelper.close()
        super.onDestroyView()
    }

    private fun initViews() {
        // The database must be open before checkFavorite and getDataFromDatabase query it.
        dbHelper.openDataBase()

        val hasFavorite = checkFavorite()
        setMenuColor(hasFavorite)
        //Load data from database
        getDataFromDatabase()
    }

    private fun setMenuColor(hasFavorite: Boolean) {
        if (hasFavorite) {
            // SRC_ATOP tints only the icon's opaque pixels: blue marks a favorite and white marks
            // a non-favorite. Nothing happens if MainActivity has no favoriteItem yet.
            mActivity.favoriteItem?.icon
                ?.setColorFilter(
                    ContextCompat.getColor(mActivity, R.color.colorBlue),
                    PorterDuff.Mode.SRC_ATOP
                )
        } else {
            mActivity.favoriteItem?.icon
                ?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun checkFavorite(): Boolean {
        // A record counts as a favorite when getData returns a non-null result for its diseaseID
        // with hasChild = '1'.
        val disease = dbHelper.getData("select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where diseaseID = " + diseaseID.toString() + " AND hasChild = '1'")
        return disease != null
    }

    @SuppressLint("Range", "NewApi")
    private fun getDataFromDatabase() {

        // Each lookup uses only its first row, so the disease, its class and its section must each
        // exist in VDisease.
        val disease = dbHelper.getData("select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where diseaseID = " + diseaseID.toString())
        val diseaseClass = dbHelper.getData("select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where diseaseID = " + ID.toString())
        val razd = dbHelper.getData("select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where diseaseID = " + razdel.toString())
        val excludedInfo = dbHelper.getExcludedInfo("select excludedInfo,notes from DiseaseInfo where diseaseID = " + diseaseID.toString())

        val txtName: TextView = requireView().findViewById<TextView>(R.id.txtName)
        txtName.text = disease[0].name

        val txtCode: TextView = requireView().findViewById<TextView>(R.id.txtCode)
        txtCode.text = disease[0].code

        val txtClass: TextView = requireView().findViewById<TextView>(R.id.txtClass)
        txtClass.text = diseaseClass[0].code + ", " + diseaseClass[0].name

        val txtRazdel: TextView = requireView().findViewById<TextView>(R.id.txtRazdel)
        txtRazdel.text = razd[0].name

        // A missing or empty exclusion text hides both its title row and its value row instead of
        // showing a blank entry.
        if (excludedInfo != null && excludedInfo[0].excludedInfo != "") {
            val txtExcludedInfo: TextView =
                requireView().findViewById<TextView>(R.id.txtExcludedInfo)
            txtExcludedInfo.text = excludedInfo[0].excludedInfo!!.uppercase(Locale.getDefault())
        } else {
            val trExcludedInfoTitle: TableRow =
                requireView().findViewById<TableRow>(R.id.trExcludedInfoTitle)
            trExcludedInfoTitle.visibility = View.GONE
            val trExcludedInfo: TableRow =
                requireView().findViewById<TableRow>(R.id.trExcludedInfo)
            trExcludedInfo.visibility = View.GONE
        }

        // The notes section follows the same rule, independently of the exclusion section.
        if (excludedInfo != null && excludedInfo[0].notes != "") {
            val txtAddInfo: TextView = requireView().findViewById<TextView>(R.id.txtAddInfo)
            txtAddInfo.text = excludedInfo[0].notes!!.uppercase(Locale.getDefault())
        } else {
            val trAddInfoTitle: TableRow =
                requireView().findViewById<TableRow>(R.id.trAddInfoTitle)
            trAddInfoTitle.visibility = View.GONE
            val trAddInfo: TableRow = requireView().findViewById<TableRow>(R.id.trAddInfo)
            trAddInfo.visibility = View.GONE
        }


        // The adView survives view recreation but may still belong to an earlier layout. Android
        // allows a View only one parent, and addView throws if the view already has one. So the
        // row is cleared, and the banner is detached from its old parent before it is added.
        if(requireView().findViewById<TableRow>(R.id.trAdBanner).childCount > 0)
            requireView().findViewById<TableRow>(R.id.trAdBanner).removeAllViews()

        if(this.adView!!.parent != null)
        {
            val parent = this.adView!!.parent as ViewGroup
            parent.removeView(this.adView)
        }

        requireView().findViewById<TableRow>(R.id.trAdBanner).addView(this.adView)
    }

    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsMenu(menu: Menu) {
        val itemDelete = menu.findItem(R.id.action_delete)
        //set visibility

        itemDelete.isVisible = false
        val itemFavorite: MenuItem = menu.findItem(R.id.action_favorite)
        itemFavorite.isVisible = true

        val item = menu.findItem(R.id.action_share)
        item.isVisible = true

        super.onPrepareOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_favorite -> {
                // The toggle writes through a separate helper instance and then reads the current
                // state with checkFavorite. Calling it twice flips hasChild from 0 to 1 and back
                // again.
                val db = SqlLiteDbHelper(mActivity)

                val hasFavorite = checkFavorite()

                if (hasFavorite) {
                    db.updateData("update VDisease set hasChild = 0 where diseaseID = " + diseaseID.toString())
                    // The icon is recolored directly from the new state, without querying the
                    // database again.
                    setMenuColor(false)
                } else {
                    db.updateData("update VDisease set hasChild = 1 where diseaseID = " + diseaseID.toString())
                    setMenuColor(true)
                }
            }
            R.id.action_share -> {
                try {
                    // The text is built from what the views currently show, so it matches the
                    // screen, including the section name.
                    val razdel = requireView().findViewById<TextView>(R.id.txtRazdel).text.toString()
                    val nazv = requireView().findViewById<TextView>(R.id.txtName).text.toString()
                    val KodMKB = requireView().findViewById<TextView>(R.id.txtCode).text.toString()
                    val shareBody = "РАЗДЕЛ: " + razdel + "\nНАИМЕНОВАНИЕ: " + nazv + "\nКОД МКБ-10: " + KodMKB + "\nhttps://play.google.com/store/apps/details?id=ab.mkb10&hl=ru"
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    sharingIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Subject/Title"
                    )
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    startActivity(Intent.createChooser(sharingIntent, "Отправить"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Both handled items still fall through to the superclass result rather than returning
        // true.
        return super.onOptionsItemSelected(item)
    }
}
