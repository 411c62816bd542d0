/*
 * One report menu entry as an immutable value: id, title and icon are final and set only in the
 * constructor.
 */
package com.gallavia.ksing.utils;

/**
 * Entries of the report menu of a recording.
 */
public class ReportMenu {

    public static class Item {
        public final int id;
        public final String title;
        public final int icon;

        /**
         * @param icon a drawable id, 0 for none
         */
        public Item(int id, String title, int icon) {
            this.id = id;
            this.title = title;
            this.icon = icon;
        }
    }
}
