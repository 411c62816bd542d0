package com.melnodex.oldboy.event.model;

/**
 * Asks the list whose unique code equals uniqueCode to reload.
 */
public class ListRefreshEvent extends BaseEvent {

    public String uniqueCode;

}
