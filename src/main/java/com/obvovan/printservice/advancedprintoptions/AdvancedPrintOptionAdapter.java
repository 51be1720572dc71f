/*
 * Feeds a list of print options into a ListView: each row shows an option's name and current
 * value, drawn black when the option is enabled and light grey when not, and disabled rows are
 * also reported as not selectable. The adapter keeps the caller's list itself rather than a copy,
 * so changes made to that list or to its options show up the next time rows are drawn.
 */
package com.obvovan.printservice.advancedprintoptions;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvovan.printservice.R;

import java.util.List;

/**
 * 印刷オプションデータのアダプタクラス
 */
class AdvancedPrintOptionAdapter extends BaseAdapter {

    public final Context context;
    public final List<AdvancedPrintOption> options;

    public AdvancedPrintOptionAdapter(Context context, List<AdvancedPrintOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public AdvancedPrintOption getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View recycleView, final ViewGroup viewGroup) {
        View view = recycleView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent for layout params but not attached (false), because the
            // ListView attaches the returned row itself.
            view = layoutInflater.inflate(R.layout.listview_advanced_print_option, viewGroup, false);
            Log.d(this.getClass().getName(), "created");
        } else {
            Log.d(this.getClass().getName(), "recycled");
        }

        View nameCandidate = view.findViewById(R.id.optionNameTextView);
        // A missing or non-TextView child gives null, and the steps below then skip that view
        // instead of failing.
        TextView nameView = nameCandidate instanceof TextView ? (TextView) nameCandidate : null;
        View valueCandidate = view.findViewById(R.id.optionSelectedTextView);
        TextView valueView = valueCandidate instanceof TextView ? (TextView) valueCandidate : null;

        AdvancedPrintOption current = options.get(i);

        if (nameView != null) nameView.setText(current.getName());
        if (valueView != null) valueView.setText(current.getValue());

        // Colors are set in both branches because a recycled row may still carry the previous
        // option's color.
        if (current.isEnabled()) {
            if (nameView != null) nameView.setTextColor(Color.BLACK);
            if (valueView != null) valueView.setTextColor(Color.BLACK);
        } else {
            if (nameView != null) nameView.setTextColor(Color.LTGRAY);
            if (valueView != null) valueView.setTextColor(Color.LTGRAY);
        }

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, so rows of disabled
        // options can't be clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
