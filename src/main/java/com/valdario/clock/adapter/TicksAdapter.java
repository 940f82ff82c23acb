/*
 * Backs a RecyclerView that shows numOfClocks tick styles as preview images and marks the one
 * whose 1-based index is stored under "ticks" in preferences. Once a native ad is supplied, it
 * inserts one extra ad row at nativePosition. Whether nativeContentAd is null drives getItemCount,
 * getItemViewType and onBindViewHolder together, and rows after the ad slot are shifted back by
 * one to find their tick index. onNativeLoaded and initNativeAd swap the ad, write "1" or "0"
 * under "ADT" in the native-ad preferences and redraw everything. Reset moves the selection mark
 * by redrawing only the old and new rows.
 */
package com.valdario.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.clock.R;

public class TicksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Distinct view-type codes; onCreateViewHolder only tests for NATIVE_AD, so every other type
     * inflates a tick row.
     */
    private static final int NATIVE_AD = 2479;
    private static final int CLOCK = 6574;

    private NativeAd nativeContentAd;
    private Context mContext;
    private int numOfClocks;
    /**
     * Zero-based tick index of the selection, in data terms rather than adapter-row terms; Reset
     * converts it to a row.
     */
    private int position;
    /**
     * Adapter row that holds the ad, read from a string resource; while an ad is present, rows
     * past it show tick index row minus one.
     */
    private int nativePosition;

    public TicksAdapter(Context context) {
        mContext = context;
        numOfClocks = Integer.parseInt(context.getString(R.string.clock_num));
        // The stored value is 1-based, so "1", which is also the default, gives index 0;
        // Integer.parseInt throws NumberFormatException if the stored text is not a number.
        position = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.ticksPrefName), Context.MODE_PRIVATE).getString("ticks", "1")) - 1;
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_ticks_position));
        // Init runs while nativeContentAd still has its default null, so Init sizes its array for
        // numOfClocks rows.
        Init();
        initNativeAd();
    }

    /**
     * Drops any ad so the list shrinks back to numOfClocks rows; apply() writes the "0" flag
     * asynchronously.
     */
    public void initNativeAd() {
        nativeContentAd = null;
        mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADT", "0").apply();
        notifyDataSetChanged();
    }

    /**
     * A null argument has the same effect as initNativeAd; a full refresh is needed because both
     * the row count and the meaning of every row after nativePosition change at once.
     */
    public void onNativeLoaded(NativeAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
        if (nativeContentAd != null) {
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADT", "1").apply();
        } else {
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADT", "0").apply();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NATIVE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_native_ad, parent, false);
            return new ViewHolderAd(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (nativeContentAd != null) {
            // Example with nativePosition 3: rows 0 to 2 show ticks 0 to 2, row 3 is the ad and
            // row 4 shows tick 3.
            if (position != nativePosition) {
                if (position < nativePosition) {
                    bindItem(position, holder);
                } else {
                    bindItem(position - 1, holder);
                }
            } else {
                // The cast holds because getItemViewType returned NATIVE_AD for this row, so
                // onCreateViewHolder built a ViewHolderAd.
                NativeAdView nativeContent = ((ViewHolderAd) holder).nativeContent;
                // Asset views are registered before setNativeAd at the end, as the Google Mobile
                // Ads native API expects; the media view gets no text here and is filled when
                // setNativeAd attaches the ad.
                nativeContent.setHeadlineView(nativeContent.findViewById(R.id.contentad_headline));
                nativeContent.setMediaView(nativeContent.findViewById(R.id.contentad_image));
                nativeContent.setBodyView(nativeContent.findViewById(R.id.contentad_body));
                nativeContent.setCallToActionView(nativeContent.findViewById(R.id.contentad_call_to_action));

                if (nativeContent.getHeadlineView() != null)
                    ((TextView) nativeContent.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(), 30));

                if (nativeContent.getBodyView() != null)
                    ((TextView) nativeContent.getBodyView()).setText(reformatText(nativeContentAd.getBody(), 90));

                if (nativeContent.getCallToActionView() != null)
                    ((TextView) nativeContent.getCallToActionView()).setText(reformatText(nativeContentAd.getCallToAction(), 15));

                nativeContent.setNativeAd(nativeContentAd);
            }
        } else {
            bindItem(position, holder);
        }
    }

    /**
     * With count 15, a 20-character text keeps its first 15 characters plus "...", so 18 are
     * shown; null becomes an empty string.
     */
    private CharSequence reformatText(CharSequence text, int count) {
        if (text != null) {
            if (text.length() > count)
                return text.subSequence(0, count) + "...";
            return text;
        }
        return "";
    }

    /**
     * Takes a zero-based tick index already shifted past the ad slot; index 0 loads the drawable
     * named ticks_c1.
     */
    private void bindItem(int position, RecyclerView.ViewHolder mHolder) {
        MyViewHolder holder = (MyViewHolder) mHolder;
        // Both branches set visibility because a recycled holder keeps whatever state its previous
        // row left.
        if (position == this.position) {
            holder.mImageViewSel.setVisibility(View.VISIBLE);
        } else {
            holder.mImageViewSel.setVisibility(View.GONE);
        }
        holder.mImageView.setImageResource(mContext.getResources().getIdentifier("ticks_" + "c" + (position + 1), "drawable", mContext.getPackageName()));
    }

    @Override
    public int getItemCount() {
        if (nativeContentAd != null)
            return numOfClocks + 1;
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
     * Takes the new zero-based index; an index at or past nativePosition maps to the index plus
     * one while an ad is shown, so with nativePosition 3, index 5 is row 6.
     */
    public void Reset(int new_position) {
        if (nativeContentAd != null) {
            if (this.position < nativePosition) {
                notifyItemChanged(this.position);
            } else {
                notifyItemChanged(this.position + 1);
            }
            // The old row is computed from position before it is overwritten, since afterwards
            // only the new row can be found.
            this.position = new_position;
            if (this.position < nativePosition) {
                notifyItemChanged(this.position);
            } else {
                notifyItemChanged(this.position + 1);
            }
        } else {
            notifyItemChanged(this.position);
            this.position = new_position;
            notifyItemChanged(this.position);
        }
    }

    /**
     * Sizes a flag array by the current row count, converts the 1-based stored value to a
     * zero-based slot and flags it, so a stored "4" flags slot 3 and "0" flags slot 0, then
     * requests a full redraw.
     */
    private void Init() {
        boolean[] check_values;
        if (nativeContentAd != null) {
            check_values = new boolean[numOfClocks + 1];
        } else {
            check_values = new boolean[numOfClocks];
        }

        for (int i = 0; i < check_values.length; i++) check_values[i] = false;

        // Falls back to the first entry when the stored value is out of range
        int pos = 0;
        int value = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.ticksPrefName), Context.MODE_PRIVATE).getString("ticks", "1"));
        if (value >= 0 && value < check_values.length) {
            if (value > 0) {
                pos = value - 1;
            } else {
                pos = value;
            }
        }
        if (check_values.length > 0 && pos < check_values.length && pos >= 0) {
            check_values[pos] = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds a tick row's preview image and the selection overlay drawn over it.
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

    private class ViewHolderAd extends RecyclerView.ViewHolder {
        NativeAdView nativeContent;

        ViewHolderAd(View view) {
            super(view);
            nativeContent = view.findViewById(R.id.NativeContentView);
        }

    }
}
