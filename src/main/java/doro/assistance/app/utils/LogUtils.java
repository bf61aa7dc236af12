/*
 * Thin logging front end over android.util.Log that prefixes every message with the caller's
 * position as [SimpleClass:method:line]. Each public e, w, i, d and v overload forwards to one
 * constant of the Operation enum. That constant substitutes this class's simple name when the tag
 * is null, and logs only the position when the message is null. The position comes from
 * getStackTrace at a fixed frame depth, so the number of calls between a public method and
 * getStackTrace must stay the same or the reported frame shifts.
 */
package doro.assistance.app.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Fallback tag for a null tag; getSimpleName yields LogUtils.
     */
    private static final String TAG = LogUtils.class.getSimpleName();
    /**
     * Log levels, each writing to the matching android.util.Log method
     */
    private enum Operation {
        /**
         * Every constant repeats the same null handling and differs only in the Log method it
         * calls, so a new level needs the same body with its own Log call.
         */
        Verbose {
            @Override
            void output(String tag, String message) {
                if (tag == null) {
                    tag = TAG;
                }

                if (message == null) {
                    // Depth 5 counts from the top of the current thread's trace. Reached through a
                    // public wrapper, it skips the frames of getStackTrace, output and the
                    // wrapper.
                    android.util.Log.v(tag, getStackTrace(5));
                } else {
                    android.util.Log.v(tag, getStackTrace(5) + message);
                }
            }
        },
        Error {
            @Override
            void output(String tag, String message) {
                if (tag == null) {
                    tag = TAG;
                }

                if (message == null) {
                    android.util.Log.e(tag, getStackTrace(5));
                } else {
                    android.util.Log.e(tag, getStackTrace(5) + message);
                }
            }
        }, Warn {
            @Override
            void output(String tag, String message) {
                if (tag == null) {
                    tag = TAG;
                }

                if (message == null) {
                    android.util.Log.w(tag, getStackTrace(5));
                } else {
                    android.util.Log.w(tag, getStackTrace(5) + message);
                }
            }
        }, Info {
            @Override
            void output(String tag, String message) {
                if (tag == null) {
                    tag = TAG;
                }

                if (message == null) {
                    android.util.Log.i(tag, getStackTrace(5));
                } else {
                    android.util.Log.i(tag, getStackTrace(5) + message);
                }
            }
        }, Debug {
            @Override
            void output(String tag, String message) {
                if (tag == null) {
                    tag = TAG;
                }

                if (message == null) {
                    android.util.Log.d(tag, getStackTrace(5));
                } else {
                    android.util.Log.d(tag, getStackTrace(5) + message);
                }
            }
        };

        /**
         * Output logs
         *
         * @param tag     tag
         * @param message message to put log
         */
        abstract void output(String tag, String message);
    }

    /**
     * Test or production env
     */
    public static final boolean mIsDebuggable = true;

    /**
     * No-argument overloads log only the caller's position, under the fallback tag.
     */
    public static void e() {
        Operation.Error.output(null, null);
    }

    public static void e(String tag) {
        Operation.Error.output(tag, null);
    }

    public static void e(String tag, String message) {
        Operation.Error.output(tag, message);
    }

    public static void w() {
        Operation.Warn.output(null, null);
    }

    public static void w(String tag) {
        Operation.Warn.output(tag, null);
    }

    public static void w(String tag, String message) {
        Operation.Warn.output(tag, message);
    }

    public static void i() {
        Operation.Info.output(null, null);
    }

    public static void i(String tag) {
        Operation.Info.output(tag, null);
    }

    public static void i(String tag, String message) {
        Operation.Info.output(tag, message);
    }

    public static void d() {
        Operation.Debug.output(null, null);
    }

    public static void d(String tag) {
        Operation.Debug.output(tag, null);
    }

    public static void d(String tag, String message) {
        Operation.Debug.output(tag, message);
    }

    public static void v() {
        Operation.Verbose.output(null, null);
    }

    public static void v(String tag) {
        Operation.Verbose.output(tag, null);
    }

    public static void v(String tag, String message) {
        Operation.Verbose.output(tag, message);
    }

    /**
     * Method to get the name of the method, it was invoked from the called class.
     *
     * @param tag    Tag for the log info
     * @param called Called to identify the call is from which class
     */
    public static void invoke(String tag, String called) {
        // invoke calls getStackTrace directly, without the Operation layer, so the same depths
        // land one frame further up than in the logging methods. Depth 4 here matches what depth 5
        // reports there, and depth 5 reaches one caller further back.
        String from = "Invoked From " + getStackTrace(5);
        String is = "Called Is " + called + ";" + getStackTrace(4);
        android.util.Log.i(tag, from + is);
    }

    /**
     * Method to return the stack trace.
     *
     * @param stackDepth Depth of the position in stack
     * @return Stack trace
     */
    private static String getStackTrace(int stackDepth) {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // Math.min clamps the depth to the last frame, so a shallow stack reports its outermost
        // frame instead of throwing.
        StackTraceElement element = traceElements[Math.min(stackDepth, traceElements.length - 1)];
        // The text after the last '.' is the simple name; nested classes keep their $ part, for
        // example Outer$Inner.
        return "[" + element.getClassName().substring(element.getClassName().lastIndexOf(".") + 1) + ":" + element.getMethodName() + ":" + element.getLineNumber() + "]";
    }
}
