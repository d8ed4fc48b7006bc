/*
 * Adds SVG support to Glide by registering a transcoder that turns an SvgDocument into a
 * PictureDrawable and a decoder that reads InputStream sources.
 */
package com.quaridor.ccmd

import android.content.Context
import android.graphics.drawable.PictureDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream

import svg.SvgDecoder
import svg.SvgDrawableTranscoder

import vector.SvgDocument

class SvgGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // register installs the transcoder, while append places SvgDecoder after any decoders
        // already registered for the same types, so those are tried first.
        registry.register(SvgDocument::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
                .append(InputStream::class.java, PictureDrawable::class.java, SvgDecoder())
    }
}
