package com.melvitix.software.branenia.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.configuration.ConfigurationListener;
import com.melvitix.software.branenia.util.AndroidGuiUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.branenia.common.business.domain.User;

/**
 * This class handles all communication between the android app and the
 * underlying server component. It handles requests from Fragment and Activity
 * classes and sends results back to the caller on completion or error.
 *
 */
public class ServerManager implements ConfigurationListener {

    /**
     * Static, so host and port are shared by all instances. A new ServerManager or a configuration
     * change overwrites them for every instance.
     */
    private static String host;
    private static String port;

    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private Context context;



    public ServerManager(String host, String port){
        this.host = host;
        this.port = port;
    }

    /**
     * Sets the application context used for displaying messages
     *
     * @param context - Context
     */
    public void setApplicationContext(Context context){
        this.context = context;
    }

    /**
     * Sends a request to the server managed by this interface
     *
     * @param listener - OnTaskCompleted
     * @param user - User
     * @param operation - DataOperations
     * @param data - String
     */
    public void startServerOperation(OnTaskCompleted listener, User user, DataOperations operation, String data){

        // A new requester is built for each call, because an AsyncTask runs only once. Host and
        // port are read now, so a changed host applies from the next request.
        ServerDataRequester thread = new ServerDataRequester(listener,operation, data, this.host, this.port, user, this.context);
        thread.execute();

    }




    @Override
    public void configurationChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key's value is taken as the host candidate. "NA" means the key holds no
        // string, and the change is then ignored.
        String host = sharedPreferences.getString(key,"NA");

        if(!host.equals("NA")){
            if(isValidURL(host)){
                this.host = host;
            } else {
                AndroidGuiUtil.displayMessage(this.context.getApplicationContext(),"You did not enter a valid url, try again");
            }
        }
    }

    private boolean isValidURL(String host) {

        boolean URLisValid;

        URLisValid = host.startsWith("https://") || host.startsWith("http://");

        if(!host.contains(".")){
            //Check if host contains a dot, a requirement for URLs
            URLisValid = false;
        }

        return URLisValid;
    }
}
