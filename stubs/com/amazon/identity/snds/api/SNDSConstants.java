// Stand-in for the device's social network link record: the network types.
package com.amazon.identity.snds.api;

public final class SNDSConstants {
    private SNDSConstants() {
    }

    public enum SocialNetworkType {
        FACEBOOK(1), TWITTER(2), SINA_WEIBO(3);

        private final int mValue;

        SocialNetworkType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }
}
