/*
 * Extends Glide's RequestManager so that requests start as GlideRequestBuilder and default options
 * are stored as GlideRequestOptions. as builds the subclass builder directly. The other entry
 * points call the superclass and cast its result, which requires the superclass to create builders
 * through as.
 */
package com.melrizo.player.util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public class GlideRequestManager extends RequestManager {
  public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                             Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  protected void setRequestOptions(RequestOptions defaultOptions) {
    // Plain RequestOptions are merged into a new GlideRequestOptions, so the stored defaults are
    // always the subclass.
    if (!(defaultOptions instanceof GlideRequestOptions))
      defaultOptions = new GlideRequestOptions().apply(defaultOptions);

    super.setRequestOptions(defaultOptions);
  }

  @Override
  public GlideRequestBuilder as(Class resourceClass) {
    // Every typed request goes through here, so each builder carries this manager and its context.
    return new GlideRequestBuilder(glide, this, resourceClass, context);
  }

  @Override
  public GlideRequestBuilder asBitmap() {
    return (GlideRequestBuilder) super.asBitmap();
  }

  @Override
  public GlideRequestBuilder asDrawable() {
    return (GlideRequestBuilder) super.asDrawable();
  }

  /**
   * Each loadX loads through the superclass load overload for its argument type, then casts to
   * GlideRequestBuilder.
   */
  public GlideRequestBuilder loadDrawable(Drawable bitmap) {
    return (GlideRequestBuilder) super.load(bitmap);
  }

  public GlideRequestBuilder loadFile(File file) {
    return (GlideRequestBuilder) super.load(file);
  }

  public GlideRequestBuilder loadResourceId(Integer resourceId) {
    return (GlideRequestBuilder) super.load(resourceId);
  }

  public GlideRequestBuilder loadModel(Object model) {
    return (GlideRequestBuilder) super.load(model);
  }
}
