/*
 * Part of the host: Robolectric's clock stands still while the main looper runs, so a scroll animation that
 * reposts itself until its time is up (the pull-to-refresh list's autoRefresh) would never end. On this host
 * each frame that asks for the animation time is 16 ms after the last one, as on a phone's display.
 */
package stubs.host;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AnimationUtils.class)
public class ShadowFrameClock {
    private static long frames;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis() + 16 * ++frames;
    }
}
