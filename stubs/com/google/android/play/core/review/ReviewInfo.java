// Plain stand-in for Google Play Core's in-app review info; the stand-in manager never hands one out.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
