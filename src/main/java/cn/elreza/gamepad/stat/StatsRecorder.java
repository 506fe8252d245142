/*
 * Declares one varargs logging method per statistics event, plus upload inherited from Uploadable.
 */
package cn.elreza.gamepad.stat;

public interface StatsRecorder extends Uploadable {
    void logAdd(String... args);

    void logActive(String... args);

    void logMapLocT(String... args);

    void logMapLocSP(String... args);

    void logSdkActive(String... args);

    void logReMap(String... args);

    void logMapSucc(String... args);

    void logMapFail(String... args);

    void logMapNet(String... args);

}
