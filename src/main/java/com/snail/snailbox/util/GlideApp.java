package com.snail.snailbox.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

// Entry point like Glide's generated GlideApp: requests come back as GlideRequests,
// which com.bumptech.glide.GeneratedAppGlideModuleImpl makes Glide create.
public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
