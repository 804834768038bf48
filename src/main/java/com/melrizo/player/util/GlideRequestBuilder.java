package com.melrizo.player.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;

/**
 * This follows the same pattern as GlideRequestOptions. Overrides only narrow return types for
 * chaining, and each cast relies on the parent returning this builder or a copy of its runtime
 * class. Parent methods not listed here return the parent type.
 */
public class GlideRequestBuilder extends h_2 implements Cloneable {
  @Override
  public GlideRequestBuilder u0(G0.b_2 listener) {
    return (GlideRequestBuilder) super.u0(listener);
  }

  @Override
  public GlideRequestBuilder a(com.bumptech.glide.request.a_2 options) {
    return (GlideRequestBuilder) super.a(options);
  }

  /**
   * Exposes the parent's d() under this name with the narrowed type.
   */
  public GlideRequestBuilder applyBaseOption() {
    return (GlideRequestBuilder) super.d();
  }

  @Override
  public GlideRequestBuilder clone() {
    return (GlideRequestBuilder) super.clone();
  }

  @Override
  public GlideRequestBuilder g(Class resourceClass) {
    return (GlideRequestBuilder) super.g(resourceClass);
  }

  @Override
  public GlideRequestBuilder h(r0.a_2 strategy) {
    return (GlideRequestBuilder) super.h(strategy);
  }

  @Override
  public GlideRequestBuilder k(DownsampleStrategy strategy) {
    return (GlideRequestBuilder) super.k(strategy);
  }

  @Override
  public GlideRequestBuilder l(int resourceId) {
    return (GlideRequestBuilder) super.l(resourceId);
  }

  @Override
  public GlideRequestBuilder m(int resourceId) {
    return (GlideRequestBuilder) super.m(resourceId);
  }

  @Override
  public GlideRequestBuilder H0(G0.b_2 listener) {
    return (GlideRequestBuilder) super.H0(listener);
  }

  @Override
  public GlideRequestBuilder I0(Drawable drawable) {
    return (GlideRequestBuilder) super.I0(drawable);
  }

  @Override
  public GlideRequestBuilder J0(File file) {
    return (GlideRequestBuilder) super.J0(file);
  }

  @Override
  public GlideRequestBuilder K0(Integer resourceId) {
    return (GlideRequestBuilder) super.K0(resourceId);
  }

  @Override
  public GlideRequestBuilder L0(Object model) {
    return (GlideRequestBuilder) super.L0(model);
  }

  @Override
  public GlideRequestBuilder Y() {
    return (GlideRequestBuilder) super.Y();
  }

  @Override
  public GlideRequestBuilder Z() {
    return (GlideRequestBuilder) super.Z();
  }

  @Override
  public GlideRequestBuilder b0() {
    return (GlideRequestBuilder) super.b0();
  }

  @Override
  public GlideRequestBuilder c0() {
    return (GlideRequestBuilder) super.c0();
  }

  @Override
  public GlideRequestBuilder g0(int width, int height) {
    return (GlideRequestBuilder) super.g0(width, height);
  }

  @Override
  public GlideRequestBuilder h0(Priority priority) {
    return (GlideRequestBuilder) super.h0(priority);
  }

  @Override
  public GlideRequestBuilder l0(p0.c_2 option, Object value) {
    return (GlideRequestBuilder) super.l0(option, value);
  }

  @Override
  public GlideRequestBuilder m0(p0.b_2 key) {
    return (GlideRequestBuilder) super.m0(key);
  }

  @Override
  public GlideRequestBuilder n0(float multiplier) {
    return (GlideRequestBuilder) super.n0(multiplier);
  }

  @Override
  public GlideRequestBuilder o0(boolean enabled) {
    return (GlideRequestBuilder) super.o0(enabled);
  }

  @Override
  public GlideRequestBuilder r0(p0.g_2 transformation) {
    return (GlideRequestBuilder) super.r0(transformation);
  }

  @Override
  public GlideRequestBuilder t0(boolean enabled) {
    return (GlideRequestBuilder) super.t0(enabled);
  }

  /**
   * Package-private, so instances come from GlideRequestManager.l. The casts in
   * GlideRequestManager rely on that.
   */
  GlideRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.i_2 requestManager, Class imageTranscodeClass, Context context) {
    super(glide, requestManager, imageTranscodeClass, context);
  }
}
