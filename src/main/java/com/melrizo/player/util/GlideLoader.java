/*
 * Wraps Glide.with and casts the result to GlideRequestManager. The cast holds only when Glide
 * returns managers of that type; otherwise each call throws ClassCastException.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Entry to Glide with typed request managers (see GeneratedAppGlideModuleImpl).
 */
public final class GlideLoader {
  /**
   * Static entry points only.
   */
  private GlideLoader() {
  }

  public static GlideRequestManager with(Context context) {
    return (GlideRequestManager) Glide.with(context);
  }

  public static GlideRequestManager with(Fragment fragment) {
    return (GlideRequestManager) Glide.with(fragment);
  }

  public static GlideRequestManager with(View view) {
    return (GlideRequestManager) Glide.with(view);
  }
}
