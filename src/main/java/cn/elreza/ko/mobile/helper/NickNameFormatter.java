package cn.elreza.ko.mobile.helper;

/**
 * Formats other players' nicknames for the race rank lists. A nickname that is a mobile number
 * (a default nickname) shows with its middle four digits hidden, e.g. 138****5678.
 */
public final class NickNameFormatter {

    private static final String PHONE_PATTERN = "1\\d{10}";

    private NickNameFormatter() {
    }

    public static String format(String nickname) {
        if (nickname != null && nickname.matches(PHONE_PATTERN)) {
            return nickname.substring(0, 3) + "****" + nickname.substring(7);
        }
        return nickname;
    }
}
