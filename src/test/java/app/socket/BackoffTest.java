/*
 * Unit tests of Backoff's delay series and its jitter check.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackoffTest {

    @Test
    public void delayDoublesPerAttemptAndIsClampedToTheRange() {
        // From 1000 ms the delay doubles on each call: 1000, 2000, 4000. The next value, 8000, is
        // cut to the 5000 maximum. reset starts again at the minimum.
        Backoff backoff = new Backoff().withMinDelay(1000).withMaxDelay(5000);
        assertEquals(1000, backoff.nextDelay());
        assertEquals(2000, backoff.nextDelay());
        assertEquals(4000, backoff.nextDelay());
        assertEquals(5000, backoff.nextDelay());
        backoff.reset();
        assertEquals(1000, backoff.nextDelay());
    }

    @Test
    public void jitterOutsideZeroToOneIsRefused() {
        // A jitter of exactly 1 is refused when it is set, with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Backoff().withJitter(1));
    }
}
