/*
 * Keeps process-wide runtime switches as static state in nested holder classes. The holders have
 * only static members, so the public instances flagHolder, countHolder and state are just handles
 * to that shared state, and pluginMode is the same object as countHolder. The mutable fields are
 * volatile, so a value written on one thread is seen by readers on other threads. Within these
 * classes flagA and flagB can only be reset to false, flagC can only be set to true, counter can
 * only be reset to the guest type, and the plugin count can only be set to 1.
 */
package cn.elreza.ko.common;

/**
 * 运行时的功能开关与渠道配置。
 * <ul>
 * <li>{@link FlagHolder}：账号相关的开关与账号类型。</li>
 * <li>{@link CountHolder}：游戏插件模式，0 不使用插件，1 由应用内的插件引擎运行，2 由宿主应用运行。</li>
 * <li>{@link State}：渠道界面状态，决定隐藏哪些入口。</li>
 * <li>{@link ReadyHolder}：退出时是否提示创建桌面快捷方式。</li>
 * </ul>
 * 主进程启动时（KoMobileApplicationLike.onCreate）设置插件模式、账号开关和界面状态。
 */
public class Flags {

    public static final FlagHolder flagHolder = new FlagHolder();

    public static final CountHolder countHolder = new CountHolder();

    /** 游戏插件模式，与 countHolder 是同一个设置 */
    public static final CountHolder pluginMode = countHolder;

    public static final State state = new State();

    /**
     * 账号相关的开关与账号类型（账号类型：0 游客，1 微信，2 百度，3 QQ，8 privetix）
     */
    public static final class FlagHolder {

        /** 本构建的第三方账号类型：百度（账号变更检查、百度账号提示、提现前绑定百度） */
        private static final int THIRD_PARTY_ACCOUNT_TYPE = 2;

        /** 本构建自动登录使用的账号类型：微信 */
        private static final int DEFAULT_LOGIN_TYPE = 1;

        /** 本构建是否允许没有账号时以游客身份进入 */
        private static final boolean GUEST_LOGIN_ALLOWED = true;

        /**
         * Value 0. counter starts at this value, and resetCounter sets it back to it.
         */
        private static final int GUEST_ACCOUNT_TYPE = 0;

        /** 切换账号留在设置页完成（否则打开第三方登录页） */
        private static volatile boolean flagA = false;

        /** 游客账号可以自动登录并直接进入首页 */
        private static volatile boolean flagB = false;

        /** 设置页显示切换账号入口 */
        private static volatile boolean flagC = false;

        /** 默认账号类型 */
        private static volatile int counter = GUEST_ACCOUNT_TYPE;

        public static boolean isFlagA() {
            return flagA;
        }

        public static void resetFlagA() {
            flagA = false;
        }

        public static boolean isFlagB() {
            return flagB;
        }

        public static void resetFlagB() {
            flagB = false;
        }

        public static boolean isFlagC() {
            return flagC;
        }

        public static void setFlagC() {
            flagC = true;
        }

        public static int getCounter() {
            return counter;
        }

        /** 默认账号类型恢复为游客 */
        public static void resetCounter() {
            counter = GUEST_ACCOUNT_TYPE;
        }

        /** 本构建的第三方账号类型 */
        public static int getMaxCount() {
            // Despite its name, this returns the fixed third-party account type (2), not a count
            // or a limit.
            return THIRD_PARTY_ACCOUNT_TYPE;
        }

        public static int getDefaultLoginType() {
            return DEFAULT_LOGIN_TYPE;
        }

        public static boolean isGuestLoginAllowed() {
            return GUEST_LOGIN_ALLOWED;
        }
    }

    /**
     * 游戏插件模式：0 不使用插件，1 由应用内的插件引擎运行，2 由宿主应用运行
     */
    public static final class CountHolder {

        /**
         * Starts at 0, the no-plugin mode. setCountOne is the only writer, so mode 2 is never set
         * from this class.
         */
        private static volatile int count = 0;

        public static int getCount() {
            return count;
        }

        /**
         * Returns the same value as getCount, since both read the one volatile field.
         */
        public static int getCountFlag() {
            return count;
        }

        /** 使用应用内的插件引擎 */
        public static void setCountOne() {
            count = 1;
        }
    }

    /**
     * 渠道界面状态
     */
    public static final class State {

        public static final class StateValues {
            /** 默认渠道 */
            public static final int stateOne = 1;
        }

        /** 本构建是否静默运行（无需用户确认） */
        private static final boolean SILENT_MODE = false;

        /** 本构建是否静默安装游戏（需要系统权限） */
        private static final boolean SILENT_INSTALL = false;

        /** 本构建的登录页是否使用自定义背景 */
        private static final boolean CUSTOM_BACKGROUND = false;

        /**
         * Starts at stateOne (1), which matches none of the isStateN checks. All of them return
         * false until setState stores 2, 4, 5, 8 or 9.
         */
        private static volatile int state = StateValues.stateOne;

        /**
         * Stores any int without checking it. A value such as 3 also makes every isStateN return
         * false.
         */
        public static void setState(int value) {
            state = value;
        }

        /** 隐藏检查更新入口和部分排行、兑换分享 */
        public static boolean isState2() {
            return state == 2;
        }

        /** 不允许修改头像和昵称 */
        public static boolean isState4() {
            return state == 4;
        }

        public static boolean isState5() {
            return state == 5;
        }

        /** 隐藏分享 */
        public static boolean isState8() {
            return state == 8;
        }

        /** 兑换结果页返回时不打开首页 */
        public static boolean isState9() {
            return state == 9;
        }

        public static boolean isSilentMode() {
            return SILENT_MODE;
        }

        public static boolean isSilentInstall() {
            return SILENT_INSTALL;
        }

        public static boolean useCustomBackground() {
            return CUSTOM_BACKGROUND;
        }
    }

    /**
     * 退出首页时是否提示创建桌面快捷方式
     */
    public static final class ReadyHolder {

        /**
         * Fixed for this build, so isReady always returns true.
         */
        private static final boolean READY = true;

        public static boolean isReady() {
            return READY;
        }
    }
}
