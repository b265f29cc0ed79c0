package app.ui;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Opens a new socket, TLS when secure, for every request, and closes it on release. */
public final class DefaultConnector implements Connector {

    /** -1 keeps the default timeout, or sets no size limit. */
    @Override
    public Connection connect(final InetSocketAddress remoteAddr, final boolean secure, final int timeout, final int maxBodySize) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(remoteAddr.getHostString(), remoteAddr.getPort()), Math.max(timeout, 0));
            if (timeout >= 0) {
                socket.setSoTimeout(timeout);
            }
            if (secure) {
                final var sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(socket, remoteAddr.getHostString(), remoteAddr.getPort(), true);
                socket = sslSocket;
                final var parameters = sslSocket.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(parameters);
            }
            final InputStream in = socket.getInputStream();
            return new Connection(new BufferedInputStream(maxBodySize < 0 ? in : limit(in, maxBodySize)), new BufferedOutputStream(socket.getOutputStream()), socket);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    // BufferedInputStream reads the socket through this method alone, so it sees every byte.
    private static InputStream limit(final InputStream in, final long maxBytes) {
        return new FilterInputStream(in) {
            private long count;

            @Override
            public int read(final byte[] b, final int off, final int len) throws IOException {
                final int n = super.read(b, off, len);
                count += Math.max(n, 0);
                if (count > maxBytes) {
                    throw new IOException("Response exceeds the maximum size of " + maxBytes + " bytes");
                }
                return n;
            }
        };
    }

    @Override
    public void release(final Connection con) {
        try {
            con.getCloseable().close();
        } catch (IOException ignored) {
            // The connection is not reused, so a failure to close it changes nothing.
        }
    }

    @Override
    public void close() { }
}
