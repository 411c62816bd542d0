package com.melnodex.duonewslib.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * The news module's request options. GlideRequest keeps its options as a GlideOptions (converting
 * plain RequestOptions first), and the RequestOptions setters keep the runtime class, including
 * the clones made when auto-clone is on.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
