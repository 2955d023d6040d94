@file:JvmName("ImageViewHelper")

package com.draledex.module_presentation_base.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget

/**
 * Loads an image from a url into the ImageView
 */
fun ImageView.loadImage(url: String): ViewTarget<ImageView, Drawable> {
    // Glide.with(this) ties the request to the view's host lifecycle. The returned target can be
    // passed to Glide's clear to cancel it.
    return Glide.with(this)
        .load(url)
        .into(this)
}

/**
 * Loads an image from a url into the ImageView as circle image
 */
fun ImageView.loadImageRound(url: String): ViewTarget<ImageView, Drawable> {
    // Same load as loadImage, but the result is cropped to a circle before display.
    return Glide.with(this)
        .load(url)
        .apply(RequestOptions.circleCropTransform())
        .into(this)
}
