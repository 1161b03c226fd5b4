/*
 * Builds the wallpaper's preference screen from the wallpapersettings XML resource, kept in the
 * wallpaper's own named preference store.
 */
package com.galvevo.autumn_livewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that the wallpaper picker opens. It stores the preferences under
 * Wallpaper.SHARED_PREFS_NAME, where the engine listens for their changes.
 */
public class WallpaperSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is set before the XML is loaded, because the preferences bind to whichever
        // store the manager names when they are added.
        getPreferenceManager().setSharedPreferencesName(Wallpaper.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.wallpapersettings);
    }
}
