/*
 * Declares upload, which sends locally collected statistics.
 */
package cn.elreza.gamepad.stat;

public interface Uploadable {
    void upload();
}
