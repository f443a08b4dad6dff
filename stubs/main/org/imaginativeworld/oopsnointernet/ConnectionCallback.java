// Stand-in for Oops No Internet (no registry serves it): the connection callback.
package org.imaginativeworld.oopsnointernet;

public interface ConnectionCallback {
    void hasActiveConnection(boolean hasActiveConnection);
}
