/*
 * Shows the enlarged-image layout as a loading screen and, on a first creation, hides the action
 * bar through the navigation controller. It reports SHOWIMAGE as its navigation name. Of its
 * interface callbacks only setNavigationController stores anything; task results, the data
 * supplier, the title and the touch calls do nothing, and back is always allowed.
 * setNavigationController must be called before the view is created, because onViewCreated uses
 * the controller.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;

import se.branenia.common.exception.BraneniaBaseException;

public class ShowLoadingScreen extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController
{
	private NavigationController navigationController;
	
	private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWIMAGE;
	
	@Override
	public NavigationController.NavigationName getNavigationName() {
		return navigationName;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.show_enlarged_image_fragment,
				container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		if(savedInstanceState == null) {

			// The action bar is hidden only on a first creation; when there is saved state, this
			// fragment leaves it as it is.
			this.navigationController.getActionBar().hide();
			
		} else {

			Log.d("onViewCreated()", "-----Recreation not attempted");
		}
		
	}
	
	
	@Override
	public void onTaskCompleted(OnTaskCompletedResult result) {

	}
	
	@Override
	public void onTaskFailed(BraneniaBaseException e) {
		
	}

	@Override
	public void setDataSupplier(DataSupplier datasupplier) {
		
	}

	@Override
	public void setNavigationController(NavigationController controller) {
		this.navigationController = controller;
		
	}

	@Override
	public boolean backAllowed() {
		
		return true;
	}

	@Override
	public void setActionbarTitle(String title) {
		
	}

	@Override
	public void disableUserTouch() {
		
	}

	@Override
	public void enableUserTouch() {
		
	}
		
	
}
