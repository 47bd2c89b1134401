package com.quarelia.sqlitemasterpro2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Typed RequestManager whose methods return GlideRequest so calls can be chained without casting
 * back.
 */
public class GlideRequests extends RequestManager {
	public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	@NonNull
	@CheckResult
	public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		// Every as* and load variant comes through here, which is why the casts from the super
		// methods hold.
		return new GlideRequest<>(glide, this, resourceClass, context);
	}

	/**
	 * Unchecked only as a cast of the returned manager to this subclass.
	 */
	@SuppressWarnings("unchecked")
	@NonNull
	public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions o) {
		return (GlideRequests) super.applyDefaultRequestOptions(o);
	}

	@NonNull
	public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions o) {
		return (GlideRequests) super.setDefaultRequestOptions(o);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Bitmap> asBitmap() {
		return (GlideRequest<Bitmap>) super.asBitmap();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<GifDrawable> asGif() {
		return (GlideRequest<GifDrawable>) super.asGif();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> asDrawable() {
		return (GlideRequest<Drawable>) super.asDrawable();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
		return (GlideRequest<Drawable>) super.load(bitmap);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
		return (GlideRequest<Drawable>) super.load(drawable);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable String string) {
		return (GlideRequest<Drawable>) super.load(string);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable Uri uri) {
		return (GlideRequest<Drawable>) super.load(uri);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable File file) {
		return (GlideRequest<Drawable>) super.load(file);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@DrawableRes @RawRes @Nullable Integer integer) {
		return (GlideRequest<Drawable>) super.load(integer);
	}

	@Override
	@Deprecated
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable URL url) {
		return (GlideRequest<Drawable>) super.load(url);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
		return (GlideRequest<Drawable>) super.load(bytes);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load(@Nullable Object o) {
		return (GlideRequest<Drawable>) super.load(o);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<File> downloadOnly() {
		return (GlideRequest<File>) super.downloadOnly();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<File> download(@Nullable Object o) {
		return (GlideRequest<File>) super.download(o);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideRequest<File> asFile() {
		return (GlideRequest<File>) super.asFile();
	}

	/**
	 * Options are wrapped into GlideOptions so that requests built from this manager always hold
	 * that type.
	 */
	@Override
	protected void setRequestOptions(@NonNull RequestOptions toSet) {
		if (toSet instanceof GlideOptions) {
			super.setRequestOptions(toSet);
		} else {
			// A plain RequestOptions is copied onto a new GlideOptions instead of being stored
			// directly.
			super.setRequestOptions(new GlideOptions().apply(toSet));
		}
	}
}
