/*
 * Pages the tutorial slides, one page per TutorialPagerModel constant in declaration order, each
 * showing that constant's image and using its title string as the page title. Page views are
 * inflated on demand, added to the pager's container and removed again when the pager destroys
 * them.
 */
package com.melvitix.software.branenia.presentation.adapters.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.components.TutorialPagerModel;

public class CustomPagerAdapter extends PagerAdapter {

    private final Activity mContext;

    public CustomPagerAdapter(Activity context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        TutorialPagerModel tutorialPagerModel = TutorialPagerModel.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because the view is added to the container explicitly below and
        // then returned as the page key.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.show_tutorial_slide, collection, false);

        // Add Tutorial image to slide
        ImageView image = layout.findViewById(R.id.imageView_tutorial);
        image.setBackground(null);
        image.setImageDrawable(ContextCompat.getDrawable(mContext, tutorialPagerModel.getDrawableResId()));
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return TutorialPagerModel.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated layout itself is the key returned by instantiateItem, so an identity
        // comparison matches a page to its view.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TutorialPagerModel tutorialPagerModel = TutorialPagerModel.values()[position];
        return mContext.getString(tutorialPagerModel.getTitleResId());
    }

}
