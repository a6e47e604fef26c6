/*
 * Shows the welcome screen with the user's latest activity and service news. On a fresh creation
 * the view requests news from the data supplier, and the root layout is hidden and the FAB
 * disabled until the request ends. onTaskCompleted turns the news into two sorted string lists and
 * binds them to list views, while onTaskFailed shows a message that depends on the service mode.
 * Either path then calls enableUserTouch to reveal the screen. setDataSupplier must be called
 * before onCreateView and setNavigationController before onViewCreated, and onDestroyView clears
 * both.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.MainActivity;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.OnboardingActivity;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.presentation.components.DrawerListener;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.DateUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.service.impl.BraneniaUserNewsActivityImpl;

/**
 * Welcome screen. The content stays invisible from view creation until a news result is handled in
 * onTaskCompleted, or the news request fails in onTaskFailed.
 */
public class WelcomeFragment extends Fragment implements OnTaskCompleted, DataHandler, Navigable, UserTouchController, DrawerListener {


    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWWELCOME;
    private NavigationController navigationController;

    private DataSupplier dataSupplier;


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Both references are dropped with the view, so a new view needs them set again before
        // onCreateView and onViewCreated use them.
        navigationController=null;
        dataSupplier=null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Assumes a MainActivity host; the search menu appears only while the drawer is closed.
        if (!((MainActivity) getActivity()).getNavigationDrawerFragment().isDrawerOpen()) {
            // default menu
            menuInflater.inflate(R.menu.search, menu);
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.welcome_fragment, container, false);

        if (savedInstanceState==null) {
            // News is fetched only on a fresh creation, with this fragment as the callback that
            // receives onTaskCompleted or onTaskFailed.
            dataSupplier.getNews(this);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // On recreation with saved state none of the setup below runs, so the listener, title and
        // visibility handling are not reapplied.
        if (bundle==null) {
            ((MainActivity)getActivity()).getNavigationDrawerFragment().setDrawerListener(this);
            setActionbarTitle(getString(R.string.welcome_fragment_heading));
            AndroidGuiUtil.collapseKeyboard(getActivity());
            // The FAB is hidden here and then disabled again by disableUserTouch; enableUserTouch
            // later only re-enables it.
            this.navigationController.hideFab();
            // Hides the root layout and disables the FAB until the news result arrives.
            // enableUserTouch in onTaskCompleted or onTaskFailed reverses this.
            disableUserTouch();

            setVersionNumberOnWelcome();

            setTutorialImageActionListener();

            this.navigationController.showActionBar();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // Default shared preferences are passed so the helper can decide the top margin of the
            // welcome text view.
            AndroidGuiUtil.handleTopMargin(sharedPref, getActivity(), R.id.textViewWelcome, 60);

        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }

    }

    private void setVersionNumberOnWelcome() {
        TextView t = getActivity().findViewById(R.id.textViewVersion);
        AndroidGuiUtil.setVersionNumber(t, getActivity());
    }

    @Override
    public void setNavigationController(NavigationController navigationController) {
        this.navigationController=navigationController;
    }

    private void setTutorialImageActionListener() {
        // getView is non-null here because onViewCreated runs after onCreateView has returned the
        // view; otherwise requireNonNull throws NullPointerException.
        ImageView imageView = Objects.requireNonNull(this.getView()).findViewById(R.id.imageView_tutorial);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tutorial opens as a separate activity instead of going through the
                // navigation controller.
                Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                startActivity(intent);

            }
        });
    }

    public void setActionbarTitle(String str) {
        AndroidGuiUtil.setActionbarTitle(str, getActivity());
    }

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public void onTaskCompleted(OnTaskCompletedResult taskResult) {
        // Only a result for the GETNEWS operation is handled; any other result is logged and
        // enableUserTouch is not called, so the screen stays hidden.
        if (NavigationController.handleTaskResult(taskResult, DataOperations.GETNEWS, navigationName)) {
            ArrayList<String> activityList = new ArrayList<>();
            ArrayList<String> messageList = new ArrayList<>();

            BraneniaUserNewsActivityImpl news = (BraneniaUserNewsActivityImpl) taskResult.getResult();
            List l = null;
            Gear g = null;
            try {
                // Only the first element of each collection is used; a null collection leaves l or
                // g null and adds no line, while an empty one makes next() throw, which the catch
                // below swallows before any list is bound.
                if (news.getLatestAddedLists() != null) {
                    l = (List) news.getLatestAddedLists().iterator().next();
                }
                if (news.getLatestAddedGears() != null) {
                    g = (Gear) news.getLatestAddedGears().iterator().next();
                }

                DateFormat df = DateUtil.getDateFormatter();
                addActivities(activityList, l, g, df);
                addServiceAndNews(news, messageList, df);
                addActivitiesToAdapter((ListView) getView().findViewById(R.id.listViewActivities), activityList);
                addServiceAndNewsToAdapter((ListView) getView().findViewById(R.id.listViewNews), messageList);

            } catch (Exception e) {
                e.printStackTrace();
            }

            enableUserTouch();
        } else {
            Log.e(getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + taskResult.getOperation());
        }

    }


    private void addServiceAndNewsToAdapter(ListView serviceAdminList, ArrayList<String> messageList) {
        // Sorted as plain strings, so order follows the text; an announcement starts with a
        // formatted date while the latest news has no prefix.
        Collections.sort(messageList);
        // Create an ArrayAdapter to view the contents
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(
                        getActivity().getApplicationContext(),
                        R.layout.branenia_listview_news_item,
                        messageList);
        serviceAdminList.setAdapter(arrayAdapter);
    }


    private void addActivitiesToAdapter(ListView activityHistoryList, ArrayList<String> messageList) {
        Collections.sort(messageList);
        // Sorting then reversing gives descending text order. Every entry starts with the same
        // bullet, so order follows the formatted date string, which is chronological only if the
        // date format sorts that way.
        Collections.reverse(messageList);
        // Create an ArrayAdapter to view the contents
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(
                        getActivity().getApplicationContext(),
                        R.layout.branenia_listview_news_item,
                        messageList);
        activityHistoryList.setAdapter(arrayAdapter);
    }


    private void addServiceAndNews(BraneniaUserNewsActivityImpl news, ArrayList<String> messageList, DateFormat df) {
        if (news.getServiceAnnoucement() != null) {
            // The announcement is stamped with the current date when the result is handled, not a
            // date taken from the announcement.
            messageList.add(df.format(new Date()) + " " + news.getServiceAnnoucement());
        }

        if (news.getLatestNews() != null) {
            messageList.add(news.getLatestNews());
        }

    }

    private void addActivities(ArrayList<String> messageList, List l, Gear g, DateFormat df) {
        if (l != null) {
            // For a list named Tent this yields a line like "• <formatted creation date> you added
            // the list Tent".
            messageList.add("\u2022 " + df.format(l.getCreationDate()) + " you added the list " + l.getListName());
        }

        if (g != null) {
            messageList.add("\u2022 " + df.format(g.getCreationDate()) + " you added the gear " + g.getName());
        }
    }


    @Override
    public void onTaskFailed(BraneniaBaseException exception) {
        Log.e(getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(getClass().toString(), Log.getStackTraceString(exception));
        // SERVER mode shows the server-reachability message; any other mode shows the
        // data-retrieval message.
        if (dataSupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string.problem_retrivering_data_message));
        }
        // Shows the screen, hidden until the news arrived, without the news.
        enableUserTouch();
    }


    public void setDataSupplier(DataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    @Override
    public void disableUserTouch() {
        this.navigationController.disableFab();
        // Looked up through the activity, so the welcome layout must be attached when this runs;
        // INVISIBLE keeps the layout's space while hiding it.
        ConstraintLayout constraintLayout  = getActivity().findViewById(R.id.welcome_fragment_root);
        constraintLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void enableUserTouch() {
        // Reverses disableUserTouch: the FAB becomes usable and the root layout visible again.
        this.navigationController.enableFab();
        ConstraintLayout constraintLayout  = getActivity().findViewById(R.id.welcome_fragment_root);
        constraintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerStateChanged(DrawerState state) {
        // The welcome title is restored only on CLOSED and while this fragment is visible, so a
        // hidden instance leaves the current title alone.
        if(state.equals(DrawerState.CLOSED) && isVisible()){
            AndroidGuiUtil.setActionbarTitle(getString(R.string.welcome_fragment_heading), getActivity());
        }
    }

    @Override
    public boolean backAllowed() {
        // Back navigation is always permitted from this screen.
        return true;
    }


}
