/*
 * Declares a single inject method that takes a SplitScreenFragment.
 */
package app.splitscreen;

public interface SplitScreenComponent {
    void inject(SplitScreenFragment splitScreenFragment);
}
