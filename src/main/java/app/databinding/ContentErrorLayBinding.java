package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.melrizo.player.vo.ErrorObject;

/**
 * Base for the error layout. errorObject picks the image and the text; errorMessage carries the
 * orientation the image is fitted to.
 */
public abstract class ContentErrorLayBinding extends ViewDataBinding {

    protected ErrorObject errorObject;
    protected String errorMessage;

    protected ContentErrorLayBinding(Object localComponent, View root, int localFieldId) {
        super(localComponent, root, localFieldId);
    }

    public abstract void setErrorObject(@Nullable ErrorObject errorObject);

    public abstract void setErrorMessage(@Nullable String errorMessage);

}
