package com.melnodex.oldboy.event.model;

/**
 * The resource rid was added to (favorite true) or removed from the favourites.
 */
public class FavoriteChangedEvent extends BaseEvent {

    public boolean favorite;
    public int rid;

    public FavoriteChangedEvent(boolean favorite, int rid) {
        this.favorite = favorite;
        this.rid = rid;
    }
}
