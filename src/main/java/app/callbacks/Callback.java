/*
 * Lets a caller be told when some piece of work has finished.
 */
package app.callbacks;

public interface Callback {
    void notifyDone();
}
