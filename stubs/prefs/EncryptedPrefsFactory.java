// Stand-in for androidx.security.crypto's EncryptedSharedPreferences (security-crypto is not served
// here), for the one use DnsBootstrap makes of it: string entries. Each key is stored as its
// SHA-256 and each value as Base64(iv + AES-GCM ciphertext), with the key name as associated data.
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class EncryptedPrefsFactory {
    public static final String FILE_NAME = "cms_apk_dns_cache_secure";

    public static SharedPreferences create(Context context, SecretKey masterKey) throws GeneralSecurityException {
        if (masterKey == null) {
            throw new GeneralSecurityException("no master key");
        }
        return new EncryptedPrefs(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), masterKey);
    }

    /** String-only encrypted view of a plain preferences file. */
    public static final class EncryptedPrefs implements SharedPreferences {
        public final SharedPreferences plain;
        public final SecretKey key;

        public EncryptedPrefs(SharedPreferences plain, SecretKey key) {
            this.plain = plain;
            this.key = key;
        }

        public static String hashKey(String name) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public String encrypt(String name, String value) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }

        public String decrypt(String name, String stored) throws GeneralSecurityException {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            if (in.length < 12) {
                throw new GeneralSecurityException("truncated entry");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            cipher.updateAAD(name.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        }

        @Override
        public String getString(String name, String defValue) {
            String stored = plain.getString(hashKey(name), null);
            if (stored == null) {
                return defValue;
            }
            try {
                return decrypt(name, stored);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // An entry that no longer decrypts (e.g. the key was replaced) counts as missing.
                return defValue;
            }
        }

        @Override
        public boolean contains(String name) {
            return plain.contains(hashKey(name));
        }

        @Override
        public SharedPreferences.Editor edit() {
            return new EncryptedEditor(this, plain.edit());
        }

        @Override
        public Map<String, ?> getAll() {
            throw new UnsupportedOperationException("keys are stored hashed");
        }

        @Override
        public Set<String> getStringSet(String name, Set<String> defValues) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public int getInt(String name, int defValue) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public long getLong(String name, long defValue) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public float getFloat(String name, float defValue) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public boolean getBoolean(String name, boolean defValue) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            throw new UnsupportedOperationException("keys are stored hashed");
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            throw new UnsupportedOperationException("keys are stored hashed");
        }
    }

    /** Encrypts each string on the way into the plain editor. */
    public static final class EncryptedEditor implements SharedPreferences.Editor {
        public final EncryptedPrefs prefs;
        public final SharedPreferences.Editor plain;

        public EncryptedEditor(EncryptedPrefs prefs, SharedPreferences.Editor plain) {
            this.prefs = prefs;
            this.plain = plain;
        }

        @Override
        public SharedPreferences.Editor putString(String name, String value) {
            if (value == null) {
                return remove(name);
            }
            try {
                plain.putString(EncryptedPrefs.hashKey(name), prefs.encrypt(name, value));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("encryption failed", e);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String name) {
            plain.remove(EncryptedPrefs.hashKey(name));
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            plain.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return plain.commit();
        }

        @Override
        public void apply() {
            plain.apply();
        }

        @Override
        public SharedPreferences.Editor putStringSet(String name, Set<String> values) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public SharedPreferences.Editor putInt(String name, int value) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public SharedPreferences.Editor putLong(String name, long value) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public SharedPreferences.Editor putFloat(String name, float value) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }

        @Override
        public SharedPreferences.Editor putBoolean(String name, boolean value) {
            throw new UnsupportedOperationException("only strings are stored encrypted");
        }
    }
}
