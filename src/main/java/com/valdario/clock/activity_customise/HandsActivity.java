/*
 * Lets the user pick a clock-hands style from a vertical list and previews it on top of the
 * background, ticks and date-widget layers already chosen, reading each of those choices from
 * shared preferences. Each tap writes the new choice to the hands preference at once and rebuilds
 * the preview from the preferences. On leaving, the OK button keeps that choice, while the back
 * arrow and system back restore the value remembered at start. When the native-ad flag reads 1, an
 * ad occupies one list row, so taps below it are shifted up by one. The back arrow and OK may show
 * an interstitial first, and finishing then waits for it to close.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.valdario.clock.R;
import com.valdario.clock.adapter.HandsAdapter;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class HandsActivity extends Activity implements AdsSuperVisor.InterstitialAdListener,
        AdsSuperVisor.NativeAdListener {
    RecyclerView mRecyclerView;
    HandsAdapter mHandsAdapter;
    TextView txtHands;
    ImageView imgPreview;
    Bitmap bmpOverlay;
    /**
     * When updatePref is true, leaving writes pickedPos back and undoes any taps. OK clears it.
     * backActivated is set while an interstitial is shown, so the next onResume skips one native
     * ad request.
     */
    boolean updatePref = true, backActivated = false;
    /**
     * pickedPos is the zero-based hands index stored when the screen opened. nativePosition is the
     * list row that holds the native ad.
     */
    int pickedPos, nativePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hands);

        //0. Initialize
        txtHands = findViewById(R.id.txtClockHands);
        Typeface clockFont = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtHands.setTypeface(clockFont);
        // Throws NumberFormatException if the resource is not an integer. The next statement
        // resets ADH to "0", so taps are not offset until the flag is set to 1 again.
        nativePosition = Integer.parseInt(getString(R.string.native_hands_position));
        //Prepare preference
        getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit()
                .putString("ADH", "0").apply();

        //1. Setup recycler view
        rvData();

        //2. Set default preview
        imgPreview = findViewById(R.id.imgPreviewHands);
        // This is read before any tap can change it, so back can restore it. The stored value is
        // one-based, so "3" becomes index 2.
        pickedPos = Integer.parseInt(getSharedPreferences(getString(R.string.handsPrefName), Context.MODE_PRIVATE)
                .getString("hands", "1")) - 1;

        //5. Click events
        findViewById(R.id.imgOkHands).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                // Cleared so onBack keeps the value the last tap already saved.
                updatePref = false;
                onBack();
            }
        });
        findViewById(R.id.imgBackHands).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePref = true;
                onBack();
            }
        });

        //6. Setup Bitmap
        SetUpBitmap();

        //7. Ready to be back
        setResult(RESULT_CANCELED);
    }

    /**
     * Restores the original choice when needed, then asks for an interstitial. If showAd returns
     * false the screen finishes now; otherwise onInterstitialClose finishes it.
     */
    private void onBack() {
        if (updatePref) {
            getSharedPreferences(getString(R.string.handsPrefName), Context.MODE_PRIVATE).edit()
                    .putString("hands", String.valueOf(pickedPos + 1)).apply();
        }
        if (!AdsSuperVisor.Companion.getAdsInstance().showAd(this))
            finishFunction();
    }

    private void rvData() {
        mHandsAdapter = new HandsAdapter(this);
        mRecyclerView = findViewById(R.id.recyclerChooseHands);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mHandsAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                int ads = Integer.parseInt(getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE)
                        .getString("ADH", "0"));
                // Example with nativePosition 3 and the flag at 1: row 2 selects index 2, row 3
                // (the ad) is ignored, and row 5 selects index 4.
                if (ads == 1) {
                    if (position != nativePosition) {
                        if (position < nativePosition)
                            OnItemClick(position);
                        else
                            OnItemClick(position - 1);
                    }
                } else {
                    OnItemClick(position);
                }
            }
        }));
    }

    /**
     * The choice is saved one-based before SetUpBitmap runs, because SetUpBitmap reads the hands
     * number from preferences, not from this argument.
     */
    private void OnItemClick(int position) {
        getSharedPreferences(getString(R.string.handsPrefName), Context.MODE_PRIVATE).edit().putString("hands", String.valueOf(position + 1)).apply();
        SetUpBitmap();
        mHandsAdapter.Reset(position);
    }

    /**
     * Builds the preview by drawing four layers in order: background, ticks, date interface, then
     * hands. Each drawable is found by a name built from its stored number, such as
     * hands_2_custom. The overlay takes its size from the interface layer and its pixel config
     * from the background.
     */
    private void SetUpBitmap() {
        //1. Get picked positions from shared prefs
        int bg = Integer.parseInt(getSharedPreferences(getString(R.string.previewPrefName), Context.MODE_PRIVATE).getString("BG", "1"));
        int ticks = Integer.parseInt(getSharedPreferences(getString(R.string.ticksPrefName), Context.MODE_PRIVATE).getString("ticks", "1"));
        int hands = Integer.parseInt(getSharedPreferences(getString(R.string.handsPrefName), Context.MODE_PRIVATE).getString("hands", "1"));
        int widget = Integer.parseInt(getSharedPreferences(getString(R.string.widgetPrefName), Context.MODE_PRIVATE).getString("widgets", "1"));

        //2. Get individual bitmaps
        Bitmap bmpBg = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("watch_bg_" + bg, "drawable", getPackageName()));
        Bitmap bmpTicks = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
        Bitmap bmpInterface = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("date_interface_" + widget, "drawable", getPackageName()));
        Bitmap bmpHands = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("hands_" + hands + "_custom", "drawable", getPackageName()));

        //3. Create single bitmap
        try {
            // A layer that fails to decode is null and makes this block throw. The catch then
            // shows the error toast and leaves the old preview in place.
            bmpOverlay = Bitmap.createBitmap(bmpInterface.getWidth(), bmpInterface.getHeight(), bmpBg.getConfig());
            Canvas canvas = new Canvas(bmpOverlay);
            canvas.drawBitmap(bmpBg, new Matrix(), null);
            canvas.drawBitmap(bmpTicks, new Matrix(), null);
            canvas.drawBitmap(bmpInterface, new Matrix(), null);
            canvas.drawBitmap(bmpHands, new Matrix(), null);
            //4. Set preview image
            imgPreview.setImageBitmap(bmpOverlay);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorText), Toast.LENGTH_LONG).show();
        }
        // The source layers are recycled once drawn. bmpOverlay stays alive because the ImageView
        // shows it, and it is recycled only in onDestroy.
        deleteBitmap(bmpBg);
        deleteBitmap(bmpTicks);
        deleteBitmap(bmpInterface);
        deleteBitmap(bmpHands);
    }

    /**
     * Accepts null and already-recycled bitmaps, so layers that failed to decode can be passed in.
     */
    private void deleteBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled once the screen is gone, since the preview shows it until then.
        if (bmpOverlay != null) {
            bmpOverlay.recycle();
            bmpOverlay = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the ad supervisor this screen is no longer in the foreground.
        AdsSuperVisor.Companion.setInApp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsSuperVisor.Companion.setInApp(true);
        SharedPreferences inAppPurchase = getSharedPreferences(getPackageName()
                + getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        // The no-ads purchase flag. When it is set, no ad listeners are registered and no native
        // ad is requested.
        boolean noAds = inAppPurchase.getBoolean(this.getResources().getString(R.string.no_ads_id), false);
        if (!noAds) {
            AdsSuperVisor.Companion.getAdsInstance().setInterstitialAdListener(this);
            AdsSuperVisor.Companion.getAdsInstance().setNativeAdListener(this);
            // Returning from an interstitial skips the native-ad reload exactly once, then clears
            // the flag.
            if (!backActivated) {
                AdsSuperVisor.Companion.getAdsInstance().getNativeAd(this);
            } else {
                backActivated = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back restores the original choice like the back arrow, but finishes without
        // trying an interstitial.
        if (updatePref) {
            getSharedPreferences(getString(R.string.handsPrefName),
                    Context.MODE_PRIVATE).edit().putString("hands",
                    String.valueOf(pickedPos + 1)).apply();
        }
        finishFunction();
    }

    private void finishFunction() {
        // Resets the ADT flag to "0" before every finish this class triggers through this method.
        getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit()
                .putString("ADT", "0").apply();
        finish();
    }

    @Override
    public void onInterstitialShow(String interstitialName) {
        // Marks that the upcoming onResume comes from the interstitial.
        backActivated = true;
    }

    @Override
    public void onInterstitialLoaded(String interstitialName) {
        // Not needed here
    }

    @Override
    public void onInterstitialClose(String interstitialName) {
        // Completes the finish that onBack left to the interstitial.
        finishFunction();
    }

    @Override
    public void onNativeClicked() {
        // Native-ad events are forwarded to the adapter, which holds the ad row.
        mHandsAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {
        mHandsAdapter.onNativeLoaded(nativeAd);
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * Reports single taps on list rows to a ClickListener without taking over the touch stream.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                     final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true only on
                    // tap-up, so a click fires when the finger lifts, not on down or during a
                    // scroll.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
            } catch (Throwable t) {
                // Any error thrown while handling a tap, such as a bad stored number, shows a
                // toast and closes the screen.
                Toast.makeText(HandsActivity.this, getString(R.string.errorText), Toast.LENGTH_SHORT).show();
                finish();
            }
            // The listener never intercepts, so the RecyclerView keeps scrolling normally.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

}
