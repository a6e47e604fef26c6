/*
 * Turns a tapped list row into a Bundle that holds the id of the matching Gear or ListGear under a
 * caller-chosen key. It also checks whether an option string differs from the app's false string.
 * Both save methods read the row's leaf_linear_layout, take its first child's text as the item
 * name, and look the item up through GearUtil by that name.
 */
package com.melvitix.software.branenia.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitix.software.branenia.R;

import java.util.HashSet;
import java.util.Set;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.util.GearUtil;

/**
 * This class is responsible for saving the id of a Gear object to a bundle.
 * When starting an activity the bundle can be passed as an extra to the intent.
 */
public class BundleUtil {

    public static Bundle saveGearToBundle(View convertView, Set<Gear> gearSet, String bundleKeyName) {
        LinearLayout layout = convertView.findViewById(R.id.leaf_linear_layout);
        // The first child must be a TextView whose text is the item name, or this cast fails.
        TextView textView = (TextView) layout.getChildAt(0);
        Gear gear = GearUtil.getGearItemFromName(textView.getText().toString(), new HashSet<>(gearSet));
        String idOfGear = gear.getGearId();
        Bundle bundle = new Bundle();
        bundle.putString(bundleKeyName, idOfGear);
        return bundle;
    }

    public static Bundle saveListGearToBundle(View convertView, Set<ListGear> gearSet, String bundleKeyName) {
        LinearLayout layout = convertView.findViewById(R.id.leaf_linear_layout);
        TextView textView = (TextView) layout.getChildAt(0);
        ListGear gear = GearUtil.getListGearItemFromName(textView.getText().toString(), gearSet);
        String idOfGear = gear.getGear().getGearId();
        Bundle bundle = new Bundle();
        bundle.putString(bundleKeyName, idOfGear);
        return bundle;
    }

    public static boolean checkForBundleArgument(String option, Context context) {
        // A null option gives false. Any other value gives true unless it equals the
        // boolean_false_string resource.
        return (option != null) && !option.equals(context.getString(R.string.boolean_false_string));
    }

}
