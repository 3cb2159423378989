// Stand-in for the JPush push SDK entry point (cn.jpush.android.api.JPushInterface).
// The push service and its servers are not served here, so this keeps only what the app hands it:
// the application context, the debug/crash-handler switches, the default notification builder and
// the last tags and alias set with their sequence numbers. Nothing is sent anywhere.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static Context appContext;
    private static boolean debugMode;
    private static boolean crashHandlerStopped;
    private static BasicPushNotificationBuilder defaultBuilder;

    private static Set<String> tags = Collections.emptySet();
    private static int tagsSequence;
    private static String alias;
    private static int aliasSequence;

    private JPushInterface() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void stopCrashHandler(Context context) {
        crashHandlerStopped = true;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /**
     * Replaces the tags of this device. A null set clears them.
     */
    public static void setTags(Context context, int sequence, Set<String> tagSet) {
        tagsSequence = sequence;
        tags = tagSet == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(tagSet));
    }

    public static void setAlias(Context context, int sequence, String aliasName) {
        aliasSequence = sequence;
        alias = aliasName;
    }
}
