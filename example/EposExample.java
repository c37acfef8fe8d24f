/*
 * Runs both APIs inside a Robolectric test, printing each listener's result as it arrives. The
 * printer object leaves its listener through a one-element array, because a lambda can only
 * capture effectively final locals. deleteDevice receives a non-null object only because
 * createDevice calls its listener before it returns. The two boxes join the same target, so a
 * message addressed to the receiver's ID reaches its listener.
 */
import android.content.Context;

import com.epson.epos2.commbox.CommBox;
import com.epson.eposdevice.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, on the native stand-ins of stubs/: a Device opens and deletes a
 * printer, and two CommBoxes exchange a message. Run by the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class EposExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        Device device = new Device(context);
        device.connect("127.0.0.1", (ip, code) -> System.out.println("Device connected to " + ip + ": " + code));
        // Filled by the create listener below and read right after createDevice returns.
        Object[] printer = new Object[1];
        device.createDevice("local_printer", Device.DEV_TYPE_PRINTER, Device.FALSE, Device.FALSE,
            (ip, id, type, deviceObj, code) -> {
                System.out.println("Device created " + id + ": " + code + ", " + deviceObj.getClass().getSimpleName());
                printer[0] = deviceObj;
            });
        device.deleteDevice(printer[0], (ip, id, code) -> System.out.println("Device deleted " + id + ": " + code));
        device.disconnect();
        System.out.println("Device connected after disconnect: " + device.isConnected());

        CommBox sender = new CommBox(context);
        CommBox receiver = new CommBox(context);
        // The third argument is the box's own ID, and "kitchen" is the name the sender addresses.
        sender.connect("localhost", 10000, "register");
        receiver.connect("localhost", 10000, "kitchen");
        receiver.setReceiveEventListener((box, from, to, message) ->
            System.out.println("CommBox " + to + " received from " + from + ": " + message));
        sender.sendMessage("one coffee", "kitchen", (box, code, id) ->
            System.out.println("CommBox sent message " + id + ": " + code));
        sender.getCommHistory((box, code, history) -> System.out.println("CommBox history: " + history));
        sender.disconnect();
        receiver.disconnect();
        // After disconnect the status reports CommBox.FALSE.
        System.out.println("CommBox connection after disconnect: " + sender.getStatus().getConnection());
    }
}
