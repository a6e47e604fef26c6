/*
 * Shows a credits dialog whose WebView loads a bundled HTML asset chosen by the WEBSITE value
 * passed to newInstance, with that value's display name as the title. The value is kept only in a
 * field, not in the arguments. When the fragment is recreated from saved state, it turns off
 * dialog display and dismisses itself instead of rebuilding.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvitix.software.branenia.R;

public class IconCreditsFragment extends DialogFragment {

	private WEBSITE website;

	public static IconCreditsFragment newInstance(WEBSITE website) {

		IconCreditsFragment credits = new IconCreditsFragment();
        // Stored only in a field, so it is gone after recreation; onCreateDialog relies on the
        // saved-state check for that case.
        credits.website = website;

		return credits;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

		final RelativeLayout dialogRootView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_credits, null);

		if (savedInstanceState == null) {

			final WebView webView = dialogRootView.findViewById(R.id.webview);
			webView.loadUrl(website.getUrl());

			// The OK button has no listener, so pressing it only closes the dialog.
			return new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
					.setTitle(website.getName())
					.setView(dialogRootView)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}

		// The recreation path: with no website to show, dialog display is turned off and the
		// fragment dismisses itself.
		setShowsDialog(false);
		dismiss();
		return super.onCreateDialog(null);
	}

	/**
	 * Each constant pairs a bundled asset page URL with its dialog title.
	 */
	enum WEBSITE {
		ICONS8("file:///android_asset/icons8credits.html", "Icons8"),
		FLATICON("file:///android_asset/flaticonscredits.html", "Flaticons"),
		MATERIALDESIGN("file:///android_asset/materialdesigniconscredits.html",
                "Material design icons");

		final String url, name;

		WEBSITE(String url, String name) {
			this.url = url;
			this.name = name;
		}

		String getUrl() {
			return this.url;
		}
		String getName() { return this.name; }
	}
}
