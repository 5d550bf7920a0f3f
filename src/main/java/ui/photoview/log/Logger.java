/*
 * Logging contract with a method pair per level (verbose, debug, info, warn, error), each taking a
 * tag and message, optionally a Throwable, and returning an int.
 */
package ui.photoview.log;

/**
 * Logger interface
 */
public interface Logger {

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable e);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable e);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable e);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable e);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable e);
}
