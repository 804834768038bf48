package app.vision.frame;

import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Callable;

public final class NoOpCallable implements Callable {
    public static final NoOpCallable INSTANCE = new NoOpCallable();

    private NoOpCallable() {
    }

    @Override
    public final Object call() {
        // Always returns null. The value read from MobileVisionBase.t is discarded.
        int value = MobileVisionBase.t;
        return null;
    }
}
