/*
 * Finds a free UDP port by binding and closing a probe socket, then expects UdpManager to throw
 * UnknownHostException for a host that cannot be parsed. Binding the same port again afterwards
 * throws if the failed constructor left a socket open on it.
 */
package cn.elreza.ko.net;

import static org.junit.Assert.fail;

import java.net.DatagramSocket;
import java.net.UnknownHostException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The UDP manager binds its port only for a server it can reach. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UdpManagerTest {

    @Test
    public void aServerThatIsNotFoundLeavesThePortFree() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        try {
            new UdpManager("[not an address]", port);
            fail();
        } catch (UnknownHostException expected) {
        }
        new DatagramSocket(port).close();
    }
}
