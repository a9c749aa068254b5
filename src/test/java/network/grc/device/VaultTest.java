package network.grc.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.net.Uri;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import network.grc.wallet.testnet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private static final String FILENAME = "grc-keystore-0x" + "ab".repeat(20) + ".json";
    private final WalletHost host = new WalletHost();
    private final GrcDevicePlugin plugin = host.plugin();
    private final File vaultFile = new File(host.activity.getNoBackupFilesDir(), "grc-keystore-v1.bin");
    private final File backup = new File(host.activity.getCacheDir(), "backup.json");

    private static Invoke invoke(String json, String filename) throws Exception {
        JSObject args = new JSObject();
        args.put("json", json);
        args.put("filename", filename);
        return new Invoke(args);
    }

    private String rejection(Invoke invoke) {
        return assertThrows(Exception.class, () -> host.await(invoke)).getMessage();
    }

    private Object load() throws Exception {
        Invoke load = invoke(null, null);
        plugin.vaultLoad(load);
        return host.await(load).get("json");
    }

    @Test
    public void saveThenLoadReturnsTheSameJson() throws Exception {
        assertEquals(JSObject.NULL, load());
        Invoke save = invoke("{\"address\":\"ü\"}", null);
        plugin.vaultSave(save);
        host.await(save);
        assertEquals("{\"address\":\"ü\"}", load());
        byte[] magic = "GRCVAULT\u0001".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(magic, java.util.Arrays.copyOf(Files.readAllBytes(vaultFile.toPath()), magic.length));
    }

    @Test
    public void clearRemovesFileThenKey() throws Exception {
        Invoke save = invoke("{}", null);
        plugin.vaultSave(save);
        host.await(save);
        Invoke clear = invoke(null, null);
        plugin.vaultClear(clear);
        host.await(clear);
        assertFalse(vaultFile.exists());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertFalse(keyStore.containsAlias("network.grc.wallet.keystore-wrap.v1"));
        assertEquals(JSObject.NULL, load());
    }

    @Test
    public void badSizesAndATamperedFileReject() throws Exception {
        String keystoreError = "Android-Schlüsselspeicher ist nicht verfügbar oder beschädigt. Eine externe Wallet-Sicherung bleibt nutzbar.";
        for (String json : new String[] {"", "x".repeat(2049)}) {
            Invoke save = invoke(json, null);
            plugin.vaultSave(save);
            assertEquals(keystoreError, rejection(save));
        }
        Invoke save = invoke("x".repeat(2048), null);
        plugin.vaultSave(save);
        host.await(save);
        try (RandomAccessFile file = new RandomAccessFile(vaultFile, "rw")) {
            file.seek(file.length() - 1);
            int last = file.read();
            file.seek(file.length() - 1);
            file.write(last ^ 1);
        }
        Invoke load = invoke(null, null);
        plugin.vaultLoad(load);
        assertEquals(keystoreError, rejection(load));
    }

    @Test
    public void exportWritesAndVerifiesTheBackupOnePickerAtATime() throws Exception {
        Invoke export = invoke("{\"v\":3}", FILENAME);
        plugin.vaultExport(export);
        Invoke second = invoke("{\"v\":3}", FILENAME);
        plugin.vaultExport(second);
        assertEquals("Ein Backup-Export ist bereits geöffnet.", rejection(second));
        host.answerPicker(Activity.RESULT_OK, Uri.fromFile(backup));
        assertEquals(true, host.await(export).get("saved"));
        load(); // the vault thread runs in order: once a load answers, the export's task has ended
        assertEquals("{\"v\":3}", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));

        Invoke cancelled = invoke("{\"v\":3}", FILENAME);
        plugin.vaultExport(cancelled);
        host.answerPicker(Activity.RESULT_CANCELED, null);
        assertEquals(false, host.await(cancelled).get("saved"));

        Invoke badName = invoke("{\"v\":3}", "wallet.json");
        plugin.vaultExport(badName);
        assertEquals("Ungültige verschlüsselte Wallet-Sicherung.", rejection(badName));
    }

    @Test
    public void pickReadsStrictUtf8() throws Exception {
        Files.write(backup.toPath(), "{\"v\":\"ü\"}".getBytes(StandardCharsets.UTF_8));
        Invoke pick = invoke(null, null);
        plugin.vaultPick(pick);
        host.answerPicker(Activity.RESULT_OK, Uri.fromFile(backup));
        assertEquals("{\"v\":\"ü\"}", host.await(pick).get("json"));
        load(); // the vault thread runs in order: once a load answers, the pick's task has ended

        Invoke cancelled = invoke(null, null);
        plugin.vaultPick(cancelled);
        host.answerPicker(Activity.RESULT_CANCELED, null);
        assertEquals(JSObject.NULL, host.await(cancelled).get("json"));

        Files.write(backup.toPath(), new byte[] {'{', (byte) 0xff, '}'});
        Invoke invalid = invoke(null, null);
        plugin.vaultPick(invalid);
        host.answerPicker(Activity.RESULT_OK, Uri.fromFile(backup));
        assertEquals("Datei konnte nicht vollständig als begrenzte Wallet-Sicherung gelesen werden.", rejection(invalid));
    }

    @Test
    public void callsAfterDestroyReject() throws Exception {
        Invoke pick = invoke(null, null);
        plugin.vaultPick(pick);
        host.controller.pause().stop().destroy();
        Invoke save = invoke("{}", null);
        plugin.vaultSave(save);
        assertEquals("Wallet wurde beendet; bitte erneut öffnen.", rejection(save));
        host.answerPicker(Activity.RESULT_OK, Uri.fromFile(backup));
        assertEquals("Wallet wurde beendet.", rejection(pick));
    }
}
