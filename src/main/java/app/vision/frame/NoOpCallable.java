/*
 * One shared Callable instance whose call does no work.
 */
package app.vision.frame;

import java.util.concurrent.Callable;

public final class NoOpCallable implements Callable {
    public static final NoOpCallable INSTANCE = new NoOpCallable();

    private NoOpCallable() {
    }

    @Override
    public final Object call() {
        // Always returns null.
        return null;
    }
}
