/*
 * Declares a cursor that hands out long values one at a time through hasNext and next.
 */
package app.series;

public interface LongCursor {
    boolean hasNext();

    long next();
}
