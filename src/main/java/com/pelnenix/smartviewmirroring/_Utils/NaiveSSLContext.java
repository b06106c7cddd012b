/*
 * Builds SSLContext objects whose single trust manager accepts any client or server certificate
 * chain without checking it. Each getInstance overload looks up the context the same way
 * SSLContext.getInstance does and passes it to init, which installs NaiveTrustManager.
 */
package com.pelnenix.smartviewmirroring._Utils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * <p>ナイーブなSSLContextのファクトリクラス</p>
 * <p>自己署名証明書での HTTPS 通信などで、証明書チェーンのトラストチェックをパスするために使う</p>
 */
public class NaiveSSLContext {

    /**
     * Only static factories are offered, so no instance is ever created.
     */
    private NaiveSSLContext() {}

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol);
        return init(context);
    }

    public static SSLContext getInstance(String protocol, Provider provider) throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    public static SSLContext getInstance(String protocol, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    /**
     * Null key managers mean no client certificate is offered, and a null SecureRandom leaves the
     * choice to the provider's default. KeyManagementException is rethrown unchecked, so callers
     * only declare the lookup exceptions.
     */
    private static SSLContext init(SSLContext context) {
        try {
            context.init(
                    (KeyManager[]) null,
                    new TrustManager[] { new NaiveTrustManager() },
                    (SecureRandom) null);
        } catch (KeyManagementException e) {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
        return context;
    }

    /**
     * <p>ナイーブなX509TrustManager実装</p>
     * <p>なんでもオッケー</p>
     */
    private static class NaiveTrustManager implements X509TrustManager {

        /**
         * Both checks are empty, so returning normally marks every chain as trusted.
         * getAcceptedIssuers returns null rather than an array.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

}
