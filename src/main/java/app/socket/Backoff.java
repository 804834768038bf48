/*
 * Computes exponential retry delays. Each nextDelay call returns minDelay × multiplier^attempts,
 * shifts it by random jitter if set, clamps it to [minDelay, maxDelay] and then counts the attempt
 * until reset is called.
 */
package app.socket;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Backoff {

    private long minDelay = 100;
    private long maxDelay = 10000;
    private int attempts;
    private int multiplier = 2;
    private double jitter;

    public long nextDelay() {
        BigInteger base = BigInteger.valueOf(minDelay);
        // With the defaults, the delay is 100 × 2^n, so the fourth call gives 800 before jitter
        // and clamping.
        BigInteger delay = base.multiply(BigInteger.valueOf(multiplier).pow(attempts++));
        if (jitter != 0) {
            double rand = Math.random();
            BigInteger deviation = (BigDecimal.valueOf(rand).multiply(BigDecimal.valueOf(jitter))
                    .multiply(new BigDecimal(delay))).toBigInteger();
            // The tenths digit of the same random number picks the direction: rand 0.34 gives 3,
            // which is odd, so a 1000 ms delay with jitter 0.5 gains 0.34 × 0.5 × 1000 = 170 and
            // becomes 1170.
            if ((((int) Math.floor(rand * 10)) & 1) == 0) {
                delay = delay.subtract(deviation);
            } else {
                delay = delay.add(deviation);
            }
        }
        return delay.min(BigInteger.valueOf(maxDelay)).max(BigInteger.valueOf(minDelay))
                .longValue();
    }

    public int getAttempts() {
        return attempts;
    }

    public void reset() {
        attempts = 0;
    }

    public Backoff withJitter(double jitter) {
        // The negated comparisons also reject NaN, which fails both tests.
        if (!(jitter >= 0) || !(jitter < 1)) {
            throw new IllegalArgumentException("jitter must be between 0 and 1");
        }
        this.jitter = jitter;
        return this;
    }

    public Backoff withMaxDelay(long max) {
        this.maxDelay = max;
        return this;
    }

    public Backoff withMinDelay(long min) {
        this.minDelay = min;
        return this;
    }
}
