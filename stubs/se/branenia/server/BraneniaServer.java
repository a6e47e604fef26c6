/*
 * Stand-in for the Branenia REST server, the maker's server that the app's server mode talks to
 * (ServerManager -> ServerDataRequester -> BraneniaServerClient) and that cannot be had. Written from
 * that client interface and its callers: it serves the /branenia/... endpoints the app calls on
 * 127.0.0.1 port 9000, with JSON through Gson as Retrofit 1.9 reads and writes it, and does the work on
 * the project's own model classes. Its users are kept in an XML file through UserDAOXMLImpl, the way the
 * app keeps its local database. Start (the database file defaults to branenia_server_database.xml):
 *   mvn -q compile exec:java -Dexec.mainClass=se.branenia.server.BraneniaServer -Dexec.classpathScope=test [-Dexec.args=FILE]
 */
package se.branenia.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvitix.software.branenia.data.LocalDataRequester;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.branenia.common.business.domain.BasicBraneniaDatabase;
import se.branenia.common.business.domain.BraneniaDatabase;
import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.PackList;
import se.branenia.common.business.domain.User;
import se.branenia.common.data.api.UserDAO;
import se.branenia.common.data.impl.UserDAOXMLImpl;
import se.branenia.common.exception.BraneniaBaseException;
import se.branenia.common.exception.BraneniaExceptionCode;
import se.branenia.common.service.impl.BraneniaListMetaContainer;
import se.branenia.common.service.impl.BraneniaSearchResultImpl;
import se.branenia.common.service.impl.BraneniaUserNewsActivityImpl;

public class BraneniaServer implements HttpHandler {

    /** The port ServerManager keeps. */
    public static final int PORT = 9000;

    private final Gson gson = new Gson();
    private final UserDAO userDao;
    private HttpServer httpServer;

    /**
     * BraneniaDatabase that leaves saving to UserDAOXMLImpl, also when read back from the file (its own
     * save writes to a fixed Windows path).
     */
    public static class ServerDatabase extends BraneniaDatabase {
        public ServerDatabase() {
            setAutoPesist(false);
        }
    }

    /**
     * Keeps the database in the file: a database holding users is saved over the file, an empty one
     * takes the users the file holds.
     */
    public BraneniaServer(BasicBraneniaDatabase database, File file) throws Exception {
        file.createNewFile();
        userDao = new UserDAOXMLImpl(database, file);
    }

    public void start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        httpServer.createContext("/branenia/", this);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "branenia_server_database.xml");
        new BraneniaServer(new ServerDatabase(), file).start();
        System.out.println("Branenia stand-in server on http://127.0.0.1:" + PORT + ", data in " + file.getAbsolutePath());
    }

    /**
     * Every reply is JSON: the answer, or on failure the error text with a 404 (unknown user or item),
     * 409 (name taken) or 400 status.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring("/branenia/".length()).split("/", -1);
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i], "UTF-8");
            }
            String query = exchange.getRequestURI().getRawQuery();
            String id = query != null && query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : null;
            reply = answer(exchange.getRequestMethod(), path, id, read(exchange.getRequestBody()));
        } catch (BraneniaBaseException e) {
            status = e.getExceptionCode() == BraneniaExceptionCode.NOTFOUND ? 404
                    : e.getExceptionCode() == BraneniaExceptionCode.ALREADYEXISTS ? 409 : 400;
            reply = e.getMessage();
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e);
        }
        byte[] bytes = gson.toJson(reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String method, String[] path, String id, String body) throws Exception, BraneniaBaseException {
        if (path[0].equals("users")) {
            if (path.length > 1 && method.equals("GET")) {
                return found(userDao.getUser(path[1]));
            } else if (method.equals("GET")) {
                return new ArrayList<>(userDao.getUsers());
            }
            User user = gson.fromJson(body, User.class);
            if (userDao.getUser(user.getUserName()) != null) {
                throw new BraneniaBaseException("The name: " + user.getUserName() + " already exists for another user.", BraneniaExceptionCode.ALREADYEXISTS);
            }
            userDao.createUser(user);
            return user;
        }
        User user = found(userDao.getUserById(path[0]));
        // A search keeps its query as the last path segment; other resources may have two segments.
        boolean search = path[1].startsWith("search");
        String resource = path.length > 2 && !search ? path[1] + "/" + path[2] : path[1];
        switch (method + " " + resource) {
            case "GET gears":
                return new ArrayList<>(user.getGears());
            case "GET gear":
                return Collections.singletonList(found(user.getGearById(id)));
            case "POST gear":
                Gear gear = gson.fromJson(body, Gear[].class)[0];
                user.addGear(gear);
                return save(user, gear.getGearId());
            case "DELETE gear":
                found(user.getGearById(id));
                return save(user, user.removeGearById(id));
            case "GET lists":
                return new ArrayList<>(user.getBraneniaLists());
            case "GET list":
                return Collections.singletonList(found(user.getListById(id) != null ? user.getListById(id) : sharedWith(user, id)));
            case "POST list":
                List list = gson.fromJson(body, List[].class)[0];
                return save(user, user.addList(list));
            case "DELETE list":
                found(user.getListById(id));
                return save(user, user.removeListById(id));
            case "GET lists/metainfo":
                return listsMetaInformation(user);
            case "GET news":
                return news(user);
            case "GET packlist":
                return user.getPackingList() == null ? new ArrayList<>() : Collections.singletonList(user.getPackingList());
            case "POST packlist":
                clearPackList(user);
                PackList packList = gson.fromJson(body, PackList[].class)[0];
                user.setPackingList(packList);
                return save(user, packList.getListId());
            case "POST packlist/gearpacked":
            case "POST packlist/gearunpacked":
                // The app sends only the gear id: the gear is the one in the list being packed.
                found(found(user.getListById(found(user.getPackingList()).getListId())).getGearById(id))
                        .setPacked(resource.endsWith("/gearpacked"));
                return save(user, id);
            case "DELETE packlist":
                String listId = found(user.getPackingList()).getListId();
                clearPackList(user);
                user.setPackingList(null);
                return save(user, listId);
            case "POST sharedpacklistmap":
                Map<String, String> shared = gson.fromJson(body, new TypeToken<Map<String, String>>(){}.getType());
                user.getSharedListMap().putAll(shared);
                return save(user, user.getUserId());
            case "GET sharedpacklistsmap":
                return sharedPackListsMap(user);
            case "GET search":
            case "GET searchgears":
            case "GET searchlists":
                String term = path.length > 2 ? path[2] : "";
                BraneniaSearchResultImpl result = new BraneniaSearchResultImpl();
                if (!resource.equals("searchlists")) {
                    result.setResultGears(LocalDataRequester.searchGearsCurrentUser(term, user).getResultGears());
                }
                if (!resource.equals("searchgears")) {
                    result.setResultLists(LocalDataRequester.searchListsCurrentUser(term, user).getResultLists());
                }
                return result;
            case "GET templates/list":
            case "GET templates/gear":
                // A template is looked up by id among the lists or gear of every user.
                Set<Object> templates = new HashSet<>();
                for (User owner : userDao.getUsers()) {
                    Object template = resource.endsWith("list") ? owner.getListById(id) : owner.getGearById(id);
                    if (template != null) {
                        templates.add(template);
                    }
                }
                return templates;
            case "POST public/gear":
            case "POST private/gear":
                found(user.getGearById(id)).setShared(resource.startsWith("public"));
                return save(user, id);
            case "POST public/list":
            case "POST private/list":
                found(user.getListById(id)).setShared(resource.startsWith("public"));
                return save(user, id);
            default:
                throw new BraneniaBaseException("No such resource: " + method + " " + resource, BraneniaExceptionCode.NOTFOUND);
        }
    }

    private <T> T found(T item) throws BraneniaBaseException {
        if (item == null) {
            throw new BraneniaBaseException("Not found", BraneniaExceptionCode.NOTFOUND);
        }
        return item;
    }

    private String save(User user, String result) throws BraneniaBaseException {
        userDao.updateUser(user);
        return result;
    }

    private void clearPackList(User user) {
        if (user.getPackingList() != null) {
            LocalDataRequester.clearCurrentPackinglistOnFile(user, user.getListById(user.getPackingList().getListId()));
        }
    }

    private java.util.List<BraneniaListMetaContainer> listsMetaInformation(User user) {
        java.util.List<BraneniaListMetaContainer> containers = new ArrayList<>();
        for (List list : user.getBraneniaLists()) {
            BraneniaListMetaContainer container = new BraneniaListMetaContainer();
            container.setListId(list.getListId());
            container.setListName(list.getListName());
            container.setListDescription(list.getDescription());
            container.setSeason(list.getSeason());
            container.setActivity(list.getActivityType());
            container.setCreationDate(list.getCreationDate());
            container.setPackList(user.getPackingList() != null && list.getListId().equals(user.getPackingList().getListId()));
            containers.add(container);
        }
        return containers;
    }

    /** The user's lists and gear, newest first. */
    private BraneniaUserNewsActivityImpl news(User user) {
        BraneniaUserNewsActivityImpl news = new BraneniaUserNewsActivityImpl();
        ArrayList<List> lists = new ArrayList<>(user.getBraneniaLists());
        lists.sort(Comparator.comparing(List::getCreationDate).reversed());
        ArrayList<Gear> gears = new ArrayList<>(user.getGears());
        gears.sort(Comparator.comparing(Gear::getCreationDate).reversed());
        // As on the device, an empty collection is left unset.
        news.setLatestAddedLists(lists.isEmpty() ? null : lists);
        news.setLatestAddedGears(gears.isEmpty() ? null : gears);
        return news;
    }

    /**
     * Owner id to shared list: under the user's own id a list the user shared, under another user's id
     * the list that user shared with this user.
     */
    private Map<String, List> sharedPackListsMap(User user) {
        Map<String, List> lists = new HashMap<>();
        for (User owner : userDao.getUsers()) {
            for (Map.Entry<String, String> share : owner.getSharedListMap().entrySet()) {
                List list = owner.getListById(share.getValue());
                if (list != null && (owner == user || share.getKey().equals(user.getUserId()))) {
                    lists.put(owner.getUserId(), list);
                }
            }
        }
        return lists;
    }

    /** The list with this id among those shared with or by this user, or null. */
    private List sharedWith(User user, String listId) {
        for (List list : sharedPackListsMap(user).values()) {
            if (list.getListId().equals(listId)) {
                return list;
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
