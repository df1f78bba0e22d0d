package a1;

import android.util.Log;

/** Logs caught errors under a label; the app's single place for error reporting. */
public class ErrorReporter {

    public void report(Throwable t, String label) {
        Log.e(label, String.valueOf(t), t);
    }
}
