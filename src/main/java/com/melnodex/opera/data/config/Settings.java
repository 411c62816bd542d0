package com.melnodex.opera.data.config;

import com.melnodex.opera.ui.view.MainActivity;

/**
 * Settings shared by opera's screens while the app runs.
 */
public class Settings {

    /** The main screen, set in its onCreate; screens resolve colours against it. */
    public static MainActivity MainActivity;

    /** Set once the user agrees to play over a mobile network; asked again after a restart. */
    public static boolean PLAY_NOT_WIFI = false;
}
