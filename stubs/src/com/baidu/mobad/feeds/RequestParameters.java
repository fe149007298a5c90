/* Stand-in for the Baidu ad SDK's RequestParameters (the SDK is not served here): the native ad request's keywords and options. */
package com.baidu.mobad.feeds;

public class RequestParameters {

    final String keywords;

    private RequestParameters(Builder builder) {
        keywords = builder.keywords;
    }

    public static class Builder {

        private String keywords;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder setAdsType(int adsType) {
            return this;
        }

        public Builder confirmDownloading(boolean confirm) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
