/*
 * Runs one server request off the UI thread and reports its outcome to a listener. The constructor
 * stores the request and builds the shared client for the given host and port. doInBackground
 * picks a perform method by the operation; that method calls the matching BraneniaServerClient
 * endpoint and stores the response in onTaskCompletedResult. Any Exception becomes a
 * BraneniaBaseException with code UNKNOWN, kept in currentException. onPostExecute then runs on
 * the UI thread and calls exactly one of the listener's onTaskFailed or onTaskCompleted. As an
 * AsyncTask, each instance can be executed only once.
 */
package com.melvitix.software.branenia.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import retrofit.RetrofitError;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.Status;
import se.branenia.common.business.domain.User;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.exception.BraneniaExceptionCode;
import se.branenia.common.service.impl.BraneniaListMetaContainer;
import se.branenia.common.service.impl.BraneniaSearchResultImpl;
import se.branenia.common.service.impl.BraneniaUserNewsActivityImpl;

/**
 * ServerDataRequester is responsible for handling all communication between GUIs
 * and the server components. It executes a background  process that requests data
 * or sends data to the server. Call back the specified listener on finish.
 *
 */
class ServerDataRequester extends AsyncTask<OnTaskCompleted, Integer, OnTaskCompletedResult> {

    /**
     * The only receiver of the outcome; execute's varargs are ignored in its favour.
     */
    private OnTaskCompleted listener;
    /**
     * Selects the branch in doInBackground; an operation with no branch leaves the result empty
     * and sets no error.
     */
    private DataOperations operation;
    /**
     * Its meaning depends on the operation: an item id, a search query, or JSON that
     * doInBackground decodes with Gson.
     */
    private String data;
    /**
     * Created fresh in each doInBackground and returned from it; onPostExecute reads this field
     * rather than its parameter, but both are the same object.
     */
    private OnTaskCompletedResult onTaskCompletedResult;
    /**
     * Static, so every instance uses the client built by the most recently constructed requester,
     * whatever host that one was given.
     */
    private static BraneniaServerClient client;
    /**
     * Supplies the userId for most calls; GETUSER and CREATEUSER use a user parsed from data
     * instead.
     */
    private User user;
    private Logger logger;
    /**
     * Null means success; it is set in doInBackground and read in onPostExecute.
     */
    private BraneniaBaseException currentException;
    /**
     * Used for displaying messages.
     */
    private Context context;

    ServerDataRequester(){

    }
    /**
     * Constructor that sets all required values
     *
     * @param listener - OnTaskCompleted
     * @param operation - DataOperations
     * @param data  - String
     * @param host - String
     * @param port - String
     * @param user - User
     * @param activityContext - Context used for displaying messages
     */
    public ServerDataRequester(OnTaskCompleted listener, DataOperations operation, String data, String host, String port, User user, Context activityContext){
        this.listener = listener;
        this.operation = operation;
        this.data = data;
        this.user = user;
        this.context = activityContext;
        // Starts null so that onPostExecute treats the task as successful unless doInBackground
        // records a failure.
        currentException = null;

        // If createService throws, the error is only logged and shown, and the static client keeps
        // its previous value, which is null if no earlier requester built one.
        try {
            client = BraneniaServiceGenerator.createService(BraneniaServerClient.class, host, port);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Unexpected exception caught during server communications");
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            AndroidGuiUtil.displayMessage(activityContext,"Unexpected exception caught during server communications");
        }
    }

    /**
     * Runs on a background thread and returns onTaskCompletedResult whether or not the call
     * failed.
     */
    @Override
    protected synchronized OnTaskCompletedResult doInBackground(OnTaskCompleted... params) {

        // A default Gson, used only to decode data for the create, user and shared-list
        // operations.
        Gson gson = new GsonBuilder()
                .create();
        // The result and its operation are set before any call, so they exist even when the call
        // throws.
        onTaskCompletedResult = new OnTaskCompletedResult();
        onTaskCompletedResult.setOperation(operation);

        try{
            if(operation == DataOperations.GETSTATUS){
                performStatusCall();
            } else if(operation == DataOperations.GETLISTS){
                // user must be non-null here; a null user causes a NullPointerException, which the
                // generic catch turns into a failed task rather than a crash.
                performGetListsCall(user.getUserId());
            } else if (operation == DataOperations.GETLIST){
                performGetListCall(user.getUserId(), data);
            } else if(operation == DataOperations.GETGEARS){
                performGetGearsCall(user.getUserId());
            } else if (operation == DataOperations.GETGEAR){
                performGetGearCall(user.getUserId(), data);
            } else if(operation == DataOperations.CREATENEWLIST){
                // data must be a JSON array of List objects, e.g. "[{...}]", which becomes an
                // ArrayList with one element.
                Type type = new TypeToken<ArrayList<se.branenia.common.business.domain.List>>(){}.getType();
                ArrayList<se.branenia.common.business.domain.List> lists = gson.fromJson(data, type);
                performCreateListCall(user.getUserId(), lists);
            } else if(operation == DataOperations.CREATENEWGEAR){
                Type type = new TypeToken<ArrayList<Gear>>(){}.getType();
                ArrayList<Gear> gears = gson.fromJson(data, type);
                performCreateGearCall(user.getUserId(), gears);
            } else if (operation == DataOperations.DELETELIST){
                performDeleteListCall(user.getUserId(), data);
            } else if (operation == DataOperations.DELETEGEAR){
                performDeleteGearCall(user.getUserId(), data);
            } else if (operation == DataOperations.GETUSER){
                // This local user shadows the field; only the parsed object is passed on.
                Type type = new TypeToken<User>(){}.getType();
                User user = gson.fromJson(data, type);
                performGetUserCall(user);
            } else if (operation == DataOperations.GETPACKLIST){
                performGetPackListCall(user.getUserId());
            } else if (operation == DataOperations.CREATEPACKLIST){
                // data is a JSON array of Lists, but only its first element is wrapped in a
                // PackList; "[]" makes list.get(0) throw IndexOutOfBoundsException, and the catch
                // records that as a failure.
                Type type = new TypeToken<ArrayList<se.branenia.common.business.domain.List>>(){}.getType();
                ArrayList<se.branenia.common.business.domain.List> list = gson.fromJson(data, type);
                PackList packList = new PackList(list.get(0));
                ArrayList<PackList> packLists = new ArrayList<PackList>();
                packLists.add(packList);
                performCreatePackListCall(user.getUserId(), packLists);
            } else if (operation == DataOperations.GEARPACKED){
                performGearPackedCall(user.getUserId(),data);
            } else if (operation ==  DataOperations.GEARUNPACKED){
                performGearUnpackedCall(user.getUserId(),data);
            } else if (operation ==  DataOperations.CLEARPACKLIST){
                performClearPackListCall(user.getUserId());
            } else if (operation ==  DataOperations.GETALLUSERS){
                performGetAllUsersCall(user.getUserId());
            } else if (operation ==  DataOperations.CREATESHAREDLIST){
                // data is a JSON object of string pairs, e.g. {"a":"b"}, which becomes a one-entry
                // map posted as the body.
                Type type = new TypeToken<Map<String,String>>(){}.getType();
                Map<String,String> hostNick = gson.fromJson(data,type);
                performCreateSharedListCall(user.getUserId(), hostNick);
            } else if (operation ==  DataOperations.GETSHAREDPACKLISTSWITHNAMES){
                performGetSharedPackListsWithNamesCall(user.getUserId());
            } else if (operation ==  DataOperations.SEARCHLISTS){
                performSearchListsCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.SEARCHGEARS){
                performSearchGearsCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.GETTEMPLATELIST){
                performGetTemplateListCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.GETTEMPLATEGEAR){
                performGetTemplateGearCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.SETGEARPUBLIC){
                performSetGearPublicCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.SETGEARPRIVATE){
                performSetGearPrivateCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.SETLISTPUBLIC){
                performSetListPublicCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.SETLISTPRIVATE){
                performSetListPrivateCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.SEARCHALL){
                performSearchAllCall(user.getUserId(), data);
            } else if (operation ==  DataOperations.GETSHAREDPACKLISTSMAPWITHNAMES){
                performGetSharedPackListsMapWithNamesCall(user.getUserId());
            } else if (operation ==  DataOperations.CREATEUSER){
                // The parsed user, not the field, is posted; the server's reply becomes the
                // result.
                Type type = new TypeToken<User>(){}.getType();
                User user = gson.fromJson(data, type);
                performCreateNewUserCall(user);
            } else if (operation ==  DataOperations.GETNEWS){
                performGetNewsCall(user.getUserId());
            } else if (operation ==  DataOperations.GETLISTSMETAINFORMATION){
                // Last branch; an operation that matches none reaches onPostExecute as a success
                // with a null result.
                performGetListsMetaInformationCall(user.getUserId());
            }
        } catch (RetrofitError e){
            currentException = new BraneniaBaseException(e.getMessage(),
                    BraneniaExceptionCode.UNKNOWN);
        } catch (Exception e){
            currentException = new BraneniaBaseException(e.getMessage(),
                    BraneniaExceptionCode.UNKNOWN);
        }

        return onTaskCompletedResult;
    }

    private void performGetListsMetaInformationCall(String userId) {
        List<BraneniaListMetaContainer> listsMetaInfo = client.getListsMetaInformation(userId);
        onTaskCompletedResult.setResult(listsMetaInfo);
    }

    private void performGetNewsCall(String userId) {
        // Logs, then rethrows so that doInBackground records the failure; this compiles without a
        // throws clause because the try body throws only unchecked exceptions.
        try{
            BraneniaUserNewsActivityImpl newsActivityImpl = client.getNews(userId);
            onTaskCompletedResult.setResult(newsActivityImpl);
        } catch (Exception e){
            Log.i("Branenia error", e.getMessage());
            throw e;
        }
    }

    private void performCreateNewUserCall(User user) {
        // Uses the same log-and-rethrow pattern as performGetNewsCall.
        try{
            User userResult = client.createNewUser(user);
            onTaskCompletedResult.setResult(userResult);
        } catch (Exception e){
            Log.i("Branenia error", e.getMessage());
            throw e;
        }
    }

    private void performGetSharedPackListsMapWithNamesCall(String userId) {
        // Returns a map of String keys to List objects, taken from the plural sharedpacklistsmap
        // path.
        Map<String, se.branenia.common.business.domain.List> sharedPackLists = client.getSharedPackListsMapWithNames(userId);
        onTaskCompletedResult.setResult(sharedPackLists);
    }

    private void performSearchAllCall(String userId, String query) {
        BraneniaSearchResultImpl result = client.searchAll(userId, query);
        onTaskCompletedResult.setResult(result);
    }

    private void performSetListPrivateCall(String userId, String query) {
        String result = client.setListPrivate(userId,query);
        onTaskCompletedResult.setResult(result);
    }

    private void performSetListPublicCall(String userId, String query) {
        String result = client.setListPublic(userId,query);
        onTaskCompletedResult.setResult(result);
    }

    private void performSetGearPrivateCall(String userId, String query) {
        String result = client.setGearPrivate(userId, query);
        onTaskCompletedResult.setResult(result);
    }

    private void performSetGearPublicCall(String userId, String query) {
        String result = client.setGearPublic(userId,query);
        onTaskCompletedResult.setResult(result);
    }

    private void performGetTemplateGearCall(String userId, String query) {
        Set<Gear> result = client.getTemplateGear(userId, query);
        onTaskCompletedResult.setResult(result);
    }

    private void performGetTemplateListCall(String userId, String query) {
        Set<se.branenia.common.business.domain.List> result = client.getTemplateList(userId,query);
        onTaskCompletedResult.setResult(result);
    }

    private void performSearchGearsCall(String userId, String query) {
        BraneniaSearchResultImpl result = client.searchGears(userId, query);
        onTaskCompletedResult.setResult(result);
    }

    private void performSearchListsCall(String userId, String query) {
        BraneniaSearchResultImpl result = client.searchLists(userId,query);
        onTaskCompletedResult.setResult(result);
    }

    private void performGetSharedPackListsWithNamesCall(String userId) {
        Set<se.branenia.common.business.domain.List> result = client.getSharedPackListWithNames(userId);
        onTaskCompletedResult.setResult(result);
    }

    private void performCreateSharedListCall(String userId, Map<String, String> hostNick) {
        String result = client.createSharedPackList(userId,hostNick);
        onTaskCompletedResult.setResult(result);
    }

    /**
     * userId is accepted but not sent, since getAllUsers takes no user.
     */
    private void performGetAllUsersCall(String userId) {
        List<User> result = client.getAllUsers();
        onTaskCompletedResult.setResult(result);
    }

    private void performClearPackListCall(String userId) {
        String result = client.clearPackList(userId);
        onTaskCompletedResult.setResult(result);
    }

    /**
     * data is the gear id, sent as ?id=; the server's String reply becomes the result.
     */
    private void performGearPackedCall(String userId, String data) {
        String result = client.setGearPacked(userId,data);
        onTaskCompletedResult.setResult(result);
    }

    private void performGearUnpackedCall(String userId, String data) {
        String result = client.setGearUnpacked(userId,data);
        onTaskCompletedResult.setResult(result);
    }

    /**
     * The list always holds exactly one PackList, built in doInBackground.
     */
    private void performCreatePackListCall(String userId, ArrayList<PackList> packLists) {
        String result = client.createPackList(userId, packLists);
        onTaskCompletedResult.setResult(result);
    }

    private void performGetPackListCall(String userId) {
        List<PackList> list = client.getPackList(userId);
        onTaskCompletedResult.setResult(list);
    }

    /**
     * The path takes the user name, not the id, e.g. a parsed user named "u1" requests
     * /branenia/users/u1.
     */
    private void performGetUserCall(User user) {
        User existingUuser = client.getUser(user.getUserName());
        onTaskCompletedResult.setResult(existingUuser);
    }

    private void performDeleteGearCall(String userId, String data) {
        String result = client.deleteGear(userId,data);
        onTaskCompletedResult.setResult(result);
    }

    private void performGetListsCall(String userId) {
        List<se.branenia.common.business.domain.List> result = client.getLists(userId);
        onTaskCompletedResult.setResult(result);
    }

    private void performGetGearsCall(String userId) {
        List<Gear> result = client.getGears(userId);
        onTaskCompletedResult.setResult(result);
    }

    /**
     * Even a lookup by a single id yields a list.
     */
    private void performGetListCall(String userId, String data) {
        List<se.branenia.common.business.domain.List> lists = client.getList(userId,data);
        onTaskCompletedResult.setResult(lists);
    }

    private void performGetGearCall(String userId, String data) {
        List<Gear> gear = client.getGear(userId,data);
        onTaskCompletedResult.setResult(gear);
    }

    private void performCreateListCall(String userId, ArrayList<se.branenia.common.business.domain.List> lists) {
        String list = client.createNewList(userId,lists);
        onTaskCompletedResult.setResult(list);
    }

    private void performCreateGearCall(String userId, ArrayList<Gear> gears) {
        String gear = client.createNewGear(userId,gears);
        onTaskCompletedResult.setResult(gear);
    }

    private void performDeleteListCall(String userId, String data) {
        String result = client.deleteList(userId,data);
        onTaskCompletedResult.setResult(result);
    }

    private void performStatusCall() {

        se.branenia.common.business.domain.Status status = client.getStatus();
        onTaskCompletedResult.setResult(status);
        // Logged after storing the result; a null status makes getContent throw, which turns the
        // task into a failure even though a result was stored.
        Log.i("Branenia",status.getContent());
    }

    /**
     * Runs on the UI thread, so it can show messages through context and call the listener
     * directly.
     */
    @Override
    protected void onPostExecute(OnTaskCompletedResult result) {
        if(currentException != null){

            // Only errors whose message contains "Malformed" are shown to the user. All other
            // errors, also those without a message, are only logged.
            if (currentException.getMessage() != null && currentException.getMessage().contains("Malformed")){
                AndroidGuiUtil.displayMessage(context,"There was a problem parsing the response from the server...");
            } else {
                Log.e(getClass().getSimpleName(), "Exception caught during server communication.");
                Log.e(getClass().getSimpleName(), Log.getStackTraceString(currentException));
            }
            // Reached after logging or showing the message, so the listener always learns of the
            // failure.
            listener.onTaskFailed(currentException);
        } else {

            // The result may hold null when the server returned nothing or the operation matched
            // no branch.
            listener.onTaskCompleted(onTaskCompletedResult);
        }
    }
}
