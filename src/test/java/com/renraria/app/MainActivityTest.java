/*
 * Launches MainActivity under Robolectric against the Capacitor and Firebase stubs, then checks
 * four things: the WebView it shows, the "messages" notification channel it creates, the topic it
 * subscribes to, and the JavaScript it injects with the FCM token. Tests that need a particular
 * token write it into the stub FirebaseMessaging singleton by reflection before calling launch,
 * because the activity fetches the token during setup.
 */
package com.renraria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Looks up a private field of the FirebaseMessaging stub and makes it accessible; a misspelt
     * name throws NoSuchFieldException and fails the test.
     */
    private static Field field(String name) throws Exception {
        Field field = FirebaseMessaging.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the activity posted to the main looper during setup, so completion
        // listeners have fired before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchShowsTheWebAppInTheBridgeWebView() {
        MainActivity activity = launch();
        WebView webView = activity.getBridge().getWebView();
        // The bridge's WebView must be the view passed to setContentView, which makes it the first
        // child of the content frame.
        assertSame(webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("file:///android_asset/public/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("RenraRia", activity.getString(R.string.app_name));
        assertEquals("RenraRia", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }

    @Test
    public void createsTheMessagesChannel() {
        NotificationChannel channel = launch().getSystemService(NotificationManager.class).getNotificationChannel("messages");
        assertEquals("RenraRia Messages", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("New message notifications", channel.getDescription());
        assertTrue(channel.shouldVibrate());
        assertTrue(channel.canShowBadge());
    }

    @Test
    public void subscribesToTheUpdatesTopic() throws Exception {
        launch();
        // Subscribing only records the topic in the stub's set, so the test reads that set instead
        // of querying a server.
        assertTrue(((Set<?>) field("topics").get(FirebaseMessaging.getInstance())).contains("renraria_updates"));
    }

    @Test
    public void handsTheEscapedTokenToThePage() throws Exception {
        // The Java literal is a'b\c, holding a quote and a backslash; the page must receive both
        // escaped, as 'a\'b\\c' inside single quotes.
        field("token").set(FirebaseMessaging.getInstance(), "a'b\\c");
        String js = shadowOf(launch().getBridge().getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window._nativeFcmToken = 'a\\'b\\\\c';"));
        assertTrue(js, js.contains("update({fcmToken: 'a\\'b\\\\c'})"));
    }

    @Test
    public void failedTokenFetchIsLoggedAndInjectsNothing() throws Exception {
        // A null token makes the stub's getToken task fail, so no script is evaluated and the
        // failure is logged under the RenraRia tag.
        field("token").set(FirebaseMessaging.getInstance(), null);
        assertNull(shadowOf(launch().getBridge().getWebView()).getLastEvaluatedJavascript());
        assertTrue(ShadowLog.getLogsForTag("RenraRia").get(0).msg.startsWith("FCM token fetch failed"));
    }
}
