/*
 * Lists clock hand thumbnails in a RecyclerView, with an optional native ad row placed at a
 * position read from a string resource. The chosen hands come from the "hands" value in the hands
 * preferences, stored 1-based and kept as a 0-based index. Reset moves that highlight between
 * rows. initNativeAd and onNativeLoaded drop or take an ad, write "0" or "1" under "ADH" in the
 * native preferences and refresh everything. Whenever an ad is held, rows from the ad slot onward
 * are pushed one adapter position down.
 */
package com.valdario.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.clock.R;

public class HandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Number of hand items, parsed from clock_num; one more row is reported while an ad is held.
     */
    private int numOfClocks;
    /**
     * Adapter position reserved for the ad, read from native_hands_position; ignored when no ad is
     * held.
     */
    private int nativePosition;
    /**
     * Selected hand as a 0-based item index; Reset translates it into an adapter position around
     * the ad slot.
     */
    private int position;
    /**
     * Arbitrary but distinct view type codes that route onCreateViewHolder to the ad or hand
     * layout.
     */
    private static final int NATIVE_AD = 3249;
    private static final int CLOCK = 5471;
    /**
     * Held ad; its presence alone switches item count, view types and index mapping.
     */
    private NativeAd nativeContentAd;

    /**
     * A stored "hands" of "2" yields position 1; non-numeric text in the resources or preferences
     * makes parseInt throw. Init runs while no ad is held yet.
     */
    public HandsAdapter(Context c) {
        this.mContext = c;
        this.numOfClocks = Integer.parseInt(c.getString(R.string.clock_num));
        this.nativePosition = Integer.parseInt(mContext.getString(R.string.native_hands_position));

        position = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.handsPrefName), Context.MODE_PRIVATE).getString("hands", "1"));
        position = position - 1;

        this.Init();
        initNativeAd();
    }

    /**
     * Clears the ad, stores "ADH" as "0" and redraws, leaving exactly numOfClocks rows.
     */
    public void initNativeAd() {

        nativeContentAd = null;
        mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADH", "0").apply();

        notifyDataSetChanged();
    }

    /**
     * A null ad is handled like initNativeAd. The whole list is redrawn since inserting or
     * removing the ad row changes the count and shifts later rows.
     */
    public void onNativeLoaded(NativeAd ad) {
        nativeContentAd = ad;
        if (nativeContentAd != null)
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADH", "1").apply();
        else
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADH", "0").apply();

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the ad slot reports NATIVE_AD, so all other positions inflate the hand item layout.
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adapter positions past the ad slot are reduced by one before binding: with
        // nativePosition 2, position 1 binds item 1, position 2 shows the ad and position 5 binds
        // item 4.
        if (nativeContentAd != null) {
            if (position != nativePosition) {
                if (position < nativePosition) {
                    bindItem(position, holder);
                } else {
                    bindItem(position - 1, holder);
                }
            } else {
                // Safe to cast here, since this position's view type is NATIVE_AD and
                // onCreateViewHolder built a ViewHolderAd for it.
                NativeAdView nativeContent = ((ViewHolderAd) holder).nativeContent;
                // Asset views are registered on the NativeAdView, filled with text trimmed to 30,
                // 90 and 15 characters, then the ad itself is attached.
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
     * Null text yields ""; text over max keeps max characters followed by "...", so a 40-character
     * headline with max 30 shows 33 characters.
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
     * Expects an item index. Only the selected index shows the selector, and the image name uses
     * the 1-based number, so index 2 loads hands_3_custom.
     */
    private void bindItem(int position, RecyclerView.ViewHolder mHolder) {
        MyViewHolder holder = (MyViewHolder) mHolder;

        if (position == this.position)
            holder.mImageViewSel.setVisibility(View.VISIBLE);
        else {
            holder.mImageViewSel.setVisibility(View.GONE);
        }
        holder.mImageView.setImageResource(mContext.getResources().getIdentifier("hands_" + (position + 1) + "_custom", "drawable", mContext.getPackageName()));
    }

    @Override
    public int getItemCount() {
        // Adds the ad row to the count only while an ad is present.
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

    /**
     * Builds a local array sized from numOfClocks, one larger with an ad, marks the slot for the
     * stored "hands" value and refreshes the list. A stored "3" marks slot 2, matching the
     * constructor's position.
     */
    public void Init() {
        boolean bArray[];
        if (nativeContentAd != null)
            bArray = new boolean[numOfClocks + 1];
        else
            bArray = new boolean[numOfClocks];

        for (int i = 0; i < bArray.length; i++) {
            bArray[i] = false;
        }

        int pos = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.handsPrefName), Context.MODE_PRIVATE).getString("hands", "1"));

        if (pos < 0 || pos >= bArray.length)
            pos = 0;
        else if (pos > 0)
            pos = pos - 1;

        // This check keeps an empty array from being indexed when clock_num is 0.
        if (bArray.length > 0 && pos < bArray.length && pos >= 0)
            bArray[pos] = true;

        notifyDataSetChanged();
    }

    /**
     * Refreshes the previously and newly selected hand rows so bindItem moves the selector. With
     * an ad held, an index at or after nativePosition is notified one row lower: index 4 with
     * nativePosition 2 refreshes row 5.
     */
    public void Reset(int newPosition) {

        if (nativeContentAd != null) {
            if (position < nativePosition) {
                notifyItemChanged(position);
            } else {
                notifyItemChanged(position + 1);
            }

            position = newPosition;

            if (position < nativePosition)
                notifyItemChanged(position);
            else
                notifyItemChanged(position + 1);
        } else {
            notifyItemChanged(position);
            position = newPosition;
            notifyItemChanged(position);
        }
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
     * Hand row holder with the thumbnail and the selector image shown or hidden in bindItem.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageViewSel;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }
}
