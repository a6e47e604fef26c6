/*
 * Runs a leanback onboarding flow. Page titles and descriptions come from string-array resources
 * loaded on attach, and one ImageView content area cross-fades to the drawable for the current
 * page. The base class asks the page hooks for count and text, creates the background and content
 * views, and then plays the enter animation, which shows the first image. Each page change chains
 * a fade-out, an image swap and a fade-in, and the running animator is kept so that the next
 * change can end it. A gesture detector on the root view turns horizontal flings into page moves
 * and vertical flings into leaving onboarding.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.OnboardingFragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.util.ArrayList;
import java.util.List;

public class BraneniaOnBoardingFragment extends OnboardingFragment {

	private static final long ANIMATION_DURATION = 250;
	/**
	 * Indexed by page number in onPageChanged, so the title array must not have more entries than
	 * these ten images.
	 */
	private static final int[] CONTENT_IMAGES = {
			R.drawable.onboard_mountain_white_transparent_min,
			R.drawable.onboard_all_my_gear_menu_min,
			R.drawable.onboard_all_my_gear_list_min,
			R.drawable.onboard_create_gear_min,
			R.drawable.onboard_all_my_lists_menu_min,
			R.drawable.onboard_all_my_lists_list_min,
			R.drawable.onboard_create_list_min,
			R.drawable.onboard_pack_list_min,
			R.drawable.onboard_start_packing_min,
			R.drawable.onboard_finish_image_tent_2_min};

	private String[] mTitles;
	private String[] mDescriptions;
	private ImageView mContentView;
	private View mBackgroundView;
	/**
	 * Holds the latest content animation, either the enter fade-in or a page transition set, so a
	 * new page change can end it first.
	 */
	private Animator mContentAnimator;
	/**
	 * Key in the default shared preferences that saveOnboardingStatus sets to true.
	 */
	public static final String COMPLETED_ONBOARDING_PREF_NAME = "onboardingcompleted";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded on attach, before the base class asks for the page count; the description array
		// must have at least as many entries as the title array.
		mTitles = getResources().getStringArray(R.array.onboarding_page_titles);
		mDescriptions = getResources().getStringArray(R.array.onboarding_page_descriptions);
	}

	@Override
	protected int getPageCount() {
		return mTitles.length;
	}

	@Override
	protected CharSequence getPageTitle(int pageIndex) {
		return mTitles[pageIndex];
	}

	@Override
	protected CharSequence getPageDescription(int pageIndex) {
		return mDescriptions[pageIndex];
	}

	@Override
	protected View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
		mBackgroundView = inflater.inflate(R.layout.onboarding_image_background, container, false);
		return mBackgroundView;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// The layout root must be an ImageView whose layout params are MarginLayoutParams, or
		// these casts fail; the margins are raw pixels.
		mContentView = (ImageView) inflater.inflate(R.layout.onboarding_image, container, false);
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
		layoutParams.topMargin = 20;
		layoutParams.bottomMargin = 50;
		setStartButtonText(getString(R.string.onboarding_finish_button_text));
		return mContentView;
	}

	@Override
	protected Animator onCreateEnterAnimation() {
		final List<Animator> animators = new ArrayList<>();
		animators.add(createFadeInAnimator(mBackgroundView));
		// The first image is set here because onPageChanged only swaps images during transitions.
		mContentView.setImageResource(CONTENT_IMAGES[0]);
		mContentAnimator = createFadeInAnimator(mContentView);
		animators.add(mContentAnimator);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		return animatorSet;
	}

	@Override
	protected View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	protected void onPageChanged(final int newPage, int previousPage) {
		// Ending the previous animator jumps it to its final values and fires its end listener, so
		// a quick second swipe still leaves the earlier image set at full alpha before the new
		// fade-out starts.
		if (mContentAnimator != null) {
			mContentAnimator.end();
		}

		final List<Animator> animators = new ArrayList<>();
		final Animator fadeOutAnimator = createFadeOutAnimator(mContentView);
		// The image is swapped only once the fade-out finishes, while the view is fully
		// transparent, so the switch is never seen.
		fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mContentView.setImageResource(CONTENT_IMAGES[newPage]);
			}
		});
		animators.add(fadeOutAnimator);
		animators.add(createFadeInAnimator(mContentView));
		final AnimatorSet animatorSet = new AnimatorSet();
		// Runs in sequence: 250 ms fade-out, then 250 ms fade-in, 500 ms per page change.
		animatorSet.playSequentially(animators);
		animatorSet.start();
		mContentAnimator = animatorSet;
	}

	private Animator createFadeInAnimator(View view) {
		return ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1)
				.setDuration(ANIMATION_DURATION);
	}

	private Animator createFadeOutAnimator(View view) {
		return ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0)
				.setDuration(ANIMATION_DURATION);
	}

	@Override
	protected void onFinishFragment() {
		// Finishing the fragment closes the hosting activity.
		getActivity().finish();
	}

	private void saveOnboardingStatus() {

		// apply writes the flag asynchronously to the application's default preferences.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		final SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(COMPLETED_ONBOARDING_PREF_NAME, true);
		edit.apply();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView descr = view.findViewById(R.id.description);
		// Keeps the current typeface and only adds bold.
		descr.setTypeface(descr.getTypeface(), Typeface.BOLD);
		TextView title = view.findViewById(R.id.title);
		int textSize = 34;
		// The single-argument setTextSize uses sp units, so this is 34sp.
		title.setTextSize(textSize);
		AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), "Swipe up or down to skip the quick start", Toast.LENGTH_SHORT, Gravity.BOTTOM);
		setupSwipeListener(view);
		// The completed flag is stored as soon as the view exists, so onboarding counts as done
		// even if the user never reaches the last page.
		saveOnboardingStatus();
	}
	private void setupSwipeListener(View someView)
	{
		final GestureDetector gesture = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true on the down event makes the touch listener claim the
						// gesture, so later move and up events arrive and a fling can be detected.
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
										   float velocityX, float velocityY) {

						Log.i("", "onFling has been called!");
						// A fling counts only past 120 px of travel and 200 px/s of speed on that
						// axis; a drag from x=400 to x=250 (150 px) at -900 px/s goes to the next
						// page, and horizontal checks win over vertical ones.
						final int min_pixel_dist = 120;
						final int min_sec_vel = 200;
						try {
							if (e1.getX() - e2.getX() > min_pixel_dist
									&& Math.abs(velocityX) > min_sec_vel) {
								Log.i("", "Right to Left");
								moveToNextPage();
							} else if (e2.getX() - e1.getX() > min_pixel_dist
									&& Math.abs(velocityX) > min_sec_vel) {
								Log.i("", "Left to Right");
								moveToPreviousPage();
							} else if (e2.getY() - e1.getY() > min_pixel_dist
									&& Math.abs(velocityY) > min_sec_vel) {
								// Up and down flings do the same thing: store the flag and go back
								// out of onboarding.
								saveOnboardingStatus();
								getActivity().onBackPressed();
							} else if (e1.getY() - e2.getY() > min_pixel_dist
									&& Math.abs(velocityY) > min_sec_vel) {
								saveOnboardingStatus();
								getActivity().onBackPressed();
							}
						} catch (Exception e) {
						}
						// The base listener returns false, so the fling result is not reported as
						// consumed.
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});

		// Every touch on the root view is routed through the gesture detector.
		someView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return gesture.onTouchEvent(event);
			}
		});
	}
}
