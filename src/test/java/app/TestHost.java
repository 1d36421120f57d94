package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

/**
 * 测试里替 Android 做的事：等应用在后台线程里启动的 Activity
 */
public class TestHost {

    /**
     * The next activity the app started, waiting up to 5 s for a worker thread; null if none.
     */
    public static Intent awaitStartedActivity() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }
}
