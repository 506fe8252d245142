/*
 * Stand-in for DataEye's channel analytics (com.dataeye.sdk.api.app.channel.DCResourcePair; not
 * served here): a resource id with the location (slot) it is shown in. Only the members the
 * project calls.
 */
package com.dataeye.sdk.api.app.channel;

public class DCResourcePair {
    final String resourceId;
    final String resourceLocationId;

    private DCResourcePair(String resourceId, String resourceLocationId) {
        this.resourceId = resourceId;
        this.resourceLocationId = resourceLocationId;
    }

    public static DCResourcePairBuilder newBuilder() {
        return new DCResourcePairBuilder();
    }

    public static class DCResourcePairBuilder {
        private String resourceId;
        private String resourceLocationId;

        public DCResourcePairBuilder setResourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public DCResourcePairBuilder setResourceLocationId(String resourceLocationId) {
            this.resourceLocationId = resourceLocationId;
            return this;
        }

        public DCResourcePair build() {
            return new DCResourcePair(resourceId, resourceLocationId);
        }
    }
}
