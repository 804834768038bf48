/*
 * Activity that, after the base class has set up the view model, gets data from provideData and
 * passes it to applyData when it is not null.
 */
package com.melrizo.player.view.base;

import android.os.Bundle;

public abstract class DataActivity extends ViewModelActivity {

    private Object data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = provideData();
        if (data != null) {
            applyData(data);
        }
    }

    protected abstract Object provideData();

    protected abstract void applyData(Object data);
}
