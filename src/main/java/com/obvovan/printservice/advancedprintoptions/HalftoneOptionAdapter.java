/*
 * Supplies a fixed menu of three halftone methods to a list view, each row showing a name, a
 * description and a sample image taken from resource ids. The constructor builds the choices in a
 * set order, and getView looks up the choice by position and fills the recycled or newly inflated
 * row. The nested HalftoneOption only groups the three resource ids, which are read through its
 * static getters.
 */
package com.obvovan.printservice.advancedprintoptions;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.printservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 中間調処理の選択肢の表示をするためのClass.
 */
class HalftoneOptionAdapter extends BaseAdapter {

    public final Context context;
    /**
     * Filled once by the constructor and not changed anywhere in this class, so valid positions
     * are 0 to 2.
     */
    public final List<HalftoneOption> options = new ArrayList<>();

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public HalftoneOptionAdapter(Context context) {
        this.context = context;
        // The order of these adds sets each choice's position: 0 error diffusion, 1 pattern
        // dither, 2 threshold; getItem and getItemId follow this order.
        options.add(new HalftoneOption(R.string.halftone_error_diffusion, R.string.halftone_error_diffusion_description, R.drawable.error));
        options.add(new HalftoneOption(R.string.halftone_pattern_dither, R.string.halftone_pattern_dither_description, R.drawable.dither));
        options.add(new HalftoneOption(R.string.halftone_threshold, R.string.halftone_threshold_description, R.drawable.binary));
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position, so with this fixed list it also tells which halftone method
        // a row holds.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent for layout params but not attached, since the list view
            // attaches the returned row itself.
            view = layoutInflater.inflate(R.layout.view_halftone, viewGroup, false);
            Log.d(this.getClass().getName(), "created");
        } else {
            Log.d(this.getClass().getName(), "recycled");
        }

        View nameCandidate = view.findViewById(R.id.halftone_name);
        // Each lookup that is missing or of the wrong view type gives null, and that view is then
        // skipped below.
        TextView nameView = nameCandidate instanceof TextView ? (TextView) nameCandidate : null;
        View descriptionCandidate = view.findViewById(R.id.halftone_description);
        TextView descriptionView = descriptionCandidate instanceof TextView ? (TextView) descriptionCandidate : null;
        View imageCandidate = view.findViewById(R.id.halftone_image);
        ImageView imageView = imageCandidate instanceof ImageView ? (ImageView) imageCandidate : null;

        HalftoneOption current = options.get(i);

        if (nameView != null) {
            // setText with an int treats it as a string resource id, so the name is resolved from
            // resources each time the row is drawn.
            nameView.setText(HalftoneOption.getNameResId(current));
            // Black is set on every draw, so the text color does not depend on the theme or on a
            // recycled row.
            nameView.setTextColor(Color.BLACK);
        }
        if (descriptionView != null) {
            descriptionView.setText(HalftoneOption.getDescriptionResId(current));
            descriptionView.setTextColor(Color.BLACK);
        }
        if (imageView != null) {
            imageView.setImageResource(HalftoneOption.getImageResId(current));
        }

        return view;
    }

    /**
     * Holds only resource ids, not resolved text or images, so the text and image are looked up
     * when a row is drawn.
     */
    public static class HalftoneOption {
        public final int nameResId;
        public final int descriptionResId;
        public final int imageResId;

        /**
         * The third argument is stored as the image resource id.
         */
        public HalftoneOption(int nameResId, int descriptionResId, int resId) {
            this.nameResId = nameResId;
            this.descriptionResId = descriptionResId;
            this.imageResId = resId;
        }

        public static int getNameResId(HalftoneOption option) {
            return option.nameResId;
        }

        public static int getDescriptionResId(HalftoneOption option) {
            return option.descriptionResId;
        }

        public static int getImageResId(HalftoneOption option) {
            return option.imageResId;
        }
    }
}
