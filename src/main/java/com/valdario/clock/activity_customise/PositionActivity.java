/*
 * Lets the user drag a clock preview (ticks, date interface and hands composited together) over
 * the chosen background, which is scaled to cover the screen, and saves its top-left position as X
 * and Y. Screen width and height come from shared preferences, not from the display. The save
 * button and back arrow go through onBack. onBack first shows a confirm dialog if the current
 * position differs from the stored one, then tries an interstitial, then finishes. System back
 * finishes directly. A banner ad is requested on each resume unless the no-ads purchase flag is
 * set.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.valdario.clock.R;
import com.valdario.clock.helper.DialogCheck;
import com.valdario.clock.helper.DialogListener;
import com.valdario.clock.superVisor.AdsSuperVisor;

public class PositionActivity extends Activity implements DialogListener,
        AdsSuperVisor.InterstitialAdListener, AdsSuperVisor.BannerAdListener {

    ImageView imgClockPreview;
    Button btnReset;
    RelativeLayout background;
    DialogCheck dialogExit;
    /**
     * These default to 1 when the screen size was never stored, which blocks every drag.
     */
    int width, height;
    /**
     * delX and delY hold the offset from the finger to the view's top-left at touch-down, so the
     * view keeps the point where it was grabbed.
     */
    int delX, delY;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);

        //Get screen dimensions
        width = getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE).getInt("SCREEN_WIDTH", 1);
        height = getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE).getInt("SCREEN_HEIGHT", 1);

        BannerHolder = this.findViewById(R.id.BannerHolder);
        background = this.findViewById(R.id.activity_clock_position);

        Typeface clockFont = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        TextView txtClockPosition = this.findViewById(R.id.txtClockPosition);
        txtClockPosition.setTypeface(clockFont);

        btnReset = this.findViewById(R.id.btnReset);
        btnReset.setTypeface(clockFont);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres the preview. For example, a width of 1080 and a view 400 wide give x =
                // 540 - 200 = 340.
                imgClockPreview.setX(width / 2f - (imgClockPreview.getWidth() / 2f));
                imgClockPreview.setY(height / 2f - (imgClockPreview.getHeight() / 2f));
            }
        });

        this.findViewById(R.id.savePositionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                // The coordinates are truncated to int and stored before onBack. showExitDialog
                // then finds them equal to the current position and shows no dialog.
                getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE)
                        .edit().putInt("X", (int) imgClockPreview.getX()).apply();
                getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE)
                        .edit().putInt("Y", (int) imgClockPreview.getY()).apply();
                onBack();
            }
        });
        this.findViewById(R.id.imgBackPosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        imgClockPreview = findViewById(R.id.imgClockPreview);
        // OutOfMemoryError is caught as well, because several full-size bitmaps are decoded and
        // scaled here. Either failure closes the screen.
        try {
            SetUpBitmap();
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(this, getString(R.string.errorText), Toast.LENGTH_SHORT).show();
            finish();
        }
        imgClockPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits, so only the action type is compared.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        delX = (int) (imgClockPreview.getX() - event.getRawX());
                        delY = (int) (imgClockPreview.getY() - event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each axis moves only while the new left or top stays strictly between 0
                        // and the screen size minus the view size. For example, with width 1080
                        // and a view 400 wide, x stops changing outside the range 1 to 679.
                        if (event.getRawX() + delX < width - imgClockPreview.getWidth()
                                && (event.getRawX() + delX) > 0)
                            imgClockPreview.setX(event.getRawX() + delX);
                        if (event.getRawY() + delY < height - imgClockPreview.getHeight()
                                && (event.getRawY() + delY) > 0)
                            imgClockPreview.setY(event.getRawY() + delY);
                }
                // The event is consumed, so the view keeps receiving the MOVE events of the drag.
                return true;
            }
        });
        setResult(RESULT_CANCELED);
    }

    /**
     * If the exit dialog is shown, nothing else happens until one of its buttons is pressed.
     */
    private void onBack() {
        if (!showExitDialog()) {
            if (!AdsSuperVisor.Companion.getAdsInstance().showAd(this)) {
                finish();
            }
        }
    }

    /**
     * Scales all four layers by the single ratio the background needs, so they stay aligned. The
     * background becomes the layout's background, and the other three are drawn into a transparent
     * ARGB_8888 overlay for the draggable view. The view is then placed at the stored position, or
     * centred when none is stored.
     */
    private void SetUpBitmap() {
        //1. Get picked positions from shared prefs
        int bg = Integer.parseInt(getSharedPreferences(getString(R.string.previewPrefName), Context.MODE_PRIVATE).getString("BG", "1"));
        int ticks = Integer.parseInt(getSharedPreferences(getString(R.string.ticksPrefName), Context.MODE_PRIVATE).getString("ticks", "1"));
        int hands = Integer.parseInt(getSharedPreferences(getString(R.string.handsPrefName), Context.MODE_PRIVATE).getString("hands", "1"));
        int widget = Integer.parseInt(getSharedPreferences(getString(R.string.widgetPrefName), Context.MODE_PRIVATE).getString("widgets", "1"));

        //2. Get individual bitmaps
        Bitmap bmpBg = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("bg" + bg, "drawable", getPackageName()));
        Bitmap bmpTicks = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
        Bitmap bmpInterface = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("date_interface_" + widget, "drawable", getPackageName()));
        Bitmap bmpHands = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("hands_" + hands + "_custom", "drawable", getPackageName()));

        //3. Scale all bitmaps so the background fits the screen
        float ratio = CheckDimensions(bmpBg.getWidth(), bmpBg.getHeight(), width, height);
        if (ratio != 1) {
            bmpBg = Bitmap.createScaledBitmap(bmpBg, (int) (bmpBg.getWidth() * ratio),
                    (int) (bmpBg.getHeight() * ratio), true);
            bmpTicks = Bitmap.createScaledBitmap(bmpTicks, (int) (bmpTicks.getWidth() * ratio),
                    (int) (bmpTicks.getHeight() * ratio), true);
            bmpHands = Bitmap.createScaledBitmap(bmpHands, (int) (bmpHands.getWidth() * ratio),
                    (int) (bmpHands.getHeight() * ratio), true);
            bmpInterface = Bitmap.createScaledBitmap(bmpInterface, (int) (bmpInterface.getWidth() * ratio),
                    (int) (bmpInterface.getHeight() * ratio), true);
        }
        //4. Use background bitmap as layout background
        BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bmpBg);
        background.setBackground(backgroundDrawable);
        //5. Create bitmap without background
        Bitmap bmpOverlay = Bitmap.createBitmap(bmpInterface.getWidth(),
                bmpInterface.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpOverlay);
        canvas.drawBitmap(bmpTicks, new Matrix(), null);
        canvas.drawBitmap(bmpInterface, new Matrix(), null);
        canvas.drawBitmap(bmpHands, new Matrix(), null);

        imgClockPreview.setImageBitmap(bmpOverlay);
        //6. Get shared prefs of position

        int SavedX = getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE)
                .getInt("X", width / 2 - (bmpOverlay.getWidth() / 2));
        int SavedY = getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE)
                .getInt("Y", height / 2 - (bmpOverlay.getHeight() / 2));
        // The position is applied as margins, which set the view's left and top, so getX and getY
        // later return the same values when there is no translation.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = SavedX;
        params.topMargin = SavedY;
        imgClockPreview.setLayoutParams(params);

        // bmpBg is not recycled because the background drawable still draws it, and bmpOverlay is
        // shown by the image view.
        bmpTicks.recycle();
        bmpInterface.recycle();
        bmpHands.recycle();

    }

    /**
     * Returns the factor that makes the background cover the whole screen in both directions,
     * shrinking or enlarging it as needed.
     */
    private float CheckDimensions(int bkgWidth, int bkgHeight, int width, int height) {
        float scaleFactor;

        //Set final scale factor
        if (bkgWidth >= width && bkgHeight >= height) {
            float x = ((float) width / bkgWidth);
            float y = ((float) height / bkgHeight);
            // Both sides are at least as large as the screen, so taking the larger shrink factor
            // keeps both at or above screen size. For example, 2000x3000 on a 1000x2000 screen
            // gives 0.5 and 0.667, so 0.667 scales it to 1333x2000.
            scaleFactor = (x > y) ? x : y;
        } else if (bkgWidth <= width && bkgHeight <= height) {
            float x = (float) width / bkgWidth;
            float y = (float) height / bkgHeight;
            // Both sides fit inside the screen, so taking the larger enlargement covers both. For
            // example, 500x800 on 1000x2000 gives 2 and 2.5, so 2.5 is chosen.
            scaleFactor = (x > y) ? x : y;
        } else if (bkgWidth > width && bkgHeight <= height) {
            // The background is wider but not taller, so it is enlarged to match the screen
            // height, and its width stays wider than the screen.
            scaleFactor = (float) height / bkgHeight;
        } else if (bkgHeight > height && bkgWidth <= width) {
            // The background is taller but not wider, so it is enlarged to match the screen width.
            scaleFactor = (float) width / bkgWidth;
        } else {
            scaleFactor = 1;
        }
        return scaleFactor;
    }

    @Override
    public void onBackPressed() {
        // System back skips the unsaved-position dialog and the interstitial.
        finish();
    }

    /**
     * Compares the stored X and Y (centred when unset) with the current truncated position. If
     * they match it returns false. Otherwise it shows the dialog and returns true, so the caller
     * stops there.
     */
    private boolean showExitDialog() {
        if (getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE)
                .getInt("X", width / 2 - (imgClockPreview.getWidth() / 2)) == (int) imgClockPreview.getX() &&
                getSharedPreferences(getString(R.string.sharedPrefName), Context.MODE_PRIVATE)
                        .getInt("Y", height / 2 - (imgClockPreview.getHeight() / 2)) == (int) imgClockPreview.getY()) {
            return false;
        } else {
            //Show dialog
            dialogExit = new DialogCheck(PositionActivity.this, this);
            dialogExit.show();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsSuperVisor.Companion.setInApp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsSuperVisor.Companion.setInApp(true);
        SharedPreferences inAppPurchase = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        boolean noAds = inAppPurchase.getBoolean(this.getResources().getString(R.string.no_ads_id), false);
        if (!noAds) {
            AdsSuperVisor.Companion.getAdsInstance().setInterstitialAdListener(this);
            AdsSuperVisor.Companion.getAdsInstance().setBannerAdListener(this);
            AdsSuperVisor.Companion.getAdsInstance().getBanner(this, BannerHolder);
        }
    }

    @Override
    public void onDialogButtonClick(View v) {
        switch (v.getId()) {
            case R.id.bntYes:
                dialogExit.dismiss();
                // Leaves without saving, so the unsaved position is not checked again.
                if (!AdsSuperVisor.Companion.getAdsInstance().showAd(this)) {
                    finish();
                }
                break;
            // No only closes the dialog and keeps the user dragging.
            case R.id.bntNo:
                dialogExit.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onInterstitialLoaded(String interstitialName) {
        // not need to override here
    }

    @Override
    public void onInterstitialClose(String interstitialName) {
        // Completes the finish that onBack or the dialog left to the interstitial.
        finish();
    }

    @Override
    public void onInterstitialShow(String interstitialName) {
        // not need to override here
    }

    @Override
    public void onBannerClicked() {
        // Passes a banner click back to the ad supervisor with the holder view.
        AdsSuperVisor.Companion.getAdsInstance().bannerClick(this, BannerHolder);
    }

    @Override
    public void onBannerLoaded() {
        // The banner holder is shown only once an ad has loaded, and is removed from the layout if
        // loading fails.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner, which is expected to be the holder's first child, so it is released
        // together with the screen.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }
}
