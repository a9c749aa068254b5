package network.grc.device;

import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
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
        byte[] bytes2 = "GRCVAULT\u0001".getBytes(StandardCharsets.US_ASCII);
        vaultMagic = bytes2;
        byte[] bytes3 = "network.grc.wallet/encrypted-keystore/v1".getBytes(StandardCharsets.UTF_8);
        associatedData = bytes3;
        KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
        instance.load(null);
        keyStore = instance;
    }

    public final SecretKey getOrCreateWrapKey() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
        Key key;
        IllegalStateException obj;
        KeyStore store = keyStore;
        String string = alias;
        if (store.containsAlias(string)) {
            key = store.getKey(string, null);
            boolean bl = key instanceof SecretKey;
            if (bl) {
                key = (SecretKey) key;
            } else {
                key = null;
            }
            if (key != null) {
                return (SecretKey) key;
            } else {
                obj = new IllegalStateException("Device key unavailable; import an external encrypted backup");
                throw obj;
            }
        }
        // A new key is only created while no stored wallet file (or its backup/temporary copy) exists.
        AtomicFile file = keystoreFile;
        File file2 = file.getBaseFile();
        if (file2.exists()) {
        } else {
            file2 = new File(file.getBaseFile().getPath() + ".bak");
            if (file2.exists()) {
            } else {
                file2 = new File(file.getBaseFile().getPath() + ".new");
                if (file2.exists()) {
                } else {
                    KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(string, 3).setKeySize(256).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setUserAuthenticationRequired(false).build();
                    generator.init(spec);
                    key = generator.generateKey();
                    return (SecretKey) key;
                }
            }
        }
        obj = new IllegalStateException("A stored wallet cannot receive a replacement device key");
        throw obj;
    }
}
