package cn.elreza.permission;

/**
 * A runtime permission request; {@link Builder} makes the AcpOptions that AcpManager takes.
 */
public final class PermissionRequest {

    private PermissionRequest() {
    }

    /**
     * Same fields and defaults as {@link AcpOptions.Builder}.
     */
    public static class Builder extends AcpOptions.Builder {
    }
}
