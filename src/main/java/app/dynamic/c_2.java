package app.dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

/**
 * The ObjectWrapper of another process: the binder behind it, under the IObjectWrapper descriptor.
 */
final class c_2 extends zza implements ObjectWrapper {
  c_2(IBinder remote) {
    super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
  }
}
