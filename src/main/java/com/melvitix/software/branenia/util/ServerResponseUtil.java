/*
 * Parses a JSON string with Gson into a list of domain list objects.
 */
package com.melvitix.software.branenia.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class ServerResponseUtil {
    public static <E> E processResponse(String result) {
        E processedResponse = null;
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds domain
        // list elements instead of plain maps.
        Type listType = new TypeToken<List<se.branenia.common.business.domain.List>>() {
        }.getType();
        ArrayList<se.branenia.common.business.domain.List> listresult = gson.fromJson(result, listType);

        return processedResponse;
    }
}
