/*
 * Exercises Device against its native side: construction and the CommBox manager, connection
 * state, creating and deleting objects by type, listener registration, log settings and
 * destinations, and finalize. The helpers rely on listeners running before the Device method
 * returns, so a created object can be read from its array right after createDevice. Objects are
 * inspected through DeviceInnerImplement.IHandleObject, whose handle reads 0 once the object is
 * deleted.
 */
package com.epson.eposdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.epson.eposdevice.display.Display;
import com.epson.eposdevice.keyboard.Keyboard;
import com.epson.eposdevice.printer.Printer;
import com.epson.eposdevice.scanner.Scanner;
import com.epson.eposdevice.simpleserial.SimpleSerial;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /** Finalized devices stay reachable, so that the collector does not finalize them again. */
    private static final List<Device> FINALIZED = new ArrayList<>();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Both listeners append a readable line to events, so order and arguments are checked by
     * comparing strings.
     */
    private final ConnectListener connectListener = (ip, code) -> events.add("connect " + ip + " " + code);
    private final DeleteDeviceListener deleteListener = (ip, id, code) -> events.add("delete " + ip + " " + id + " " + code);

    private Device connected() throws EposException {
        Device device = new Device(context);
        device.connect("127.0.0.1", connectListener);
        return device;
    }

    /**
     * Returns null when the listener receives no object, as on a duplicate ID.
     */
    private Object create(Device device, String deviceId, int type) throws EposException {
        Object[] created = new Object[1];
        device.createDevice(deviceId, type, Device.FALSE, Device.FALSE, (ip, id, deviceType, deviceObj, code) -> {
            events.add("create " + ip + " " + id + " " + deviceType + " " + code);
            created[0] = deviceObj;
        });
        return created[0];
    }

    /**
     * Device objects and the CommBox manager both implement IHandleObject in these tests, so the
     * cast fails for anything else.
     */
    private static long handle(Object deviceObj) {
        return ((DeviceInnerImplement.IHandleObject) deviceObj).getDeviceHandle();
    }

    private List<String> log() throws Exception {
        return Files.readAllLines(new File(context.getExternalFilesDir(null), "eposdevice.log").toPath());
    }

    @Test
    public void devicesOpenTheirHandleAndCommBoxManager() throws Exception {
        // Both constructors, with and without a Context, produce a manager with a nonzero handle.
        for (Device device : new Device[] { new Device(), new Device(context) }) {
            assertNotEquals(0, handle(device.getCommBoxManager()));
        }
        // The first log line is the header the native logger writes, naming the library and the
        // platform.
        assertTrue(log().get(0).startsWith("ePOS-Device SDK for Android, 1.2.0, Android, "));
    }

    @Test
    public void failedCommBoxLookupLeavesNoHandleForTheFinalizer() throws Throwable {
        List<Device> halfBuilt = new ArrayList<>();
        List<Long> deleted = new ArrayList<>();
        // The subclass makes the manager lookup fail with 255 after the device handle exists, so
        // the constructor throws on a half-built object.
        assertThrows(EposException.class, () -> new Device() {
            @Override
            protected int nativeGetCommBoxManager(long handle, long[] managerHandle) {
                // Capturing this inside the override is the only way to reach the object whose
                // constructor throws.
                halfBuilt.add(this);
                return 255;
            }

            @Override
            protected int nativeDeleteHandle(long handle) {
                deleted.add(handle);
                return 0;
            }
        });
        FINALIZED.addAll(halfBuilt);

        // Across the failed constructor and this finalize, nativeDeleteHandle runs exactly once,
        // so the handle is never deleted twice.
        halfBuilt.get(0).finalize();

        assertEquals(1, deleted.size());
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        Device device = connected();

        assertEquals(List.of("connect 127.0.0.1 0"), events);
        assertTrue(device.isConnected());
        // A second connect while connected fails with 5 instead of reconnecting.
        assertEquals(5, assertThrows(EposException.class, () -> device.connect("127.0.0.1", connectListener)).getErrorStatus());
        device.disconnect();
        assertFalse(device.isConnected());
        assertEquals(5, assertThrows(EposException.class, device::disconnect).getErrorStatus());
        assertEquals(1, assertThrows(EposException.class, () -> device.connect(null, connectListener)).getErrorStatus());
        // The listener is required: null fails with 1, as a null or empty address does.
        assertEquals(1, assertThrows(EposException.class, () -> device.connect("127.0.0.1", null)).getErrorStatus());
        assertEquals(1, assertThrows(EposException.class, () -> device.connect("", connectListener)).getErrorStatus());
    }

    @Test
    public void createDeviceMakesTheObjectOfItsType() throws Exception {
        Device device = connected();
        Class<?>[] classes = { Printer.class, Display.class, Keyboard.class, Scanner.class, SimpleSerial.class };

        // The type constants index the classes array, so its order must match them; type 0 is
        // Printer, as the log line below also shows.
        for (int type = Device.DEV_TYPE_PRINTER; type <= Device.DEV_TYPE_SIMPLE_SERIAL; type++) {
            assertTrue(classes[type].isInstance(create(device, "dev" + type, type)));
        }
        // Reusing the ID dev0 gives the listener no object and code 8 instead of throwing.
        assertNull(create(device, "dev0", Device.DEV_TYPE_PRINTER));
        assertEquals("create 127.0.0.1 dev0 0 8", events.get(events.size() - 1));
        // Type 5 fails the argument check with 1.
        assertEquals(1, assertThrows(EposException.class, () -> create(device, "dev9", 5)).getErrorStatus());
        assertEquals(1, assertThrows(EposException.class, () -> create(device, "", 0)).getErrorStatus());
        assertEquals(1, assertThrows(EposException.class, () -> create(device, null, 0)).getErrorStatus());
        // A Device that never connected fails with 5 even with valid arguments.
        assertEquals(5, assertThrows(EposException.class, () -> create(new Device(), "dev0", 0)).getErrorStatus());
    }

    @Test
    public void deleteDeviceReportsThenDeletesTheObject() throws Exception {
        Device device = connected();
        Object printer = create(device, "p", Device.DEV_TYPE_PRINTER);
        long[] handleInListener = new long[1];

        // This listener reads the handle while it is still set, showing the report comes before
        // the handle is cleared.
        device.deleteDevice(printer, (ip, id, code) -> handleInListener[0] = handle(printer));
        // Deleting the same object again reports code 7 with an empty device ID instead of
        // throwing.
        device.deleteDevice(printer, deleteListener);

        assertNotEquals(0, handleInListener[0]);
        assertEquals(0, handle(printer));
        assertEquals("delete 127.0.0.1  7", events.get(events.size() - 1));
        // An object that Device did not create fails with 1.
        assertEquals(1, assertThrows(EposException.class, () -> device.deleteDevice(new Object(), deleteListener)).getErrorStatus());
        assertEquals(1, assertThrows(EposException.class, () -> device.deleteDevice(printer, null)).getErrorStatus());
    }

    @Test
    public void adminAndLocationComeFromTheConnectedDevice() throws Exception {
        Device device = new Device(context);
        // Before connect, getAdmin returns an empty string. After connect, admin and location come
        // from the connected device.
        assertEquals("", device.getAdmin());

        device.connect("127.0.0.1", connectListener);

        assertEquals("test-admin", device.getAdmin());
        assertEquals("test-location", device.getLocation());
    }

    @Test
    public void eventSettersShareOneRegistration() throws Exception {
        Device device = connected();
        Object printer = create(device, "p", Device.DEV_TYPE_PRINTER);
        events.clear();

        // Clearing the reconnecting callback leaves the other two working, so the reconnecting
        // event is dropped while reconnect and disconnect still arrive.
        device.setDisconnectEventCallback(ip -> events.add("disconnect " + ip));
        device.setReconnectingEventCallback(ip -> events.add("reconnecting " + ip));
        device.setReconnectingEventCallback(null);
        device.setReconnectEventCallback(ip -> events.add("reconnect " + ip));
        // No link is lost here, so the reconnect events are raised as the native side raises them.
        device.nativeOnReconnecting("127.0.0.1");
        device.nativeOnReconnect("127.0.0.1");
        // With the disconnect callback set, this disconnect both reports and deletes the printer.
        device.disconnect();

        assertEquals(List.of("reconnect 127.0.0.1", "disconnect 127.0.0.1"), events);
        assertEquals(0, handle(printer));

        // With every callback cleared, disconnect neither reports nor deletes: the display keeps
        // its handle, and events grows only by the connect and create lines, from 2 to 4.
        device.setReconnectEventCallback(null);
        device.setDisconnectEventCallback(null);
        device.connect("127.0.0.1", connectListener);
        Object display = create(device, "d", Device.DEV_TYPE_DISPLAY);
        device.disconnect();
        assertNotEquals(0, handle(display));
        assertEquals(4, events.size());
    }

    @Test
    public void logSettingsChooseStorageNothingOrThePermanentSettings() throws Exception {
        Device device = connected();
        // LOG_DISABLE stops all entries, so disconnect adds no lines.
        Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_DISABLE, null, 0, 1, Log.LOG_LOW);
        int lines = log().size();
        device.disconnect();
        assertEquals(lines, log().size());

        // Switching back to storage makes the next connect append again.
        Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_STORAGE, null, 0, 1, Log.LOG_LOW);
        device.connect("127.0.0.1", connectListener);
        assertTrue(log().size() > lines);

        // A period of 2 and an output of 3 are both rejected with 1.
        assertEquals(1, assertThrows(EposException.class,
            () -> Log.setLogSettings(context, 2, Log.LOG_STORAGE, null, 0, 1, Log.LOG_LOW)).getErrorStatus());
        assertEquals(1, assertThrows(EposException.class,
            () -> Log.setLogSettings(context, Log.LOG_PERMANENT, 3, null, 0, 1, Log.LOG_LOW)).getErrorStatus());

        // A permanent LOG_DISABLE also silences a Device created afterwards.
        Log.setLogSettings(context, Log.LOG_PERMANENT, Log.LOG_DISABLE, null, 0, 1, Log.LOG_LOW);
        lines = log().size();
        connected();
        assertEquals(lines, log().size());
    }

    @Test
    public void tcpLogSendsEachEntryAsALine() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // With LOG_TCP the logger connects to this address and port and sends each entry as a
            // text line.
            Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_TCP, "127.0.0.1", server.getLocalPort(), 1, Log.LOG_LOW);
            // Disconnecting a fresh Device throws, which logs a call entry and then an exception
            // entry.
            assertThrows(EposException.class, new Device()::disconnect);

            try (Socket socket = server.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                assertTrue(reader.readLine().matches("0 [0-9a-f]+ disconnect \\(\\)"));
                assertTrue(reader.readLine().matches("2 [0-9a-f]+ disconnect com.epson.eposdevice.EposException.*"));
            }
        }
        finally {
            // Puts file logging back, because the other tests read the log file.
            Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_STORAGE, null, 0, 1, Log.LOG_LOW);
        }
    }

    @Test
    public void logEntriesCarryTheWritersHandle() throws Exception {
        Device device = connected();
        Object printer = create(device, "p", Device.DEV_TYPE_PRINTER);
        // Log lines show handles as lowercase hex with no prefix, which is what Long.toHexString
        // gives.
        String printerHandle = Long.toHexString(handle(printer));
        // The casts below reach the log hooks that Device's inner subclasses override, so each
        // object logs under its own handle.
        String managerHandle = Long.toHexString(handle(device.getCommBoxManager()));

        ((DeviceInnerImplement.PrinterInner) printer).outputLogCallFunction("print", "text", null, 5);
        ((DeviceInnerImplement.CommBoxManagerInner) device.getCommBoxManager()).outputLogEvent("box", printer);

        List<String> log = log();
        String deviceHandle = log.get(1).split(" ")[1];
        // Arguments are logged as text: the listener appears as its string form, and a device
        // object as its hex handle.
        assertTrue(log.contains("0 " + deviceHandle + " connect (127.0.0.1, " + connectListener + ")"));
        // The create callback is logged as a kind 3 event under the device's handle, with type 0
        // and code 0.
        assertTrue(log.contains("3 " + deviceHandle + " OnCreateDevice (127.0.0.1, p, 0, " + printerHandle + ", 0)"));
        assertTrue(log.contains("0 " + printerHandle + " print (text, null, 5)"));
        assertTrue(log.contains("3 " + managerHandle + " box (" + printerHandle + ")"));
        // The device, printer and manager each log under a distinct handle.
        assertFalse(deviceHandle.equals(printerHandle) || deviceHandle.equals(managerHandle));
    }

    @Test
    public void finalizeDeletesObjectsManagerAndHandle() throws Throwable {
        Device device = connected();
        Object printer = create(device, "p", Device.DEV_TYPE_PRINTER);
        Object manager = device.getCommBoxManager();
        FINALIZED.add(device);

        // Called directly. It deletes the remaining objects and the manager, and getCommBoxManager
        // returns null afterwards.
        device.finalize();

        assertEquals(0, handle(printer));
        assertEquals(0, handle(manager));
        assertNull(device.getCommBoxManager());
    }
}
