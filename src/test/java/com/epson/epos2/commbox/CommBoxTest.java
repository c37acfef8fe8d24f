/*
 * Exercises CommBox against its native side: construction and logging, connection state and its
 * error codes, message delivery, history, finalize and the log entries. Each test uses its own
 * target name. Boxes on a different target never get each other's messages, as the "other" box
 * shows. Listener output is collected in the received and sent lists, which the assertions compare
 * whole, so order matters.
 */
package com.epson.epos2.commbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommBoxTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    private final List<Integer> sent = new ArrayList<>();
    /**
     * Appends the code, then the ID, for every send, so two sends add four numbers in order.
     */
    private final SendMessageCallback sendCallback = (box, code, id) -> { sent.add(code); sent.add(id); };

    /**
     * The listener records whether the box passed back is this one, then "sender>receiver
     * message".
     */
    private CommBox connected(String target, String myId) throws Epos2Exception {
        CommBox box = new CommBox(context);
        box.connect(target, 1000, myId);
        box.setReceiveEventListener((to, sender, receiver, message) ->
            received.add((to == box) + " " + sender + ">" + receiver + " " + message));
        return box;
    }

    /**
     * Reads the whole log the native logger writes to the app's external files folder.
     */
    private List<String> log() throws Exception {
        return Files.readAllLines(new File(context.getExternalFilesDir(null), "epos2.log").toPath());
    }

    @Test
    public void constructorReadsLogSettingsAndCreatesHandle() throws Exception {
        CommBox box = new CommBox(context);

        assertEquals(CommBox.FALSE, box.getStatus().getConnection());
        assertEquals("", box.getAdmin());
        assertEquals("", box.getLocation());
        // Logged into the context's folder; no exception from reaching NativeInitializer.
        List<String> log = log();
        // The first line is the constructor's call entry, with handle 0 because no native handle
        // exists yet. The second is its return entry, carrying the new nonzero handle and result
        // 0.
        assertTrue(log.get(0).startsWith("0 0 CommBox (" + context));
        assertTrue(log.get(1).matches("1 [0-9a-f]+ CommBox 0 \\(.*"));
        assertFalse(log.get(1).startsWith("1 0 "));
        assertFalse(log.stream().anyMatch(line -> line.startsWith("2 ")));
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        CommBox box = new CommBox(context);
        List<Integer> events = new ArrayList<>();
        box.setConnectionEventListener((source, event) -> events.add(event));

        // A null own ID is accepted here, while a null or empty target fails with 1 below.
        box.connect("c2", 1000, null);
        assertEquals(CommBox.TRUE, box.getStatus().getConnection());
        // A second connect fails with 5 and keeps the first connection, since the disconnect that
        // follows succeeds.
        assertEquals(5, assertThrows(Epos2Exception.class, () -> box.connect("c2", 1000, "a")).getErrorStatus());
        box.disconnect();

        assertEquals(CommBox.FALSE, box.getStatus().getConnection());
        // One disconnect raises exactly one EVENT_DISCONNECT.
        assertEquals(List.of(CommBox.EVENT_DISCONNECT), events);
        assertEquals(5, assertThrows(Epos2Exception.class, box::disconnect).getErrorStatus());
        assertEquals(1, assertThrows(Epos2Exception.class, () -> box.connect(null, 1000, "a")).getErrorStatus());
        assertEquals(1, assertThrows(Epos2Exception.class, () -> box.connect("", 1000, "a")).getErrorStatus());
    }

    @Test
    public void sendMessageReachesTheMembersWithTheId() throws Exception {
        CommBox a = connected("c3", "a");
        // The boxes that are not kept still receive, because they stay connected and their
        // listeners add to received.
        connected("c3", "b");
        connected("c3", "c");
        // The same ID on another target gets neither message.
        connected("other", "b");

        a.sendMessage("hello", "b", sendCallback);
        a.sendMessage("all", null, sendCallback);

        // Only b on c3 receives "hello". The broadcast with a null destination reaches b and c but
        // not the sender a, and carries an empty receiver ID.
        assertEquals(List.of("true a>b hello", "true a> all", "true a> all"), received);
        // Both sends succeed with code 0 and take IDs 1 then 2.
        assertEquals(List.of(0, 1, 0, 2), sent);
        // A null message or callback fails with 1 even while connected.
        assertEquals(1, assertThrows(Epos2Exception.class, () -> a.sendMessage(null, "b", sendCallback)).getErrorStatus());
        assertEquals(1, assertThrows(Epos2Exception.class, () -> a.sendMessage("x", "b", null)).getErrorStatus());
        CommBox idle = new CommBox(context);
        // A box that never connected fails with 5.
        assertEquals(5, assertThrows(Epos2Exception.class, () -> idle.sendMessage("x", "b", sendCallback)).getErrorStatus());
    }

    @Test
    public void getCommHistoryGivesTheBoxMessagesOldestFirst() throws Exception {
        CommBox a = connected("c5", "a");
        CommBox b = connected("c5", "b");
        a.sendMessage("one", "b", sendCallback);
        b.sendMessage("two", "a", sendCallback);
        List<List<HashMap<String, String>>> history = new ArrayList<>();

        b.getCommHistory((box, code, list) -> history.add(list));

        // b's history holds both the message it received and the one it sent, in send order,
        // delivered as a single list.
        assertEquals(List.of(List.of(Map.of("senderId", "a", "receiverId", "b", "message", "one"),
            Map.of("senderId", "b", "receiverId", "a", "message", "two"))), history);
        assertEquals(1, assertThrows(Epos2Exception.class, () -> a.getCommHistory(null)).getErrorStatus());
        CommBox idle = new CommBox(context);
        assertEquals(5, assertThrows(Epos2Exception.class, () -> idle.getCommHistory((box, code, list) -> { }))
            .getErrorStatus());
    }

    @Test
    public void finalizeDisconnectsAndDestroysTheHandle() throws Throwable {
        CommBox box = connected("c9", "a");
        CommBox other = connected("c9", "b");
        List<Integer> events = new ArrayList<>();
        box.setConnectionEventListener((source, event) -> events.add(event));

        // Called directly. It drops the box from the target without raising EVENT_DISCONNECT, and
        // the box's listener never sees "gone".
        box.finalize();
        other.sendMessage("gone", "a", sendCallback);

        assertTrue(events.isEmpty());
        assertTrue(received.isEmpty());
        // With the native handle gone, getStatus returns null instead of a status object.
        assertNull(box.getStatus());
        // connect and disconnect report 255 once the handle is destroyed, while sendMessage and
        // getCommHistory still report 5 for not being connected.
        assertEquals(255, assertThrows(Epos2Exception.class, () -> box.connect("c9", 1000, "a")).getErrorStatus());
        assertEquals(255, assertThrows(Epos2Exception.class, box::disconnect).getErrorStatus());
        assertEquals(5, assertThrows(Epos2Exception.class, () -> box.sendMessage("x", "b", sendCallback)).getErrorStatus());
        assertEquals(5, assertThrows(Epos2Exception.class, () -> box.getCommHistory((b, code, list) -> { }))
            .getErrorStatus());
    }

    @Test
    public void everyCallIsLoggedWithTheBoxHandle() throws Exception {
        CommBox box = connected("c10", "a");
        box.setConnectionEventListener((source, event) -> { });
        assertThrows(Epos2Exception.class, () -> box.connect("c10", 1000, "a"));
        box.disconnect();

        List<String> log = log();
        // The second line is the constructor's return entry, so its second field is this box's
        // handle.
        String handle = log.get(1).split(" ")[1];
        String prefix = " " + handle + " ";
        // A line is kind, handle and function name, then for kind 1 the result, then the arguments
        // in parentheses.
        assertTrue(log.contains("0" + prefix + "connect (c10, 1000, a)"));
        assertTrue(log.contains("1" + prefix + "connect 0 (c10, 1000, a)"));
        // The failed second connect logs its stack trace as a kind 2 entry and then still logs a
        // return with result 5.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("2" + prefix + "connect com.epson.epos2.Epos2Exception")));
        assertTrue(log.contains("1" + prefix + "connect 5 (c10, 1000, a)"));
        // The disconnect event is logged as kind 3, with the event value 2 as its only argument.
        assertTrue(log.contains("3" + prefix + "onConnection (2)"));
        assertTrue(log.contains("1" + prefix + "disconnect 0 ()"));
    }
}
