package androidx.databinding;

/**
 * The app binds through static adapters only, so the component declares no adapter getters.
 */
public interface DataBindingComponent {
}
