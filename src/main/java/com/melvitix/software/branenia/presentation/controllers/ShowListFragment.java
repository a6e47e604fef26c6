/*
 * Shows one gear list as two tabs, list details and gear, hosted in a FragmentTabHost built in
 * code, and adds chart, pack and delete actions to the options menu. Pack turns the list into a
 * JSON string with Gson and hands it to the packing screen through the NavigationController.
 * Delete may ask for confirmation first, then calls the DataSupplier with this fragment as the
 * callback; a matched DELETELIST result leads back to the all-lists screen. Chart draws the
 * heaviest items, by quantity times weight, as a bar graph in a popup. setList, setDataSupplier
 * and setNavigationController must be called before the menu actions are used, and the selected
 * tab is held in a static field that all instances share.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.Series;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.controllers.tabs.ShowListFragmentDataTab;
import com.melvitix.software.branenia.presentation.controllers.tabs.ShowListFragmentGearTab;
import com.melvitix.software.branenia.presentation.navigation.NavigateToPacking;
import com.melvitix.software.branenia.presentation.navigation.NavigateToShowAllLists;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class ShowListFragment extends Fragment implements OnTaskCompleted,
		DataHandler, Navigable, UserTouchController
{
	private FragmentTabHost mTabHost;
	private List theList;
	private NavigationController navigationController;
	/**
	 * Static, so the chosen tab carries over from one instance of this fragment to the next; -1 is
	 * the value a clear request resets it to.
	 */
	private static int activeTab = -1;
	private DataSupplier datasupplier;
	/**
	 * Popup that holds the weight chart; it is kept so the graph click and onConfigurationChanged
	 * can dismiss it later.
	 */
	private PopupWindow weightView;

	
	public ShowListFragment() {
		
		
	}

	private final NavigationController.NavigationName navigationName = NavigationName.SHOWLIST;
	
	public int getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(int activeTab) {
		ShowListFragment.activeTab = activeTab;
	}
	
	@Override
	public NavigationName getNavigationName() {
		return navigationName;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		Bundle b = getArguments(); 
				
		// The tab host is built in code and returned as the whole view of the fragment; the tab
		// contents are loaded through the child fragment manager.
		mTabHost = new FragmentTabHost(getActivity());
		
		// Tabs are only set up on a fresh creation; when there is saved state, the bare host is
		// returned with no tabs added.
		if(savedInstanceState == null) {

			decideActiveTab(b);
			mTabHost.setup(getActivity(), getChildFragmentManager(), R.layout.activity_main);
				
			// Both tabs get the same bundle b, so each tab reads its data from the arguments
			// passed to this fragment.
			mTabHost.addTab(mTabHost.newTabSpec(NavigationName.SHOWLISTDATATAB.toString())
		            .setIndicator(getString(R.string.tab_heading_list_details)), ShowListFragmentDataTab.class, b);
		    mTabHost.addTab(mTabHost.newTabSpec(NavigationName.SHOWLISTGEARTAB.toString()).setIndicator(getString(R.string.tab_heading_gear)),
		                   ShowListFragmentGearTab.class, b);
		    
		    // The stored tab is only selected when arguments were given; after a clear request the
		    // value is -1.
		    if(b != null) {
		    	mTabHost.setCurrentTab(activeTab);
		    }		   
		} 
		else {
			Log.d("onViewCreated()", "-----Recreation not attempted");
		}
		
	    return mTabHost;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items are added only while the navigation drawer is closed, so an open drawer leaves
		// these actions out; the host activity has to be a MainActivity for this cast.
		if(!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {

			inflater.inflate(R.menu.showlistmenu, menu);
			inflater.inflate(R.menu.home, menu); 
			
			MenuItem createChart = menu.findItem(R.id.action_chart);
			createChart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		        	
		        	prepareAndShowChartView();
		        	
		            return true;
		        }
		    });

			
			MenuItem pack = menu.findItem(R.id.action_pack);
			pack.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		        	// Packing needs at least one item; the list goes to the next screen as a JSON
		        	// string under the list_property key, because the Bundle carries a String, not
		        	// the domain object.
		        	if(theList.getItems().size()>0) {
		        		
		        		GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						
						String listObject = gson.toJson(theList);
		        		
		        		Bundle listBundle = new Bundle();
		        		listBundle.putString(getString(R.string.list_property), listObject);
		        		
		        		NavigateToPacking c = new NavigateToPacking();
		        		navigationController.navigateTo(NavigationName.SHOWPACKING, c, listBundle);
		        	}
		        	else {
		        		AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), 
		        				getString(R.string.select_list_with_atleast_one_gear_message));
		        	}
		            return true;
		        }
		    });
			
			MenuItem deleteList = menu.findItem(R.id.action_delete_list);
			deleteList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		        	
		        	// The controller's setting decides whether to ask first; either way the
		        	// deletion reports back through onTaskCompleted or onTaskFailed on this
		        	// fragment.
		        	if(navigationController.getDeleteConfirmation()) {
		        		showAndHandleConfirmationDialog();
		        	}
		        	else {
		        		datasupplier.deleteList(ShowListFragment.this, theList.getListId());
		        	}
		        	
		            return true;
		        }
		    });
		}
	}
	
	/**
	 * Builds a cancelable dialog in which yes closes the dialog and then starts the deletion, and
	 * no only closes it.
	 */
	private void showAndHandleConfirmationDialog() {
		
		DialogInterface.OnClickListener yesAction = new DialogInterface.OnClickListener() {
           	 public void onClick(DialogInterface dialog, int id) {       	                
    	                dialog.cancel();
    	                datasupplier.deleteList(ShowListFragment.this, theList.getListId());
    	        }
       };
       
       DialogInterface.OnClickListener noAction = new DialogInterface.OnClickListener() {
          	 public void onClick(DialogInterface dialog, int id) {     	                
   	                  dialog.cancel();
   	         }
      };
      
      AndroidGuiUtil.createConfirmationDialog(getActivity().getResources().getString(R.string.confirm), 
    		  											  getActivity().getResources().getString(R.string.deletelist), 
    		  											  getActivity(), 
    		  											  true, 
    		  											  yesAction, 
    		  											  noAction).show();
		
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Drops the reference to the tab host once its view is destroyed.
	    mTabHost = null;
	}
	
	/**
	 * Only an explicit true under the clear key resets the shared active tab to -1; false or a
	 * missing value keeps the last selection.
	 */
	private void decideActiveTab(Bundle b) {
		
		Boolean clearRequest = (Boolean) b.get(getString(R.string.bundle_clear_active_tab_text));
		
		if(clearRequest != null && clearRequest == true) {
			setActiveTab(-1);
		} 
		
		
	}

	@Override
	public void onTaskCompleted(OnTaskCompletedResult result) {
		
		// The controller checks whether the result belongs to DELETELIST for this screen; only
		// then is the deletion treated as done.
		boolean handledResult = NavigationController.handleTaskResult(result, DataOperations.DELETELIST, navigationName);
		
		if(handledResult) {		
			
			// The name still comes from theList, which this fragment keeps after the deletion.
			AndroidGuiUtil.displayContextMenuSelectionResult(getActivity(), theList.getListName(), " was successfully deleted!");
			
			NavigateToShowAllLists c = new NavigateToShowAllLists();
			navigationController.navigateTo(NavigationController.NavigationName.SHOWALLLISTS, c, null);
		}else {
			
			Log.e(this.getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result.getOperation());
		}

	}

	@Override
	public void onTaskFailed(BraneniaBaseException e) {

		Log.e(this.getClass().toString(), getString(R.string.ontaskfailed_log_message));
		Log.e(this.getClass().toString(), Log.getStackTraceString(e));
		
		// The message depends on the service mode: SERVER gets the server-unreachable text, and
		// every other mode gets the data-retrieval text.
		ServiceMode serviceMode = datasupplier.getServiceModeManager().getServiceMode();
		
		if(serviceMode.equals(ServiceMode.SERVER)) {
			AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
		}else {
			AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_retrivering_data_message));
		}
		
	}

	@Override
	public void setDataSupplier(DataSupplier datasupplier) {
		this.datasupplier = datasupplier;
		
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
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
		
	}

	@Override
	public void disableUserTouch() {
		navigationController.disableFab();
		
	}

	@Override
	public void enableUserTouch() {
		navigationController.enableFab();
		
	}
	
	
	/**
	 * Creates the popup, sorts the gear by total weight with the heaviest first, adds up to ten
	 * bars and sets the label format; axis limits, the click listener and showing the popup happen
	 * only when there is at least one item, and otherwise a message is shown instead.
	 */
	public void prepareAndShowChartView() {
		
		weightView = AndroidGuiUtil.createPopupWindowWithChartView(getActivity().getLayoutInflater());
		setPopupWindowOnDismissListener(weightView);
		
		GraphView graph = weightView.getContentView().findViewById(R.id.graph);
		
    	ArrayList<ListGear> sortedGears = sortGearsForChartView();
    	
    	Iterator<ListGear> iterator = sortedGears.iterator();	    	
    	setDataPointsForChartView(graph, iterator);
    	
    	graph.setTitle(getString(R.string.graphview_weight_distribution_title));
    	
    	setChartViewLabelFormatter(graph);
    	
    	if(sortedGears != null && sortedGears.size() > 0) {
    		
        	setGraphParametersAndLimits(graph, sortedGears);	
        	setOnChartViewClickListener(graph);
        	prepareAndShowPopupWindow(weightView);
        	setPopupWindowOnDismissListener(weightView);
        	
    	} else {
    		AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.no_gears_for_chart_view_message));
    		Log.w(getString(R.string.log_warning), getString(R.string.no_gears_for_chart_view_message));
    	}
		
	}
	
	private void setOnChartViewClickListener(GraphView graph) {
		graph.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	AndroidGuiUtil.undimBackground((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
		    	    weightView.dismiss();
	            }
	        });
	}
	
	/**
	 * Bars sit at x = 1..n, so the window runs from 0 to n+1 (3 items give maxX 4), a single item
	 * gets 0 to 5, and ten or more items are fixed at 11 because only ten bars are drawn.
	 */
	private void setGraphParametersAndLimits(GraphView graph, ArrayList<ListGear> sortedGears) {    	
    	
    	// sets the visible part of the graph
		graph.getViewport().setXAxisBoundsManual(true);
		double XviewPortSize = 0;
		graph.getViewport().setMinX(XviewPortSize);
		
		if(sortedGears.size() == 1) {
			XviewPortSize += 5;
			graph.getViewport().setMaxX(XviewPortSize);
		} else if(sortedGears.size() < 10) {
			XviewPortSize = sortedGears.size()+1;
			graph.getViewport().setMaxX(XviewPortSize);
		} else {
			XviewPortSize = 11;
			graph.getViewport().setMaxX(XviewPortSize);
		}
		
		double YviewPortSize = 0;
		graph.getViewport().setYAxisBoundsManual(true);
		// The first item is the heaviest after sorting, so its total sets the scale; 2 × 500 g =
		// 1000 gives maxY 1200, which leaves room for the values drawn on top.
		YviewPortSize =  sortedGears.get(0).getQuantity() * sortedGears.get(0).getGear().getWeight();
		graph.getViewport().setMinY(0);	
		graph.getViewport().setMaxY(YviewPortSize * 1.2);
    	
		graph.getLegendRenderer().setVisible(true);
		graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
	}
	
	private void setChartViewLabelFormatter(GraphView graph) {
		graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
		    
			@Override
			public String formatLabel(double value, boolean isValueX) {
				
				// X values are only bar positions, so their labels are blank and the names appear
				// in the legend through the series titles; Y labels get a gram suffix.
				if (isValueX) {
			        return "";
			    } else {
			    	return super.formatLabel(value, isValueX) + " g";
			    }
			}
		});
	}
	
	/**
	 * Each item becomes its own single-point series so it gets its own colour and legend entry;
	 * the stop at ten keeps index inside the ten-entry colorArray.
	 */
	private void setDataPointsForChartView(GraphView graph, Iterator<ListGear> it) {
		boolean hasNext = it.hasNext();
    	ListGear listGearItem;
    	BarGraphSeries<DataPoint> series;
    	int[] colorArray = {
    			Color.argb(255, 15, 241, 153), Color.RED, Color.BLUE, 
    			Color.LTGRAY, Color.GREEN, Color.YELLOW, Color.MAGENTA, 
    			Color.CYAN, Color.WHITE, Color.GRAY
    	};
    	int index = 0;
    	
    	while(hasNext && index < 10) {
    		
    		listGearItem= it.next();
    		
    		// Bar height is quantity times gear weight, for example 3 × 200 = 600 g, drawn at x =
    		// index + 1.
    		series = new BarGraphSeries<DataPoint>(new DataPoint[] {
    			    new DataPoint(index+1, listGearItem.getQuantity() * listGearItem.getGear().getWeight())
    			});	    			
    	   	series.setTitle(listGearItem.getGear().getName());
    	   	series.setColor(colorArray[index]);
    	   	series.setDrawValuesOnTop(true);
    	   	series.setValuesOnTopColor(Color.argb(255, 1, 150, 138));
    	   	
    	   	graph.addSeries(series);
	    	
	    	hasNext = it.hasNext();
	    	
	    	index = index + 1;
    	}
	}
	
	/**
	 * Sorts a copy, so the order inside theList is not changed; when theList is null the result is
	 * an empty list.
	 */
	private ArrayList<ListGear> sortGearsForChartView() {
		
    	ArrayList<ListGear> listOfGears = new ArrayList<ListGear>();
    	
		if(theList != null) {
						
	    	listOfGears = new ArrayList<ListGear>(theList.getItems());
	    	
	    	// sort list from lowest to highest for the weight
	        Collections.sort(listOfGears, new Comparator<ListGear>() {
	            public int compare(ListGear gear1, ListGear gear2) {
	                if (gear1.getGear().getWeight() * gear1.getQuantity() < gear2.getGear().getWeight() * gear2.getQuantity())
	                    return -1;
	                if (gear1.getGear().getWeight() * gear1.getQuantity() == gear2.getGear().getWeight() * gear2.getQuantity())
	                    return 0;
	                return 1;
	            }
	        });

	    	// reverse order to have the biggest weight first		    	
	    	Collections.reverse(listOfGears);
	    	
		} 
	
		return listOfGears;
	}
	
	
	private void findDuplicates(GraphView graph, BarGraphSeries<DataPoint> s) {
		
		for(Series seriesItem : graph.getSeries()) {
			
			s.getHighestValueY();	    		
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// After a rotation to either orientation, an open chart popup is dismissed and the
		// background is undimmed.
		if(weightView != null) {
			ViewGroup layout = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
			
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    // code for landscape mode
				AndroidGuiUtil.undimBackground(layout);
				weightView.dismiss();
			}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			    // code for portrait mode
				AndroidGuiUtil.undimBackground(layout);
				weightView.dismiss();
			}
		}
	}

	
	/**
	 * Dims the activity's root view and then centres the popup over drawer_layout; the undimming
	 * is done by the dismiss listener or the graph click.
	 */
	private void prepareAndShowPopupWindow(PopupWindow popupWindow) {

		View parent = getActivity().findViewById(R.id.drawer_layout); 
		ViewGroup layout = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
		
		AndroidGuiUtil.dimBackground(layout);
	    
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Whenever the popup is dismissed, the listener undims the activity's root view.
	 */
	private void setPopupWindowOnDismissListener(final PopupWindow popupWindow) {
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
		    public void onDismiss() {
				ViewGroup layout = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
				AndroidGuiUtil.undimBackground(layout);
				
				popupWindow.dismiss();
			}
		});
	}
	
	
	/**
	 * Pack, delete and the deletion result all read theList, so it has to be set before the menu
	 * is used.
	 */
	public void setList(List theList) {
		this.theList = theList;
	}



}
