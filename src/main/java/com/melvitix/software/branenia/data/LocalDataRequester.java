package com.melvitix.software.branenia.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import se.branenia.common.business.ServiceModeManager;
import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.User;
import se.branenia.common.data.api.UserDAO;
import se.branenia.common.exception.BraneniaAddException;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.exception.BraneniaUpdateException;
import se.branenia.common.service.api.BraneniaSearchResult;
import se.branenia.common.service.impl.BraneniaGearMetaContainer;
import se.branenia.common.service.impl.BraneniaListMetaContainer;
import se.branenia.common.service.impl.BraneniaSearchResultImpl;
import se.branenia.common.service.impl.BraneniaUserNewsActivityImpl;

/**
 * Runs the single DataOperations value fixed at construction against the local UserDAO on a
 * background thread, then reports through callBackListener. Here List is the domain class, not
 * java.util.List, so the collection type is always written fully qualified.
 */
public class LocalDataRequester extends AsyncTask<String, Void, OnTaskCompletedResult> {

    private final OnTaskCompleted callBackListener;
    private final ServiceModeManager serviceModeManager;
    private final UserDAO userDAO;

    private final DataOperations operation;

    private OnTaskCompletedResult onTaskCompletedResult;

    private final Context context;

    private BraneniaBaseException currentException;

    /****************************************KONSTRUKTORER***********************************************/


    public LocalDataRequester(OnTaskCompleted callbackListener, ServiceModeManager serviceModeManager, UserDAO userDAO,DataOperations operation, Context context) {
        this.callBackListener = callbackListener;
        this.serviceModeManager = serviceModeManager;
        this.userDAO = userDAO;
        this.operation = operation;
        this.context = context;
    }

    /****************************************OVERRIDEMETODER*********************************************/

    @Override
    protected OnTaskCompletedResult doInBackground(String... params) {
        //Create a new OnTaskCompletedResult object in which the returnValue will be stored.
        onTaskCompletedResult = new OnTaskCompletedResult();

        //Set the internal operation
        onTaskCompletedResult.setOperation(operation);

        Gson gson = new GsonBuilder().create();

        // The exception is reset on every run because onPostExecute uses a non-null value to
        // choose onTaskFailed over onTaskCompleted. Only BraneniaBaseException is caught below. Gson
        // parse errors and other runtime exceptions escape doInBackground.
        currentException = null;

        try{

            // For GETSTATUS, and for any operation not matched below, the returned result carries
            // only the operation and no value.
            if(operation == DataOperations.GETSTATUS){
                //Do nothing since we're operating locally and have no status to return.
            }

            //Now, we start to determine which intendedOperation was active and from that
            // perform the intended command.
            if (operation == DataOperations.GETLISTS) {
                performGetLists();
            } else if (operation == DataOperations.GETLIST) {
                // Single-value operations expect params[0] to be an id, a name or a search term.
                // The create and update operations expect params[0] to be JSON for the matching
                // domain type.
                performGetList(params[0]);
            } else if (operation == DataOperations.GETGEARS) {
                performGetGears();
            } else if (operation == DataOperations.GETGEAR) {
                performGetGear(params[0]);
            } else if (operation == DataOperations.CREATENEWLIST) {
                //Parse the new list from the json string.
                List newList = gson.fromJson(params[0], new TypeToken<List>() {
                }.getType());

                performCreateList(newList);
            } else if (operation == DataOperations.CREATENEWGEAR) {
                //Parse the new gear from the json string.
                Gear newGear = gson.fromJson(params[0], new TypeToken<Gear>() {
                }.getType());

                performCreateGear(newGear);
            } else if (operation == DataOperations.DELETELIST) {
                performDeleteList(params[0]);  //The method takes the id String as parameter.
            } else if (operation == DataOperations.DELETEGEAR) {
                performDeleteGear(params[0]); //The method takes the id String as parameter.
            } else if (operation == DataOperations.GETUSER) {
                //Get the username to use in login from the json-string.
                User currentUser = gson.fromJson(params[0], new TypeToken<User>() {
                }.getType());

                performGetUser(currentUser);

            } else if (operation == DataOperations.CREATEUSER) {
                //Get all the values needed to make a new user.
                User toBeCreatedUser = gson.fromJson(params[0], new TypeToken<User>() {
                }.getType());
                performCreateUser(toBeCreatedUser);
            } else if (operation == DataOperations.GETPACKLIST) {
                performGetPackList();
            } else if (operation == DataOperations.CREATEPACKLIST) {
                //Get the lists from the parameter, the first one becomes the packlist.
                ArrayList<List> listToUse = gson.fromJson(params[0], new TypeToken<java.util.List<List>>() {
                }.getType());
                performCreatePackList(listToUse);
            } else if (operation == DataOperations.GEARPACKED) {
                // Both operations need two params, gear id first and list id second.
                performGearPacked(params[0], params[1]); //Takes the gear id and the list id.
            } else if (operation == DataOperations.GEARUNPACKED) {
                performGearUnpacked(params[0], params[1]); //Takes the gear id and the list id.
            } else if (operation == DataOperations.CLEARPACKLIST) {
                performClearPackList(); //Call method without any parameters.
            } else if (operation == DataOperations.SEARCHLISTS) {
                performSearchListsCurrentUser(params[0]); // The method takes the key word as parameter.
            } else if (operation == DataOperations.SEARCHGEARS) {
                performSearchGearsCurrentUser(params[0]); // The method takes the key word as parameter.
            } else if (operation == DataOperations.SEARCHALL) {
                performSearchAllCurrentUser(params[0]); // The method takes the key word as parameter.
            } else if (operation == DataOperations.GETTEMPLATELIST) {
                performGetTemplateList(params[0]);
            } else if (operation == DataOperations.GETTEMPLATEGEAR) {
                performGetTemplateGear(params[0]);
            } else if (operation == DataOperations.SETGEARPUBLIC) {
                performSetGearPublic(params[0]);
            } else if (operation == DataOperations.SETGEARPRIVATE) {
                performSetGearPrivate(params[0]);
            } else if (operation == DataOperations.SETLISTPUBLIC) {
                performSetListPublic(params[0]);
            } else if (operation == DataOperations.SETLISTPRIVATE) {
                performSetListPrivate(params[0]);
            } else if (operation == DataOperations.GETNEWS) {
                performGetNews();
            } else if (operation == DataOperations.GETLISTSMETAINFORMATION) {
                performGetListsMetaInfo();
            } else if (operation == DataOperations.GETGEARSMETAINFORMATION) {
                performGetGearsMetaInfo();
            } else if (operation == DataOperations.CREATENEWGEARS) {
                //Get all the gears that should be set on the user.
                Set<Gear> toBeAddedGears = gson.fromJson(params[0], new TypeToken<Set<Gear>>() {
                }.getType());
                performCreateGears(toBeAddedGears);
            } else if (operation == DataOperations.UPDATEGEAR) {
                Gear updatedGear = gson.fromJson(params[0], new TypeToken<Gear>() {
                }.getType());
                performUpdateGear(updatedGear);
            } else if (operation == DataOperations.UPDATEUSER) {
                User updatedUser = gson.fromJson(params[0], new TypeToken<User>() {
                }.getType());
                performUpdateUser(updatedUser);
            } else if (operation == DataOperations.UPDATELIST) {
                List updatedList = gson.fromJson(params[0], new TypeToken<List>() {
                }.getType());
                performUpdateList(updatedList);
            }
        }catch(BraneniaBaseException ex){
            // The result object is still returned after a failure. onPostExecute reports the
            // exception, not this result.
            currentException = ex;
        }

        //Return the OnTaskCompletedResult object.
        return onTaskCompletedResult;
    }

    /**
     * Method used to make all the alterations that are made to the "Database" permanent.
     */
    private void performSaveDatabase() {
        // Save failures are only printed and never reach the callback or currentException.
        try {
            userDAO.saveDatabaseToLocalStorage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****************************************INTERNAL METHODS********************************************/


    /**
     * Method used to update the given list and then send back the current listId as the OnTaskCompletedResult.
     */
    private void performUpdateList(List updatedList) throws BraneniaUpdateException {
        // Every operation edits the user object fetched from the DAO by the manager's current user
        // name, then saves it. This assumes serviceModeManager holds a user whose name exists in
        // the DAO.
        User userToUpdateList = userDAO.getUser(serviceModeManager.getUser().getUserName());

        // The packing list is captured before updateList and set back afterwards, so the user ends
        // with the same PackList reference it had before, or null if it had none.
        PackList tempPackListStorage = null;
        // Because of this check, a user without a packing list gets null written back, not some
        // other value.
        if(userToUpdateList.getPackingList() != null) {
            tempPackListStorage = userToUpdateList.getPackingList();
        }

        userToUpdateList.updateList(updatedList);

        //Restore the packinglist that was stored before the update.
        userToUpdateList.setPackingList(tempPackListStorage);

        //add and save the user.
        updateUserInternal(userToUpdateList);

        onTaskCompletedResult.setResult(updatedList.getListId());
    }

    /**
     * This method is used to update a branenia user in the database.
     * @param currentUser The new user which should be updated.
     */
    private void performUpdateUser(User currentUser) throws BraneniaUpdateException {
        // update the user in the database
        updateUserInternal(currentUser);
        onTaskCompletedResult.setResult(currentUser.getUserId());
    }

    private void performCreateGears(Set<Gear> setOfNewGearsToAdd) throws BraneniaUpdateException {

        //Get the user with the current serviceModemanager username.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());
        // The user's whole gear set is replaced by the given set, so gears left out of it are
        // dropped from the user.
        currentUser.setGears(null);

        currentUser.setGears(setOfNewGearsToAdd);

        //add and save the user.
        updateUserInternal(currentUser);

        //Set the result as the current user id to return it.
        onTaskCompletedResult.setResult(currentUser.getUserId());
    }

    /**
     * Method used to update the OnTaskCompletedResult with a list of BraneniaListMetaContainers.
     */
    private void performGetListsMetaInfo() {
        java.util.List<BraneniaListMetaContainer> listOfUserList = new ArrayList<>();

        //Fetch the current user
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        for (List currentList : currentUser.getBraneniaLists()) {
            BraneniaListMetaContainer newContainer = new BraneniaListMetaContainer();

            newContainer.setSeason(currentList.getSeason());
            newContainer.setListDescription(currentList.getDescription());
            newContainer.setListId(currentList.getListId());
            newContainer.setListName(currentList.getListName());
            newContainer.setListName(currentList.getListName());
            newContainer.setActivity(currentList.getActivityType());
            newContainer.setCreationDate(currentList.getCreationDate());

            if(currentUser.getPackingList() != null) {
                // The packList flag is only set when the user has a packing list. Otherwise the
                // container keeps its default.
                newContainer.setPackList(currentUser.getPackingList().getListId().equals(currentList.getListId()));
            }

            listOfUserList.add(newContainer);
        }

        //return the list consisting of all BraneniaListMetaContainers
        onTaskCompletedResult.setResult(listOfUserList);
    }

    /**
     * Method used to update the OnTaskCompletedResult with a list of BraneniaGearMetaContainer.
     */
    private void performGetGearsMetaInfo() {
        java.util.List<BraneniaGearMetaContainer> listOfUserGear = new ArrayList<>();

        //Fetch the current user
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        for (Gear currentGear : currentUser.getGears()) {
            BraneniaGearMetaContainer newContainer = new BraneniaGearMetaContainer();

            newContainer.setGearDescription(currentGear.getDescription());
            newContainer.setGearId(currentGear.getGearId());
            newContainer.setGearName(currentGear.getName());

            listOfUserGear.add(newContainer);
        }

        //return the list consisting of all BraneniaGearMetaContainers
        onTaskCompletedResult.setResult(listOfUserGear);
    }

    private void performGetNews() {

        //Fetch the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Get all the user lists and sort them with the latest added first.
        ArrayList<List> ListOfUserLists = new ArrayList<>(currentUser.getBraneniaLists());

        // Sorting ascending by creation date and then reversing gives newest first. For example,
        // lists created on days 1, 3 and 2 end up in the order 3, 2, 1. A null creation date makes
        // compareTo throw.
        Collections.sort(ListOfUserLists, new Comparator<List>() {
            @Override
            public int compare(List lhs, List rhs) {
                return lhs.getCreationDate().compareTo(rhs.getCreationDate());
            }
        });

        Collections.reverse(ListOfUserLists);

        ArrayList<Gear> ListOfUserGear = new ArrayList<>(currentUser.getGears());

        Collections.sort(ListOfUserGear, new Comparator<Gear>() {
            @Override
            public int compare(Gear lhs, Gear rhs) {
                return lhs.getCreationDate().compareTo(rhs.getCreationDate());
            }
        });

        Collections.reverse(ListOfUserGear);

        BraneniaUserNewsActivityImpl newsContainer = new BraneniaUserNewsActivityImpl();

        // Empty collections are not set, so the news container keeps its own default for them.
        if (ListOfUserLists.size() > 0) {
            newsContainer.setLatestAddedLists(ListOfUserLists);
        }
        if (ListOfUserGear.size() > 0) {
            newsContainer.setLatestAddedGears(ListOfUserGear);
        }

        //Also add the "latest news" text from the resources.
        newsContainer.setLatestNews(context.getResources().getString(R.string.branenia_news));

        onTaskCompletedResult.setResult(newsContainer);
    }

    private void performSetListPrivate(String listId) throws BraneniaUpdateException {
        //Fetch the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        // getListById can return null, as the template lookups check. An unknown id here makes
        // setShared throw a NullPointerException that is not caught in doInBackground.
        List correctList = currentUser.getListById(listId);

        //Set the correct list to be private and update it in the userlist.
        correctList.setShared(false);

        // The private variant writes back with updateList, while the public variant below uses
        // addList.
        currentUser.updateList(correctList);

        //Update the user in the database.
        userDAO.updateUser(currentUser);
    }


    private void performSetListPublic(String listId) throws BraneniaAddException, BraneniaUpdateException {
        //Fetch the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Get the list with the correct id
        List correctList = currentUser.getListById(listId);

        //Set the correct list to be public. And add it to the userlist (the same list.
        correctList.setShared(true);

        currentUser.addList(correctList);

        //Update the user in the database.
        userDAO.updateUser(currentUser);
    }

    /**
     * These visibility methods save through userDAO directly and return no result value.
     */
    private void performSetGearPrivate(String gearId) throws BraneniaAddException, BraneniaUpdateException {
        //Fetch the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Get the gear with the correct id
        Gear correctGear = currentUser.getGearById(gearId);

        //Set the correct gear to be private. And add it to the user gears (the same gear).
        correctGear.setShared(false);

        currentUser.addGear(correctGear);

        //Update the user in the database.
        userDAO.updateUser(currentUser);
    }


    private void performSetGearPublic(String gearId) throws BraneniaAddException, BraneniaUpdateException {
        //Fetch the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Get the gear with the correct id
        Gear correctGear = currentUser.getGearById(gearId);

        //Set the correct gear to be public. And add it to the user gears (the same gear).
        correctGear.setShared(true);

        currentUser.addGear(correctGear);

        //Update the user in the database.
        userDAO.updateUser(currentUser);
    }

    private void performGetTemplateGear(String gearName) {

        Set<Gear> listOfResults = new HashSet<>();

        //Fetch all users.
        Set<User> allUsers = userDAO.getUsers();

        for (User eachUser : allUsers) {

            // The argument is looked up as an id in every user's gears, so the result can hold
            // matches from other users. The Set removes duplicates by Gear equality.
            Gear currentGear = eachUser.getGearById(gearName);

            if (currentGear != null) {
                listOfResults.add(eachUser.getGearById(gearName));
            }
        }

        onTaskCompletedResult.setResult(listOfResults);
    }

    private void performGetTemplateList(String listName) {

        Set<List> listOfResults = new HashSet<>();

        //Fetch all users.
        Set<User> allUsers = userDAO.getUsers();

        for (User eachUser : allUsers) {

            // Same cross-user lookup as performGetTemplateGear, but over lists.
            List currentList = eachUser.getListById(listName);

            if (currentList != null) {
                listOfResults.add(eachUser.getListById(listName));
            }
        }
        onTaskCompletedResult.setResult(listOfResults);
    }

    /**
     * The *CurrentUser searches scan only the signed-in user. searchGears and searchLists scan
     * every user returned by getUsers.
     */
    private void performSearchAllCurrentUser(String searchTerm) {
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        Set<Gear> foundGears = searchGearsCurrentUser(searchTerm, userDAO.getUser(serviceModeManager.getUser().getUserName())).getResultGears();
        returnResult.setResultGears(foundGears);
        Set<List> foundLists = searchListsCurrentUser(searchTerm, userDAO.getUser(serviceModeManager.getUser().getUserName())).getResultLists();
        returnResult.setResultLists(foundLists);

        onTaskCompletedResult.setResult(returnResult);

    }

    private void performSearchGearsCurrentUser(String searchTerm) {
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        Set<Gear> foundGears = searchGearsCurrentUser(searchTerm, userDAO.getUser(serviceModeManager.getUser().getUserName())).getResultGears();
        returnResult.setResultGears(foundGears);

        onTaskCompletedResult.setResult(returnResult);
    }

    private void performSearchListsCurrentUser(String searchTerm) {
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        Set<List> foundLists = searchListsCurrentUser(searchTerm, userDAO.getUser(serviceModeManager.getUser().getUserName())).getResultLists();
        returnResult.setResultLists(foundLists);

        onTaskCompletedResult.setResult(returnResult);
    }

    private void performSearchAll(String searchTerm) {

        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        Set<Gear> foundGears = searchGears(searchTerm).getResultGears();
        returnResult.setResultGears(foundGears);
        Set<List> foundLists = searchLists(searchTerm).getResultLists();
        returnResult.setResultLists(foundLists);

        onTaskCompletedResult.setResult(returnResult);

    }

    private void performSearchGears(String searchTerm) {
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        Set<Gear> foundGears = searchGears(searchTerm).getResultGears();
        returnResult.setResultGears(foundGears);

        onTaskCompletedResult.setResult(returnResult);
    }

    private void performSearchLists(String searchTerm) {

        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        Set<List> foundLists = searchLists(searchTerm).getResultLists();
        returnResult.setResultLists(foundLists);

        onTaskCompletedResult.setResult(returnResult);
    }

    /**
     * An unknown list id or gear id makes the chained call throw a NullPointerException. A missing
     * gear id is only safe to pass if getGearById on the list returns a value.
     */
    private void performGearPacked(String gearToBePackedId, String listId) throws BraneniaUpdateException {
        //Get the current system active user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Set the gear with the specific id to be packed.
        currentUser.getListById(listId).getGearById(gearToBePackedId).setPacked(true);

        userDAO.updateUser(currentUser);

        //return the gearID that was set to "packed".
        onTaskCompletedResult.setResult(gearToBePackedId);
    }

    private void performGearUnpacked(String gearToBeUnpackedId, String listId) throws BraneniaUpdateException {
        //Get the current system active user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Set the gear with the specific id to be unpacked.
        currentUser.getListById(listId).getGearById(gearToBeUnpackedId).setPacked(false);

        userDAO.updateUser(currentUser);

        //return the gearID that was set to "unpacked".
        onTaskCompletedResult.setResult(gearToBeUnpackedId);
    }

    private void performClearPackList() throws BraneniaUpdateException {
        //Get the current systemActiveUser
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());
        // The id is read before the packing list is cleared so it can still be returned
        // afterwards. It is null when the user has no packing list, and that null becomes the
        // result.
        String listId = currentUser.getPackingList() != null ? currentUser.getPackingList().getListId() : null;
        //Reset the packed state of the current packinglist.
        if (currentUser.getPackingList() != null) {
            // The packed state is reset on the user's own list found by id, not on the PackList
            // object. If no list has that id, clearCurrentPackinglistOnFile receives null and does
            // nothing.
            clearCurrentPackinglistOnFile(currentUser, currentUser.getListById(listId));
        }

        //Set packingList to "null"
        currentUser.setPackingList(null);

        //Update the user.
        updateUserInternal(currentUser);

        //Set the returnValue to the listID which was identified previously.
        onTaskCompletedResult.setResult(listId);

    }

    /**
     * Only the first element of the parsed array becomes the packing list. An empty array throws
     * IndexOutOfBoundsException, which is not a BraneniaBaseException and so is not caught in
     * doInBackground.
     */
    private void performCreatePackList(ArrayList<List> listToUse) throws BraneniaUpdateException {
        //Get the current systemActiveUser
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Reset the packed state of the current packinglist.
        if (currentUser.getPackingList() != null) {
            // The old packing list's gears are unpacked before it is replaced, so switching lists
            // does not leave items marked packed or worn.
            clearCurrentPackinglistOnFile(currentUser, currentUser.getListById(currentUser.getPackingList().getListId()));
        }

        //Set packingList to listToUse
        currentUser.setPackingList(new PackList(listToUse.get(0)));

        //Update the user.
        updateUserInternal(currentUser);

        //return the listId which was given as parameter.
        onTaskCompletedResult.setResult(listToUse.get(0).getListId());
    }

    private void performGetPackList() {
        //Get the current systemActiveUser
        PackList packingListToBeShown = userDAO.getUser(serviceModeManager.getUser().getUserName()).getPackingList();
        ArrayList<PackList> listToReturn = new ArrayList<>();

        // The result always holds exactly one element. When the user has no packing list, an empty
        // PackList fills that slot so callers can always read element 0.
        if(packingListToBeShown != null) {
            listToReturn.add(userDAO.getUser(serviceModeManager.getUser().getUserName()).getPackingList());
        } else {
            listToReturn.add(new PackList());
        }

        onTaskCompletedResult.setResult(listToReturn);
    }

    private void performCreateUser(User toBeCreatedUser) throws BraneniaAddException {
        //Add the user to the database.
        userDAO.createUser(toBeCreatedUser);

        //Return the user that we created.
        onTaskCompletedResult.setResult(toBeCreatedUser);
    }

    /**
     * Only the user name is taken from the parsed JSON, and the stored user with that name is
     * returned.
     */
    private void performGetUser(User currentUser) {
        //Fetch the user that is stored in the systemdatabase and has the same username as currentUser.
        User userToReturn = userDAO.getUser(currentUser.getUserName());

        //Return the current user.
        onTaskCompletedResult.setResult(userToReturn);
    }

    /**
     * Same capture-and-restore of the packing list as in performUpdateList, wrapped around
     * addList.
     */
    private void performCreateList(List newList) throws BraneniaUpdateException, BraneniaAddException {
        //Get the user (current active user)
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Create a packlist temporary save if it exists
        PackList tempPackList = null;
        if(currentUser.getPackingList() != null) {
            tempPackList = currentUser.getPackingList();
        }

        //add the new list to the listSet of the user.
        currentUser.addList(newList);

        //If the user previously had a packinglist then re add it here.
        currentUser.setPackingList(tempPackList);

        //add and save the user.
        updateUserInternal(currentUser);

        //Return the generated id as the returnValue from the task.
        onTaskCompletedResult.setResult(newList.getListId());
    }

    /**
     * The user is persisted before it is handed to serviceModeManager, so if updateUser throws,
     * the manager keeps its previous user object. Methods that call userDAO.updateUser directly do
     * not refresh the manager's copy.
     */
    private void updateUserInternal(User currentUser) throws BraneniaUpdateException {
        //add and save the user.
        userDAO.updateUser(currentUser);

        //Update the user in the serviceModeManager.
        serviceModeManager.setUser(currentUser);
    }

    private void performCreateGear(Gear newGear) throws BraneniaUpdateException, BraneniaAddException {
        //Get the user (current active user)
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //add the new gear to the gears of the user.
        currentUser.addGear(newGear);

        //add and save the user.
        updateUserInternal(currentUser);

        onTaskCompletedResult.setResult(newGear.getGearId());
    }

    /**
     * This method is used to update the given gear.
     */
    private void performUpdateGear(Gear updatedGear) throws BraneniaUpdateException {
        //Get the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //Update(replace) and remove gear with the same id.
        currentUser.updateGear(updatedGear);

        //add and save the user.
        updateUserInternal(currentUser);

        //return the result (same as the result from the performCreateGear)
        onTaskCompletedResult.setResult(updatedGear.getGearId());
    }

    private void performDeleteList(String listId) throws BraneniaUpdateException {
        //Get the user (current active user)
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //remove the list from the listSet of the user.
        currentUser.removeListById(listId);

        //add and save the user.
        updateUserInternal(currentUser);

        onTaskCompletedResult.setResult(listId);
    }

    private void performGetList(String listId) {
        //Create a list that should contain only one list. But in list format so that the adapter will recognise it.
        java.util.List<List> listToReturn = new ArrayList<>();
        //Get the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());
        //Add the correct list to be returned.
        listToReturn.add(currentUser.getListById(listId));
        //return the list of a single list.
        onTaskCompletedResult.setResult(listToReturn);
    }

    private void performGetLists() {
        //Get the current user and its lists.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());
        // The lists are copied into a new ArrayList, so callers never hold the user's own
        // collection.
        java.util.List<List> lists = new ArrayList<>(currentUser.getBraneniaLists());

        //Return the lists as ListResult
        onTaskCompletedResult.setResult(lists);
    }

    private void performGetGears() {
        //Get the current user and its gears.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());
        java.util.List<Gear> gears = new ArrayList<>(currentUser.getGears());

        //Return the gears as ListResult
        onTaskCompletedResult.setResult(gears);
    }

    private void performDeleteGear(String gearId) throws BraneniaUpdateException {
        //Get the user (current active user)
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());

        //remove the gear from the gears of the user.
        currentUser.removeGearById(gearId);

        //add and save the user.
        updateUserInternal(currentUser);

        //Send the id of the deleted gear
        onTaskCompletedResult.setResult(gearId);
    }

    private void performGetGear(String gearId) {
        //Create a list that should contain only one gear. But in list format so that the adapter will recognise it.
        java.util.List<Gear> gearToReturn = new ArrayList<>();
        //Get the current user.
        User currentUser = userDAO.getUser(serviceModeManager.getUser().getUserName());
        //Add the correct gear to be returned.
        gearToReturn.add(currentUser.getGearById(gearId));
        //return the list of a single gear.
        onTaskCompletedResult.setResult(gearToReturn);
    }


    /****************************************LIFECYCLE METHODS*******************************************/

    @Override
    protected void onPostExecute(OnTaskCompletedResult result) {

        // onPostExecute runs on the UI thread. It reads the fields set in doInBackground, and
        // result is the same object as onTaskCompletedResult.
        if(currentException != null) {
            Log.e(this.getClass().getSimpleName(), "Exception caught during I/O operation.");
            Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(currentException));
            callBackListener.onTaskFailed(currentException);
        } else {
            // Post to the callback interface
            callBackListener.onTaskCompleted(onTaskCompletedResult);
        }

    }

    /****************************************HELPER METHODS**********************************************/

    /**
     * Resets the packed and worn-on-body state of all gears in the given list.
     */
    public static void clearCurrentPackinglistOnFile(User currentUser, List list) {
        if (list != null) {
            // Resets both the list entry's packed flag and the wear-on-body flag of the gear it
            // wraps. A null list is a no-op.
            for (ListGear gear : list.getItems()) {
                gear.setPacked(false);
                gear.getGear().setWearOnBody(false);
            }
        }
    }

    private BraneniaSearchResult searchGears(String searchTerm) {
        //Fetch all the users from the system database.
        Set<User> systemUsers = userDAO.getUsers();

        //Create the returnSet.
        Set<Gear> returnSet = new HashSet<>();

        //Create the gearSet
        Set<Gear> userGears;

        for (User currentUser : systemUsers) {
            //Copy all the users gear.
            userGears = new HashSet<>(currentUser.getGears());

            for (Gear currentGear : userGears) {

                //Look first through all the name fields
                if (currentGear.getName() != null) {
                    // Matching is a case-insensitive substring test on each field. The Set keeps a
                    // gear at most once even when several fields match.
                    if (currentGear.getName().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentGear);
                    }
                }
                if (currentGear.getBrand() != null) {
                    if (currentGear.getBrand().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentGear);
                    }
                }
                if (currentGear.getType() != null) {
                    if (currentGear.getType().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentGear);
                    }
                }
                if (currentGear.getDescription() != null) {
                    if (currentGear.getDescription().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentGear);
                    }
                }
                // Numbers are matched on their String.valueOf text, so release year 2015 matches
                // the term "01".
                if (String.valueOf(currentGear.getReleaseYear()).toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                }
                // The tag loop stops at the first matching tag, since the gear is already in the
                // set. getTags must not return null.
                for (String tag : currentGear.getTags()) {
                    if (tag.toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentGear);
                        break;
                    }
                }

            }

        }

        //Initialize the BraneniaSearchResult object.
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        //Add the set as result.
        returnResult.setResultGears(returnSet);

        return returnResult;
    }

    public static BraneniaSearchResult searchGearsCurrentUser(String searchTerm, User currentUser) {

        //Create the returnSet.
        Set<Gear> returnSet = new HashSet<>();

        //Create the gearSet
        Set<Gear> userGears;

        //Copy all the users gear.
        userGears = new HashSet<>(currentUser.getGears());

        for (Gear currentGear : userGears) {

            //Look first through all the name fields
            if (currentGear.getName() != null) {
                if (currentGear.getName().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                }
            }
            if (currentGear.getBrand() != null) {
                if (currentGear.getBrand().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                }
            }
            if (currentGear.getType() != null) {
                if (currentGear.getType().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                }
            }
            if (currentGear.getDescription() != null) {
                if (currentGear.getDescription().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                }
            }
            // The current-user gear search also matches color, storage location and weight, which
            // searchGears does not look at.
            if (currentGear.getColor() != null) {
                if (String.valueOf(currentGear.getColor()).toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                }
            }
            if (currentGear.getStorageLocation() != null) {
                if (String.valueOf(currentGear.getStorageLocation()).toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                }
            }
            for (String tag : currentGear.getTags()) {
                if (tag.toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentGear);
                    break;
                }
            }
            // Weight is matched on its text form too. A weight whose text is "350" matches the
            // term "35".
            if (String.valueOf(currentGear.getWeight()).toLowerCase().contains(searchTerm.toLowerCase())) {
                returnSet.add(currentGear);
            }

            if (String.valueOf(currentGear.getReleaseYear()).toLowerCase().contains(searchTerm.toLowerCase())) {
                returnSet.add(currentGear);
            }
        }

        //Initialize the BraneniaSearchResult object.
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        //Add the set as result.
        returnResult.setResultGears(returnSet);

        return returnResult;
    }

    private BraneniaSearchResult searchLists(String searchTerm) {
        //Fetch all the users from the system database.
        Set<User> systemUsers = userDAO.getUsers();

        //Create the returnSet.
        Set<List> returnSet = new HashSet<>();

        //Create the listSet
        Set<List> userLists;

        for (User currentUser : systemUsers) {
            //Copy all the users lists.
            userLists = new HashSet<>(currentUser.getBraneniaLists());

            for (List currentList : userLists) {

                //Look first through all the name fields
                if (currentList.getListName() != null) {
                    if (currentList.getListName().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentList);
                    }
                }
                if (currentList.getSeason() != null) {
                    if (currentList.getSeason().toString().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentList);
                    }
                }
                if (currentList.getDescription() != null) {
                    if (currentList.getDescription().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentList);
                    }
                }
                if (currentList.getActivityType() != null) {
                    if (currentList.getActivityType().toString().toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentList);
                    }
                }
                // Dates are converted without a null check, so a missing date becomes the text
                // "null" and matches the term "null". The current-user variant skips null dates.
                if (String.valueOf(currentList.getStartDate()).toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
                if (String.valueOf(currentList.getEndDate()).toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
                // As with gears, the first matching tag adds the list and ends the loop.
                for (String tag : currentList.getTags()) {
                    if (tag.toLowerCase().contains(searchTerm.toLowerCase())) {
                        returnSet.add(currentList);
                        break;
                    }
                }
            }
        }

        //Initialize the BraneniaSearchResult object.
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        //Add the set as result.
        returnResult.setResultLists(returnSet);

        return returnResult;
    }

    public static BraneniaSearchResult searchListsCurrentUser(String searchTerm, User currentUser) {

        //Create the returnSet.
        Set<List> returnSet = new HashSet<>();

        //Create the listSet
        Set<List> userLists;

        //Copy all the users lists.
        userLists = new HashSet<>(currentUser.getBraneniaLists());

        for (List currentList : userLists) {

            //Look first through all the name fields
            if (currentList.getListName() != null) {
                if (currentList.getListName().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
            }
            if (currentList.getSeason() != null) {
                if (currentList.getSeason().toString().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
            }
            if (currentList.getDescription() != null) {
                if (currentList.getDescription().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
            }
            if (currentList.getActivityType() != null) {
                if (currentList.getActivityType().toString().toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
            }
            // Null dates are skipped here, so a missing start date never matches any term.
            if (currentList.getStartDate() != null) {
                if (String.valueOf(currentList.getStartDate()).toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
            }
            if (currentList.getEndDate() != null) {
                if (String.valueOf(currentList.getEndDate()).toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                }
            }
            for (String tag : currentList.getTags()) {
                if (tag.toLowerCase().contains(searchTerm.toLowerCase())) {
                    returnSet.add(currentList);
                    break;
                }
            }
        }

        //Initialize the BraneniaSearchResult object.
        BraneniaSearchResult returnResult = new BraneniaSearchResultImpl();

        //Add the set as result.
        returnResult.setResultLists(returnSet);

        return returnResult;
    }
}
