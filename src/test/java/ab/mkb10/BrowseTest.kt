/*
 * Walks the levels with tap and back, checking after each step which codes the list shows and that
 * the bar title follows the opened code. Back steps are expected to bring each list back with the
 * rows it had. A subcode, or a code without subcodes, opens its DiagnosisFragment card. The card
 * test reads the name, code, class, section and info fields, and the visibility of the four info
 * rows.
 */
package ab.mkb10

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Browsing the levels of the code book and the card of a code. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @Test
    fun browsesDownToTheCardAndBackToTheListsAsTheyWere() {
        val app = App.launch()
        app.tap("A00-B99")
        assertEquals("A00-B99", app.barTitle)
        assertEquals(listOf("A00-A09", "A30-A49"), app.codes())
        app.tap("A00-A09")
        assertEquals(listOf("A00"), app.codes())
        app.tap("A00")
        assertEquals(listOf("A00.0", "A00.1", "A00.9"), app.codes())
        // A subcode opens the card, whose title is the subcode itself.
        app.tap("A00.9")
        assertTrue(app.screen is DiagnosisFragment)
        assertEquals("A00.9", app.barTitle)

        App.back(app)
        assertEquals(listOf("A00.0", "A00.1", "A00.9"), app.codes())
        // Two more backs pass the A00 list and come back to the sections of the class.
        App.back(app)
        App.back(app)
        assertEquals(listOf("A00-A09", "A30-A49"), app.codes())
        // A code without subcodes opens its card at once.
        app.tap("A30-A49")
        app.tap("A33")
        assertEquals("СТОЛБНЯК НОВОРОЖДЕННОГО", app.text(R.id.txtName))
        // Three backs leave the card and then the section and class lists, reaching the three
        // top-level classes.
        App.back(app)
        App.back(app)
        App.back(app)
        assertEquals(listOf("A00-B99", "I00-I99", "J00-J99"), app.codes())
    }

    @Test
    fun theCardShowsTheCodeWithItsClassSectionAndInfo() {
        val app = App.launch()
        app.tap("J00-J99")
        app.tap("J00-J06")
        app.tap("J00")
        assertEquals("ОСТРЫЙ НАЗОФАРИНГИТ [НАСМОРК]", app.text(R.id.txtName))
        assertEquals("J00", app.text(R.id.txtCode))
        // The class line is the class's code, a comma and its name; the section line has only the
        // section's name.
        assertEquals("J00-J99, БОЛЕЗНИ ОРГАНОВ ДЫХАНИЯ", app.text(R.id.txtClass))
        assertEquals("ОСТРЫЕ РЕСПИРАТОРНЫЕ ИНФЕКЦИИ ВЕРХНИХ ДЫХАТЕЛЬНЫХ ПУТЕЙ", app.text(R.id.txtRazdel))
        assertEquals("НАЗОФАРИНГИТ ХРОНИЧЕСКИЙ (J31.1); ФАРИНГИТ БДУ (J02.9); " +
            "РИНИТ АЛЛЕРГИЧЕСКИЙ (J30.1-J30.4), ВАЗОМОТОРНЫЙ (J30.0)", app.text(R.id.txtExcludedInfo))
        // txtAddInfo holds the notes, so with both values present all four rows show.
        assertEquals("ВКЛЮЧЕНЫ: НАСМОРК ОСТРЫЙ, РИНИТ ОСТРЫЙ, ИНФЕКЦИОННЫЙ НАЗОФАРИНГИТ БДУ", app.text(R.id.txtAddInfo))
        assertEquals(listOf(true, true, true, true), infoRows(app))

        // Without any info both titles and values are hidden.
        App.back(app)
        // Back from the J00 card gives the J00-J06 list, where J02 opens its subcodes.
        app.tap("J02")
        app.tap("J02.9")
        assertEquals("ОСТРЫЙ ФАРИНГИТ НЕУТОЧНЕННЫЙ", app.text(R.id.txtName))
        assertEquals(listOf(false, false, false, false), infoRows(app))

        // With excluded info and empty notes only the notes are hidden.
        val hypertension = App.launch()
        hypertension.tap("I00-I99")
        hypertension.tap("I10-I15")
        hypertension.tap("I10")
        assertEquals("С ВОВЛЕЧЕНИЕМ СОСУДОВ ГОЛОВНОГО МОЗГА (I60-I69), ГЛАЗА (H35.0)",
            hypertension.text(R.id.txtExcludedInfo))
        assertEquals(listOf(true, true, false, false), infoRows(hypertension))
    }

    /**
     * Gives the visibility of the excluded-info title and value rows, then the notes title and
     * value rows.
     */
    private fun infoRows(app: MainActivity) =
        listOf(R.id.trExcludedInfoTitle, R.id.trExcludedInfo, R.id.trAddInfoTitle, R.id.trAddInfo).map { app.shown(it) }
}
