/*
 * Search result holding one fair; hasResult is true exactly when a non-null fair was passed to the
 * constructor.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.Fair;

public class FairSearchResultEvent  extends SearchResultEvent {
    Fair fair = null;

    public FairSearchResultEvent(Fair result) {
        this.fair = result;
    }

    @Override
    public boolean hasResult() {
        return fair != null;
    }

    public Fair getFair() {
        return fair;
    }
}
