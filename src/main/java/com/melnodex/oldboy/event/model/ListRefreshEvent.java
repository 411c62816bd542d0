/*
 * Event naming one list by its unique code; the no-argument constructor leaves uniqueCode null, so
 * that event names no particular list and subscribers must handle a null code.
 */
package com.melnodex.oldboy.event.model;

/**
 * Asks the list whose unique code equals uniqueCode to reload; players post it when their
 * playlist needs that list's next page.
 */
public class ListRefreshEvent extends BaseEvent {

    public String uniqueCode;

    public ListRefreshEvent(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    /**
     * Without a code, a refresh that names no list (the collection page's own reload).
     */
    public ListRefreshEvent() {
    }
}
