/*
 * Adapts a list of GearWithImageAndBrandSpinnerSelectContainer items to a spinner or list, one row
 * per item showing its name, brand and bitmap. Positions index the list directly, and getItem and
 * getItemId both return the position rather than the item. Recycled views are refilled with the
 * item at the requested position.
 */
package com.melvitix.software.branenia.presentation.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.containers.GearWithImageAndBrandSpinnerSelectContainer;

import java.util.List;
import java.util.Objects;

/**
 * Spinner adapter showing gear items with image and brand.
 */
@Deprecated
public class GearWithImageAndBrandSpinnerSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<GearWithImageAndBrandSpinnerSelectContainer> listDetail;

    public GearWithImageAndBrandSpinnerSelectAdapter(Context context,
                                                      List<GearWithImageAndBrandSpinnerSelectContainer> listDetail) {
        this.context = context;
        this.listDetail = listDetail;
    }

    /**
     * Returns the first item whose name equals parentName, or null when none matches.
     */
    private GearWithImageAndBrandSpinnerSelectContainer getListChild(String parentName) {
        for (GearWithImageAndBrandSpinnerSelectContainer parent : listDetail) {
            if (parent.getName().equals(parentName)) {
                return parent;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return listDetail.size(); // This is the number of child views to inflate
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the container at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Throws IndexOutOfBoundsException if the position is outside the list.
        final GearWithImageAndBrandSpinnerSelectContainer parent = listDetail.get(i);


        // Both branches fill the same three views: a new row is inflated first, while a recycled
        // one is rebound so it no longer shows the earlier item.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(inflater).inflate(R.layout.custom_multi_select_gear_spinner_item, null);

            // set data
            final TextView listTitleTextView = view.findViewById(R.id.multiselect_gear_item_title);
            listTitleTextView.setText(parent.getName());
            TextView listBrandTextView = view.findViewById(R.id.multiselect_gear_item_brand);
            listBrandTextView.setText(parent.getBrand());
            ImageView listImageView =  view.findViewById(R.id.multiselect_gear_item_image);
            // The bitmap is set directly from the container, with no file loading done here.
            listImageView.setImageBitmap(parent.getBitmap());

        } else {
            TextView listTitleTextView = view.findViewById(R.id.multiselect_gear_item_title);
            listTitleTextView.setText(parent.getName());
            TextView listBrandTextView = view.findViewById(R.id.multiselect_gear_item_brand);
            listBrandTextView.setText(parent.getBrand());
            ImageView listImageView = view.findViewById(R.id.multiselect_gear_item_image);
            listImageView.setImageBitmap(parent.getBitmap());
        }

        return view;

    }

}
