/*
 * Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButton of Material
 * Components, which is not served from Maven Central. Written from its callers, NavigationController
 * (setupFab, enable/disable/hide/show/setFab) and NavigationalTransaction.updateFabInternal, which use
 * only inherited ImageButton members, and the layout that declares it (id fab). A round button: the
 * oval background takes the colour given with setBackgroundTintList.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(new ShapeDrawable(new OvalShape()));
    }
}
