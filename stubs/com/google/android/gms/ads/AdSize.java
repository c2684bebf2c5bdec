// Stand-in for Google Mobile Ads (not served here): a banner size in dp. No banner is ever shown,
// so nothing reads it.
package com.google.android.gms.ads;

public final class AdSize {
    public AdSize(int width, int height) {
    }
}
