/*
 * Copies trust-store and proxy options from the Configuration singleton into JVM system properties
 * and, when proxy credentials are present, installs a ProxyAuthenticator as the default
 * Authenticator. applyNetworkSettings is the single static entry point; the class has one instance
 * and a private constructor. Options that are unset leave the matching properties untouched, so
 * earlier values stay in effect.
 */
package unnamed;

import com.alravia.dbschema.config.system.Configuration;

import java.net.Authenticator;

import kotlin.jvm.JvmStatic;

public final class NetworkSettings {

    public static final NetworkSettings INSTANCE = new NetworkSettings();

    @JvmStatic
    public static final void applyNetworkSettings() {
        if (Configuration.INSTANCE.getUseWindowsTrustStore().isEnabled()) {
            System.setProperty("javax.net.ssl.trustStoreType", "Windows-ROOT");
        }
        // The trust-store password is applied only when a trust-store path is also set.
        if (Configuration.INSTANCE.getTrustStore().isSet()) {
            System.setProperty("javax.net.ssl.trustStore", Configuration.INSTANCE.getTrustStore().getValue());
            if (Configuration.INSTANCE.getTrustStorePassword().isSet()) {
                System.setProperty("javax.net.ssl.trustStorePassword", Configuration.INSTANCE.getTrustStorePassword().getValue());
            }
        }
        // Proxy settings need a positive type plus a non-empty host and port; if any is missing,
        // all proxy and credential handling is skipped.
        if (Configuration.INSTANCE.getProxyType().getIntValue() > 0 && Configuration.INSTANCE.getProxyHost().isNotEmpty() && Configuration.INSTANCE.getProxyPort().isNotEmpty()) {
            // Type 1 sets the http properties, 2 the https ones and 3 the SOCKS ones; any other
            // positive value sets no host or port.
            switch(Configuration.INSTANCE.getProxyType().getIntValue()) {
                case 1:
                    System.setProperty("http.proxyHost", Configuration.INSTANCE.getProxyHost().getValue());
                    System.setProperty("http.proxyPort", Configuration.INSTANCE.getProxyPort().getValue());
                    break;
                case 2:
                    System.setProperty("https.proxyHost", Configuration.INSTANCE.getProxyHost().getValue());
                    System.setProperty("https.proxyPort", Configuration.INSTANCE.getProxyPort().getValue());
                    break;
                case 3:
                    System.setProperty("socksProxyHost", Configuration.INSTANCE.getProxyHost().getValue());
                    System.setProperty("socksProxyPort", Configuration.INSTANCE.getProxyPort().getValue());
                    break;
            };
            if (Configuration.INSTANCE.getProxyUser().isNotEmpty() && Configuration.INSTANCE.getProxyPassword().isNotEmpty()) {
                // SOCKS credentials are also passed as system properties, while the authenticator
                // is installed for every proxy type that has a user and password.
                if (Configuration.INSTANCE.getProxyType().getIntValue() == 3) {
                    System.setProperty("java.net.socks.username", Configuration.INSTANCE.getProxyUser().getValue());
                    System.setProperty("java.net.socks.password", Configuration.INSTANCE.getProxyPassword().getValue());
                }
                Authenticator.setDefault(new ProxyAuthenticator());
            }
        }
    }

    private NetworkSettings() {
    }
}
