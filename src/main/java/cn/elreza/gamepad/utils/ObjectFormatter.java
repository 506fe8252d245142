package cn.elreza.gamepad.utils;

/**
 * Formats one value for the gamepad log: arrays through ArrayFormatter, null as "null", everything
 * else through its toString.
 */
final class ObjectFormatter {

    public static String format(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj.getClass().isArray()) {
            return String.valueOf(ArrayFormatter.formatArray(obj).second);
        }
        return obj.toString();
    }
}
