/*
 * Encrypts the "json" string from the Invoke arguments with the vault's wrap key under AES-GCM and
 * stores it as magic, then IV, then ciphertext. VaultTask's read mode parses the same layout. The
 * whole encrypt and write runs under the vault object's monitor, and it returns an empty JSObject
 * on success.
 */
package device.vault.tasks;

import kotlin.jvm.internal.Lambda;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;

import kotlin.jvm.functions.Function0;

import network.grc.device.EncryptedKeystoreVault;
import network.grc.device.GrcDevicePlugin;

public final class VaultSaveTask extends Lambda implements Function0 {
    public final GrcDevicePlugin plugin;
    public final Invoke invoke;

    public VaultSaveTask(GrcDevicePlugin plugin, Invoke invoke) {
        super(0);
        this.plugin = plugin;
        this.invoke = invoke;
    }

    @Override
    public final Object invoke() {
        try {
            EncryptedKeystoreVault vault = this.plugin.getVault();
            String json = invoke.getArgs().getString("json");
            synchronized (vault) {
                byte[] bytes = json.getBytes(kotlin.text.Charsets.UTF_8);
                // Accepts 1 to 2048 encoded bytes. An empty string or a 2049-byte string is
                // rejected before any encryption.
                if (1 > bytes.length || bytes.length >= 2049) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is supplied, so the cipher generates one. It is read back with getIV for
                // the file header.
                cipher.init(Cipher.ENCRYPT_MODE, vault.getOrCreateWrapKey());
                cipher.updateAAD(vault.associatedData);
                byte[] ciphertext;
                try {
                    ciphertext = cipher.doFinal(bytes);
                } finally {
                    // The plaintext buffer is zeroed whether doFinal succeeds or throws.
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                }
                // The reader takes exactly 12 bytes after the magic as the IV, so any other length
                // would make the saved file unreadable.
                if (cipher.getIV().length != 12) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // The ciphertext carries a 16-byte tag. A 100-byte JSON therefore gives 116
                // ciphertext bytes and a file of magic length plus 128.
                byte[] payload = ByteBuffer.allocate(vault.vaultMagic.length + 12 + ciphertext.length).put(vault.vaultMagic).put(cipher.getIV()).put(ciphertext).array();
                FileOutputStream output = vault.keystoreFile.startWrite();
                try {
                    output.write(payload);
                    vault.keystoreFile.finishWrite(output);
                } catch (Exception e) {
                    // The pending write is abandoned on failure, so the file from the last
                    // successful save is not overwritten, and the exception still reaches the
                    // caller.
                    vault.keystoreFile.failWrite(output);
                    throw e;
                }
            }
            return new JSObject();
        } catch (Throwable thrown) {
            // Lets checked exceptions from the cipher and file calls leave invoke() without being
            // declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
