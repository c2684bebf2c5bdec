package ab.mkb10

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Hosts the screens in a navigation graph, owns the options menu that the screens show and tint,
 * and keeps the interstitial ad with its counters.
 */
class MainActivity : AppCompatActivity() {

    val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    var favoriteItem: MenuItem? = null
    var deleteItem: MenuItem? = null
    // True when the user left the app through an ad today: then no interstitial is shown.
    var noAdtoday: Boolean? = null
    // Row taps on the main list since the last interstitial.
    var clickCount = 0
    lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val db = TinyDB(this)
        val today = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Calendar.getInstance().time)
        noAdtoday = db.getString("dateClick") == today
        clickCount = db.getInt("clickCount")
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = AD_UNIT_ID
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        setContentView(R.layout.activity_main)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        favoriteItem = menu.findItem(R.id.action_favorite)
        deleteItem = menu.findItem(R.id.action_delete)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.favoriteFragment) {
            findNavController(R.id.nav_host_fragment).navigate(R.id.favoriteFragment)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
