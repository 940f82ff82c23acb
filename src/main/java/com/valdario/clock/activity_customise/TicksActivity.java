/*
 * Lets the user pick a tick style from a list and shows a live preview built by stacking the saved
 * background, ticks, widget and hands images. Each tap saves the choice to shared preferences at
 * once and redraws the preview. Leaving by the back key or the back image writes the value read at
 * start-up back again, while the OK image keeps the new one and returns RESULT_OK. Leaving through
 * either image may first show an interstitial, and finishing then waits for its close callback.
 */
package com.valdario.clock.activity_customise;

import android.app.Activity;
import android.content.Context;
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
import com.valdario.clock.adapter.TicksAdapter;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class TicksActivity extends Activity implements AdsSuperVisor.InterstitialAdListener, AdsSuperVisor.NativeAdListener {

    RecyclerView mRecyclerView;
    TicksAdapter mTicksAdapter;
    TextView txtClockTicks;
    Bitmap bmpOverlay;
    /**
     * pickedPos is the 0-based tick choice saved when the screen opened, kept for restoring on
     * cancel; nativePosition is the list row reserved for the native ad, read from a string
     * resource.
     */
    int pickedPos, nativePosition;
    ImageView imgPreview;

    /**
     * True means leaving writes pickedPos back over whatever taps saved; only the OK image clears
     * it.
     */
    boolean updatePref = true;
    /**
     * Set when an interstitial shows, so the onResume that follows it skips one native ad request.
     */
    boolean backActivated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticks);
        findViews();
        Typeface custom_font = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtClockTicks.setTypeface(custom_font);
        nativePosition = Integer.parseInt(getString(R.string.native_ticks_position));

        // Start with the ADT flag at "0", so taps use raw list positions until it is set to "1".
        getSharedPreferences(getString(R.string.nativePrefName), MODE_PRIVATE).edit().putString("ADT", "0").apply();
        rvClick();
        // The stored value is 1-based and list positions are 0-based: a saved "4" gives pickedPos
        // 3.
        pickedPos = Integer.parseInt(getSharedPreferences(getString(R.string.ticksPrefName), MODE_PRIVATE).getString("ticks", "1")) - 1;

        findViewById(R.id.imgOkTicks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                // Clearing the flag keeps the tapped choice instead of restoring pickedPos in
                // onBack.
                updatePref = false;
                onBack();
            }
        });

        findViewById(R.id.imgBackTicks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePref = true;
                onBack();
            }
        });

        // Draw the first preview from the saved choices before any tap.
        SetUpBitmap();
        // Default result, so every exit except the OK image reports cancel.
        setResult(RESULT_CANCELED);
    }

    private void onBack(){
        if (updatePref){
            getSharedPreferences(getString(R.string.ticksPrefName), MODE_PRIVATE).edit().putString("ticks", String.valueOf(pickedPos + 1)).apply();
        }

        // When showAd returns false the activity finishes now; otherwise onInterstitialClose
        // finishes it later.
        if (!AdsSuperVisor.Companion.getAdsInstance().showAd(this)){
            finishFunction();
        }
    }

    private void findViews(){
        txtClockTicks = findViewById(R.id.txtClockTick);
        mRecyclerView = findViewById(R.id.recyclerChooseTicks);
        imgPreview = findViewById(R.id.imgPreviewTicks);
    }

    private void rvClick(){
        mTicksAdapter = new TicksAdapter(this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mTicksAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int pos) {
                int ads = Integer.parseInt(getSharedPreferences(getString(R.string.nativePrefName), MODE_PRIVATE).getString("ADT", "0"));
                // When a native ad row is shown, ignore taps on it and shift the positions after it
                if (ads == 1){
                    // With nativePosition 3, a tap on row 2 picks item 2, a tap on row 3 does
                    // nothing, and a tap on row 5 picks item 4.
                    if (pos != nativePosition){
                        if (pos < nativePosition)  OnItemClick(pos);
                        else OnItemClick(pos - 1);
                    }
                } else OnItemClick(pos);
            }
        }));
    }

    private void OnItemClick(int pos){
        // Saved 1-based before SetUpBitmap so the preview reads the new choice; the adapter gets
        // the 0-based position.
        getSharedPreferences(getString(R.string.ticksPrefName), MODE_PRIVATE).edit().putString("ticks", String.valueOf(pos + 1)).apply();
        SetUpBitmap();
        mTicksAdapter.Reset(pos);
    }

    private void SetUpBitmap(){
        // Each index comes from its own preference file, defaulting to 1, and selects a drawable
        // by name, such as ticks_c2 for ticks index 2.
        int bg_index = Integer.parseInt(getSharedPreferences(getString(R.string.previewPrefName), MODE_PRIVATE).getString("BG", "1"));
        int ticks_index = Integer.parseInt(getSharedPreferences(getString(R.string.ticksPrefName), MODE_PRIVATE).getString("ticks", "1"));
        int hands_index = Integer.parseInt(getSharedPreferences(getString(R.string.handsPrefName), MODE_PRIVATE).getString("hands", "1"));
        int widget_index = Integer.parseInt(getSharedPreferences(getString(R.string.widgetPrefName), MODE_PRIVATE).getString("widgets", "1"));

        Bitmap bg_preview =  BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + bg_index, "drawable", getPackageName()));
        Bitmap ticks_prw = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("ticks_c" + ticks_index, "drawable", getPackageName()));
        Bitmap widget_prw = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("date_interface_" + widget_index, "drawable", getPackageName()));
        Bitmap hands_prw = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("hands_" + hands_index + "_custom", "drawable", getPackageName()));

        try {
            // The overlay takes the widget image's size and the background's pixel config; a null
            // source bitmap makes this block throw, which shows the error toast instead of a
            // preview.
            bmpOverlay = Bitmap.createBitmap(widget_prw.getWidth(), widget_prw.getHeight(), bg_preview.getConfig());
            Canvas canvas = new Canvas(bmpOverlay);
            // Drawn in this order, so ticks cover the background and the hands end on top.
            canvas.drawBitmap(bg_preview, new Matrix(), null);
            canvas.drawBitmap(ticks_prw, new Matrix(), null);
            canvas.drawBitmap(widget_prw, new Matrix(), null);
            canvas.drawBitmap(hands_prw, new Matrix(), null);
            imgPreview.setImageBitmap(bmpOverlay);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorText), Toast.LENGTH_LONG).show();
        }

        // The source bitmaps are no longer needed once their pixels are drawn into the overlay.
        deleteBitmap(bg_preview);
        deleteBitmap(ticks_prw);
        deleteBitmap(widget_prw);
        deleteBitmap(hands_prw);
    }

    /**
     * Skips null and already recycled bitmaps, so a failed decode does not throw here.
     */
    private void deleteBitmap(Bitmap bmp){
        if (bmp != null){
            if (!bmp.isRecycled()){
                bmp.recycle();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground for AdsSuperVisor; onPause sets it back to false.
        AdsSuperVisor.Companion.setInApp(true);
        // Ad listeners are registered and a native ad requested only when the no_ads_id boolean in
        // the in-app preference file is false or absent.
        if (!getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), MODE_PRIVATE).getBoolean(getResources().getString(R.string.no_ads_id), false)){
            AdsSuperVisor.Companion.getAdsInstance().setInterstitialAdListener(this);
            AdsSuperVisor.Companion.getAdsInstance().setNativeAdListener(this);
            // Coming back from an interstitial clears the flag instead of asking for another
            // native ad.
            if (backActivated){
                backActivated = false;
            } else AdsSuperVisor.Companion.getAdsInstance().getNativeAd(this);
        }
    }

    @Override
    public void onInterstitialLoaded(String message) {

    }

    @Override
    public void onInterstitialShow(String message) {
        backActivated = true;
    }

    @Override
    public void onInterstitialClose(String message) {
        // Finishing waits until here whenever onBack managed to show an interstitial.
        finishFunction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preview overlay is recycled only here, once the screen that shows it is gone.
        if (bmpOverlay != null){
            bmpOverlay.recycle();
            bmpOverlay = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSuperVisor.Companion.setInApp(false);
    }

    @Override
    public void onBackPressed() {
        // Unlike onBack, the system back key restores the start choice and finishes without trying
        // an interstitial.
        if (updatePref) {
            getSharedPreferences(getString(R.string.ticksPrefName), MODE_PRIVATE).edit().putString("ticks", String.valueOf(pickedPos + 1)).apply();
        }
        finishFunction();
    }

    private void finishFunction(){
        // Puts the ADT flag back to "0" before the activity closes.
        getSharedPreferences(getString(R.string.nativePrefName), MODE_PRIVATE).edit().putString("ADT", "0").apply();

        finish();
    }

    /**
     * Turns single taps on list rows into ClickListener calls carrying the row view and its
     * adapter position.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clicklistener;
        private GestureDetector gestureDetector;

        RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener){
            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the up
                    // event of a single tap, so scrolls and long presses fire no click.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clicklistener!=null && gestureDetector.onTouchEvent(e)){
                    clicklistener.onClick(child, rv.getChildPosition(child));
                }
                // Returning false lets the RecyclerView keep scrolling and lets rows receive their
                // own touches.
                return false;

            } catch (Throwable t){
                // Any failure in the click path shows an error toast and closes the screen.
                Toast.makeText(TicksActivity.this, getString(R.string.errorText), Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }

        }
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    public interface ClickListener{
        void onClick(View view, int position);
    }


    @Override
    public void onNativeClicked() {
        // Forwards the native ad click to the adapter's initNativeAd.
        mTicksAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(NativeAd nativeContentAd) {
        // Passes the loaded native ad on to the adapter.
        mTicksAdapter.onNativeLoaded(nativeContentAd);

    }
}
