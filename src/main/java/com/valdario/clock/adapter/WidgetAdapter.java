/*
 * Backs a RecyclerView that shows numOfClocks widget styles as preview images and marks the one
 * whose 1-based index is stored under "widgets" in preferences. When a native ad is present, it
 * adds one ad row at nativePosition. Row count, view type and binding all depend on whether
 * nativeContentAd is null, and every row after the ad slot maps back to widget index row minus
 * one. onNativeLoaded and initNativeAd replace the ad, store "1" or "0" under "ADW" in the
 * native-ad preferences and refresh the whole list. Reset moves the selection by notifying just
 * two rows.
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

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Separate view-type codes; any type other than NATIVE_AD is treated as a widget row by
     * onCreateViewHolder.
     */
    private static final int NATIVE_AD = 3258;
    private static final int CLOCK = 7439;

    private NativeAd nativeContentAd;
    private Context mContext;
    private int numOfClocks;
    /**
     * Zero-based widget index of the current selection, not an adapter row; Reset adds one when
     * the ad sits before it.
     */
    private int position;
    /**
     * Row reserved for the ad, read from a string resource; only used while nativeContentAd is
     * set.
     */
    private int nativePosition;

    public WidgetAdapter(Context context) {
        mContext = context;
        numOfClocks = Integer.parseInt(context.getString(R.string.clock_num));
        // Preferences keep a 1-based number, so the default "1" gives index 0; non-numeric text
        // makes Integer.parseInt throw NumberFormatException.
        position = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.widgetPrefName), Context.MODE_PRIVATE).getString("widgets", "1")) - 1;
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_widgets_position));
        // nativeContentAd is still at its default null here, so Init works with numOfClocks slots.
        Init();
        initNativeAd();
    }

    /**
     * Clearing the ad removes the extra row, so the list goes back to numOfClocks items; the "0"
     * flag is written asynchronously by apply().
     */
    public void initNativeAd() {
        nativeContentAd = null;
        mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADW", "0").apply();
        notifyDataSetChanged();
    }

    /**
     * Passing null behaves like initNativeAd; notifyDataSetChanged is used because the item count
     * and the index of every row past nativePosition change together.
     */
    public void onNativeLoaded(NativeAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
        if (nativeContentAd != null) {
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADW", "1").apply();
        } else {
            mContext.getSharedPreferences(mContext.getString(R.string.nativePrefName), Context.MODE_PRIVATE).edit().putString("ADW", "0").apply();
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
            // With nativePosition 2: rows 0 and 1 show widgets 0 and 1, row 2 is the ad and row 3
            // shows widget 2.
            if (position != nativePosition) {
                if (position < nativePosition) {
                    bindItem(position, holder);
                } else {
                    bindItem(position - 1, holder);
                }
            } else {
                // Safe to cast because this row's view type is NATIVE_AD, so its holder was
                // created as a ViewHolderAd.
                NativeAdView nativeContent = ((ViewHolderAd) holder).nativeContent;
                // The headline, media, body and call-to-action views are registered first and
                // setNativeAd is called last, the order the Google Mobile Ads native API expects;
                // the media view is not filled in here.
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
     * Limits text to count characters and appends "..." when cut, so a 100-character body with
     * count 90 becomes 93 characters; null yields "".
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
     * Expects a zero-based widget index, already corrected for the ad slot; index 2 loads the
     * drawable named widgets_3_custom.
     */
    private void bindItem(int position, RecyclerView.ViewHolder mHolder) {
        MyViewHolder holder = (MyViewHolder) mHolder;
        // Visibility is set either way because holders are reused across rows and would otherwise
        // keep a stale mark.
        if (position == this.position) {
            holder.mImageViewSel.setVisibility(View.VISIBLE);
        } else {
            holder.mImageViewSel.setVisibility(View.GONE);
        }
        holder.mImageView.setImageResource(mContext.getResources().getIdentifier("widgets_" + (position + 1) + "_custom", "drawable", mContext.getPackageName()));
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
    public int getItemCount() {
        if (nativeContentAd != null)
            return numOfClocks + 1;
        return numOfClocks;
    }

    /**
     * Redraws the row that carried the old mark and the row that carries the new one; with
     * nativePosition 2, index 4 maps to row 5 while an ad is shown, and index 1 stays row 1.
     */
    public void Reset(int new_position) {
        if (nativeContentAd != null) {
            if (this.position < nativePosition) {
                notifyItemChanged(this.position);
            } else {
                notifyItemChanged(this.position + 1);
            }
            // The old row has to be notified before position changes, because it is found from the
            // old value.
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
     * Makes one flag per current row, turns the stored 1-based value into a zero-based slot and
     * flags it, so a stored "2" flags slot 1, then triggers a full refresh.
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
        int value = Integer.parseInt(mContext.getSharedPreferences(mContext.getString(R.string.widgetPrefName), Context.MODE_PRIVATE).getString("widgets", "1"));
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
     * Holds a widget row's preview image and the selection overlay shown on top of it.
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
