/*
 * Shows one gear's image at full size. When the view is built, the gear id is read from the
 * fragment arguments under a key held in a string resource. On a fresh creation that id is used to
 * request the gear from the data supplier, and the image file of the first gear in the result is
 * loaded into the view. The data supplier must be injected first, and the fragment must have
 * arguments.
 */
package com.melvitix.software.branenia.presentation.controllers;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.business.DataSupplier;
import com.melvitix.software.branenia.presentation.Navigable;
import com.melvitix.software.branenia.presentation.NavigationController;
import com.melvitix.software.branenia.presentation.UserTouchController;
import com.melvitix.software.branenia.service.DataHandler;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.AndroidGuiUtil;
import com.melvitix.software.branenia.util.ImageUtil;

import java.io.File;
import java.util.List;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.enumerations.ServiceMode;
import se.branenia.common.exception.BraneniaBaseException;

public class ShowEnlargedImage extends Fragment implements OnTaskCompleted, DataHandler, Navigable,
                                                                        UserTouchController {

    private final NavigationController.NavigationName navigationName = NavigationController.NavigationName.SHOWIMAGE;
    /**
     * Injected through setDataSupplier; used for the gear request and for the service-mode check
     * on failure.
     */
    private DataSupplier datasupplier;
    /**
     * Set from the arguments in onCreateView; if the key is missing, getString yields null, and
     * null is what gets requested.
     */
    private String gearId = "";

    @Override
    public NavigationController.NavigationName getNavigationName() {
        return navigationName;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The bundle key is the bundle_id_text resource string, so the caller must use that same
        // resource when building the arguments.
        gearId = getArguments().getString(getString(R.string.bundle_id_text));
        return inflater.inflate(R.layout.show_enlarged_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Only a fresh creation requests the gear; after recreation the image stays empty.
            datasupplier.getGear(this, gearId);
        } else {
            Log.d("onViewCreated()", "-----Recreation not attempted");
        }
    }

    @Override
    public void onTaskCompleted(final OnTaskCompletedResult result) {
        if (NavigationController.handleTaskResult(result, DataOperations.GETGEAR, navigationName)) {
            final List<Gear> gearList = (List<Gear>) result.getResult();

            // An empty result leaves the image untouched, and any gears after the first are
            // ignored.
            if (gearList.size() > 0) {
                final Gear gear = gearList.get(0);
                final ImageView image = getActivity().findViewById(R.id.enlarged_image);

                // Load image
                image.setBackground(null);
                image.setImageBitmap(null);
                ImageUtil.loadImageFromFileSystemWithGlide(getActivity().getApplicationContext(), Uri.fromFile(new
                        File(gear.getImage())), image);
            }


        } else {
            Log.e(this.getClass().toString(), getString(R.string.failed_to_handle_result) + " result type: " + result
                    .getOperation());
        }
    }

    @Override
    public void onTaskFailed(final BraneniaBaseException e) {
        Log.e(this.getClass().toString(), getString(R.string.ontaskfailed_log_message));
        Log.e(this.getClass().toString(), Log.getStackTraceString(e));

        // SERVER mode gets a server-reachability message, other modes a data-retrieval message.
        if (datasupplier.getServiceModeManager().getServiceMode().equals(ServiceMode.SERVER)) {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string
                    .problem_reaching_server_message2));
        } else {
            AndroidGuiUtil.displayMessage(getActivity().getApplicationContext(), getString(R.string
                    .problem_retrivering_data_message));
        }
    }

    @Override
    public void setDataSupplier(final DataSupplier datasupplier) {
        this.datasupplier = datasupplier;
    }

    @Override
    public boolean backAllowed() {
        return true;
    }

    /**
     * This screen needs no touch blocking, title or navigation, so these methods are no-ops.
     */
    @Override
    public void disableUserTouch() {

    }

    @Override
    public void enableUserTouch() {

    }

    @Override
    public void setActionbarTitle(final String title) {

    }

    @Override
    public void setNavigationController(final NavigationController navigationController) {

    }

}
