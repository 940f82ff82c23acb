/*
 * A live wallpaper whose engine draws an analog clock on each frame. It draws a full-screen
 * background that switches between two images from one frame to the next, then a dial, a date
 * badge showing the day of the month, and hour, minute and second hands rotated from the current
 * time. Bitmaps are picked by building drawable names from indices kept in shared preferences.
 * They are all scaled by one factor so the background covers the stored screen size, and the dial
 * is placed at the centre or at saved coordinates. A Handler on the main looper redraws and then
 * reschedules itself on 500 ms boundaries while the wallpaper is visible. Visibility changes start
 * and stop that loop, and onDestroy stops it before the bitmaps are recycled.
 */
package com.valdario.clock.lwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.valdario.clock.R;
import com.valdario.clock.activity.MainActivity;

import java.util.Calendar;
import java.util.Locale;

public class LWPWallpaperEngine extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    /**
     * One engine per wallpaper instance. All of its drawing state lives in the fields below and is
     * filled by SetBitmaps before Draw can use it.
     */
    public class MyWallpaperEngine extends Engine {

        /**
         * The only message the update Handler handles; each one triggers one frame.
         */
        static final int MSG_UPDATE_TIME = 0;

        Bitmap
                backgroundClock, // background - clock
                hourHand, // hour hand of clock
                minuteHand, // minute hand of clock
                secondsHand, // second hand of clock
                backgroundImage, // the background for the whole screen
                backgroundImage1,
                date, bolt;



        /**
         * Set from the scaled dial bitmap and used for both axes when positioning, so the dial is
         * treated as square.
         */
        int clockWidth; // width of clock background image
        int width, height; // screen dimensions
        /**
         * Top-left corner of the dial on screen. The pair (-1, -1) makes DrawClockBackground
         * centre the dial instead.
         */
        int x, y; // position of clock
        /**
         * Screen point the hands and date rotate around and are centred on, derived from x, y and
         * clockWidth.
         */
        int centerX, centerY;

        int batteryLevel = 100;

        String dayOfMonth;

        /**
         * Chooses which of the two background bitmaps the next Draw uses; each call flips it.
         */
        boolean change = false;

        /**
         * Frame period in milliseconds; frames are aligned to multiples of this value of
         * wall-clock time.
         */
        long updateRate = 500;


        Paint handsPaint, textPaint;



        Handler update;

        MyWallpaperEngine() {
            // Resetting the counter to "1" on each new engine lets onVisibilityChanged reload
            // bitmaps again for the next few times the wallpaper is shown.
            SharedPreferences preferences = getSharedPreferences(getString(R.string.counterPrefName), MODE_PRIVATE);
            preferences.edit().putString("c", "1").apply();


            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right
            // after registering. Registering on the application context means onDestroy must
            // unregister on that same context.
            getApplicationContext().registerReceiver(this.mBatInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            mGestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

            // Runs on the main looper, so every frame and every bitmap access happens on the UI
            // thread.
            update = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message message) {
                    switch(message.what) {
                        case MSG_UPDATE_TIME:
                            Draw();
                            // The frame is drawn before the visibility check, so a message already
                            // queued still paints once, but the chain stops as soon as the
                            // wallpaper is hidden.
                            if (!isVisible()) return;
                            // schedule the next frame on the next multiple of updateRate
                            long systemT = System.currentTimeMillis();
                            // Example: at 1234567 ms, 1234567 % 500 = 67, so the delay is 433 and
                            // the next frame fires at 1235000.
                            long timeToNextUpdate = updateRate - systemT % updateRate;
                            update.sendEmptyMessageDelayed(MSG_UPDATE_TIME, timeToNextUpdate);
                            break;
                    }
                }
            };
        }

        private void Draw() {
            try {
                // Two digits in Locale.US, so the 5th becomes "05" whatever the device locale.
                dayOfMonth = String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;

                try{
                    canvas = holder.lockCanvas();

                    if (canvas != null) {
                        // Clears the previous frame fully, because the background below may be
                        // smaller than the surface and leave uncovered areas.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        // Draw background image
                        if (change) {
                            Matrix matrix = new Matrix();
                            // Centres the bitmap. When it is wider than the screen dx is negative,
                            // so a 1200 px bitmap on a 1080 px screen gives dx = -60 and the same
                            // amount is cropped on each side.
                            float dx = ((float) width - (float) backgroundImage.getWidth()) / 2.0f;
                            float dy = ((float) height - (float) backgroundImage.getHeight()) / 2.0f;
                            matrix.setTranslate(dx, dy);
                            canvas.drawBitmap(backgroundImage, matrix, handsPaint);
                            change = false;
                        } else {
                            Matrix matrix = new Matrix();
                            float dx = ((float) width - (float) backgroundImage1.getWidth()) / 2.0f;
                            float dy = ((float) height - (float) backgroundImage1.getHeight()) / 2.0f;
                            matrix.setTranslate(dx, dy);
                            canvas.drawBitmap(backgroundImage1, matrix, handsPaint);
                            change = true;
                        }

                        // Draw order sets the layering: background, then dial, then date badge,
                        // then the hands on top.
                        DrawClockBackground(canvas);

                        DrawDate(canvas);
                        DrawMainClockHands(canvas);
                    }
                }

                finally {
                    // Only unlocks a canvas that was actually locked; lockCanvas can return null
                    // when the surface is not ready.
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
            } catch (Throwable e) {
                // Any failure while drawing, such as missing or recycled bitmaps, is logged and
                // the frame is skipped, so the Handler loop keeps running.
                e.printStackTrace();
            }
        }

        private GestureDetector mGestureDetector;

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Every touch goes to the detector so it can tell a double tap from other gestures.
            mGestureDetector.onTouchEvent(event);
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes GestureDetector keep following the
                // sequence, so onDoubleTap can fire.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                try {
                    SharedPreferences preferences = getSharedPreferences(getString(R.string.sharedPrefName), MODE_PRIVATE);
                    // The "cbx" preference gates this feature and counts as on when it has never
                    // been set.
                    if (preferences.getBoolean("cbx", true)) {
                        // NEW_TASK is needed because the activity starts from a service context.
                        // CLEAR_TOP brings back an existing MainActivity by removing activities
                        // above it.
                        startActivity(new Intent(LWPWallpaperEngine.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }

                catch (Exception ignored) {}


                return true;
            }
        }

        private void DrawDate(Canvas canvas) {
            Matrix matrix = new Matrix();
            // Centres the date badge on the clock centre, whatever its size.
            matrix.postTranslate(
                    centerX - (float)date.getWidth() / 2,
                    centerY - (float)date.getHeight() / 2);

            canvas.drawBitmap(date, matrix, handsPaint);

            // Text box is width/6 wide around centerX and sits below the centre from 0.3125 to
            // 0.4375 of the dial height. With an 800 px dial it spans 250 to 350 px below the
            // centre.
            RectF destination = new RectF(
                    (centerX - width / 12),
                    (float)(centerY + (backgroundClock.getHeight() * 0.625) / 2),
                    (centerX + width / 12),
                    (float)(centerY + (backgroundClock.getHeight() * 0.875) / 2));

            // Text height is two thirds of the box, so the 100 px box above gives a size of about
            // 66.7.
            textPaint.setTextSize(destination.height() * 2.0f / 3.0f);
            Rect bounds = new Rect();
            textPaint.getTextBounds(dayOfMonth, 0, dayOfMonth.length(), bounds);
            // Centres horizontally with measureText. Moving the baseline down by half the measured
            // glyph height centres the digits vertically in the box.
            canvas.drawText(dayOfMonth, destination.centerX() - textPaint.measureText(dayOfMonth) / 2,
                    destination.centerY() + (bounds.bottom - bounds.top) / 2.0f,
                    textPaint);
        }


        private void DrawClockBackground(Canvas canvas){
            Matrix matrix = new Matrix();
            if (x == -1 && y == -1) {
                matrix.setTranslate(((float)width - (float)backgroundClock.getWidth()) / 2.0f,
                        ((float)height - (float)backgroundClock.getHeight()) / 2.0f);
            }
            else {
                matrix.setTranslate(x, y);
            }

            canvas.drawBitmap(backgroundClock,matrix,handsPaint);
        }

        private void DrawMainClockHands(Canvas canvas){
            // One Calendar read is used for all three hands, so they stay consistent within a
            // frame.
            Calendar rightNow = Calendar.getInstance();

            Matrix matrix = new Matrix();
            // Degrees clockwise from the bitmap's unrotated 12 o'clock pose: 30 per hour plus 0.5
            // per minute, so 3:30 gives 90 + 15 = 105. HOUR is 0 to 11. Rotating about the bitmap
            // centre and then translating puts that centre on the clock centre.
            matrix.postRotate((float)(rightNow.get(Calendar.HOUR)*30+(rightNow.get(Calendar.MINUTE)*0.5))%360, hourHand.getWidth()/2.0f, hourHand.getHeight()/2.0f);
            matrix.postTranslate(centerX-hourHand.getWidth()/2.0f, centerY-hourHand.getHeight()/2.0f);
            canvas.drawBitmap(hourHand, matrix, handsPaint);

            Matrix matrix2 = new Matrix();
            // 6 degrees per minute with no seconds part, so the minute hand steps once a minute;
            // 45 minutes gives 270.
            matrix2.postRotate(rightNow.get(Calendar.MINUTE)*6 %360, minuteHand.getWidth() / 2.0f, minuteHand.getHeight() / 2.0f);
            matrix2.postTranslate(centerX-minuteHand.getWidth()/2.0f, centerY-minuteHand.getHeight()/2.0f);
            canvas.drawBitmap(minuteHand, matrix2, handsPaint);

            Matrix matrix3 = new Matrix();
            // 6 degrees per whole second, so the hand jumps between second marks and does not
            // sweep.
            matrix3.postRotate(rightNow.get(Calendar.SECOND)*6%360, secondsHand.getWidth()/2.0f, secondsHand.getHeight()/2.0f);
            matrix3.postTranslate(centerX-secondsHand.getWidth()/2.0f, centerY-secondsHand.getHeight()/2.0f);
            canvas.drawBitmap(secondsHand,matrix3,handsPaint);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            SharedPreferences preferences = getSharedPreferences(getString(R.string.counterPrefName), MODE_PRIVATE);
            // The counter is stored as a string; it was set to "1" when the engine was created.
            int visibleCount = Integer.parseInt(preferences.getString("c", "1"));

            if (visible) {
                // Bitmaps are rebuilt from preferences only on the first three visible events
                // after an engine is created (counts 1, 2 and 3). Later visible events reuse the
                // loaded bitmaps.
                if (visibleCount < 4) {
                    try {
                        SetBitmaps();
                    } catch (Throwable e) {
                        // A load failure only shows a toast. The counter still advances and the
                        // draw loop still starts, and Draw then swallows its own errors.
                        Toast.makeText(getApplicationContext(), getString(R.string.errorText), Toast.LENGTH_SHORT).show();
                    }

                    visibleCount++;
                    preferences = getSharedPreferences(getString(R.string.counterPrefName), MODE_PRIVATE);
                    preferences.edit().putString("c", String.valueOf(visibleCount)).apply();
                }

                // Starts the frame loop with an immediate frame; the Handler then keeps
                // rescheduling itself.
                update.sendEmptyMessage(MSG_UPDATE_TIME);

            } else {
                // Dropping the pending frame ends the loop, since each frame schedules the next
                // one.
                update.removeMessages(MSG_UPDATE_TIME);
            }
        }

        private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // Percent level from the sticky battery intent, or 0 when the extra is absent.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            }
        };

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SharedPreferences p = getSharedPreferences(getString(R.string.sharedPrefName), MODE_PRIVATE);
            // The screen size comes from the saved SCREEN_WIDTH and SCREEN_HEIGHT preferences, not
            // from the surface arguments, and falls back to 1 when they are absent.
            this.width = p.getInt("SCREEN_WIDTH", 1);
            this.height = p.getInt("SCREEN_HEIGHT", 1);
            // handsPaint is created here, before SetBitmaps and Draw, and is used for every bitmap
            // draw.
            handsPaint = new Paint();
            handsPaint.setFilterBitmap(true);
            handsPaint.setAntiAlias(true);

            try {
                SetBitmaps();

                Draw();
            } catch (Throwable e) {
                Toast.makeText(getApplicationContext(), getString(R.string.errorLoadingText), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            update.removeMessages(MSG_UPDATE_TIME);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Queued frames are removed before the bitmaps are recycled, so no later Draw touches
            // recycled bitmaps.
            update.removeMessages(MSG_UPDATE_TIME);
            getApplicationContext().unregisterReceiver(mBatInfoReceiver);
            DestroyBitmaps();
        }

        void SetBitmaps() {
            SharedPreferences passedData = getSharedPreferences(getString(R.string.activityPrefName), MODE_PRIVATE);
            // Type 1 means a predefined theme where one index picks every image. Any other value
            // composes background, ticks, hands and date badge from separate indices.
            int wallpaperType = Integer.parseInt(passedData.getString("type", "0"));
            if(wallpaperType == 1){
                passedData = getSharedPreferences(getString(R.string.predefinedPrefName), MODE_PRIVATE);
                int type = Integer.parseInt(passedData.getString(getString(R.string.clockKey), "0"));
                // Drawable names are built from the index, for example index 3 gives bg3, bg3_1,
                // ticks_c3, hour_3, min_3, sec_3 and date_3.
                backgroundImage = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + type, "drawable", getPackageName()));
                backgroundImage1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + type + "_1", "drawable", getPackageName()));
                backgroundClock = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + type, "drawable", getPackageName()));
                hourHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hour_" + type, "drawable", getPackageName()));
                minuteHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("min_" + type, "drawable", getPackageName()));
                secondsHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sec_" + type, "drawable", getPackageName()));
                date = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("date_" + type, "drawable", getPackageName()));
                // The text colour follows the theme index in this branch and the date-badge index
                // in the other.
                InitPaint(type);
            }
            else {
                passedData = getSharedPreferences(getString(R.string.previewPrefName), MODE_PRIVATE);
                int type = Integer.parseInt(passedData.getString("BG", "1"));
                passedData = getSharedPreferences(getString(R.string.ticksPrefName), MODE_PRIVATE);
                int typeTicks = Integer.parseInt(passedData.getString("ticks", "1"));
                passedData = getSharedPreferences(getString(R.string.handsPrefName), MODE_PRIVATE);
                int typeHands = Integer.parseInt(passedData.getString("hands", "1"));
                passedData = getSharedPreferences(getString(R.string.widgetPrefName), MODE_PRIVATE);
                int widget = Integer.parseInt(passedData.getString("widgets", "1"));
                backgroundImage = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + type, "drawable", getPackageName()));
                backgroundImage1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + type + "_1", "drawable", getPackageName()));
                backgroundClock = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + typeTicks, "drawable", getPackageName()));
                hourHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hour_" + typeHands, "drawable", getPackageName()));
                minuteHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("min_" + typeHands, "drawable", getPackageName()));
                secondsHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sec_" + typeHands, "drawable", getPackageName()));
                date = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("date_" + widget, "drawable", getPackageName()));
                InitPaint(widget);
            }

            // The factor comes only from the background bitmap and is then applied to every image,
            // so the dial and hands keep their size relative to the background.
            float a = CheckDimensions(backgroundImage.getWidth(), backgroundImage.getHeight(), width, height);



            // The factor is exactly 1 when the bitmap already matches the screen in both
            // dimensions, and then no copies are made.
            if (a != 1.0f) {
                backgroundImage = Bitmap.createScaledBitmap(backgroundImage, (int) (backgroundImage.getWidth() * a), (int) (backgroundImage.getHeight() * a), true);
                backgroundImage1 = Bitmap.createScaledBitmap(backgroundImage1, (int) (backgroundImage1.getWidth() * a), (int) (backgroundImage1.getHeight() * a), true);
                backgroundClock = Bitmap.createScaledBitmap(backgroundClock, (int) (backgroundClock.getWidth() * a), (int) (backgroundClock.getHeight() * a), true);
                hourHand = Bitmap.createScaledBitmap(hourHand, (int)(hourHand.getWidth() * a), (int)(hourHand.getHeight() * a), true);
                minuteHand = Bitmap.createScaledBitmap(minuteHand, (int)(minuteHand.getWidth() * a), (int)(minuteHand.getHeight() * a), true);
                secondsHand = Bitmap.createScaledBitmap(secondsHand, (int)(secondsHand.getWidth() * a), (int)(secondsHand.getHeight() * a), true);
                date = Bitmap.createScaledBitmap(date, (int)(date.getWidth() * a), (int)(date.getHeight() * a), true);
            }

            // Read after scaling, so positions below are in scaled pixels.
            clockWidth = backgroundClock.getWidth();

            SharedPreferences activityStarted = getSharedPreferences(getString(R.string.activityPrefName), MODE_PRIVATE);
            int d = Integer.parseInt(activityStarted.getString("type", "0"));
            if (d == 1) {
                // Predefined themes always centre the dial, ignoring saved X and Y.
                x = width / 2 - (clockWidth / 2);
                y = height / 2 - (clockWidth / 2);
                centerX = x + clockWidth / 2;
                centerY = y + clockWidth / 2;
            }
            else {
                SharedPreferences p = getSharedPreferences(getString(R.string.sharedPrefName), MODE_PRIVATE);
                // Saved coordinates win; with none saved, the dial is centred.
                x = p.getInt("X", width / 2 - (clockWidth / 2));
                y = p.getInt("Y", height / 2 - (clockWidth / 2));
                Log.v("LWP_POSITION", "x = " + x + "; y = " + y + "; clockSize = " + clockWidth + "; a = " + a);
                centerX = x + clockWidth / 2;
                centerY = y + clockWidth / 2;
            }
        }

        // scale factor that makes the bitmap cover the screen
        private float CheckDimensions(int width, int height, int widthTo, int heightTo) {
            // Stays 1 only when the sizes match exactly or no branch applies.
            float a = 1.0f;
            if (width >= widthTo && height >= heightTo) {
                float a1 = (float)widthTo / (float)width;
                float a2 = (float)heightTo / (float)height;
                // The larger ratio makes both sides at least the target. A 1080x1920 bitmap on a
                // 720x1280 screen gives 0.667 for both, so it scales down to 720x1280.
                a = Math.max(a1, a2);
            }
            else if (width <= widthTo && height <= heightTo) {
                float a1 = (float)widthTo / (float)width;
                float a2 = (float)heightTo / (float)height;
                // Same rule for upscaling: 500x1000 on 1000x1500 gives max(2.0, 1.5) = 2.0, so the
                // result is 1000x2000, which covers the screen.
                a = Math.max(a1, a2);
            }
            else if (width > widthTo && height <= heightTo) {
                // Wider but not taller: scaling to fit the height makes the width larger still.
                // For 2000x1000 on a 1000x2000 screen, a is 2.
                a = (float)heightTo / (float)height;
            }

            else if (height > heightTo && width <= widthTo) {
                // Taller but not wider: scaling to fit the width also covers the height. For
                // 500x3000 on 1000x2000, a is 2, giving 1000x6000.
                a = (float)widthTo / (float)width;
            }

            return a;
        }


        private void InitPaint(int type) {
            textPaint = new Paint();
            textPaint.setFilterBitmap(true);
            textPaint.setAntiAlias(true);
            // Only a starting value; DrawDate sets the size again on every frame from the dial
            // height.
            textPaint.setTextSize(35f);

            // Indices 1 to 6 each map to a colour resource. Any other index leaves Paint's default
            // colour, which is black.
            switch (type) {
                case 1:
                    setTextColor(R.color.color1);
                    break;
                case 2:
                    setTextColor(R.color.color2);
                    break;
                case 3:
                    setTextColor(R.color.color3);
                    break;
                case 4:
                    setTextColor(R.color.color4);
                    break;
                case 5:
                    setTextColor(R.color.color5);
                    break;
                case 6:
                    setTextColor(R.color.color6);
                    break;
            }
            // The typeface is loaded from assets each time the paint is rebuilt, using the path
            // stored in a string resource.
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),getString(R.string.interface_font));
            textPaint.setTypeface(font);
        }

        private void setTextColor(int color) {
            textPaint.setColor(ContextCompat.getColor(getApplicationContext(), color));
        }

        /**
         * Recycles each bitmap and clears its field. The null checks make this harmless for
         * bitmaps that were never loaded or were already released.
         */
        private void DestroyBitmaps(){
            if (backgroundClock != null) {
                backgroundClock.recycle();
                backgroundClock = null;
            }
            if (hourHand != null) {
                hourHand.recycle();
                hourHand = null;
            }
            if (minuteHand != null) {
                minuteHand.recycle();
                minuteHand = null;
            }
            if (secondsHand != null) {
                secondsHand.recycle();
                secondsHand = null;
            }
            if (backgroundImage != null) {
                backgroundImage.recycle();
                backgroundImage = null;
            }
            if (backgroundImage1 != null) {
                backgroundImage1.recycle();
                backgroundImage1 = null;
            }
            if (date != null) {
                date.recycle();
                date = null;
            }
            if(bolt != null){
                bolt.recycle();
                bolt = null;
            }
        }
    }
}
