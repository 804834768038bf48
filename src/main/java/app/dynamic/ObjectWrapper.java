/*
 * Declares a binder interface with a Stub under the descriptor string shown. asInterface returns
 * null for a null binder, the local object when the binder belongs to this process, and otherwise
 * wraps it in c_2.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import app.dynamic.c_2;

import com.google.android.gms.internal.common.zzb;

public interface ObjectWrapper extends IInterface {
  public static abstract class Stub extends zzb implements ObjectWrapper {
    public Stub() {
      super("com.google.android.gms.dynamic.IObjectWrapper");
    }

    public static ObjectWrapper asInterface(IBinder paramIBinder) {
      if (paramIBinder == null)
        return null; 
      IInterface iInterface = paramIBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      return (iInterface instanceof ObjectWrapper) ? (ObjectWrapper)iInterface : new c_2(paramIBinder);
    }
  }
}
