/*
 * Gives callers one shared cached thread pool for background work, a way to post work to the main
 * looper, and a check for being on the main thread; neither runner returns a result.
 */
package tv.belsario.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Async {

    /**
     * One shared background executor, and posting to the main looper.
     */
    public static class AsyncManager {

        private static final ExecutorService background = Executors.newCachedThreadPool();

        public static void runInBackground(Runnable runnable) {
            background.execute(runnable);
        }

        public static void runOnUI(Runnable runnable) {
            // A new Handler is made on each call, and the runnable runs later on the main thread,
            // even when this is called from that thread.
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        public static boolean isMain() {
            return Looper.myLooper() == Looper.getMainLooper();
        }
    }
}
