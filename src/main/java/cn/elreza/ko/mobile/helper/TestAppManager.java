package cn.elreza.ko.mobile.helper;

/**
 * Process-wide holder for the test-app state. Like RecommendListManager and OrderChecker, its
 * instance is dropped by reset() when the home screen exits, so the next getInstance() starts
 * fresh.
 */
public class TestAppManager {

    private static TestAppManager instance = null;

    private TestAppManager() {
    }

    public static TestAppManager getInstance() {
        if (instance == null) {
            synchronized (TestAppManager.class) {
                if (instance == null) {
                    instance = new TestAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the instance.
     */
    public static void reset() {
        instance = null;
    }
}
