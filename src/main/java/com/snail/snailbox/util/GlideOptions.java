package com.snail.snailbox.util;

import com.bumptech.glide.request.RequestOptions;

// Glide's generated options class; GlideRequests wraps default options in it.
public final class GlideOptions extends RequestOptions implements Cloneable {
}
