/*
 * Opens connections to a remote address with a secure flag, a timeout and a body-size limit, takes
 * them back through release, and reports no encryption unless overridden.
 */
package app.ui;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;

public interface Connector extends Closeable {

    Connection connect(final InetSocketAddress remoteAddr, final boolean secure, final int timeout, final int maxBodySize) throws IOException;

    void release(final Connection con);

    default boolean isEncrypted() { return false; }
}
