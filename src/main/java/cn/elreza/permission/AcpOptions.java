package cn.elreza.permission;

/**
 * What one permission request asks for, and the texts of the dialogs PermissionRequester shows
 * when a permission needs explaining or was refused. Made through {@link Builder} (or its
 * {@link PermissionRequest} form): callers fill in permissions and call build().
 */
public final class AcpOptions {

    public final String[] permissions;
    /**
     * Shown before asking again for a permission the user refused earlier.
     */
    public final String rationaleMessage;
    public final String rationaleButton;
    /**
     * Shown when the user refused; offers closing or the system settings.
     */
    public final String deniedMessage;
    public final String deniedCloseButton;
    public final String deniedSettingsButton;

    private AcpOptions(Builder builder) {
        this.permissions = builder.permissions != null ? builder.permissions : new String[0];
        this.rationaleMessage = builder.rationaleMessage;
        this.rationaleButton = builder.rationaleButton;
        this.deniedMessage = builder.deniedMessage;
        this.deniedCloseButton = builder.deniedCloseButton;
        this.deniedSettingsButton = builder.deniedSettingsButton;
    }

    public static class Builder {
        public String[] permissions;
        public String rationaleMessage = "此功能需要您的授权，否则将无法正常使用";
        public String rationaleButton = "我知道了";
        public String deniedMessage = "您拒绝了权限申请，此功能将无法正常使用，您可以去设置页面重新授权";
        public String deniedCloseButton = "关闭";
        public String deniedSettingsButton = "设置权限";

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }

    /**
     * The same builder under the name some callers use.
     */
    public static class PermissionRequest extends Builder {
    }
}
