/*
 * Shows the predefined clock faces in a RecyclerView, each with a lock badge and a selection mark,
 * plus an optional native ad row at a position taken from a string resource. Init reads the chosen
 * clock from the predefined preferences and marks it in the selection array that bindItem reads.
 * initNativeAd and onNativeLoaded add or remove the ad row, store "0" or "1" under "ADP" in the
 * native preferences and redraw the list. Rows at or after the ad slot are shifted one position
 * down while an ad is held. Lock state is read per clock from a preferences file named after the
 * package plus "Lock".
 */
package com.valdario.clock.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.clock.R;

public class PredefinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * One flag per item; Init sets at most one entry true, and bindItem shows the selector where
     * it is true.
     */
    private boolean[] selection;
    private int numOfClocks;
    private int nativePosition;
    /**
     * 0-based index of the marked clock after Init has mapped the stored value.
     */
    private int pos;
    private static final int NATIVE_AD = 9823;
    private static final int CLOCK = 6397;
    /**
     * Held ad; non-null means one extra row at nativePosition and shifted clock rows after it.
     */
    private NativeAd nativeContentAd;

    /**
     * The ad position and clock count are parsed from string resources, so non-numeric text throws
     * NumberFormatException. Init runs before initNativeAd, so selection is sized with no ad row.
     */
    public PredefinedAdapter(Context c) {
        this.mContext = c;
        this.nativePosition = Integer.parseInt(c.getString(R.string.native_predefined_position));
        this.numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        pos = 0;

        Init();
        initNativeAd();
    }

    /**
     * Removes the ad, writes "ADP" as "0" and rebuilds the list with numOfClocks rows.
     */
    public void initNativeAd() {

        nativeContentAd = null;
        mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADP", "0").apply();

        notifyDataSetChanged();
    }

    /**
     * A null argument behaves like initNativeAd. A full refresh is used because the row count and
     * every row after the ad slot change.
     */
    public void onNativeLoaded(NativeAd ad) {
        nativeContentAd = ad;
        if (nativeContentAd != null)
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADP", "1").apply();
        else
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADP", "0").apply();

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // NATIVE_AD is reported only for the ad slot, so all other rows use the clock item layout.
        if (viewType == NATIVE_AD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_native_ad, parent, false);
            return new ViewHolderAd(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.predefined_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Converts adapter positions to clock indices around the ad: with nativePosition 4,
        // position 3 binds clock 3 and position 6 binds clock 5.
        if (nativeContentAd != null) {
            if (position != nativePosition) {
                if (position < nativePosition) {
                    bindItem(position, holder);
                } else {
                    bindItem(position - 1, holder);
                }
            } else {
                // The cast is valid because this position's view type is NATIVE_AD, for which
                // onCreateViewHolder made a ViewHolderAd.
                NativeAdView nativeContent = ((ViewHolderAd) holder).nativeContent;
                // After the asset views are registered, the headline, body and call to action are
                // filled with text capped at 30, 90 and 15 characters before the ad is attached.
                nativeContent.setHeadlineView(nativeContent.findViewById(R.id.contentad_headline));
                nativeContent.setMediaView(nativeContent.findViewById(R.id.contentad_image));
                nativeContent.setBodyView(nativeContent.findViewById(R.id.contentad_body));
                nativeContent.setCallToActionView(nativeContent.findViewById(R.id.contentad_call_to_action));

                if (nativeContent.getHeadlineView() != null) {
                    ((TextView) nativeContent.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(), 30));
                }
                if (nativeContent.getBodyView() != null) {
                    ((TextView) nativeContent.getBodyView()).setText(reformatText(nativeContentAd.getBody(), 90));
                }
                if (nativeContent.getCallToActionView() != null) {
                    ((TextView) nativeContent.getCallToActionView()).setText(reformatText(nativeContentAd.getCallToAction(), 15));

                }

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                nativeContent.setNativeAd(nativeContentAd);
            }
        } else
            bindItem(position, holder);

    }

    /**
     * Null becomes ""; text longer than max is cut to max characters plus "...", so a
     * 100-character body with max 90 shows 93 characters.
     */
    private CharSequence reformatText(CharSequence s, int max) {
        if (s != null) {
            if (s.length() > max) {
                return s.subSequence(0, max) + "...";
            } else {
                return s;
            }
        }
        return "";
    }

    /**
     * Takes a clock index, not an adapter position.
     */
    private void bindItem(int position, RecyclerView.ViewHolder mHolder) {
        MyViewHolder holder = (MyViewHolder) mHolder;
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + "Lock", Context.MODE_PRIVATE);
            // Clocks count as locked by default: the badge hides only when "LockBg_N" is stored as
            // false, N being the 1-based index.
            boolean isLock = prefs.getBoolean("LockBg_" + (position + 1), true);

            if (isLock)
                holder.lockImage.setVisibility(View.VISIBLE);
            else
                holder.lockImage.setVisibility(View.INVISIBLE);

            // selection is sized from numOfClocks when Init runs before an ad loads, so clock indices
            // below numOfClocks stay in range.
            if (selection[position])
                holder.mImageViewSel.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.select_small));
            else
                holder.mImageViewSel.setImageBitmap(null);

            // BitmapFactory decodes the whole drawable named by the 1-based number into memory, so
            // index 0 loads clock_1_circle.
            holder.mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("clock_" + (position + 1) + "_circle", "drawable", mContext.getPackageName())));

        } catch (Exception | OutOfMemoryError e) {
            // Any exception or OutOfMemoryError during binding leaves the row partly filled and
            // shows a short error toast instead of ending the app.
            Toast.makeText(mContext, mContext.getString(R.string.errorText), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the ad row only while an ad is held.
        if (nativeContentAd != null)
            return numOfClocks + 1;
        else
            return numOfClocks;
    }

    @Override
    public int getItemViewType(int position) {
        if (nativeContentAd != null && position == nativePosition) {
            return NATIVE_AD;
        } else {
            return CLOCK;
        }
    }

    public void Init() {
        // Reloads the count from resources and sizes selection one larger if an ad is already held
        // when Init is called.
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));

        if (nativeContentAd != null)
            selection = new boolean[numOfClocks + 1];
        else
            selection = new boolean[numOfClocks];

        for (int i = 0; i < selection.length; i++) {
            selection[i] = false;
        }

        // Both the preferences file and the key come from string resources; the default "1" marks
        // the first clock when nothing is stored.
        pos = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.predefinedPrefName), Context.MODE_PRIVATE).getString(mContext.getString(R.string.clockKey), "1"));


        // Maps the stored number to an index. "3" marks index 2 and "0" marks index 0. A value
        // below 0, or above the array length, falls back to index 0.
        if (pos < 0 || pos > selection.length)
            pos = 0;
        else if (pos > 0)
            pos = pos - 1;

        // The bounds check keeps an empty array, from a clock_num of 0, from being indexed.
        if (selection.length > 0 && pos < selection.length && pos >= 0)
            selection[pos] = true;

        notifyDataSetChanged();
    }

    /**
     * Ad row holder, keeping the NativeAdView found by id NativeContentView.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {
        NativeAdView nativeContent;

        ViewHolderAd(View itemView) {
            super(itemView);

            nativeContent = itemView.findViewById(R.id.NativeContentView);
        }
    }

    /**
     * Clock row holder: the face image, the selection image and the lock badge that bindItem sets.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageViewSel;
        ImageView lockImage;

        MyViewHolder(View itemView) {
            super(itemView);
            this.mImageView = itemView.findViewById(R.id.imgListItemPredefined);
            this.mImageViewSel = itemView.findViewById(R.id.imgListItemPredefinedSelector);
            this.lockImage = itemView.findViewById(R.id.lockImage);
        }
    }
}
