/*
 * Activity that gets and applies its data before calling super.onCreate, so the data is set before
 * the layout is bound and before onPrepare and onScreenReady run; getData returns it.
 */
package com.melrizo.player.view.base;

import android.os.Bundle;

public abstract class PermissionDataActivity extends PermissionActivity {

    private Object data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        data = provideData();
        if (data != null) {
            applyData(data);
        }
        super.onCreate(savedInstanceState);
    }

    public Object getData() {
        return data;
    }

    protected abstract Object provideData();

    protected abstract void applyData(Object data);
}
