// Stand-in for the payment gateway SDK's saved-cards response.
package com.cashfree.pg.core.api.card.vault;

import java.util.List;

public class SavedCardsResponse {
    private final List<SavedCards> savedCards;

    public SavedCardsResponse(List<SavedCards> savedCards) {
        this.savedCards = savedCards;
    }

    public List<SavedCards> getSavedCards() {
        return savedCards;
    }

    public static class SavedCards {
        public String instrumentID;

        public SavedCards(String instrumentID) {
            this.instrumentID = instrumentID;
        }
    }
}
