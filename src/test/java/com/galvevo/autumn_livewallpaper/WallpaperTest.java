/*
 * Drives the wallpaper engine under Robolectric in the same order as a wallpaper host. showEngine
 * creates the engine, forces drawing on, sizes a 480x800 surface and makes it visible, which
 * starts the frame loop. surfaceCanvas captures the surface's recording canvas, and nextFrame
 * advances the main looper by about one frame. The tests cover the frame rate and stopping when
 * hidden, leaf respawn, wrapping and speed, tilt drift with sensor registration, and the touch
 * ring. WallpaperSettingsTest reuses these helpers.
 */
package com.galvevo.autumn_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** Starts the engine as the wallpaper host does and shows it on a 480x800 surface. */
    static Wallpaper.WallpaperEngine showEngine() throws Exception {
        // setupService runs the service's own creation first, so the engine is made by a fully
        // created service.
        Wallpaper.WallpaperEngine engine =
                (Wallpaper.WallpaperEngine) Robolectric.setupService(Wallpaper.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The engine's onCreate runs before any surface callback, as it would under a real host.
        engine.onCreate(holder);
        // The host allows drawing when it attaches a surface, which Robolectric's host never does.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        // Later tests rely on these sizes: 800 is the bottom edge, and 480 plus a 30-pixel margin
        // on each side sets where leaves wrap.
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        // Becoming visible starts the frames and registers the orientation listener, as the sensor
        // test shows.
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** The surface hands out one canvas, which records what each frame draws. */
    static ShadowCanvas surfaceCanvas(Wallpaper.WallpaperEngine engine) {
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        // The lock and post in this helper record an empty frame, which is discarded so
        // descriptions hold only the frames that follow.
        shadow.resetCanvasHistory();
        return shadow;
    }

    static void nextFrame() {
        // 34 ms is just longer than a thirtieth of a second, so each call lets one scheduled frame
        // run.
        ShadowLooper.idleMainLooper(34, TimeUnit.MILLISECONDS);
    }

    @Test
    public void shownEngineDrawsBackgroundAndFallingLeavesAbout30TimesASecondUntilHidden() throws Exception {
        Wallpaper.WallpaperEngine engine = showEngine();
        ShadowCanvas canvas = surfaceCanvas(engine);
        FallingObject leaf = engine.fallingObjects.get(0);
        float y = leaf.yPos;

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The distance fallen divided by the step per frame counts the frames. One second should
        // give 30, give or take 1.
        assertEquals(30, (leaf.yPos - y) / (leaf.ySpeed * leaf.globalSpeed), 1);
        // The 480-pixel-wide art is scaled to the display's 320 pixels, the leaves drawn over it.
        assertTrue(canvas.getDescription().contains("drawable/autumn_1 scaled to 320 x 533"));
        assertTrue(canvas.getDescription().contains("drawable/leaf_"));

        engine.onVisibilityChanged(false);
        y = leaf.yPos;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While hidden, no frame runs, so the leaf does not move at all.
        assertEquals(y, leaf.yPos, 0);
    }

    @Test
    public void leavesRespawnAboveTheTopAndWrapPastTheSidesAtTheChosenSpeed() throws Exception {
        FallingObject leaf = showEngine().fallingObjects.get(0);
        // With no horizontal speed, xPos changes only by wrapping in the checks below.
        leaf.xSpeed = 0;
        // 801 is one pixel below the 800-pixel surface, so the leaf must restart at or above the
        // top.
        leaf.yPos = 801;
        leaf.draw(new Canvas());
        assertTrue(leaf.yPos <= 0);

        // Wrap limits traced: 509 stays inside the 510 edge, 511 jumps to -30, and -31 jumps back
        // to 510.
        leaf.xPos = 509;
        leaf.draw(new Canvas());
        assertEquals(509, leaf.xPos, 0);
        leaf.xPos = 511;
        leaf.draw(new Canvas());
        assertEquals(-30, leaf.xPos, 0);
        leaf.xPos = -31;
        leaf.draw(new Canvas());
        assertEquals(510, leaf.xPos, 0);

        // Speed index 0 gives a multiplier of 0.75 and index 2 gives 2.25.
        leaf.SetSpeed(0);
        assertEquals(0.75f, leaf.globalSpeed, 0);
        leaf.SetSpeed(2);
        assertEquals(2.25f, leaf.globalSpeed, 0);
    }

    @Test
    public void tiltDriftsTheLeavesWhileShownAndSensorEnabled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // The sensor is added before the engine is shown, because the engine registers its
        // listener when it becomes visible.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        Wallpaper.WallpaperEngine engine = showEngine();
        assertEquals(1, sensors.getListeners().size());

        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {0, 0, 45}).build());
        FallingObject leaf = engine.fallingObjects.get(0);
        float x = leaf.xPos;
        // drawFrame is called directly so that exactly one frame's drift is measured.
        engine.drawFrame();
        assertEquals(x - 4 * leaf.scale * 0.5f * leaf.globalSpeed, leaf.xPos, 0.001);

        engine.onVisibilityChanged(false);
        assertTrue(sensors.getListeners().isEmpty());

        engine.onVisibilityChanged(true);
        // With the preference off, the engine ends with no listener and a zero roll, even though
        // it was listening just before.
        context.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("is_sensor_enabled", false).commit();
        engine.onVisibilityChanged(true);
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(0, engine.rollAngle, 0);
    }

    @Test
    public void dragShowsARingUnderTheFingerUntilReleased() throws Exception {
        Wallpaper.WallpaperEngine engine = showEngine();
        ShadowCanvas canvas = surfaceCanvas(engine);

        // A move with no down event before it is enough to put the ring at 100, 200.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
        nextFrame();
        assertEquals(1, canvas.getCirclePaintHistoryCount());
        assertEquals(100, canvas.getDrawnCircle(0).centerX, 0);
        assertEquals(200, canvas.getDrawnCircle(0).centerY, 0);

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        // History is cleared after the release so that only the next frame's drawing is checked.
        canvas.resetCanvasHistory();
        nextFrame();
        assertFalse(canvas.hasDrawnCircle());
    }
}
