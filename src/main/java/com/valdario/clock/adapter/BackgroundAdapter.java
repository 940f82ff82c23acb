/*
 * Supplies a RecyclerView with watch background thumbnails and, optionally, one native ad row at a
 * position set in a string resource. The selected background comes from the preview preferences
 * value "BG", which is stored 1-based and held here 0-based. Reset moves the highlight from one
 * background to another. initNativeAd and onNativeLoaded turn the ad row off or on, record that
 * state under "ADB" in the native preferences and rebuild the whole list. While an ad is held,
 * every background row at or after the ad slot sits one adapter position lower.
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

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Count of background items, parsed from the clock_num string resource; getItemCount adds one
     * to it while an ad is held.
     */
    private int numOfClocks;
    /**
     * Adapter position of the ad row; it only matters while nativeContentAd is non-null.
     */
    private int nativePosition;
    /**
     * 0-based index of the selected background among the clock items, not an adapter position;
     * Reset converts it before notifying.
     */
    private int position;
    /**
     * View type codes; they only need to differ from each other so onCreateViewHolder picks the
     * matching layout.
     */
    private static final int NATIVE_AD = 2479;
    private static final int CLOCK = 5247;
    /**
     * Ad currently shown; null means no ad row, which decides item count, view type and the index
     * shift in onBindViewHolder.
     */
    private NativeAd nativeContentAd;

    /**
     * Three values pass through Integer.parseInt, so a non-numeric resource or stored "BG" throws
     * NumberFormatException; a stored "4" gives position 3. Init runs before initNativeAd, so
     * nativeContentAd is still null inside it.
     */
    public BackgroundAdapter(Context c) {
        this.mContext = c;
        this.numOfClocks = Integer.parseInt(c.getString(R.string.clock_num));
        this.nativePosition = Integer.parseInt(mContext.getString(R.string.native_bg_position));
        position = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.previewPrefName), Context.MODE_PRIVATE).getString("BG", "1"));
        position = position - 1;
        Init();
        initNativeAd();
    }

    /**
     * Drops any held ad, records "0" under "ADB" and rebuilds the list, so getItemCount falls back
     * to numOfClocks.
     */
    public void initNativeAd() {

        nativeContentAd = null;
        mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADB", "0").apply();

        notifyDataSetChanged();
    }

    /**
     * Passing null has the same effect as initNativeAd. A full notifyDataSetChanged is needed
     * because the item count and every position after the ad slot change together.
     */
    public void onNativeLoaded(NativeAd ad) {
        nativeContentAd = ad;
        if (nativeContentAd != null)
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADB", "1").apply();
        else
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADB", "0").apply();

        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // NATIVE_AD only comes from getItemViewType for the ad slot, so every other row gets the
        // clock item layout.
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
        // With an ad held, adapter positions map to background indices by skipping the ad slot:
        // with nativePosition 3, positions 0 to 2 bind items 0 to 2, position 3 is the ad and
        // position 4 binds item 3.
        if (nativeContentAd != null) {
            if (position != nativePosition) {
                if (position < nativePosition) {
                    bindItem(position, holder);
                } else {
                    bindItem(position - 1, holder);
                }
            } else {
                // The cast holds because getItemViewType returned NATIVE_AD for this position,
                // which made onCreateViewHolder build a ViewHolderAd.
                NativeAdView nativeContent = ((ViewHolderAd) holder).nativeContent;
                // Each asset view is registered with the NativeAdView before its text is set; the
                // texts are then cut to 30, 90 and 15 characters.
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
     * Returns an empty string for null text; longer text keeps its first max characters plus
     * "...", so a 20-character call to action with max 15 becomes 18 characters.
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
     * Takes a background index, not an adapter position. The selector shows only on the selected
     * index, and the drawable is looked up by the 1-based number, so index 0 loads watch_bg_1.
     */
    private void bindItem(int position, RecyclerView.ViewHolder holder) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        if (position == this.position)
            myViewHolder.mImageViewSel.setVisibility(View.VISIBLE);
        else
            myViewHolder.mImageViewSel.setVisibility(View.GONE);

        myViewHolder.mImageView.setImageResource(mContext.getResources().getIdentifier("watch_bg_" + (position + 1), "drawable", mContext.getPackageName()));
    }

    @Override
    public int getItemCount() {
        // One extra row for the ad while one is held.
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

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Re-reads the stored "BG" value and marks one slot in a local array sized from numOfClocks,
     * plus one when an ad is held, then refreshes the list.
     */
    private void Init() {
        boolean bArray[];
        if (nativeContentAd != null)
            bArray = new boolean[numOfClocks + 1];
        else
            bArray = new boolean[numOfClocks];

        for (int i = 0; i < bArray.length; i++) {
            bArray[i] = false;
        }

        int pos = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.previewPrefName), Context.MODE_PRIVATE).getString("BG", "1")) - 1;

        if (pos < 0 || pos >= bArray.length)
            pos = 0;
        else if (pos > 0)
            pos = pos - 1;

        if (bArray.length > 0 && pos < bArray.length && pos >= 0)
            bArray[pos] = true;

        notifyDataSetChanged();
    }

    /**
     * Takes a 0-based background index and notifies the old and new selected rows so bindItem
     * redraws their selectors. With an ad held, an index at or past nativePosition moves down one
     * adapter position: index 3 with nativePosition 3 refreshes row 4. The old row is computed
     * before position is overwritten.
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
     * Holder for the ad row; the inflated layout is looked up for a NativeAdView with id
     * NativeContentView.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {
        NativeAdView nativeContent;

        ViewHolderAd(View itemView) {
            super(itemView);

            nativeContent = itemView.findViewById(R.id.NativeContentView);
        }
    }

    /**
     * Holder for a background row: the thumbnail and the selection marker whose visibility
     * bindItem toggles.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageViewSel;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = itemView.findViewById(R.id.imgListItemPredefinedSelector);

        }
    }
}
