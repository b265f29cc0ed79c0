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

    /**
     * A timeout of 0 or more is the connect and read timeout, -1 keeps the defaults. A max body
     * size of 0 or more fails reading with an IOException once more bytes have been read, -1 is no
     * limit.
     */
    @Override
    public Connection connect(final InetSocketAddress remoteAddr, final boolean secure, final int timeout, final int maxBodySize) throws IOException {
        final var address = new InetSocketAddress(remoteAddr.getHostString(), remoteAddr.getPort());
        Socket socket = new Socket();
        try {
            if (timeout >= 0) {
                socket.setSoTimeout(timeout);
                socket.connect(address, timeout);
            } else {
                socket.connect(address);
            }
            if (secure) {
                final var sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(socket, remoteAddr.getHostString(), remoteAddr.getPort(), true);
                socket = sslSocket;
                final var parameters = sslSocket.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(parameters);
            }
            InputStream in = new BufferedInputStream(socket.getInputStream());
            if (maxBodySize >= 0) {
                in = limit(in, maxBodySize);
            }
            return new Connection(in, new BufferedOutputStream(socket.getOutputStream()), socket);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    private static InputStream limit(final InputStream in, final long maxBytes) {
        return new FilterInputStream(in) {
            private long count;

            @Override
            public int read() throws IOException {
                final int b = super.read();
                if (b != -1) {
                    count(1);
                }
                return b;
            }

            @Override
            public int read(final byte[] b, final int off, final int len) throws IOException {
                final int n = super.read(b, off, len);
                if (n > 0) {
                    count(n);
                }
                return n;
            }

            private void count(final int n) throws IOException {
                count += n;
                if (count > maxBytes) {
                    throw new IOException("Response exceeds the maximum size of " + maxBytes + " bytes");
                }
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
