/*
 * Base activity that checks runtime permissions, requests any missing ones under request code 100,
 * and records an outstanding request in permissionRequested. onCreate attaches the subclass's view
 * model with this activity as its view, then calls onPrepare and then onScreenReady.
 * Instance-state save and restore are passed on to the view model.
 */
package com.melrizo.player.view.base;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionActivity extends BindingActivity {

    protected boolean permissionRequested;

    /**
     * Example: with three permissions and only the second one denied, all three are requested
     * together, the flag becomes true and false is returned. True means every permission is
     * already granted, or the array is null or empty.
     */
    public boolean checkPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this,
                        permissions,
                        100);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionRequested = false;
        BaseViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.attach(this);
        }
        onPrepare();
        onScreenReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissionRequested = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a result for this class's own request code clears the flag; other results pass
        // through unchanged.
        if (requestCode == 100) {
            permissionRequested = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The view model is restored before super, so its state is already in place when the view
        // hierarchy restores its own.
        BaseViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.restoreState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.saveState(outState);
        }
    }

    protected void onPrepare() {
    }

    protected void onScreenReady() {
    }

    /**
     * Gets activity's {@link BaseViewModel}
     *
     * @return the view model
     */
    protected abstract BaseViewModel getViewModel();
}
