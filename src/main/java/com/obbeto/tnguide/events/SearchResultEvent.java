package com.obbeto.tnguide.events;

/**
 * Each subclass decides what counts as a result in its own hasResult.
 */
public abstract class SearchResultEvent extends GuideEvent {


    /**
     * @return true wenn die Suchanfrage ein Ergebnis hatte. Style ist abhaengig von der Implementation.
     */
    abstract public boolean hasResult();
}
