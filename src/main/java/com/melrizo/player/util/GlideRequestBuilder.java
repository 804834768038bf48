/*
 * Extends Glide's RequestBuilder so that chained option calls return GlideRequestBuilder instead
 * of the base type, keeping applyBaseOption reachable in a chain. Each override calls the
 * superclass method and casts its result to this class. Instances are made by
 * GlideRequestManager.as through the package-private constructor.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.File;

/**
 * Uses the raw RequestBuilder type, so the resource type is fixed only by the class passed to the
 * constructor.
 */
public class GlideRequestBuilder extends RequestBuilder implements Cloneable {
  @Override
  public GlideRequestBuilder addListener(RequestListener listener) {
    return (GlideRequestBuilder) super.addListener(listener);
  }

  @Override
  public GlideRequestBuilder apply(BaseRequestOptions options) {
    return (GlideRequestBuilder) super.apply(options);
  }

  /**
   * Applies center-inside scaling under a name that is not an override.
   */
  public GlideRequestBuilder applyBaseOption() {
    return (GlideRequestBuilder) super.centerInside();
  }

  @Override
  public GlideRequestBuilder clone() {
    return (GlideRequestBuilder) super.clone();
  }

  @Override
  public GlideRequestBuilder decode(Class resourceClass) {
    return (GlideRequestBuilder) super.decode(resourceClass);
  }

  @Override
  public GlideRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequestBuilder) super.diskCacheStrategy(strategy);
  }

  @Override
  public GlideRequestBuilder downsample(DownsampleStrategy strategy) {
    return (GlideRequestBuilder) super.downsample(strategy);
  }

  @Override
  public GlideRequestBuilder error(int resourceId) {
    return (GlideRequestBuilder) super.error(resourceId);
  }

  @Override
  public GlideRequestBuilder fallback(int resourceId) {
    return (GlideRequestBuilder) super.fallback(resourceId);
  }

  @Override
  public GlideRequestBuilder listener(RequestListener listener) {
    return (GlideRequestBuilder) super.listener(listener);
  }

  @Override
  public GlideRequestBuilder load(Drawable drawable) {
    return (GlideRequestBuilder) super.load(drawable);
  }

  @Override
  public GlideRequestBuilder load(File file) {
    return (GlideRequestBuilder) super.load(file);
  }

  @Override
  public GlideRequestBuilder load(Integer resourceId) {
    return (GlideRequestBuilder) super.load(resourceId);
  }

  /**
   * This overload takes any model. The Drawable, File and Integer overloads above cover specific
   * sources.
   */
  @Override
  public GlideRequestBuilder load(Object model) {
    return (GlideRequestBuilder) super.load(model);
  }

  @Override
  public GlideRequestBuilder optionalCenterCrop() {
    // The optional transforms are applied only for resource types Glide knows how to transform.
    // Other types load without the transform and do not fail.
    return (GlideRequestBuilder) super.optionalCenterCrop();
  }

  @Override
  public GlideRequestBuilder optionalCenterInside() {
    return (GlideRequestBuilder) super.optionalCenterInside();
  }

  @Override
  public GlideRequestBuilder optionalCircleCrop() {
    return (GlideRequestBuilder) super.optionalCircleCrop();
  }

  @Override
  public GlideRequestBuilder optionalFitCenter() {
    return (GlideRequestBuilder) super.optionalFitCenter();
  }

  @Override
  public GlideRequestBuilder override(int width, int height) {
    // Fixes the target size in pixels instead of taking it from the view.
    return (GlideRequestBuilder) super.override(width, height);
  }

  @Override
  public GlideRequestBuilder priority(Priority priority) {
    return (GlideRequestBuilder) super.priority(priority);
  }

  @Override
  public GlideRequestBuilder set(Option option, Object value) {
    return (GlideRequestBuilder) super.set(option, value);
  }

  @Override
  public GlideRequestBuilder signature(Key key) {
    return (GlideRequestBuilder) super.signature(key);
  }

  @Override
  public GlideRequestBuilder sizeMultiplier(float multiplier) {
    // Scales the target size. For example, 0.5 on a 400x300 target loads at 200x150.
    return (GlideRequestBuilder) super.sizeMultiplier(multiplier);
  }

  @Override
  public GlideRequestBuilder skipMemoryCache(boolean enabled) {
    return (GlideRequestBuilder) super.skipMemoryCache(enabled);
  }

  @Override
  public GlideRequestBuilder transform(Transformation transformation) {
    return (GlideRequestBuilder) super.transform(transformation);
  }

  @Override
  public GlideRequestBuilder useAnimationPool(boolean enabled) {
    return (GlideRequestBuilder) super.useAnimationPool(enabled);
  }

  /**
   * Package-private, so builders come from this package, as GlideRequestManager.as does.
   */
  GlideRequestBuilder(Glide glide, RequestManager requestManager, Class imageTranscodeClass, Context context) {
    super(glide, requestManager, imageTranscodeClass, context);
  }
}
