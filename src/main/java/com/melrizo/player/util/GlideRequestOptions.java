package com.melrizo.player.util;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Every override only narrows the return type, so chained calls stay typed as GlideRequestOptions.
 * Each cast holds only while the parent returns this instance or a copy of the same runtime class.
 * A method not overridden here returns the parent type and ends the typed chain.
 */
public final class GlideRequestOptions extends G0.c_2 implements Cloneable {
  @Override
  public GlideRequestOptions g(Class resourceClass) {
    return (GlideRequestOptions) super.g(resourceClass);
  }

  @Override
  public GlideRequestOptions h(r0.a_2 strategy) {
    return (GlideRequestOptions) super.h(strategy);
  }

  @Override
  public GlideRequestOptions j() {
    return (GlideRequestOptions) super.j();
  }

  @Override
  public GlideRequestOptions k(DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.k(strategy);
  }

  @Override
  public GlideRequestOptions l(int resourceId) {
    return (GlideRequestOptions) super.l(resourceId);
  }

  @Override
  public GlideRequestOptions m(int resourceId) {
    return (GlideRequestOptions) super.m(resourceId);
  }

  @Override
  public GlideRequestOptions Y() {
    return (GlideRequestOptions) super.Y();
  }

  @Override
  public GlideRequestOptions Z() {
    return (GlideRequestOptions) super.Z();
  }

  @Override
  public GlideRequestOptions b0() {
    return (GlideRequestOptions) super.b0();
  }

  @Override
  public GlideRequestOptions c0() {
    return (GlideRequestOptions) super.c0();
  }

  @Override
  public GlideRequestOptions g0(int width, int height) {
    return (GlideRequestOptions) super.g0(width, height);
  }

  @Override
  public GlideRequestOptions h0(Priority priority) {
    return (GlideRequestOptions) super.h0(priority);
  }

  @Override
  public GlideRequestOptions l0(p0.c_2 option, Object value) {
    return (GlideRequestOptions) super.l0(option, value);
  }

  @Override
  public GlideRequestOptions m0(p0.b_2 key) {
    return (GlideRequestOptions) super.m0(key);
  }

  @Override
  public GlideRequestOptions n0(float multiplier) {
    return (GlideRequestOptions) super.n0(multiplier);
  }

  @Override
  public GlideRequestOptions o0(boolean enabled) {
    return (GlideRequestOptions) super.o0(enabled);
  }

  @Override
  public GlideRequestOptions r0(p0.g_2 transformation) {
    return (GlideRequestOptions) super.r0(transformation);
  }

  @Override
  public GlideRequestOptions t0(boolean enabled) {
    return (GlideRequestOptions) super.t0(enabled);
  }

  @Override
  public GlideRequestOptions a(com.bumptech.glide.request.a_2 options) {
    return (GlideRequestOptions) super.a(options);
  }

  @Override
  public GlideRequestOptions c() {
    return (GlideRequestOptions) super.c();
  }

  @Override
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }
}
