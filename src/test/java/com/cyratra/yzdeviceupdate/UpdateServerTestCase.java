/*
 * Sets up a fake update server on MockWebServer and the device properties that point the app at
 * it. The server's dispatcher records each request path in order and answers from the files map,
 * or with 404 when the path is missing. Tests fill files through serveInfo and servePackage, then
 * read requests and the client's received pushes. Between these steps, waitFor pumps the main
 * looper. press, overlayStatus and eventLog read or drive the UI and the app's log. All of this
 * state is static and shared by every test in a class.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A device (software YZ1-C01-H1-X-V10, folder ota) and an update server on 127.0.0.1 serving {@link #files}. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public abstract class UpdateServerTestCase {

    /**
     * The path of the info file, under the server's /update/ base and the folder ota.
     */
    static final String INFO = "/update/ota/YZ1_C01_update.info";
    /**
     * Keyed by request path; concurrent because the dispatcher reads it on the server's thread
     * while tests write it.
     */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Copy-on-write because the server thread appends while test code reads.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The pushes the client app got, in order, as its method-name strings.
     */
    static final List<String> received = HostApplication.client.getReceived();
    static MockWebServer server;

    @BeforeClass
    public static void startDeviceAndServer() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes any query string, so a query would miss the map and get 404.
                requests.add(request.getPath());
                byte[] body = files.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start();
        // server.url carries the port chosen by start, so this must come after server.start().
        System.setProperty("persist.yz.update.server", server.url("/update/").toString());
        System.setProperty("persist.yz.software.version", "YZ1-C01-H1-X-V10");
        System.setProperty("persist.yz.update.folder.name", "ota");
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    /** Serves the info file naming a cloud version, desc.txt, and the JSON fields in {@code more}. */
    static void serveInfo(String software, String more) {
        // Built by concatenation with no escaping. more must begin with a comma: serveInfo("V11",
        // ",\"a\":1") gives {"software_Version":"V11","descFileName":"desc.txt","a":1}.
        files.put(INFO, ("{\"software_Version\":\"" + software + "\",\"descFileName\":\"desc.txt\"" + more + "}").getBytes());
        files.put("/update/ota/desc.txt", "修复若干问题".getBytes());
    }

    /** Serves {@code body} as package {@code name} and its info file naming V11 and body's MD5. */
    static void servePackage(String name, byte[] body, boolean auto) throws Exception {
        files.put("/update/ota/" + name, body);
        // isAutoUpdate is written unquoted, as a JSON boolean.
        serveInfo("YZ1-C01-H1-X-V11", ",\"packageName\":\"" + name + "\",\"md5sum\":\"" + md5(body)
                + "\",\"isAutoUpdate\":" + auto);
    }

    static String md5(byte[] body) throws Exception {
        // Signum 1 keeps the digest non-negative, and %032x pads it to 32 hex digits, so a digest
        // that starts with a 0x0a byte keeps its leading zero.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
    }

    /** A real zip with a folder and a file, the same bytes on every run. */
    static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"system/", "system/build.prop"}) {
                ZipEntry entry = new ZipEntry(name);
                // A fixed time gives the same bytes, and so the same MD5, on every run.
                entry.setTime(0);
                out.putNextEntry(entry);
                // Directory entries, which end in "/", get no content.
                if (!name.endsWith("/")) {
                    out.write("ro.build.version=V11\n".getBytes());
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the main looper until {@code done}, for 10 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails once the deadline passes while done is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the queued main-looper tasks; the sleep gives server and worker threads
            // time to move.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static long count(List<String> list, String item) {
        return list.stream().filter(item::equals).count();
    }

    /**
     * Created on the first press and then reused by every later press.
     */
    static MainActivity activity;

    /** Presses the launcher screen's button that carries {@code label}. */
    static void press(int label) {
        if (activity == null) {
            activity = Robolectric.setupActivity(MainActivity.class);
        }
        // Child 0 of the content view is the layout root. Only its direct children are searched,
        // so a button nested deeper raises the AssertionError.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button
                    && ((Button) root.getChildAt(i)).getText().equals(activity.getString(label))) {
                root.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }

    /** The update overlay's status text while the overlay is in the WindowManager, else null. */
    static TextView overlayStatus() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The overlay is whichever view added to the WindowManager contains tv_update_status.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.tv_update_status) != null) {
                return view.findViewById(R.id.tv_update_status);
            }
        }
        return null;
    }

    static String eventLog() {
        try {
            // A missing or unreadable event.log reads as "".
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "event.log").toPath()));
        } catch (IOException e) {
            return "";
        }
    }
}
