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

/**
 * Dialog that lists the open-source libraries the app uses and their licences.
 */
public class LicenseDialogFragment extends DialogFragment {

	public static LicenseDialogFragment newInstance() {
		return new LicenseDialogFragment();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

		final RelativeLayout dialogRootView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_credits, null);

		// The text is plain, so it is shown as text/plain and keeps its line breaks.
		final WebView webView = dialogRootView.findViewById(R.id.webview);
		webView.loadDataWithBaseURL(null, getString(R.string.license_text), "text/plain", "UTF-8", null);

		return new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
				.setTitle(getString(R.string.license_dialog_title))
				.setView(dialogRootView)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
