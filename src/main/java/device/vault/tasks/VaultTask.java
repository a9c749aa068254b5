/*
 * Runs one of three vault operations when invoked, chosen by the mode given at construction. Mode
 * 0 builds a new EncryptedKeystoreVault from the application context. Mode 1 deletes the vault
 * file and, once no file is left, drops the keystore key. Any other mode reads the file, checks
 * its header, decrypts it with AES-GCM and returns the text under "json". Modes 1 and 2 hold the
 * vault object's monitor, so they run one at a time with any other code that locks the same vault,
 * such as VaultSaveTask. Checked exceptions escape unchecked through rethrow.
 */
package device.vault.tasks;

import kotlin.jvm.internal.Lambda;

import app.tauri.plugin.JSObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.jvm.functions.Function0;

import network.grc.device.EncryptedKeystoreVault;
import network.grc.device.GrcDevicePlugin;

import org.json.JSONObject;

import kotlin.io.CloseableKt;

public final class VaultTask extends Lambda implements Function0 {
    public final GrcDevicePlugin plugin;
    /**
     * 0 creates the vault, 1 deletes it, and every other value reads and decrypts it.
     */
    public final int mode;

    public VaultTask(GrcDevicePlugin plugin, int mode) {
        super(0);
        this.mode = mode;
        this.plugin = plugin;
    }

    @Override
    public final Object invoke() {
        try {
            switch (mode) {
                case 0:
                    return new EncryptedKeystoreVault(this.plugin.activity.getApplicationContext());
                case 1:
                    EncryptedKeystoreVault vault = this.plugin.getVault();

                    // The lock stops a save or read on the same vault from running between the
                    // file delete and the key removal.
                    synchronized (vault) {
                        vault.keystoreFile.delete();

                        // The vault counts as deleted only when no base, backup or pending file is left
                        boolean baseFileExists = vault.keystoreFile.getBaseFile().exists();
                        String backupPath = vault.keystoreFile.getBaseFile().getPath() + ".bak";
                        if (!((new File(backupPath).exists()) ||
                                (new File(vault.keystoreFile.getBaseFile().getPath() + ".new")).exists()) &&
                                !baseFileExists) {
                            // The key is removed only after every file is gone, so a file that
                            // survives is never left without the key needed to decrypt it.
                            if (vault.keyStore.containsAlias("network.grc.wallet.keystore-wrap.v1")) {
                                vault.keyStore.deleteEntry("network.grc.wallet.keystore-wrap.v1");
                            }
                            return new JSObject();
                        }
                        // Any remaining base, .bak or .new file ends here, and the keystore entry
                        // is kept.
                        throw new IllegalArgumentException("Vault file could not be deleted");
                    }
                default:
                    // Stays null when there is no vault file, and is then reported as JSON null.
                    String json = null;
                    JSObject result = new JSObject();

                    EncryptedKeystoreVault vault2 = this.plugin.getVault();
                    synchronized (vault2) {
                        try {
                            InputStream stream = vault2.keystoreFile.openRead();
                            byte[] byteArray;
                            try {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                byte[] buffer = new byte[512];
                                while (true) {
                                    int bytesRead = stream.read(buffer);
                                    if (bytesRead < 0) {
                                        break;
                                    }
                                    // Checked before each write, so the total can never pass 4096
                                    // bytes. For example, 3800 buffered bytes plus a 512-byte read
                                    // gives 4312, which is rejected even though the stream might
                                    // end soon after.
                                    if (byteArrayOutputStream.size() + bytesRead > 4096) {
                                        throw new IllegalArgumentException("Vault exceeds size limit");
                                    }
                                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                                }
                                byteArray = byteArrayOutputStream.toByteArray();
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(stream, th);
                                throw th;
                            }
                            CloseableKt.closeFinally(stream, null);

                            // The minimum of magic length plus 28 covers the 12-byte IV and the
                            // 16-byte tag that a 128-bit GCM tag adds. A file of exactly that size
                            // decrypts to an empty plaintext.
                            if (byteArray.length < vault2.vaultMagic.length + 28 ||
                                    !Arrays.equals(kotlin.collections.ArraysKt.copyOfRange(byteArray, 0, vault2.vaultMagic.length), vault2.vaultMagic)) {
                                throw new IllegalArgumentException("Invalid native vault format");
                            }
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // No password is passed to the keystore. If the alias is missing or
                            // does not hold a SecretKey, the read fails with the hint to import an
                            // external backup instead.
                            Key key = vault2.keyStore.getKey("network.grc.wallet.keystore-wrap.v1", null);
                            SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
                            if (secretKey != null) {
                                // The layout is magic, then 12 IV bytes, then ciphertext with the
                                // tag, which is the same order VaultSaveTask writes.
                                byte[] iv = kotlin.collections.ArraysKt.copyOfRange(byteArray, vault2.vaultMagic.length, vault2.vaultMagic.length + 12);
                                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
                                // The associated data must match what VaultSaveTask passed when
                                // encrypting. Otherwise doFinal fails authentication and throws.
                                cipher.updateAAD(vault2.associatedData);
                                byte[] plaintext = cipher.doFinal(kotlin.collections.ArraysKt.copyOfRange(byteArray, vault2.vaultMagic.length + 12, byteArray.length));
                                try {
                                    // The cap matches the 2048-byte upper bound that VaultSaveTask
                                    // enforces on the plaintext it encrypts.
                                    if (plaintext.length > 2048) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    json = new String(plaintext, kotlin.text.Charsets.UTF_8);
                                    // The decrypted bytes are zeroed once copied into the String.
                                    // The catch branch zeroes them too when the size check or the
                                    // decoding throws.
                                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                                } catch (Throwable th) {
                                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                                    throw th;
                                }
                            } else {
                                throw new IllegalStateException("Device key unavailable; import an external encrypted backup");
                            }
                        } catch (FileNotFoundException e) {
                            // A missing vault means no wallet, unless the base or backup file still exists
                            if (vault2.keystoreFile.getBaseFile().exists()
                                    || (new File(vault2.keystoreFile.getBaseFile().getPath() + ".bak")).exists()) {
                                // A missing file means no wallet, so the read returns null. If the
                                // base or .bak file still exists, the read failure is real and is
                                // passed on.
                                throw e;
                            }
                        }
                    }

                    // JSONObject.NULL keeps the "json" key present, so callers can tell "no vault"
                    // apart from a missing field.
                    result.put("json", json == null ? JSONObject.NULL : json);
                    return result;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from the cipher, keystore and file calls leave invoke(),
            // whose signature declares none.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original Throwable is thrown
        // unchanged and the declared RuntimeException return is never reached.
        throw (T) thrown;
    }
}
