/*
 * Builds a vertical column with one text row per saved card, showing the card's instrument id, and
 * attaches it to the parent on construction. cards is a copy of the given list, so changes to the
 * caller's list do not reach it. Observable removes rows by index, so the rows line up with cards
 * only while each removed row's card is also removed from cards.
 */
package savedcards

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cashfree.pg.core.api.CFTheme
import com.cashfree.pg.core.api.card.vault.SavedCardsResponse.SavedCards

/**
 * The saved cards of a checkout, one row per card, added to the given parent.
 */
class SavedCardsSection(parent: ViewGroup, savedCards: List<SavedCards>, activity: Activity, val theme: CFTheme?) {
    @JvmField
    val cards: MutableList<SavedCards> = ArrayList(savedCards)
    @JvmField
    val container = LinearLayout(activity)
    @JvmField
    val adapter = Adapter()

    init {
        container.orientation = LinearLayout.VERTICAL
        for (card in cards) {
            container.addView(TextView(activity).apply { text = card.instrumentID })
        }
        parent.addView(container)
    }

    inner class Adapter {
        @JvmField
        val observable = Observable()
    }

    inner class Observable {
        /** Removes the row at [position]. */
        fun notifyItemRemoved(position: Int) {
            container.removeViewAt(position)
        }
    }
}
