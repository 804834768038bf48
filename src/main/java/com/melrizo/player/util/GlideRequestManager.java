package com.melrizo.player.util;

import D0.l_2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public class GlideRequestManager extends com.bumptech.glide.i_2 {
  public GlideRequestManager(com.bumptech.glide.c_2 glide, l_2 lifecycle, D0.r_2 treeNode,
                             Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Defaults of any other type are wrapped in a GlideRequestOptions first, so the stored defaults
   * are always that subclass.
   */
  @Override
  protected void A(G0.c_2 defaultOptions) {
    if (!(defaultOptions instanceof GlideRequestOptions))
      defaultOptions = new GlideRequestOptions().a(defaultOptions);

    super.A(defaultOptions);
  }

  @Override
  public GlideRequestBuilder l(Class resourceClass) {
    return new GlideRequestBuilder(n, this, resourceClass, o);
  }

  @Override
  public GlideRequestBuilder m() {
    return (GlideRequestBuilder) super.m();
  }

  @Override
  public GlideRequestBuilder n() {
    return (GlideRequestBuilder) super.n();
  }

  public GlideRequestBuilder loadDrawable(Drawable bitmap) {
    return (GlideRequestBuilder) super.s(bitmap);
  }

  public GlideRequestBuilder loadFile(File file) {
    return (GlideRequestBuilder) super.t(file);
  }

  public GlideRequestBuilder loadResourceId(Integer resourceId) {
    return (GlideRequestBuilder) super.u(resourceId);
  }

  public GlideRequestBuilder loadModel(Object model) {
    return (GlideRequestBuilder) super.v(model);
  }
}
