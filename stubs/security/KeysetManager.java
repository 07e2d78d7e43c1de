// Stand-in for androidx.security.crypto's MasterKey (security-crypto is not served here): the
// AES-256-GCM key in the platform's AndroidKeyStore that encrypts DnsBootstrap's cache. Where the
// platform has no AndroidKeyStore (e.g. under Robolectric) initialize() throws and DnsBootstrap
// falls back to plain preferences.
package security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class KeysetManager {
    public static final String KEY_ALIAS = "cms_apk_dns_cache_key";
    public final Context context;
    public SecretKey masterKey;

    public KeysetManager(Context context) {
        this.context = context;
    }

    /** Loads the key, creating it on first use. */
    public void initialize() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(KEY_ALIAS, null);
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            key = generator.generateKey();
        }
        this.masterKey = (SecretKey) key;
    }

    public SecretKey getMasterKey() {
        return masterKey;
    }
}
