package com.melvitix.software.branenia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melvitix.software.branenia.AppTest;
import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.NavigationController.NavigationName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import se.branenia.common.business.domain.Gear;
import se.branenia.common.business.domain.List;
import se.branenia.common.business.domain.ListGear;
import se.branenia.common.business.domain.User;
import se.branenia.server.BraneniaServer;

/**
 * Server mode: the app, set to server mode with stored credentials and the server address in its
 * settings, works against the stand-in Branenia server on 127.0.0.1.
 */
public class ServerModeTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final User hiker = new User("hiker", "secret1");
    private final Gear tent = new Gear();
    private final List trip = new List("Trip");
    private BraneniaServer server;
    private File serverFile;

    @Before
    public void startServer() throws Throwable {
        tent.setName("Tent");
        tent.setBrand("Hilleberg");
        tent.setWeight(1750f);
        ListGear item = new ListGear();
        item.setGear(tent);
        trip.addItem(item);
        hiker.addGear(tent);
        hiker.addList(trip);
        BraneniaServer.ServerDatabase database = new BraneniaServer.ServerDatabase();
        database.addUser(hiker);
        serverFile = folder.newFile("server_database.xml");
        server = new BraneniaServer(database, serverFile);
        server.start();
        prefs().edit().putBoolean("servermode", true).putString("serverip", "http://127.0.0.1")
                .putString("username", "hiker").putString("password", "secret1").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Whether the server's database file comes to show this within two seconds. */
    private boolean serverFileShows(Predicate<String> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (check.test(new String(Files.readAllBytes(serverFile.toPath()), StandardCharsets.UTF_8))) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void logsInAtStartAgainstTheServerAndShowsTheNews() {
        start();
        assertEquals(hiker.getUserId(), activity.getDataSupplier().getServiceModeManager().getUser().getUserId());
        assertEquals(NavigationName.SHOWWELCOME, screen());
        assertEquals(View.VISIBLE, view(R.id.welcome_fragment_root).getVisibility());
        assertEquals(context.getString(R.string.server_mode_prefix) + " Server\n", textOf(view(R.id.textviewServerStatus)));
    }

    @Test
    public void stoppedServerShowsProblemReachingServer() {
        start();
        server.stop();
        drawer(R.string.title_section1);
        assertEquals(context.getString(R.string.problem_reaching_server_message2), toast());
    }
}
