/*
 * Builds a Totp from a secret with an optional digit count and HMAC algorithm. generate() then
 * turns the current 30-second step into a zero-padded numeric code, or returns null when the MAC
 * cannot be computed.
 */
package app.otp;

import com.melrizo.player.util.otp.HMACAlgorithm;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password (RFC 6238): 30 s steps, 6 digits and HMAC-SHA1 unless set.
 */
public class Totp {
    private final byte[] secret;
    private final int digits;
    private final HMACAlgorithm algorithm;

    private Totp(Builder builder) {
        this.secret = builder.secret;
        this.digits = builder.digits;
        this.algorithm = builder.algorithm;
    }

    public String generate() {
        // Every call inside the same 30-second window of epoch seconds uses the same counter and
        // so gives the same code.
        return generate(System.currentTimeMillis() / 1000L / 30L);
    }

    String generate(long counter) {
        try {
            Mac mac = Mac.getInstance(algorithm.getAlgorithmName());
            mac.init(new SecretKeySpec(secret, algorithm.getAlgorithmName()));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low 4 bits of the last hash byte pick where 4 bytes are read: a last byte of
            // 0x5a gives offset 10 and bytes 10 to 13. Masking the first byte with 0x7f keeps the
            // result non-negative.
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // For example, binary 5000123 with 6 digits leaves 123, which the loop below pads to
            // "000123".
            StringBuilder code = new StringBuilder(Long.toString(binary % (long) Math.pow(10, digits)));
            while (code.length() < digits) {
                code.insert(0, '0');
            }
            return code.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name or an unusable key, yields null
            // instead of a code.
            return null;
        }
    }

    public static class Builder {
        private final byte[] secret;
        private int digits = 6;
        private HMACAlgorithm algorithm = HMACAlgorithm.SHA1;

        public Builder(byte[] secret) {
            this.secret = secret;
        }

        public Builder setDigits(int digits) {
            this.digits = digits;
            return this;
        }

        public Builder setAlgorithm(HMACAlgorithm algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public Totp build() {
            return new Totp(this);
        }
    }
}
