package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest: carries nothing, since no ad is ever served. */
public class AdRequest {

    public static class Builder {

        /**
         * The id is dropped; the real builder marks that device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
