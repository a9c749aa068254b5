package network.grc.device;

import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class EncryptedKeystoreVault {
    private static final String alias = "network.grc.wallet.keystore-wrap.v1";
    private static final String fileName = "grc-keystore-v1.bin";

    public final AtomicFile keystoreFile;
    public final KeyStore keyStore;
    public final byte[] vaultMagic;
    public final byte[] associatedData;

    public EncryptedKeystoreVault(Context context)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        keystoreFile = new AtomicFile(new File(context.getNoBackupFilesDir(), fileName));
        vaultMagic = "GRCVAULT\u0001".getBytes(StandardCharsets.US_ASCII);
        associatedData = "network.grc.wallet/encrypted-keystore/v1".getBytes(StandardCharsets.UTF_8);
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    public final SecretKey getOrCreateWrapKey() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
        if (keyStore.containsAlias(alias)) {
            Key key = keyStore.getKey(alias, null);
            if (key instanceof SecretKey) {
                return (SecretKey) key;
            } else {
                throw new IllegalStateException("Device key unavailable; import an external encrypted backup");
            }
        }
        // A new key is only created while no stored wallet file (or its backup/temporary copy) exists.
        File file = keystoreFile.getBaseFile();
        if (!file.exists()) {
            file = new File(keystoreFile.getBaseFile().getPath() + ".bak");
            if (!file.exists()) {
                file = new File(keystoreFile.getBaseFile().getPath() + ".new");
                if (!file.exists()) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(256).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setUserAuthenticationRequired(false).build();
                    generator.init(spec);
                    return generator.generateKey();
                }
            }
        }
        throw new IllegalStateException("A stored wallet cannot receive a replacement device key");
    }
}
