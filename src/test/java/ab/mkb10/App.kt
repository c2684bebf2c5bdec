/*
 * Test helpers that start MainActivity from the manifest's launch intent and act on it as a user
 * would. Each action drains the main looper, so navigation and list updates have finished before a
 * test reads the screen. The extensions reach the fragment the nav host shows and read its rows
 * and cells by view id.
 */
package ab.mkb10

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the app as a user does: launched from its manifest, then taps and menu actions. */
object App {
    @Suppress("UNCHECKED_CAST")
    fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        // Starting from the manifest's launch intent also checks that the manifest names a
        // launcher; the !! fails the test when it has none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Class.forName(intent.component!!.className) as Class<MainActivity>
        // setup runs the activity through create, start, postCreate, resume and visible; the idle
        // after it lets posted work finish.
        return Robolectric.buildActivity(activity, intent).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    fun menu(activity: MainActivity, id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }
}

/**
 * This is the fragment that the nav host's child manager marks as the primary navigation fragment,
 * meaning the screen now shown.
 */
val MainActivity.screen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

val MainActivity.barTitle: String get() = supportActionBar!!.title.toString()

fun MainActivity.text(id: Int): String = screen.requireView().findViewById<TextView>(id).text.toString()

fun MainActivity.shown(id: Int): Boolean = screen.requireView().findViewById<View>(id).visibility == View.VISIBLE

private fun MainActivity.rowViews(): List<View> {
    val view = screen.requireView()
    // The list is either the screen's root view or the first RecyclerView among its direct
    // children; first() throws when there is none.
    val list = view as? RecyclerView ?: (view as ViewGroup).let { group ->
        (0 until group.childCount).map(group::getChildAt).filterIsInstance<RecyclerView>().first()
    }
    // Only child views the RecyclerView has laid out are returned, so rows scrolled out of view
    // are missing.
    return (0 until list.childCount).map(list::getChildAt)
}

private fun View.cell(id: Int) = findViewById<TextView>(id).text.toString()

/** The rows the current list shows, as "code name". */
fun MainActivity.rows(): List<String> = rowViews().map { "${it.cell(R.id.txtCode)} ${it.cell(R.id.txtName)}" }

fun MainActivity.codes(): List<String> = rowViews().map { it.cell(R.id.txtCode) }

/** Taps the row of the code, a second after the last tap: the lists ignore faster taps. */
fun MainActivity.tap(code: String) {
    // idleFor also runs every task that falls due within that second.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // Throws NoSuchElementException when no laid-out row has the code.
    rowViews().first { it.cell(R.id.txtCode) == code }.performClick()
    App.idle()
}
