// Plain stand-in for Google Play Core's in-app review manager: there is no app store here, so every
// request completes unsuccessfully and the caller falls back.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        // Always fails, unlike Play Core's.
        return new Task<>(null, new Exception("No in-app review flow is available"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null, new Exception("No in-app review flow is available"));
    }
}
