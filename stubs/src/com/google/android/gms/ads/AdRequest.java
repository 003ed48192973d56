package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request: it carries nothing, as the stand-in AdView loads no ads.
 */
public class AdRequest {

    /**
     * Has no setters, unlike the real builder.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
