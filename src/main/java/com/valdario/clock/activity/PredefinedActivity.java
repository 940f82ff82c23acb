/*
 * Lists predefined live wallpapers and turns a tapped row into a 1-based wallpaper index, skipping
 * the native ad row while the "ADP" preference reads 1. A locked index first needs a rewarded
 * video, and onRewardedVideoEnds unlocks the index saved in rewardVideoPosition. An unlocked index
 * is stored and the system live wallpaper chooser opens for LWPWallpaperEngine. Each resume
 * registers this activity with AdsSuperVisor and requests ads unless the no-ads flag is set. "ADP"
 * is reset to "0" on entry and on each way out.
 */
package com.valdario.clock.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.valdario.clock.adapter.PredefinedAdapter;
import com.valdario.clock.helper.CountDownTimer;
import com.valdario.clock.lwp.LWPWallpaperEngine;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class PredefinedActivity extends Activity implements AdsSuperVisor.InterstitialAdListener, AdsSuperVisor.NativeAdListener, AdsSuperVisor.RewardAdListener {

    /**
     * The back button.
     */
    ImageView imgBack;

    /**
     * The M predefined adapter.
     */
    PredefinedAdapter mPredefinedAdapter;

    /**
     * The M recycler view.
     */
    RecyclerView mRecyclerView;

    /**
     * The Native position.
     */
    int nativePosition = 0;

    /**
     * The Txt predefined.
     */
    TextView txtPredefined;

    /**
     * The Back activated.
     */
    boolean backActivated = false;


    /**
     * The constant WALLPAPER_REQUEST_CODE.
     */
    private final int WALLPAPER_REQUEST_CODE = 100;
    /**
     * The Reward video position.
     */
    int rewardVideoPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predefined);
        txtPredefined = findViewById(R.id.txtPredefinde);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtPredefined.setTypeface(typeface);
        // Parsed from the native_predefined_position string resource. It is the adapter row that
        // the click handler treats as the native ad while ADP is 1. A non-numeric value throws
        // NumberFormatException.
        nativePosition = Integer.parseInt(this.getString(R.string.native_predefined_position));
        SharedPreferences mPrefs = getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE);
        // Resetting to "0" makes the click handler assume no native row, mapping every row p to
        // wallpaper p+1, until the preference is set to 1.
        mPrefs.edit().putString("ADP", "0").apply();
        // On any Throwable from the adapter constructor, an error toast is shown and the activity
        // is asked to finish.
        try {
            mPredefinedAdapter = new PredefinedAdapter(PredefinedActivity.this);
        } catch (Throwable e) {
            Toast.makeText(PredefinedActivity.this, getString(R.string.errorText), Toast.LENGTH_SHORT).show();
            this.finish();
        }
        mRecyclerView = findViewById(R.id.recyclerPredefined);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mPredefinedAdapter);
        // RecyclerTouchListener passes the tapped child's adapter position. The code below
        // converts that position to a 1-based wallpaper index.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                SharedPreferences mPrefs1 = getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE);
                final String ADP = mPrefs1.getString("ADP", "0");
                // With ADP at 1 the list holds a native row at nativePosition. Tapping that row
                // does nothing, rows above it shift by +1, and rows below already equal their
                // 1-based index. Example with nativePosition 3: rows 0, 1 and 2 open wallpapers 1,
                // 2 and 3, row 3 is ignored, and row 4 opens 4.
                if (ADP != null && Integer.parseInt(ADP) == 1) {
                    if (position != nativePosition) {
                        if (position < nativePosition) {
                            position += 1;
                        }
                        openLiveWallpaper(position);
                    }

                } else {
                    // Without a native row every row shifts by one, so row 0 opens wallpaper 1 and
                    // row 5 opens 6.
                    openLiveWallpaper(position + 1);
                }

            }
        }));
        imgBack = findViewById(R.id.imgBackPredefined);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A true result means an interstitial is on screen. The activity then closes from
                // onInterstitialClose rather than here.
                if (!AdsSuperVisor.Companion.getAdsInstance().showAd(PredefinedActivity.this)) {
                    SharedPreferences mPrefs1 = getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE);
                    mPrefs1.edit().putString("ADP", "0").apply();
                    System.gc();
                    Runtime.getRuntime().gc();
                    PredefinedActivity.this.finish();

                }
            }
        });

    }

    /**
     * Either starts a rewarded video to unlock the index or, once unlocked, stores it and opens
     * the system live wallpaper chooser. An exception in any of these steps ends in a "preview not
     * available" toast.
     */
    private void openLiveWallpaper(int position) {

        // Lock flags live in a preferences file named after the package plus "Lock", with one
        // boolean per index under "LockBg_<index>".
        SharedPreferences sharedPreferences1 = getSharedPreferences(getPackageName() + "Lock", Context.MODE_PRIVATE);

        try {

            // The default is true, so an index counts as locked until onRewardedVideoEnds writes
            // false for it.
            if (sharedPreferences1.getBoolean("LockBg_" + position, true)) {
                if (AdsSuperVisor.Companion.getAdsInstance().checkIfRewardIsReady(PredefinedActivity.this)) {
                    // Saved so the reward callback knows which index to unlock. It stays -1 until
                    // a reward has been started here.
                    rewardVideoPosition = position;
                    AdsSuperVisor.Companion.getAdsInstance().showAdReward(PredefinedActivity.this);
                } else {
                    Toast.makeText(this, getString(R.string.no_ads_text), Toast.LENGTH_LONG).show();
                }
            } else {
                // The chosen index is saved as a string, for example "4", under the clock key
                // before the chooser opens. Type "1" is saved in the activity preferences at the
                // same time.
                SharedPreferences mPrefs = getSharedPreferences(getString(R.string.predefinedPrefName), Context.MODE_PRIVATE);
                mPrefs.edit().putString(getString(R.string.clockKey), String.valueOf(position)).apply();
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // This extra preselects this app's LWPWallpaperEngine component in the system
                // chooser.
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LWPWallpaperEngine.class));
                //save type
                SharedPreferences mPrefs1 = getSharedPreferences(getString(R.string.activityPrefName), Context.MODE_PRIVATE);
                mPrefs1.edit().putString("type", "1").apply();
                mPredefinedAdapter.initNativeAd();

                // The request code lets onActivityResult recognise the chooser's result.
                startActivityForResult(intent, WALLPAPER_REQUEST_CODE);
            }
        } catch (Exception e) {
            // Also catches ActivityNotFoundException, which is thrown when no app handles
            // ACTION_CHANGE_LIVE_WALLPAPER.
            Toast.makeText(PredefinedActivity.this, getString(R.string.previewNotAvailableText), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An interstitial is offered only after the user confirmed the wallpaper. Closing it
        // finishes this activity through onInterstitialClose. The result comes before onResume.
        if ((resultCode == RESULT_OK) && (requestCode == WALLPAPER_REQUEST_CODE)) {
            AdsSuperVisor.Companion.setInApp(true);
            AdsSuperVisor.Companion.getAdsInstance().showAd(PredefinedActivity.this);


        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        mPredefinedAdapter.Init();
        // The flag is set to true here and to false in onPause, so it brackets the time this
        // activity is in front.
        AdsSuperVisor.Companion.setInApp(true);
        restartAd();

    }

    /**
     * Reads the no-ads flag from preferences named by the package plus the in-app file name. The
     * default false means ads run until the flag is stored as true.
     */
    private void restartAd() {
        SharedPreferences mPrefs = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        boolean noadstatus = mPrefs.getBoolean(getResources().getString(R.string.no_ads_id), false);
        if (!noadstatus) {
            AdsSuperVisor.Companion.getAdsInstance().setInterstitialAdListener(this);
            AdsSuperVisor.Companion.getAdsInstance().setNativeAdListener(this);

            // onInterstitialShow sets backActivated, so the first resume after an interstitial
            // skips one native request and clears the flag. Later resumes request again.
            if (!backActivated) {
                AdsSuperVisor.Companion.getAdsInstance().getNativeAd(this);

            } else {
                backActivated = false;
            }
            AdsSuperVisor.Companion.getAdsInstance().setRewardAdListener(this);
            // A reward ad is loaded only when none is loaded, so the readiness check in
            // openLiveWallpaper can succeed on the next tap on a locked row.
            if (!AdsSuperVisor.Companion.getAdsInstance().isAdMobRewardLoaded(this)) {
                AdsSuperVisor.Companion.getAdsInstance().loadAdMobRewardAd(this);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSuperVisor.Companion.setInApp(false);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();


    }


    @Override
    public void onBackPressed() {

        // The back key resets ADP and finishes directly, without offering an interstitial as the
        // on-screen back button does.
        SharedPreferences mPrefs1 = getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE);
        mPrefs1.edit().putString("ADP", "0").apply();
        System.gc();
        Runtime.getRuntime().gc();
        PredefinedActivity.this.finish();


    }

    @Override
    public void onInterstitialLoaded(String type) {

    }

    @Override
    public void onInterstitialShow(String type) {
        // Consumed by restartAd on the next resume.
        backActivated = true;

    }

    @Override
    public void onInterstitialClose(String type) {
        // Reached after an interstitial closes, whether it came from the back button or from a
        // confirmed wallpaper. It resets ADP and closes the screen.
        SharedPreferences mPrefs1 = getSharedPreferences(getString(R.string.nativePrefName), Context.MODE_PRIVATE);
        mPrefs1.edit().putString("ADP", "0").apply();
        System.gc();
        Runtime.getRuntime().gc();

        PredefinedActivity.this.finish();

    }

    @Override
    public void onNativeClicked() {
        // The adapter can be null if its constructor threw in onCreate.
        if (mPredefinedAdapter != null) {
            mPredefinedAdapter.initNativeAd();
        }
    }

    @Override
    public void onNativeLoaded(NativeAd nativeContentAd) {
        if (mPredefinedAdapter != null && nativeContentAd != null) {
            mPredefinedAdapter.onNativeLoaded(nativeContentAd);

        }
    }


    /**
     * The interface Click listener.
     */
    public interface ClickListener {
        /**
         * On click.
         *
         * @param view     the view
         * @param position the position
         */
        void onClick(View view, int position);
    }

    @Override
    public void onRewardedVideoEnds(String type, boolean status) {
        // Only the reward type named by the RewardVideo string is handled, compared ignoring case.
        // A false status leaves the index locked.
        if (type.equalsIgnoreCase(getString(R.string.RewardVideo))) {
            if (status) {
                SharedPreferences sharedPreferences1 = getSharedPreferences(getPackageName() + "Lock", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                // Writes false for the index saved in openLiveWallpaper, for example "LockBg_4",
                // which the default-true read then treats as unlocked.
                editor1.putBoolean("LockBg_" + rewardVideoPosition, false);
                editor1.apply();

                (new CountDownTimer(400, 200) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        // Runs when the 400 ms timer finishes. Posting to the RecyclerView queues
                        // the refresh on its message queue. Every row is redrawn, since the
                        // 1-based index is not the adapter row.
                        mRecyclerView.post(() ->
                                PredefinedActivity.this.mPredefinedAdapter.notifyDataSetChanged());

                    }
                }).start();


            }

        }

    }


    /**
     * The type Recycler touch listener.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        /**
         * Instantiates a new Recycler touch listener.
         *
         * @param context      the context
         * @param recycleView  the recycle view
         * @param clickListener the click listener
         */
        RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            // Only onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true for
            // the up event of a tap, not for down events, scrolls or long presses.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // Every event reaches the detector, but a click fires only when the detector
                // reports a tap over a child view.
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
                // Returning false never intercepts, so the RecyclerView keeps scrolling normally
                // and onTouchEvent below is never called.
                return false;
            } catch (Throwable throwable) {
                // Any Throwable thrown while handling the tap shows an error toast and closes the
                // screen.
                Toast.makeText(PredefinedActivity.this, getString(R.string.errorText), Toast.LENGTH_SHORT).show();
                PredefinedActivity.this.finish();
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


}
