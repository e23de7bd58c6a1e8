/*
 * Tests the push-message service, built and created by Robolectric. Each test calls
 * onMessageReceived with bundles that carry type, message and data, then reads back what was
 * posted through the shadow NotificationManager. The tests check the title, the text and the
 * intent a notification opens for the default and type 1 messages, and which malformed messages
 * post nothing. They also check the large icon, whether it comes from a base64 field or is fetched
 * from a local HTTP server. A fetched icon holds back the notification until the main looper is
 * idled.
 */
package sk.talberel.photo.editor.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import sk.talberel.photo.editor.MainActivity;
import sk.talberel.photo.editor.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGcmListenerServiceTest {

    private MyGcmListenerService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        TestSupport.reset();
        // create() runs the service's onCreate before any message is delivered.
        service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The message is always "Hello"; type and data may be null, and a null value is stored under
     * its key as it is.
     */
    private void receive(String type, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("message", "Hello");
        bundle.putString("data", data);
        service.onMessageReceived("sender", bundle);
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messageOpensTheAppWithTitleAndMessage() {
        // With no type, the notification takes the app name as its title and opens MainActivity.
        receive(null, "{}");

        Notification notification = posted().get(0);
        assertEquals("Photo Editor", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Photo Editor", opens.getStringExtra("title"));
        assertEquals("Hello", opens.getStringExtra("message"));

        // a second message before the first is opened opens with its own text
        Bundle second = new Bundle();
        second.putString("message", "Again");
        second.putString("data", "{}");
        service.onMessageReceived("sender", second);
        for (Notification each : posted()) {
            // Each notification must carry its own text in the intent it opens. Two pending
            // intents that collapsed into one would show the second message, "Again", under the
            // first notification.
            assertEquals(each.extras.getString(Notification.EXTRA_TEXT), shadowOf(each.contentIntent).getSavedIntent().getStringExtra("message"));
        }
    }

    @Test
    public void typeOneTakesItsTitleAndOpensItsUrl() {
        receive("1", "{\"title\":\"News\",\"url\":\"http://example.test/news\"}");
        Notification notification = posted().get(0);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("http://example.test/news", opens.getDataString());

        // a type 1 without its url, and messages without valid data, post nothing
        receive("1", "{\"title\":\"News\"}");
        receive("2", null);
        receive("2", "not json");
        assertEquals(1, posted().size());
    }

    @Test
    public void largeIconComesFromBase64OrIsFetchedFirst() throws Exception {
        // A 64x32 image, so that a 2:1 shape shows the base64 icon keeps its proportions.
        byte[] png = TestSupport.solid(64, 32, Color.RED, Bitmap.CompressFormat.PNG);
        receive(null, "{\"large_icon_base64\":\"" + Base64.encodeToString(png, Base64.NO_WRAP) + "\"}");
        // the notification keeps it at most 48 px, in its own shape
        Bitmap given = posted().get(0).getLargeIcon().getBitmap();
        assertEquals(given.getWidth(), 2 * given.getHeight());
        // Clearing the notifications makes posted().get(0) refer to the next one.
        manager.cancelAll();

        // served as plain bytes: for an image type the JVM under the test, unlike Android, would
        // hand back an AWT image producer rather than the stream
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            receive(null, "{\"large_icon_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/icon\"}");
            // Nothing is posted before the main looper is idled.
            assertEquals(0, posted().size());
            TestSupport.idle();
            // squared to 128x128 as it is fetched
            Bitmap icon = posted().get(0).getLargeIcon().getBitmap();
            // The source is 64x32, so equal sides show the fetched icon was squared.
            assertEquals(icon.getWidth(), icon.getHeight());
            manager.cancelAll();

            // an icon that cannot be fetched still posts the notification, without it
            receive(null, "{\"large_icon_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/none\"}");
            TestSupport.idle();
            // The /none path has no context, so the fetch fails, yet the notification is still
            // posted.
            assertNull(posted().get(0).getLargeIcon());
        } finally {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
