/*
 * Runs under Robolectric, registers one recording listener with GameCommands, then issues one full
 * session of commands in order. It checks how many answers the listener received and the exact
 * JSON of three of them by position.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A game's commands round-trip through NativeCallRouter and the battle SDK's native library. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameCommandsTest {

    @Test
    public void eachCommandIsAnsweredThroughTheListener() {
        final List<String> answers = new ArrayList<>();
        // init takes an array of listeners; here it holds one that only records each answer in
        // arrival order.
        GameCommands.init(new RoomEventListener[] {new RoomEventListener() {
            @Override
            public void onResponse(String json) {
                answers.add(json);
            }
        }});
        GameCommands.login(4242, "token", 1001, 1, "key");
        GameCommands.joinRoom("room", 1, 0, null);
        GameCommands.gameReady();
        GameCommands.gameStart();
        GameCommands.leaveRoom("bye");
        GameCommands.logout();

        // Seven answers for six calls after init because init answers too: init is index 0, login
        // 1, joinRoom 2, gameReady 3, gameStart 4, leaveRoom 5 and logout 6.
        assertEquals(7, answers.size());
        assertEquals("{\"action\":\"init\",\"status\":0}", answers.get(0));
        assertEquals("{\"action\":\"joinRoom\",\"status\":0}", answers.get(2));
        assertEquals("{\"action\":\"logout\",\"status\":0}", answers.get(6));
    }
}
