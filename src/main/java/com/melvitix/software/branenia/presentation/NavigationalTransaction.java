package com.melvitix.software.branenia.presentation;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.context.PackingContext;
import com.melvitix.software.branenia.presentation.exception.NotConfiguredException;
import com.melvitix.software.branenia.service.BillingAware;
import com.melvitix.software.branenia.service.DataHandler;

/**
 * NavigationalTransaction represents a single transitioning process between fragments. This abstract class needs to be implemented to
 * define necessary transitioning method implementation.
 */
public abstract class NavigationalTransaction {

    private boolean initiated = false;
    protected Fragment fragment;
    protected PackingContext packingContext;
    protected Activity parentActivity;

    /**
     * Get navigational transaction configuration.
     *
     * @param context use to pass necessary information while navigating between fragments
     * @return configuration for preparing and using same transaction, or null if no fragment is set
     */
    public NavigationConfiguration getTransactionConfiguration(NavigationController context, Activity parentActivity) {
        // The fragment must implement Navigable and DataHandler, or these casts throw
        // ClassCastException. BillingAware is optional and only wired when present.
        if (null != fragment) {
            ((Navigable) fragment).setNavigationController(context);
            ((DataHandler) fragment).setDataSupplier(context.getDataSupplier());
            if (fragment instanceof BillingAware) {
                BillingAware billingAware = (BillingAware) fragment;
                billingAware.setBillingAgent(context.getBillingAgent());
            }
            // These fields are set only here, so updateFabInternal must not run before this method
            // has returned a configuration.
            this.parentActivity = parentActivity;
            this.packingContext = context.getPackingContext();
            initiated = true;
            // The target is the class's toString form, e.g. "class a.b.SomeFragment", and
            // isInitiated compares against exactly this form.
            return new NavigationConfiguration(fragment.getClass().toString());
        }
        return null;
    }

    /**
     * Checker method to check if transaction has been initialised.
     *
     * @param configuration configured navigation
     * @return true if transaction has been initiated, and matches with provided configuration
     */
    protected boolean isInitiated(NavigationConfiguration configuration) {
        // Returns false until getTransactionConfiguration has run. After that it is true only for
        // a configuration made for this fragment's class.
        return initiated && configuration.getTargetFragment().equals(fragment.getClass().toString());
    }

    /**
     * Create fragment instance.
     *
     * @return fragment after transition completed
     */
    public abstract Fragment createTransaction(NavigationConfiguration configuration) throws NotConfiguredException;

    /**
     * Shows the FAB with the given drawable in the accent color, or hides it when no drawable is given.
     */
    public void updateFabInternal(Drawable drawable) {

        // Tints the FAB with the accent color, then shows it with the drawable, or hides it for a
        // null drawable. The view is kept in layout as INVISIBLE rather than GONE.
        FloatingActionButton fab = parentActivity.findViewById(R.id.fab);

        fab.setBackgroundTintList(ColorStateList.valueOf(parentActivity.getApplicationContext().getResources().getColor(R.color.branenia_accent_color)));

        if (null != drawable && null != fab) {
            fab.setVisibility(View.VISIBLE);
            fab.setImageDrawable(drawable);
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The color is a color resource id that is resolved through the resources, not an ARGB value.
     */
    public void updateFabInternal(Drawable drawable, int color) {

        FloatingActionButton fab = parentActivity.findViewById(R.id.fab);

        fab.setBackgroundTintList(ColorStateList.valueOf(parentActivity.getApplicationContext().getResources().getColor(color)));

        if (null != drawable && null != fab) {
            fab.setVisibility(View.VISIBLE);
            fab.setImageDrawable(drawable);
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * NavigationConfiguration. Use it for configuring specific fragment.
     */
    public static class NavigationConfiguration {

        /**
         * Bundle should be used for passing data to target fragment.
         */
        private Bundle bundle = new Bundle();
        /** It should be used to identify target fragment. Description of fragment. */
        private String targetFragment;

        /**
         * Configurations are created only by getTransactionConfiguration.
         */
        private NavigationConfiguration(String targetFragment) {
            this.targetFragment = targetFragment;
        }

        /**
         * Replaces the default empty bundle that is passed to the target fragment.
         */
        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public String getTargetFragment() {
            return targetFragment;
        }
    }

}
