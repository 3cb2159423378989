// Stand-in for the JPush SDK's basic notification builder (cn.jpush.android.api.BasicPushNotificationBuilder).
// The push service is not served here, so no notification is ever built from it; it only carries the
// notification defaults the app sets (Notification.DEFAULT_* flags, all of them unless changed).
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {

    public int notificationDefaults = Notification.DEFAULT_ALL;

    public BasicPushNotificationBuilder(Context context) {
    }
}
