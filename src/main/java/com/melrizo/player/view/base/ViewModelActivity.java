/*
 * Activity that gets its view model from the ViewModel provider using the class from
 * getViewModelClass, hands it to the generated binding through reflection, and then attaches it
 * with this activity as its view so it observes this activity's lifecycle. Instance-state restore
 * is passed to the view model before super, and save after super.
 */
package com.melrizo.player.view.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewModelActivity extends BindingActivity {

    protected ActivityViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getViewModelClass() != null) {
            // The provider keeps one instance per activity scope across configuration changes, so
            // a recreated activity gets the same view model back.
            viewModel = (ActivityViewModel) ViewModelProviders
                    .of(this)
                    .get(getViewModelClass());
        }
        if (viewModel != null) {

            // Hand the view model to the first binding setter that accepts it
            Method[] methods = binding.getClass().getDeclaredMethods();
            if (methods.length > 0) {
                // Scans the binding class's own declared methods for a void method with one
                // parameter that accepts the view model, calls the first match and stops;
                // getDeclaredMethods does not define which match comes first.
                for (Method method : methods) {
                    Class returnType = method.getReturnType();
                    if (returnType.equals(void.class)) {
                        Class[] parameters = method.getParameterTypes();
                        if (parameters.length == 1) {
                            Class parameter = parameters[0];
                            try {
                                // Any invocation or access failure is printed, and the scan goes
                                // on to the next method.
                                if (parameter.isInstance(viewModel)) {
                                    method.setAccessible(true);
                                    method.invoke(binding, viewModel);
                                    break;
                                }
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            viewModel.attach(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (viewModel != null) {
            viewModel.restoreState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel != null) {
            viewModel.saveState(outState);
        }
    }

    protected abstract Class getViewModelClass();

}
