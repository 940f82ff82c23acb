/*
 * Lets the user pick a clock background from a list and previews it composited with the saved
 * ticks, hands and date-widget choices. A tap on a row writes the chosen number to the preview
 * preferences under "BG", and SetUpBitmap then rebuilds the preview from all four preference
 * files. The value read at start is kept in pickedPos so that leaving without OK puts it back,
 * while OK keeps the new one and returns RESULT_OK. Leaving through the back icon first tries an
 * interstitial, and native-ad rows in the list shift tap positions while the "ADB" flag is 1.
 */
package com.valdario.clock.activity_customise;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.valdario.clock.R;
import com.valdario.clock.adapter.BackgroundAdapter;
import com.valdario.clock.superVisor.AdsSuperVisor;

/**
 * Implements the ad listener callbacks so the shared ads instance can report interstitial and
 * native-ad events back to this screen.
 */
public class BackgroundActivity extends Activity  implements AdsSuperVisor.InterstitialAdListener, AdsSuperVisor.NativeAdListener {
    ImageView imgPreview;
    RecyclerView mRecyclerView;
    BackgroundAdapter mBackgroundAdapter;
    TextView txtBackground;
    /**
     * pickedPos is zero-based, one less than the stored "BG" value; nativePosition is the list row
     * that holds the native ad.
     */
    int pickedPos, nativePosition = 0;
    /**
     * updatePref decides whether leaving restores the original background; backActivated marks
     * that an interstitial was just shown.
     */
    boolean updatePref = true, backActivated = false;
    Bitmap bmpOverlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        txtBackground = findViewById(R.id.txtBackground);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtBackground.setTypeface(tf);

        nativePosition = Integer.parseInt(getString(R.string.native_bg_position));
        SharedPreferences prefsAdOnOff = getSharedPreferences(getString(R.string.nativePrefName), MODE_PRIVATE);
        // Resets the flag to "0" so taps are not shifted before a native ad is in the list.
        prefsAdOnOff.edit().putString("ADB", "0").apply();

        mBackgroundAdapter = new BackgroundAdapter(this);
        mRecyclerView = findViewById(R.id.recyclerChooseBackground);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mBackgroundAdapter);
        rvClick();
        // getting the picked position from preview shared pref
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.previewPrefName), MODE_PRIVATE);
        // The stored value is one-based, for example "3" gives pickedPos 2, which is written back
        // as "3" when restoring.
        pickedPos = Integer.parseInt(prefs.getString("BG", "1"));
        pickedPos--;
        // initializing preview image
        imgPreview = findViewById(R.id.imgPreviewBG);
        // ok button click listener
        findViewById(R.id.imgOkBG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                // Clearing the flag keeps the background last written by a tap instead of
                // restoring the original.
                updatePref = false;
                onBack();
            }
        });
        // back button listener
        findViewById(R.id.imgBackBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePref = true;
                onBack();
            }
        });
        // setting preview image
        SetUpBitmap();
        // Stays the result unless the OK button replaces it with RESULT_OK, so the back icon and
        // system back report a cancel.
        setResult(Activity.RESULT_CANCELED);
    }
    /**
     * Restores the preference unless OK was pressed, then tries an interstitial. When one is
     * shown, finishing is left to onInterstitialClose.
     */
    private void onBack() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.nativePrefName), MODE_PRIVATE);
        prefs.edit().putString("ADB", "0").apply();
        if(updatePref) {
            final SharedPreferences prefs1 = getSharedPreferences(getString(R.string.previewPrefName), MODE_PRIVATE);
            prefs1.edit().putString("BG", String.valueOf(pickedPos + 1)).apply();
        }
        if(!AdsSuperVisor.Companion.getAdsInstance().showAd(BackgroundActivity.this)) {
            finish();
        }
    }
    private void rvClick() {
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                SharedPreferences prefs = getSharedPreferences(getString(R.string.nativePrefName), MODE_PRIVATE);
                // when the native ad row is shown, ignore it and shift the positions after it
                if(Integer.parseInt(prefs.getString("ADB", "0")) == 1) {
                    // Example with nativePosition 4: tapping row 2 picks item 2, row 4 is ignored,
                    // and row 6 picks item 5.
                    if(position != nativePosition) {
                        if (position < nativePosition)
                            OnItemClick(position);
                        else
                            OnItemClick(position - 1);
                    }
                }
                else {
                    // preview the background
                    OnItemClick(position);
                }
            }
        }));
    }
    /**
     * Stores position + 1, so item 5 becomes "6" and the preview loads watch_bg_6, then asks the
     * adapter to redraw for the new pick.
     */
    private void OnItemClick(int position) {
        // Updating the shared preference
        final SharedPreferences prefs1 = getSharedPreferences(getString(R.string.previewPrefName), MODE_PRIVATE);
        prefs1.edit().putString("BG", String.valueOf(position + 1)).apply();
        // reCreating layout preview
        SetUpBitmap();
        mBackgroundAdapter.Reset (position);
    }

    /**
     * Each layer's drawable is looked up by name from its stored one-based number, defaulting to 1
     * when nothing is stored.
     */
    private void SetUpBitmap() {
        // get the  saved positions
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.previewPrefName), MODE_PRIVATE);
        int bgno = Integer.parseInt(prefs.getString("BG", "1"));
        final SharedPreferences prefs1 = getSharedPreferences(getString(R.string.ticksPrefName), MODE_PRIVATE);
        int ticksno = Integer.parseInt(prefs1.getString("ticks", "1"));
        final SharedPreferences prefs2 = getSharedPreferences(getString(R.string.handsPrefName), MODE_PRIVATE);
        int handsno = Integer.parseInt(prefs2.getString("hands", "1"));
        final  SharedPreferences prefs3 = getSharedPreferences(getString(R.string.widgetPrefName), MODE_PRIVATE);
        int widgetno =  Integer.parseInt(prefs3.getString("widgets", "1"));

        Bitmap bgbitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("watch_bg_" + bgno, "drawable", getPackageName()));
        Bitmap clocktickbitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("ticks_c" + ticksno, "drawable", getPackageName()));
        Bitmap clockwidgetbitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("date_interface_" + widgetno, "drawable", getPackageName()));
        Bitmap clockhandsbitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("hands_" + handsno + "_custom", "drawable", getPackageName()));
        try {
            // The overlay takes its size from the date-widget image and its pixel format from the
            // background. The four layers are drawn in order at the top-left corner: background,
            // ticks, widget, hands. Each one covers the layers drawn before it.
            bmpOverlay = Bitmap.createBitmap(clockwidgetbitmap.getWidth(), clockwidgetbitmap.getHeight(), bgbitmap.getConfig());
            Canvas canvas = new Canvas(bmpOverlay);
            canvas.drawBitmap(bgbitmap, new Matrix(), null);
            canvas.drawBitmap(clocktickbitmap, new Matrix(), null);
            canvas.drawBitmap(clockwidgetbitmap, new Matrix(), null);
            canvas.drawBitmap(clockhandsbitmap, new Matrix(), null);
            imgPreview.setImageBitmap(bmpOverlay);
        }
        catch (Exception e) {
            Toast.makeText(BackgroundActivity.this, getString(R.string.errorText), Toast.LENGTH_LONG).show();
        }
        // deleting the used bitmap
        deleteBitmap(bgbitmap);
        deleteBitmap(clocktickbitmap);
        deleteBitmap(clockwidgetbitmap);
        deleteBitmap(clockhandsbitmap);
    }
    /**
     * Skips null or already recycled bitmaps, so it can be called on any decode result.
     */
    private void deleteBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is recycled once the screen is gone, since the preview shows it until then.
        if (bmpOverlay != null) {
            bmpOverlay.recycle ();
            bmpOverlay = null;
        }
        // Asks for a garbage collection once the overlay has been released.
        System.gc();
        Runtime.getRuntime().gc();
    }
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.nativePrefName), MODE_PRIVATE);
        prefs.edit().putString("ADB", "0").apply();
        if(updatePref) {
            final SharedPreferences prefs1 = getSharedPreferences(getString(R.string.previewPrefName), MODE_PRIVATE);
            prefs1.edit().putString("BG", String.valueOf(pickedPos + 1)).apply();
        }
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app as no longer in the foreground for the ads code while this screen is
        // paused.
        AdsSuperVisor.Companion.setInApp ( false );
    }
    @Override
    protected void onResume() {
        super.onResume();
        AdsSuperVisor.Companion.setInApp( true );

        SharedPreferences prefsInApp = getSharedPreferences( getPackageName() + getString( R.string.shared_pref_in_app_name ), MODE_PRIVATE );
        // Ad listeners are registered and native ads requested only when the stored no-ads
        // purchase flag is false.
        boolean isAdRemoved = prefsInApp.getBoolean( getResources().getString( R.string.no_ads_id ), false);

        if(!isAdRemoved) {
            AdsSuperVisor.Companion.getAdsInstance().setInterstitialAdListener(BackgroundActivity.this);
            AdsSuperVisor.Companion.getAdsInstance().setNativeAdListener(BackgroundActivity.this);

            // On the resume that follows an interstitial, the native-ad request is skipped once
            // and the flag is cleared.
            if(!backActivated)
                AdsSuperVisor.Companion.getAdsInstance().getNativeAd(BackgroundActivity.this);
            else
                backActivated = false;
        }
    }
    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * Turns single taps on list rows into ClickListener calls, reporting the tapped child view and
     * its list position.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returning true makes the detector report true only for a completed
            // tap, so scrolls and flings do not count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never takes over the gesture, so the list keeps scrolling normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    @Override
    public void onInterstitialLoaded(String id) {

    }

    @Override
    public void onInterstitialClose(String id) {
        // Finishes the screen when the interstitial started by onBack is dismissed.
        finish();
    }

    @Override
    public void onInterstitialShow(String id) {
        // Set here and checked in onResume, which runs when the ad closes, so no new native ad is
        // requested at that point.
        backActivated = true;
    }

    @Override
    public void onNativeClicked() {
        // Hands native-ad events to the adapter, which owns the ad row.
        mBackgroundAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(NativeAd mNativeAd) {
        mBackgroundAdapter.onNativeLoaded(mNativeAd);
    }
}
