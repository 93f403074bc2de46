/*
 * Checks that a push handed to the app's messaging service ends up as the right notification, with
 * the right text, picture and tap target. Each push is a start intent whose extras are the message
 * data. The service handles it on a background thread, so push() keeps idling the main looper
 * until notification id 0 carries the expected title. All tests read one shadow of the
 * application's NotificationManager, and tap() recovers the intent a notification would send. The
 * image test serves a picture from a local HTTP server, so the download path runs without the
 * network.
 */
package com.telrebex.unseenmessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.telrebex.unseenmessanger.activity.MainActivity;
import com.telrebex.unseenmessanger.services.FirebaseInstanceIDService;
import com.telrebex.unseenmessanger.services.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/** Pushes as they reach the messaging service through the stand-in: extras are the data. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shadow over the application's NotificationManager, read for posted notifications by id and
     * for their count.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    /** Delivers a push and waits for notification 0 to carry title. */
    private Notification push(String title, String... data) throws InterruptedException {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", title);
        // data is read as key, value pairs, so ("type", "image", "message", "New look") becomes
        // the extras type=image and message=New look. An odd count throws at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // Returning from startCommand does not mean the message was handled, because handling runs
        // on another thread; hence the polling below.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Up to 500 rounds of 20 ms, about ten seconds, before failing. Idling runs what the
        // background work posted to the main thread. Matching on the title, not just on id 0,
        // keeps a notification from an earlier push in the same test from passing; the image test
        // posts twice under id 0.
        for (int wait = 0; wait < 500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification shown = notifications.getNotification(0);
            if (shown != null && title.contentEquals(shown.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return shown;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification " + title);
    }

    /**
     * Reads the intent wrapped in the content PendingIntent without launching anything.
     */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationMessageShowsTitleAndTextAndOpensTheApp() throws Exception {
        // For type "notification" the message is expected both as the short text and as the
        // expanded big text.
        Notification shown = push("Hello", "type", "notification", "message", "Your messages are safe");
        assertEquals("Your messages are safe", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your messages are safe", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(MainActivity.class.getName(), tap(shown).getComponent().getClassName());

        // Only checks that the token service starts without throwing; nothing is asserted about
        // it.
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
    }

    @Test
    public void imageMessageShowsTheDownloadedPictureAndReplacesTheLastOne() throws Exception {
        // The relative path needs the module directory as the working directory.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        // Port 0 lets the system pick a free port, read back for the URL below. A backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            // Sends a fixed Content-Length; closing the body in try-with-resources ends the
            // exchange.
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(picture);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png";
        try {
            Notification sale = push("Sale", "type", "image", "message", "Half price", "package", url, "url", "com.example.shop");
            assertEquals(96, ((Bitmap) sale.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
            assertEquals("market://details?id=com.example.shop", tap(sale).getDataString());

            // A "url" of "home" makes the tap open MainActivity. A count of 1 afterwards shows
            // this push replaced the first one under the same id.
            Notification news = push("News", "type", "image", "message", "New look", "package", url, "url", "home");
            assertEquals(MainActivity.class.getName(), tap(news).getComponent().getClassName());
            assertEquals(1, notifications.size());
        } finally {
            // Stopping with delay 0 closes the server at once, even when an assertion above
            // failed.
            server.stop(0);
        }
    }

    @Test
    public void promotionIsPostedAfterAFailedIconDownloadWithoutTheIcon() throws Exception {
        // The icon address points at port 1 on loopback, which the test expects the download to
        // fail on. The notification must still be posted, without a large icon.
        Notification promotion = push("Try this", "type", "promotion", "message", "A new app",
                "icon", "//127.0.0.1:1/icon.png", "package", "com.example.app");
        assertNull(promotion.getLargeIcon());
        assertEquals("market://details?id=com.example.app", tap(promotion).getDataString());
        assertTrue(promotion.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("A new app"));
    }

    @Test
    public void pushWithoutTypeShowsNothingAndImageWithoutUrlOpensTheApp() throws Exception {
        // Calls onMessageReceived directly on the test thread with empty data, so the count can be
        // checked at once without polling. A push without "type" posts nothing.
        Robolectric.buildService(FirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(new HashMap<String, String>()));
        assertEquals(0, notifications.size());

        // An image push with no "url" key falls back to opening MainActivity.
        Notification picture = push("Picture", "type", "image", "message", "No link");
        assertEquals(MainActivity.class.getName(), tap(picture).getComponent().getClassName());
    }
}
