/*
 * Declares the server's REST endpoints for the Retrofit 1 adapter, which builds a blocking
 * implementation of this interface at run time; ServerDataRequester obtains one from
 * BraneniaServiceGenerator.createService and calls it on a background thread. Nearly every path is
 * rooted at /branenia/{user}, with the user segment filled from the @Path argument, while
 * single-item ids travel as the id query parameter. @Body arguments are serialized by the
 * adapter's converter, and replies are deserialized into the declared return types. Because the
 * methods return values instead of taking callbacks, a failed call throws RetrofitError to the
 * caller.
 */
package com.melvitix.software.branenia.service;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.Status;
import se.branenia.common.business.domain.User;
import se.branenia.common.service.impl.BraneniaGearMetaContainer;
import se.branenia.common.service.impl.BraneniaListMetaContainer;
import se.branenia.common.service.impl.BraneniaSearchResultImpl;
import se.branenia.common.service.impl.BraneniaUserNewsActivityImpl;

/**
 * Package-private, so only classes in this package, such as ServerDataRequester, can call it
 * directly.
 */
interface BraneniaServerClient {

    /**
     * The only endpoint besides getStatus that takes no user segment; createNewUser posts to this
     * same path.
     */
    @GET("/branenia/users")
    public java.util.List<User> getAllUsers();

    /**
     * ServerDataRequester fills this segment with the user's name, not the id.
     */
    @GET("/branenia/users/{userId}")
    public User getUser(@Path("userId") String userId);

    @GET("/branenia/status")
    public Status getStatus();

    @GET("/branenia/{user}/gears")
    public java.util.List<Gear> getGears(@Path("user") String user);

    @GET("/branenia/{user}/gears/metainfo")
    public java.util.List<BraneniaGearMetaContainer> getGearsMetaInformation(@Path("user") String user);

    @GET("/branenia/{user}/lists/metainfo")
    public java.util.List<BraneniaListMetaContainer> getListsMetaInformation(@Path("user") String user);

    @GET("/branenia/{user}/lists")
    public java.util.List<List> getLists(@Path("user") String user);

    /**
     * Unlike the other user reads, the reply is one object rather than a collection.
     */
    @GET("/branenia/{user}/news")
    public BraneniaUserNewsActivityImpl getNews(@Path("user") String user);

    /**
     * The id goes into the query string, e.g. /branenia/u1/gear?id=42, and the reply is still a list
     * rather than a single item.
     */
    @GET("/branenia/{user}/gear")
    public java.util.List<Gear> getGear(@Path("user") String user, @Query("id")String id);

    /**
     * Follows the same pattern as getGear: the id goes in the query string and the reply is a
     * list.
     */
    @GET("/branenia/{user}/list")
    public java.util.List<List> getList(@Path("user") String user, @Query("id") String id);

    /**
     * The body is a JSON array, even for a single gear, and the server's reply comes back as a
     * plain String.
     */
    @POST("/branenia/{user}/gear")
    public String createNewGear(@Path("user") String user, @Body ArrayList<Gear> gears);

    @POST("/branenia/{user}/list")
    public String createNewList(@Path("user") String user, @Body ArrayList<List> lists);

    @POST("/branenia/users")
    public User createNewUser(@Body User user);

    /**
     * The id to delete goes in the query string, e.g. /branenia/u1/gear?id=42.
     */
    @DELETE("/branenia/{user}/gear")
    public String deleteGear(@Path("user") String user, @Query("id") String id);

    @DELETE("/branenia/{user}/list")
    public String deleteList(@Path("user") String user, @Query("id") String id);

    @GET("/branenia/{user}/packlist")
    public java.util.List<PackList> getPackList(@Path("user") String user);

    @POST("/branenia/{user}/packlist")
    public String createPackList(@Path("user") String user, @Body ArrayList<PackList> packlist);

    /**
     * A POST with no body, so only the query id tells the server which gear to mark.
     */
    @POST("/branenia/{user}/packlist/gearpacked")
    public String setGearPacked(@Path("user") String user, @Query("id") String id);

    @POST("/branenia/{user}/packlist/gearunpacked")
    public String setGearUnpacked(@Path("user") String user, @Query("id") String id);

    /**
     * Takes no id, so it acts on the user's whole pack list.
     */
    @DELETE("/branenia/{user}/packlist")
    public String clearPackList(@Path("user") String user);

    /**
     * Uses the singular path sharedpacklistmap, which getSharedPackList reads with GET.
     */
    @POST("/branenia/{userId}/sharedpacklistmap")
    public String createSharedPackList(@Path("userId") String userId, @Body Map<String, String> body);

    /**
     * Note the plural sharedpacklistsmap, a different path from the singular one used by the two
     * methods around it.
     */
    @GET("/branenia/{userId}/sharedpacklistsmap")
    public Map<String, List> getSharedPackListsMapWithNames(@Path("userId") String userId);

    @GET("/branenia/{userId}/sharedpacklistmap")
    public String getSharedPackList(@Path("userId") String userId);

    /**
     * The path variable is named user while the Java parameter is userId; Retrofit binds by the
     * annotation value, so this works.
     */
    @GET("/branenia/{user}/sharedpacklists")
    public Set<List> getSharedPackListWithNames(@Path("user") String userId);

    /**
     * The query text becomes a path segment, e.g. searching "tent" for user u1 requests
     * /branenia/u1/search/tent.
     */
    @GET("/branenia/{user}/search/{searchQuery}")
    public BraneniaSearchResultImpl searchAll(@Path("user") String userId, @Path("searchQuery") String query);

    @GET("/branenia/{user}/searchlists/{searchQuery}")
    public BraneniaSearchResultImpl searchLists(@Path("user") String userId, @Path("searchQuery") String query);

    @GET("/branenia/{user}/searchgears/{searchQuery}")
    public BraneniaSearchResultImpl searchGears(@Path("user") String userId, @Path("searchQuery") String query);

    /**
     * The parameter named query is sent as the id query parameter, not as search text.
     */
    @GET("/branenia/{user}/templates/list")
    public Set<List> getTemplateList(@Path("user") String userId, @Query("id") String query);

    @GET("/branenia/{user}/templates/gear")
    public Set<Gear> getTemplateGear(@Path("user") String userId, @Query("id") String query);

    /**
     * Visibility is switched by POSTing to a public or private path, each with the item's id in
     * the query string.
     */
    @POST("/branenia/{user}/public/gear")
    public String setGearPublic(@Path("user") String userId, @Query("id") String query);

    @POST("/branenia/{user}/private/gear")
    public String setGearPrivate(@Path("user") String userId, @Query("id") String query);

    @POST("/branenia/{user}/public/list")
    public String setListPublic(@Path("user") String userId, @Query("id") String query);

    @POST("/branenia/{user}/private/list")
    public String setListPrivate(@Path("user") String userId, @Query("id") String query);
}
