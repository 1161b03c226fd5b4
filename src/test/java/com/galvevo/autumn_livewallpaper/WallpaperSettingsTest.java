/*
 * Checks the settings screen end to end. The wallpaper service's metadata must name
 * WallpaperSettings as its settings activity. Choices tapped in the settings dialogs must change a
 * running engine's object count, background and speed. A stored background id that is out of range
 * must draw the first background. The choose helper works through the real preference list and
 * dialogs, and it reuses WallpaperTest's helpers to show the engine and record its frames.
 */
package com.galvevo.autumn_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    /** Taps the preference under key, then the choice at index in the dialog that it opens. */
    static void choose(WallpaperSettings settings, String key, int index) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Each list row's item is the Preference object itself, so an identity match marks the
            // row for that key.
            if (list.getItemAtPosition(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling lets the click open its dialog before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        // The second idle lets the stored choice reach the engine before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pickerOpensSettingsWhoseChoicesReachTheRunningEngineAndUnknownBackgroundFallsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GET_META_DATA is needed because WallpaperInfo reads the settings activity from the
        // service's metadata. The first service that answers the wallpaper intent is taken.
        ResolveInfo service = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        String activity = new WallpaperInfo(context, service).getSettingsActivity();
        assertEquals(WallpaperSettings.class.getName(), activity);

        Wallpaper.WallpaperEngine engine = WallpaperTest.showEngine();
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        // Worked choices: falling_objects index 0 leaves 5 objects, background index 2 gives
        // background_id 2, drawn as autumn_3, and speed index 2 gives a globalSpeed of 2.25.
        choose(settings, "falling_objects", 0);
        choose(settings, "background", 2);
        choose(settings, "speed", 2);

        assertEquals(5, engine.fallingObjects.size());
        assertEquals(2, engine.background_id);
        assertEquals(2.25f, engine.fallingObjects.get(4).globalSpeed, 0);
        ShadowCanvas canvas = WallpaperTest.surfaceCanvas(engine);
        WallpaperTest.nextFrame();
        // The trailing space matches autumn_3 only as a whole name, not as the start of a longer
        // name.
        assertTrue(canvas.getDescription().contains("drawable/autumn_3 "));

        // A stored background id outside 0 to 3 falls back to autumn_1.
        settings.getPreferenceManager().getSharedPreferences().edit().putString("background", "7").commit();
        // History is cleared so that only the frame drawn after the change is checked.
        canvas.resetCanvasHistory();
        WallpaperTest.nextFrame();
        assertTrue(canvas.getDescription().contains("drawable/autumn_1 "));
    }
}
