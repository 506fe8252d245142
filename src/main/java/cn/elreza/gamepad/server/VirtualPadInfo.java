/*
 * Carries a connecting client's address, name, id and version from the network thread to pad
 * creation on the handler thread. Equality and hashing use only the address.
 */
package cn.elreza.gamepad.server;

import java.io.Serializable;
import java.net.SocketAddress;

/**
 * 该类只是用来存储构建virtualpad必要的信息
 */
public final class VirtualPadInfo implements Serializable {
    public String name;
    public int slot = -1;
    public SocketAddress address;
    public String version;
    public String extra;
    /**
     * Set when the object is constructed.
     */
    long timestamp = System.currentTimeMillis();

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof VirtualPadInfo)) return super.equals(o);
        VirtualPadInfo that = (VirtualPadInfo) o;
        // Two instances are equal when their addresses are equal or both null. hashCode matches
        // this, returning 0 for a null address.
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public final int hashCode() {
        if (address != null) return address.hashCode();
        return 0;
    }
}
