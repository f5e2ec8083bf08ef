/*
 * Starts the Capacitor web app and connects it to Firebase Cloud Messaging by registering a
 * notification channel, requesting the device token and subscribing to a broadcast topic. The
 * token arrives later on a completion listener and is passed to the WebView thread. There,
 * injected JavaScript stores it in a global and, if a user is already logged in, updates that
 * user's document; otherwise the page can read the global after login.
 */
package com.renraria.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.BridgeActivity;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends BridgeActivity {

    private static final String TAG = "RenraRia";
    private static final String CHANNEL_ID = "messages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, since the bridge and WebView used later in this class are set up by the
        // superclass.
        super.onCreate(savedInstanceState);
        // Create notification channel (required for Android 8+)
        createNotificationChannel();
        // Get and save FCM token
        fetchFcmToken();
        // Subscribe to broadcast topic
        FirebaseMessaging.getInstance().subscribeToTopic("renraria_updates");
    }

    private void createNotificationChannel() {
        // Channels only exist from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "RenraRia Messages",
                NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("New message notifications");
            channel.enableVibration(true);
            channel.setShowBadge(true);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                // On failure nothing is injected, so the page never receives a token in this
                // session.
                if (!task.isSuccessful()) {
                    Log.e(TAG, "FCM token fetch failed: " + task.getException());
                    return;
                }
                String token = task.getResult();
                Log.d(TAG, "FCM token received");

                // Inject token into WebView and save to Firestore
                getBridge().getWebView().post(() -> {
                    // Backslashes are escaped before quotes so the token fits in a single-quoted
                    // JS string; the reverse order would double the backslash just added, for
                    // example turning a'b into a\\'b rather than a\'b.
                    String safe = token.replace("\\", "\\\\").replace("'", "\\'");
                    String js = "window._nativeFcmToken = '" + safe + "';"
                        + "if(typeof currentUser !== 'undefined' && currentUser) {"
                        + "  db.collection('users').doc(currentUser).update({fcmToken: '" + safe + "'}).catch(function(){});"
                        + "  console.log('FCM token saved for: ' + currentUser);"
                        + "} else {"
                        + " console.log('FCM token ready, waiting for login');"
                        + " }";
                    // The result is ignored, and the script's own catch hides any failed update.
                    getBridge().getWebView().evaluateJavascript(js, null);
                });
            });
    }
}
