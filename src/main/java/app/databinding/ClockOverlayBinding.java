/*
 * Holds the single clock text view in a final field; the subclass finds it in the root and passes
 * it up along with the component and field id.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for the clock overlay layout: one moving text.
 */
public abstract class ClockOverlayBinding extends ViewDataBinding {

    public final TextView clockText;

    protected ClockOverlayBinding(Object localComponent, View root, int localFieldId, TextView clockText) {
        super(localComponent, root, localFieldId);
        this.clockText = clockText;
    }
}
