/*
 * Builds the parts a TLS client needs: a trust store from X.509 certificates, an optional client
 * key store, and an SSLContext made from both. The trust manager the context uses is returned
 * together with its socket factory. Any failure is rethrown as IllegalStateException.
 */
package binding;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL 配置：无证书时使用系统默认的信任
 */
public class SslConfigFactory {

    public static class SslParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Trusts the given certificates, or the platform's default trust when there are none; a BKS
     * file with its password supplies the client key.
     */
    public static SslParams createSslParams(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            KeyStore trustStore = null;
            if (certificates != null) {
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null makes an empty store that is ready for entries.
                trustStore.load(null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    // Entries are named by their index ("0", "1" and so on), so names never clash;
                    // the streams are read here but not closed.
                    trustStore.setCertificateEntry(String.valueOf(i), factory.generateCertificate(certificates[i]));
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's default trusted
            // certificates.
            tmf.init(trustStore);
            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore clientStore = KeyStore.getInstance("BKS");
                // A BKS file needs a non-null password, and the same password opens both the store
                // and its key; a null password ends in IllegalStateException.
                clientStore.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientStore, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SslParams params = new SslParams();
            // If several X509 trust managers are returned, the last one is kept.
            for (TrustManager manager : tmf.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    params.trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate, and a null SecureRandom lets the
            // context use its default source of randomness.
            sslContext.init(keyManagers, new TrustManager[]{params.trustManager}, null);
            params.sslSocketFactory = sslContext.getSocketFactory();
            return params;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
