package com.melvitix.software.branenia.presentation.adapters.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.containers.SelectableGearListContainer;
import com.melvitix.software.branenia.presentation.listeners.OnAdapterImageClickedListener;
import com.melvitix.software.branenia.util.ImageUtil;
import com.melvitix.software.branenia.util.ValidationUtil;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Pack list adapter: one row per gear with its packed state, image, name, brand, quantity and a
 * wear-on-body image that toggles the state when clicked.
 */
public class PackingListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is held by reference, so a change to a row's state shows on the next bind.
     */
    private final List<SelectableGearListContainer> listDetail;
    private final OnAdapterImageClickedListener imageClickedListener;

    public PackingListAdapter(Context context, List<SelectableGearListContainer> listDetail,
                              OnAdapterImageClickedListener imageClickedListener) {
        this.context = context;
        this.listDetail = listDetail;
        this.imageClickedListener = imageClickedListener;
    }

    /**
     * Returns the first row whose name matches, or null.
     */
    public SelectableGearListContainer getListChild(String childName) {
        for (SelectableGearListContainer child : listDetail) {
            if (child.getName().equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public List<SelectableGearListContainer> getAllItems() {
        return listDetail;
    }

    @Override
    public int getCount() {
        return listDetail.size();
    }

    @Override
    public Object getItem(int i) {
        return listDetail.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SelectableGearListContainer child = listDetail.get(i);

        // A recycled row still shows its previous item, so setItemState rewrites every field.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(inflater).inflate(R.layout.packing_list_item, viewGroup, false);
        }

        setItemState(view, child);
        return view;
    }

    private void setItemState(View view, final SelectableGearListContainer child) {
        ImageView checkbox = view.findViewById(R.id.listview_item_checkbox_image);
        LinearLayout parentLayout = view.findViewById(R.id.packing_list_parent_linear_layout);
        // Packing changes both the checkbox icon and the row background, as PackingFragment does
        // when a row is clicked.
        if (child.isPacked()) {
            checkbox.setImageResource(R.drawable.ic_check_box_white_24dp);
            parentLayout.setBackgroundResource(R.drawable.rounded_corners_selected);
        } else {
            checkbox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
            parentLayout.setBackgroundResource(R.drawable.rounded_corners_unselected);
        }

        TextView itemTextView = view.findViewById(R.id.listview_item_title);
        TextView itemSubtitle = view.findViewById(R.id.listview_item_brand);
        TextView itemQuantity = view.findViewById(R.id.tab_textview_item_quantity);
        itemTextView.setText(child.getName());
        itemSubtitle.setText(child.getBrand());
        // The quantity is shown only above one, e.g. 3 gives "x3".
        if (child.getQuantity() > 1) {
            itemQuantity.setText("x" + child.getQuantity());
        } else {
            itemQuantity.setText("");
        }

        setImage(view, child);

        final ImageView wearOnBodyImage = view.findViewById(R.id.packing_list_item_wear_on_body_image);
        setWearOnBodyImage(wearOnBodyImage, child);
        wearOnBodyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's state is flipped first; the listener saves it to the gear.
                child.setWearOnBody(!child.isWearOnBody());
                setWearOnBodyImage(wearOnBodyImage, child);
                imageClickedListener.onClickImage(child);
            }
        });
    }

    private void setImage(View view, SelectableGearListContainer child) {
        ImageView gearImage = view.findViewById(R.id.listview_image);
        if (ValidationUtil.containsValidImageFileFormat(ImageUtil.allowedImageFormats, child.getBitmap())) {
            ImageUtil.loadImageFromFileSystemWithGlideNoSignature(context, Uri.fromFile(new File(child.getBitmap())), gearImage);
        } else {
            // Stops a load still running for the row's previous item.
            Glide.clear(gearImage);
            gearImage.setImageResource(ImageUtil.defaultGearImage);
        }
    }

    private void setWearOnBodyImage(ImageView wearOnBodyImage, SelectableGearListContainer child) {
        if (child.isWearOnBody()) {
            wearOnBodyImage.setImageResource(R.mipmap.ic_launcher_on_body_trans_green);
        } else {
            wearOnBodyImage.setImageResource(R.mipmap.ic_launcher_in_bag_trans);
        }
    }
}
