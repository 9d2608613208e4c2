// Stand-in for RongCloud IMLib 5's InitOption: the navigation server is kept, the back-end replacement plays the cloud.
package io.rong.imlib.model;

public class InitOption {
    private final String mNaviServer;

    private InitOption(String naviServer) {
        mNaviServer = naviServer;
    }

    public static class Builder {
        private String mNaviServer;

        public Builder setNaviServer(String naviServer) {
            mNaviServer = naviServer;
            return this;
        }

        public InitOption build() {
            return new InitOption(mNaviServer);
        }
    }
}
