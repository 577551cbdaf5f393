/*
 * An SSLSocketFactory that hands all work to a default JSSE factory and limits every socket it
 * returns to TLS 1.2. The constructor builds the delegate from an SSLContext initialised with null
 * managers, so the platform's default key managers, trust managers and random source apply. Each
 * createSocket overload calls the matching delegate method and passes the result through
 * enableTls12. The cipher-suite queries go straight to the delegate.
 */
package net.calnovan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 *
 * This class allows to use TLS 1.2 for secured sockets
 */
public class TlsSocketFactory
        extends SSLSocketFactory {

    public final SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }


    /**
     * Replaces the socket's enabled protocol list with only TLSv1.2, so older and newer protocol
     * versions are off for that socket. Non-SSL sockets and null are returned unchanged.
     */
    public final Socket enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected sockets are restricted too, before any handshake can start.
        return enableTls12(delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        // Layered overload that wraps an existing socket for the given host and port. The final
        // flag is passed through to the delegate.
        return enableTls12(delegate.createSocket(socket, s, i, b));
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return enableTls12(delegate.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
        return enableTls12(delegate.createSocket(s, i, inetAddress, i1));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return enableTls12(delegate.createSocket(inetAddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return enableTls12(delegate.createSocket(inetAddress, i, inetAddress1, i1));
    }
}
