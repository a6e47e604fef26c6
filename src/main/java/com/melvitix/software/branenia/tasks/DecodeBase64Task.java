/*
 * Decodes the Base64 images of a list of Gear objects into thumbnail bitmaps off the main thread
 * and hands them to an OnTaskCompleted listener. doInBackground builds an OnTaskCompletedResult
 * that holds the bitmaps and is tagged with DataOperations.DECODEBITMAP. onPostExecute then
 * delivers that same result object to the listener on the UI thread.
 */
package com.melvitix.software.branenia.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.melvitix.software.branenia.business.DataOperations;
import com.melvitix.software.branenia.service.OnTaskCompleted;
import com.melvitix.software.branenia.service.OnTaskCompletedResult;
import com.melvitix.software.branenia.util.ImageUtil;

import java.util.ArrayList;

import se.branenia.common.business.domain.Gear;

class DecodeBase64Task extends AsyncTask<ArrayList<Gear>, Void, OnTaskCompletedResult> {

    private final OnTaskCompleted callBackListener;
    private OnTaskCompletedResult onTaskCompletedResult;

    public DecodeBase64Task(OnTaskCompleted callBackListener) {
        this.callBackListener = callBackListener;
    }

    @Override
    @SafeVarargs
    protected final OnTaskCompletedResult doInBackground(ArrayList<Gear>... params){
        onTaskCompletedResult= new OnTaskCompletedResult();
        Bitmap decodedTmp;
        ArrayList<Bitmap> result=new ArrayList<Bitmap>();
        // Only the first list passed to execute is read. Bitmaps are added in the gears' order, so
        // index i of the result belongs to gear i.
        for (Gear gear : params[0]) {
            decodedTmp = ImageUtil.getThumbnailFromBase64(gear.getImage());
            result.add(decodedTmp);
        }

        onTaskCompletedResult.setResult(result);
        onTaskCompletedResult.setOperation(DataOperations.DECODEBITMAP);
        return  onTaskCompletedResult;
    }


    @Override
    protected void onPostExecute(OnTaskCompletedResult onTaskCompletedResult){

        callBackListener.onTaskCompleted(this.onTaskCompletedResult);
    }

}
