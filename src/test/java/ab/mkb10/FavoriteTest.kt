/*
 * Checks the favourite action, sharing and the favourites screen. The menu is driven through
 * App.menu, and the hasChild flags are read straight from the database. The favourite action must
 * flip the flag of the opened code and tint its icon to match, on lists and on cards. The
 * favourites screen lists the flagged rows and opens them as the main list does. It clears all
 * flags only when the confirm dialog gets a positive answer.
 */
package ab.mkb10

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The favourite flag, sharing a code and the favourites list. */
@RunWith(RobolectricTestRunner::class)
class FavoriteTest {
    /**
     * The query names every column that getData reads, because getColumnIndexOrThrow fails on any
     * missing one.
     */
    private val favourites = "select code, name,docid, diseaseID,parentID,hasInfo,razdel from VDisease where hasChild = '1'"

    private fun tint(app: MainActivity) = app.favoriteItem!!.icon!!.colorFilter

    /**
     * Opens a helper of its own and closes it through use. getData gives null rather than an empty
     * list when nothing is flagged, so flagged then returns null.
     */
    private fun flagged(app: MainActivity) = SqlLiteDbHelper(app).use { it.getData(favourites) }?.map { it.code }

    @Test
    fun theFavouriteActionFlipsTheFlagAndTheTint() {
        val app = App.launch()
        // Blue marks a favourite and white a code that is not; both are applied with SRC_ATOP and
        // compared by equality with the icon's filter.
        val blue = PorterDuffColorFilter(ContextCompat.getColor(app, R.color.colorBlue), PorterDuff.Mode.SRC_ATOP)
        val white = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        // The favourite action is hidden on the top level and appears once a class is open. Delete
        // stays hidden outside the favourites screen.
        assertFalse(app.favoriteItem!!.isVisible)
        app.tap("A00-B99")
        assertTrue(app.favoriteItem!!.isVisible)
        assertFalse(app.deleteItem!!.isVisible)
        // The action toggles. The first press flags A00-B99 and tints blue; the second clears the
        // flag, leaving no favourites, and tints white.
        App.menu(app, R.id.action_favorite)
        assertEquals(listOf("A00-B99"), flagged(app))
        assertEquals(blue, tint(app))
        App.menu(app, R.id.action_favorite)
        assertNull(flagged(app))
        assertEquals(white, tint(app))

        // On the card, and the tint follows the stored flag when the card is opened again.
        app.tap("A00-A09")
        app.tap("A00")
        app.tap("A00.1")
        // On the card the action flags the subcode A00.1 itself; A00-B99 was cleared above, so
        // A00.1 is the only favourite.
        App.menu(app, R.id.action_favorite)
        assertEquals(listOf("A00.1"), flagged(app))
        App.back(app)
        app.tap("A00.1")
        assertEquals(blue, tint(app))
    }

    @Test
    fun theFavouritesListOpensItsRowsAndIsClearedOnlyOnYes() {
        val app = App.launch()
        // Nothing is flagged yet, so the favourites screen shows txtNoCodes.
        App.menu(app, R.id.favoriteFragment)
        assertTrue(app.screen is FavoriteFragment)
        assertTrue(app.shown(R.id.txtNoCodes))
        App.back(app)
        app.tap("J00-J99")
        app.tap("J00-J06")
        app.tap("J02")
        // J02 is flagged from its subcode list and J02.9 from its card. That gives two favourites:
        // a code with subcodes and one without.
        App.menu(app, R.id.action_favorite)
        app.tap("J02.9")
        App.menu(app, R.id.action_favorite)

        App.menu(app, R.id.favoriteFragment)
        assertTrue(app.deleteItem!!.isVisible)
        assertFalse(app.favoriteItem!!.isVisible)
        assertEquals(listOf("J02", "J02.9"), app.codes())
        assertFalse(app.shown(R.id.txtNoCodes))
        // As on the main list, a flagged code with subcodes opens its subcode list, and a code
        // without subcodes opens its card.
        app.tap("J02")
        assertEquals(listOf("J02.0", "J02.8", "J02.9"), app.codes())
        App.back(app)
        app.tap("J02.9")
        assertEquals("ОСТРЫЙ ФАРИНГИТ НЕУТОЧНЕННЫЙ", app.text(R.id.txtName))
        App.back(app)

        // Opens the confirm dialog through the delete action, checks its question and presses the
        // given button. getLatestDialog returns the dialog shown last, so each call reads the one
        // it opened.
        fun answer(button: Int) {
            App.menu(app, R.id.action_delete)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Вы действительно хотите очистить список?",
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(button).performClick()
            App.idle()
        }
        // A negative answer leaves both the rows on screen and the stored flags.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("J02", "J02.9"), app.codes())
        assertEquals(listOf("J02", "J02.9"), flagged(app))
        // A positive answer empties the list at once and clears every flag in the database.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(emptyList<String>(), app.codes())
        assertTrue(app.shown(R.id.txtNoCodes))
        assertNull(flagged(app))
    }

    @Test
    fun shareSendsTheCodeAsText() {
        val app = App.launch()
        app.tap("I00-I99")
        app.tap("I10-I15")
        app.tap("I10")
        assertTrue(app.favoriteItem!!.isVisible)
        App.menu(app, R.id.action_share)
        // Share wraps its plain-text intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        // Four lines are expected: the section, the name and the code, each with its label, then
        // the store link.
        assertEquals("РАЗДЕЛ: БОЛЕЗНИ, ХАРАКТЕРИЗУЮЩИЕСЯ ПОВЫШЕННЫМ КРОВЯНЫМ ДАВЛЕНИЕМ\n" +
            "НАИМЕНОВАНИЕ: ЭССЕНЦИАЛЬНАЯ [ПЕРВИЧНАЯ] ГИПЕРТЕНЗИЯ\nКОД МКБ-10: I10\n" +
            "https://play.google.com/store/apps/details?id=ab.mkb10&hl=ru", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
