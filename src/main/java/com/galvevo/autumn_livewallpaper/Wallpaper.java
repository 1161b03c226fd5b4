/*
 * A live wallpaper service whose engine paints a background bitmap and a list of falling leaves at
 * a fixed frame rate. The engine constructor builds the leaves, loads a background, subscribes to
 * the shared preferences and applies them at once; any later preference change rebuilds the
 * leaves, reloads the background and reapplies the speed. drawFrame paints one frame and reposts
 * itself through the handler while the wallpaper is visible. Visibility and surface callbacks stop
 * that loop and register or unregister the orientation listener, whose roll angle each
 * FallingObject reads for sideways drift.
 */
package com.galvevo.autumn_livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

public class Wallpaper extends WallpaperService {
    public Context context;

    public static final String SHARED_PREFS_NAME="wallpaper_settings";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        public SensorManager sm;

        private final Handler mHandler = new Handler();
        private final Paint mPaint = new Paint();

        private SharedPreferences mPrefs;
        private float xOffset = 0;
        private float yOffset = 0;
        /**
         * -1 means no finger is moving; drawTouchPoint draws only when both values are at least 0.
         */
        private float mTouchX = -1;
        private float mTouchY = -1;

        public Canvas mCanvas;

        public float mCenterX, mCenterY;
        public float mWidth, mHeight;

        public float headingAngle = 0.0f;
        public float pitchAngle = 0.0f;
        /**
         * FallingObject.draw reads this value, and RegisterSensors resets it to 0 when the sensor
         * setting is off.
         */
        public float rollAngle = 0.0f;

        private final SensorEventListener myOrientationListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                    // Orientation events carry azimuth, pitch and roll in degrees, in that order.
                    headingAngle = sensorEvent.values[0];
                    pitchAngle = sensorEvent.values[1];
                    rollAngle = sensorEvent.values[2];
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        /**
         * Tracks listener state so that RegisterSensors never registers twice and never
         * unregisters a listener that is not registered.
         */
        public boolean IsSensorRegistered = false;
        public boolean IsSensorEnabled = true;

        /**
         * The frame delay is 1000 / SETTINGS_FPS truncated to whole milliseconds, so 30 gives 33
         * ms.
         */
        public float SETTINGS_FPS = 30;

        public int background_id = 0;//default: autumn_1

        public int numFallingObjects = 15;

        Bitmap background;

        private boolean mVisible;

        public Vector<FallingObject> fallingObjects;

        private final Runnable mDrawWallpaper = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        WallpaperEngine() {
            super();
            final Paint paint = mPaint;
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            // At this point the default count of 15 is used; the preference call below rebuilds
            // the list with the stored count.
            GenerateFallingObjects();

            SetBackground(R.drawable.autumn_1);

            sm = (SensorManager) getSystemService(SENSOR_SERVICE);

            mPrefs = Wallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            // A null key makes the listener apply every setting once at startup.
            onSharedPreferenceChanged(mPrefs, null);

        }

        public void SetBackground(int Resource) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();

            background = BitmapFactory.decodeResource(getResources(), Resource);

            // Scales to the display width while keeping the aspect ratio: with a 720 pixel
            // display, a 480 x 800 bitmap becomes 720 x 1200.
            if (width != 480)
                background = Bitmap.createScaledBitmap(background, width, background.getHeight() * width / background.getWidth(), false);

        }

        public void GenerateFallingObjects() {
            Bitmap obj;
            fallingObjects = new Vector<FallingObject>();
            int Resource;

            Random rand = new Random();

            for (int ii = 0; ii < numFallingObjects; ii++) {
                // nextInt(6) returns 0 to 5, so each leaf picks one of the six drawables and the
                // default branch is never reached.
                switch (rand.nextInt(6)) {
                    case 0:
                        Resource = R.drawable.leaf_1;
                        break;
                    case 1:
                        Resource = R.drawable.leaf_2;
                        break;
                    case 2:
                        Resource = R.drawable.leaf_3;
                        break;
                    case 3:
                        Resource = R.drawable.leaf_4;
                        break;
                    case 4:
                        Resource = R.drawable.leaf_5;
                        break;
                    case 5:
                        Resource = R.drawable.leaf_6;
                        break;
                    default:
                        Resource = R.drawable.leaf_1;
                        break;
                }
                obj = BitmapFactory.decodeResource(getResources(), Resource);
                FallingObject fallingObject = new FallingObject(this, obj);
                fallingObjects.add(fallingObject);
            }
            // The list is sorted by ascending scale, so small leaves are drawn first and larger
            // ones paint over them.
            Collections.sort(fallingObjects, new ScaleComparator()); //for overlapping
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

            IsSensorEnabled = preferences.getBoolean("is_sensor_enabled", true);

            numFallingObjects = Integer.parseInt(preferences.getString("falling_objects", "15"));
            // Any preference change rebuilds every leaf, so all positions and scales start fresh.
            GenerateFallingObjects();

            background_id = Integer.parseInt(preferences.getString("background", "0"));

            int backgroundResource;
            switch (background_id) {
                case 0:
                    backgroundResource = R.drawable.autumn_1;
                    break;
                case 1:
                    backgroundResource = R.drawable.autumn_2;
                    break;
                case 2:
                    backgroundResource = R.drawable.autumn_3;
                    break;
                case 3:
                    backgroundResource = R.drawable.autumn_4;
                    break;
                default:
                    backgroundResource = R.drawable.autumn_1;
                    break;
            }
            SetBackground(backgroundResource);

            // Speed is applied after the rebuild, because new leaves start with a globalSpeed of
            // 2.
            int Speed = Integer.parseInt(preferences.getString("speed", "0"));
            for (int ii = 0; ii < fallingObjects.size(); ii++)
                fallingObjects.get(ii).SetSpeed(Speed);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Touch events are needed for onTouchEvent to track the finger.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            mHandler.removeCallbacks(mDrawWallpaper);
            RegisterSensors(false);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                // mVisible is set first, so drawFrame reposts itself and the loop starts.
                drawFrame();
                RegisterSensors(true);
            } else {
                mHandler.removeCallbacks(mDrawWallpaper);
                RegisterSensors(false);
            }
        }

        public void RegisterSensors(boolean Activate) {
            // When the sensor setting is off, every call unregisters the listener and zeroes the
            // angles, so leaves fall without drift.
            if (IsSensorEnabled) {
                if (!Activate && IsSensorRegistered) {
                    sm.unregisterListener(myOrientationListener);
                    IsSensorRegistered = false;
                } else if (!IsSensorRegistered && Activate) {
                    sm.registerListener(myOrientationListener,
                            sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                            SensorManager.SENSOR_DELAY_NORMAL);
                    IsSensorRegistered = true;
                }
            } else {
                if (IsSensorRegistered) {
                    sm.unregisterListener(myOrientationListener);
                    IsSensorRegistered = false;
                }
                headingAngle = 0.0f;
                pitchAngle = 0.0f;
                rollAngle = 0.0f;
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);


            mCenterX = width / 2.0F;
            mCenterY = height / 2.0F;
            mWidth = width;
            mHeight = height;

            // Each leaf takes the new bounds and a new random x within the new width.
            for (int ii = 0; ii < fallingObjects.size(); ii++)
                fallingObjects.get(ii).updateDimension(width, height);
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(mDrawWallpaper);
            RegisterSensors(false);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            // Redraws at once when the home screen scrolls.
            drawFrame();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only a moving finger is tracked; down, up and other actions clear the point.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTouchX = event.getX();
                mTouchY = event.getY();
            } else {
                mTouchX = -1;
                mTouchY = -1;
            }
            super.onTouchEvent(event);
        }

        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    c.drawBitmap(background, 0, 0, null);
                    for (int ii = 0; ii < fallingObjects.size(); ii++) {
                        fallingObjects.get(ii).draw(c);
                    }
                    // A respawned leaf has a new scale, so the order is restored for the next frame.
                    Collections.sort(fallingObjects, new ScaleComparator());
                    drawTouchPoint(c);
                }
            } finally {
                // Unlocking in finally posts the surface even if drawing throws.
                if (c != null) holder.unlockCanvasAndPost(c);
            }
            // Removing the pending callback before posting keeps at most one frame queued, so
            // extra drawFrame calls from offset, surface or visibility events do not start a
            // second loop.
            mHandler.removeCallbacks(mDrawWallpaper);
            if (mVisible) {
                mHandler.postDelayed(mDrawWallpaper, (long) (1000 / SETTINGS_FPS));
            }
        }

        void drawTouchPoint(Canvas c) {
            if (mTouchX >= 0 && mTouchY >= 0) {
                c.drawCircle(mTouchX, mTouchY, 80, mPaint);
            }
        }

        private class ScaleComparator implements Comparator<FallingObject> {
            @Override
            public int compare(FallingObject o1, FallingObject o2) {
                // Orders leaves by ascending scale, and equal scales compare as 0.
                return (o1.scale < o2.scale) ? -1 : (o1.scale == o2.scale) ? 0 : 1;
            }
        }
    }
}
