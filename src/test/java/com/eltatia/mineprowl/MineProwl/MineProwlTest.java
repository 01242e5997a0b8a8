/*
 * Runs the plug-in end to end. Each console call starts a fresh console Server on the temporary
 * folder, feeds it lines and returns what players were sent, with colour codes removed. A handler
 * on the MineProwl logger captures log lines, and a local ProwlService records accepted pushes.
 * Within one test, the H2 database and config.yml in the folder carry over between console calls,
 * so later calls see earlier registrations and tracking. prowl.url must be set before any
 * ProwlClient is created, which the @Before step does for each test.
 */
package com.eltatia.mineprowl.MineProwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.ProwlService;

/** Drives the plug-in through the stand-in host's console, with the stand-in Prowl service. */
public class MineProwlTest {
    /**
     * Expected reply whenever the plug-in's executor returns false: Command.execute sends the
     * usage from plugin.yml with <command> replaced by the typed label, here mineprowl.
     */
    private static final String USAGE =
            "/mineprowl register <token> | validate | track <friend> | untrack <friend> | list | whotracksme\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JavaPlugin.getLogger() uses the plug-in's name, so for a plug-in named MineProwl this is the
     * same logger and the handler sees its messages.
     */
    private final Logger logger = Logger.getLogger("MineProwl");
    private final StringBuilder log = new StringBuilder();
    /**
     * Keeps only each record's message, one per line. JUnit makes a new test instance per test, so
     * log starts empty in each test.
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            log.append(record.getMessage()).append('\n');
        }

        public void flush() {
        }

        public void close() {
        }
    };
    /**
     * The service is given this same set and checks it on every request, so removing a key
     * mid-test makes later verify and add calls for it answer 401.
     */
    private final Set<String> keys = new HashSet<>(List.of("alicekey", "bobkey"));
    /**
     * One line per accepted push, in the form ProwlService prints.
     */
    private final ByteArrayOutputStream pushes = new ByteArrayOutputStream();
    private HttpServer prowl;

    @Before
    public void start() throws Exception {
        logger.addHandler(handler);
        // Port 0 lets the system pick a free port; the actual port is read back for prowl.url.
        prowl = ProwlService.start(0, keys, new PrintStream(pushes, true));
        // ProwlClient reads prowl.url when it is constructed, so the property has to be in place
        // before the plug-in builds one.
        System.setProperty("prowl.url", "http://127.0.0.1:" + prowl.getAddress().getPort() + "/publicapi");
    }

    @After
    public void stop() {
        // The MineProwl logger is shared by the whole JVM, so without this each test's handler
        // would stay attached to it.
        logger.removeHandler(handler);
        prowl.stop(0);
    }

    /** One start of the host: enable, the console lines, disable; returns what players were sent. */
    private String console(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new Server per call acts as a host restart: it enables the plug-in, runs the lines,
        // then disables it. Players and op status start anew each time, while the data folder
        // under the root persists.
        new Server(new PrintStream(out, true, StandardCharsets.UTF_8))
                .run(folder.getRoot(), new BufferedReader(new StringReader(String.join("\n", lines))));
        // Drops each § and the code after it that ChatColor adds; for example "Alice: §aMineprowl
        // is now tracking..." becomes "Alice: Mineprowl is now tracking...".
        return out.toString(StandardCharsets.UTF_8).replaceAll("\u00a7.", "");
    }

    /**
     * Opens the file database that JavaPlugin.getDatabase uses, <root>/MineProwl/MineProwl (the
     * data folder plus the plug-in name). Each row's first two columns are joined as a=b; for
     * example, one row (alice, bobkey) gives "alice=bobkey;", and no rows give "".
     */
    private String rows(String sql) throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + folder.getRoot() + "/MineProwl/MineProwl", "sa", "");
                ResultSet r = c.createStatement().executeQuery(sql)) {
            while (r.next()) {
                rows.append(r.getString(1)).append('=').append(r.getString(2)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void enableInstallsSchemaOnceAndWritesConfig() throws Exception {
        // On the first start no tables exist, so the schema is installed and config.yml is written
        // with the default SendLogoutMsg.
        console();
        assertTrue(log.toString(), log.toString().contains("Installing database for MineProwl due to first time usage\n"
                + "MineProwl Plugin enabled.\nMineProwl v1.0 disabled\n"));
        assertTrue(Files.readString(new File(folder.getRoot(), "MineProwl/config.yml").toPath())
                .contains("SendLogoutMsg: true"));
        log.setLength(0);
        // A second start on the same folder finds the tables and must not install again.
        console();
        assertEquals("MineProwl Plugin enabled.\nMineProwl v1.0 disabled\n", log.toString());
    }

    @Test
    public void trackListUntrackAcrossRestart() throws Exception {
        // The command label and the subcommand both match regardless of case. Replies use the name
        // as first typed in this run (Alice), and the list shows the stored lower-cased friend
        // name.
        assertEquals("Alice: Mineprowl is now tracking your friend!\n"
                + "Alice: Mineprowl is already tracking your friend!\n"
                + "Alice: Mineprowl tracks the following friends: bob \n",
                console("op Alice", "Alice /MineProwl track Bob", "Alice /mineprowl TRACK bob", "Alice /mineprowl list"));
        // After a restart the tracking row is still there. Replies now read alice and bob because
        // those spellings came first in this run, and the second untrack finds nothing to remove.
        assertEquals("bob: You are tracked by: alice \n"
                + "alice: Mineprowl does not track your friend any longer!\n"
                + "alice: Mineprowl can not find your friend on your tracking list!\n"
                + "alice: Mineprowl tracks the following friends: nobody\n"
                + "bob: You are tracked by: nobody\n",
                console("op alice", "op bob", "bob /mineprowl whotracksme", "alice /mineprowl untrack bob",
                        "alice /mineprowl untrack bob", "alice /mineprowl list", "bob /mineprowl whotracksme"));
    }

    @Test
    public void deniedSendersAndWrongArgumentsGetUsage() throws Exception {
        // bob is not op, so he gets the permission message and then the usage. "alice /mineprowl
        // stop" reaches the plug-in as a subcommand, because only a line that is exactly stop ends
        // the console loop; it gives the fifth usage reply.
        String out = console("bob /mineprowl list", "op alice", "alice /mineprowl", "alice /mineprowl list x y",
                "alice /mineprowl lists", "alice /mineprowl follow bob", "alice /mineprowl stop");
        assertEquals("bob: Sorry, you don't have the permission to use MineProwl!\nbob: " + USAGE
                + ("alice: " + USAGE).repeat(5), out);
        // None of these lines, "follow bob" included, may create a tracking row.
        assertEquals("", rows("select player_name, friend_name from mineprowl_friend"));
    }

    @Test
    public void registerStoresOnlyAcceptedKeysOneRowPerName() throws Exception {
        // The service refuses nokey, so nothing is stored. A second accepted register replaces the
        // token instead of adding a row, so only alice=bobkey remains; the service checks only
        // that a key is known, not whose it is.
        assertEquals("Alice: Token is not valid! Please verify your token!\n"
                + "Alice: Your token is valid and has been registered!\n"
                + "Alice: Your token is valid and has been registered!\n",
                console("op Alice", "Alice /mineprowl register nokey", "Alice /mineprowl register alicekey",
                        "Alice /mineprowl register bobkey"));
        assertEquals("alice=bobkey;", rows("select player_name, token from mineprowl_player"));
    }

    @Test
    public void validateAsksTheServiceOnlyForStoredTokens() throws Exception {
        console("op alice", "alice /mineprowl register alicekey");
        // op is repeated because each console call starts with no operators.
        assertEquals("alice: Your token is still valid!\n", console("op alice", "alice /mineprowl validate"));
        // The service now answers 401 for the stored alicekey, so validate reports it as invalid.
        keys.remove("alicekey");
        assertEquals("alice: Token is not valid! Please reregister your token!\n",
                console("op alice", "alice /mineprowl validate"));
        prowl.stop(0);
        // Although the service is stopped, carol gets the reply for having no stored token, so
        // validate looks in the database before it calls Prowl.
        assertEquals("carol: Mineprowl can not find your token! Please register first!\n",
                console("op carol", "carol /mineprowl validate"));
    }

    @Test
    public void loginPushesEveryRegisteredWatcher() throws Exception {
        // Watchers are alice and bob, who have tokens, and carol, who has none and so gets no
        // push. The second login comes after ban dave and carries KICK_BANNED, so exactly two
        // pushes are expected, both from the first login and showing the name as typed (Dave).
        console("op alice", "op bob", "op carol", "alice /mineprowl register alicekey", "bob /mineprowl register bobkey",
                "alice /mineprowl track Dave", "carol /mineprowl track dave", "bob /mineprowl track dave", "login Dave",
                "ban dave", "login Dave");
        assertEquals("push to alicekey: [MineProwl] PlayerLoginEvent: Dave has logged in at Bukkit Server!\n"
                + "push to bobkey: [MineProwl] PlayerLoginEvent: Dave has logged in at Bukkit Server!\n", pushes.toString());
    }

    @Test
    public void quitPushesOnlyWhileSendLogoutMsgIsSet() throws Exception {
        console("op alice", "alice /mineprowl register alicekey", "alice /mineprowl track dave", "quit dave");
        assertEquals("push to alicekey: [MineProwl] PlayerQuitEvent: dave has logged off at Bukkit Server!\n",
                pushes.toString());
        // A value in the file wins over the default, so the next start reads SendLogoutMsg as
        // false.
        Files.writeString(new File(folder.getRoot(), "MineProwl/config.yml").toPath(), "SendLogoutMsg: false\n");
        console("quit dave", "login dave");
        // That quit pushes nothing, so the log holds two lines: the first run's quit and the new
        // login.
        assertEquals(2, pushes.toString().split("\n").length);
        assertTrue(pushes.toString().endsWith("PlayerLoginEvent: dave has logged in at Bukkit Server!\n"));
    }

    @Test
    public void serviceDownLeavesNoRowAndTheHostGoesOn() throws Exception {
        console("op alice", "alice /mineprowl register alicekey", "alice /mineprowl track dave");
        // With the service down, bob's register and the login push to alice both fail, yet the
        // host keeps reading lines and bob's track still succeeds.
        prowl.stop(0);
        assertEquals("bob: Mineprowl could not reach Prowl! Please try again later!\n"
                + "bob: Mineprowl is now tracking your friend!\n",
                console("op bob", "bob /mineprowl register bobkey", "login dave", "bob /mineprowl track dave"));
        // The failed register stored nothing for bob.
        assertEquals("alice=alicekey;", rows("select player_name, token from mineprowl_player"));
        assertFalse(pushes.toString().contains("dave"));
    }
}
