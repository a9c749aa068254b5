/*
 * Gates on-device mining on live device conditions, runs encrypted keystore storage, and exports
 * and imports wallet backups through the system document pickers for a Tauri WebView app. Battery
 * broadcasts, thermal-status callbacks and a 500 ms main-thread poll (which runs only while the
 * activity is resumed) all call refresh, which picks the first failing condition and passes the
 * resulting safe flag to native code. Vault calls and all backup file I/O run in order on one
 * background thread; onDestroy shuts that thread down, and any task submitted after that is
 * rejected with a message to reopen the wallet. Export and pick each allow one open picker at a
 * time through an atomic flag that every exit path clears.
 */
package network.grc.device

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.tauri.annotation.ActivityCallback
import app.tauri.annotation.Command
import app.tauri.annotation.TauriPlugin
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin
import device.vault.tasks.DeferredInvoke
import device.vault.tasks.VaultSaveTask
import device.vault.tasks.VaultTask
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import org.json.JSONObject

@TauriPlugin
class GrcDevicePlugin(@JvmField val activity: Activity) : Plugin(activity) {
    private val handler = Handler(Looper.getMainLooper())
    private val power = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * Set while a save dialog or its write-and-verify task is in progress; vaultExport claims it
     * and backupCreated clears it on every outcome.
     */
    private val exporting = AtomicBoolean(false)
    /**
     * Plays the same role for the open-file picker; vaultPick claims it and backupSelected clears
     * it.
     */
    private val picking = AtomicBoolean(false)
    /**
     * Holds the latest battery-changed intent; stays null until load registers the receiver.
     */
    private var battery: Intent? = null
    private var registered = false
    /**
     * Both registration flags make onDestroy undo only what load managed to register.
     */
    private var thermalRegistered = false
    private var foreground = false
    private var tlsReady = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            battery = intent
            refresh()
        }
    }
    /**
     * Exists only on API 29 and newer, where the thermal listener interface is available; on older
     * devices it stays null and is never registered.
     */
    private val thermalListener = if (Build.VERSION.SDK_INT >= 29) PowerManager.OnThermalStatusChangedListener {
        refresh()
    } else {
        null
    }
    /**
     * A single thread keeps keystore and backup operations serialized, so a save, clear or export
     * never overlaps another of these operations.
     */
    private val vaultOperations = Executors.newSingleThreadExecutor()

    /**
     * Built on first access, which in practice happens inside a task on the vault thread.
     */
    val vault: EncryptedKeystoreVault by lazy { VaultTask(this, 0).invoke() as EncryptedKeystoreVault }

    /**
     * Reposts itself while foreground is true, so onPause and onStop end the chain by clearing the
     * flag and removing pending posts.
     */
    private val poll = object : Runnable {
        override fun run() {
            refresh()
            if (foreground) {
                handler.postDelayed(this, 500)
            }
        }
    }

    private fun readings(): MiningReadings {
        // A missing battery intent becomes -1, which readings converts to a null percent.
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // Null when no intent has arrived; Int.MIN_VALUE when the extra is absent. Both fail the
        // 0..429 check in refresh.
        val temperature = battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        val thermal = if (Build.VERSION.SDK_INT >= 29) {
            try {
                // Any runtime failure yields null, which refresh reports as thermal throttling.
                power.currentThermalStatus
            } catch (_: RuntimeException) {
                null
            }
        } else {
            null
        }
        return MiningReadings(
            /* foreground = */ foreground,
            /* tlsReady = */ tlsReady,
            /* apiLevel = */ Build.VERSION.SDK_INT,
            /* batteryPercent = */ if (level in 0..scale && scale > 0) (level * 100L / scale).toInt() else null,
            /* charging = */ status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
            /* temperatureDeciC = */ temperature,
            /* thermalStatus = */ thermal,
            /* powerSave = */ power.isPowerSaveMode,
        )
    }

    private fun refresh(): String? {
        val state = readings()
        // The checks run in this order and the first one that fails becomes the reason.
        // Temperature is in tenths of a degree, so 0..429 allows 0.0 to 42.9 °C. Thermal status 0
        // or 1 means none or light in PowerManager's scale.
        val reason = when {
            !state.tlsReady -> "Android TLS initialization unavailable"
            !state.foreground -> "Android mining requires the foreground wallet"
            state.apiLevel < 29 -> "Local mining requires Android 10 or newer for thermal protection"
            state.powerSave -> "Mining is disabled in battery saver mode"
            state.batteryPercent == null || state.batteryPercent !in 0..100 -> "Battery status unavailable"
            // batteryPercent is known to be non-null here because the branch above caught null.
            !state.charging && state.batteryPercent < 30 -> "Mining requires at least 30% battery while unplugged"
            state.temperatureDeciC == null || state.temperatureDeciC !in 0..429 ->
                "Mining stopped: battery temperature is unsafe or unavailable"
            state.thermalStatus == null || state.thermalStatus !in 0..1 ->
                "Mining stopped: Android reports thermal throttling"
            else -> null
        }
        // Every refresh, whatever triggered it, pushes the current verdict to native code.
        updateMiningSafety(reason == null)
        return reason
    }

    override fun load(webView: WebView) {
        // A host activity that is not a LifecycleOwner is treated as not in the foreground.
        foreground = (activity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
        tlsReady = try {
            // Checks that the verifier class is on the classpath before calling native init; a
            // missing class throws and leaves TLS marked unavailable.
            activity.applicationContext.classLoader.loadClass("org.rustls.platformverifier.CertificateVerifier")
            initializeTls(activity.applicationContext)
        } catch (_: Exception) {
            false
        }

        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Battery-changed is a sticky broadcast, so registering returns the current intent and
        // readings have data before the first broadcast arrives.
        battery = if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, filter)
        }
        registered = true
        // A failure to register the thermal listener is ignored; the poll still refreshes thermal
        // status every 500 ms.
        if (Build.VERSION.SDK_INT >= 29 && thermalListener != null) {
            try {
                power.addThermalStatusListener(activity.mainExecutor, thermalListener)
                thermalRegistered = true
            } catch (_: RuntimeException) {
            }
        }
        refresh()
        if (foreground) {
            // If the activity is not yet resumed, onResume starts the poll instead.
            handler.post(poll)
        }
    }

    override fun onPause() {
        foreground = false
        handler.removeCallbacks(poll)
        // Marks mining unsafe at once rather than waiting for a refresh that no longer runs.
        updateMiningSafety(false)
    }

    override fun onResume() {
        foreground = true
        // Removing first keeps a repeated resume from starting a second chain of polls.
        handler.removeCallbacks(poll)
        handler.post(poll)
    }

    override fun onStop() {
        onPause()
    }

    /**
     * Shutting down the executor lets queued tasks finish but rejects new ones, which the vault
     * and backup paths report to the caller.
     */
    override fun onDestroy(activity: AppCompatActivity) {
        onPause()
        if (registered) {
            activity.unregisterReceiver(receiver)
            registered = false
        }
        if (Build.VERSION.SDK_INT >= 29 && thermalRegistered) {
            thermalListener?.let {
                power.removeThermalStatusListener(it)
                thermalRegistered = false
            }
        }
        vaultOperations.shutdown()
    }

    @Command
    fun status(invoke: Invoke) {
        val reason = refresh()
        invoke.resolve(
            JSObject().apply {
                put("safe", reason == null)
                // The reason is sent as JSON null when every check passes.
                put("reason", reason ?: JSONObject.NULL)
            },
        )
    }

    /**
     * Resolves from the executor thread with the operation's result; any exception becomes one
     * generic keystore error, so the caller never sees the underlying cause.
     */
    private fun vaultOperation(invoke: Invoke, operation: () -> JSObject) {
        try {
            vaultOperations.execute {
                try {
                    invoke.resolve(operation())
                } catch (_: Exception) {
                    invoke.reject("Android-Schlüsselspeicher ist nicht verfügbar oder beschädigt. Eine externe Wallet-Sicherung bleibt nutzbar.")
                }
            }
        } catch (_: RejectedExecutionException) {
            invoke.reject("Wallet wurde beendet; bitte erneut öffnen.")
        }
    }

    @Command
    fun vaultSave(invoke: Invoke) {
        vaultOperation(invoke) {
            VaultSaveTask(this, invoke).invoke()
            JSObject()
        }
    }

    @Command
    fun vaultLoad(invoke: Invoke) = vaultOperation(invoke) { VaultTask(this, 2).invoke() as JSObject }

    @Command
    fun vaultClear(invoke: Invoke) = vaultOperation(invoke) {
        VaultTask(this, 1).invoke()
        JSObject()
    }

    @Command
    fun vaultExport(invoke: Invoke) {
        val json = invoke.getArgs().getString("json")
        val filename = invoke.getArgs().getString("filename")
        val bytes = json.toByteArray(Charsets.UTF_8)
        // Accepts 1 to 262144 UTF-8 bytes and only a filename made of the fixed prefix, 40
        // lowercase hex digits and .json.
        if (
            bytes.isEmpty() ||
            bytes.size > 262144 ||
            !Pattern.compile("grc-keystore-0x[0-9a-f]{40}\\.json").matcher(filename).matches()
        ) {
            invoke.reject("Ungültige verschlüsselte Wallet-Sicherung.")
            return
        }
        // Only one export may be pending; a second call is rejected while the first dialog or its
        // write is still in progress.
        if (!exporting.compareAndSet(false, true)) {
            invoke.reject("Ein Backup-Export ist bereits geöffnet.")
            return
        }
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/json"
            putExtra(Intent.EXTRA_TITLE, filename)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        try {
            // The dialog result is routed to backupCreated by that method name.
            startActivityForResult(invoke, intent, "backupCreated")
        } catch (_: Exception) {
            exporting.set(false)
            invoke.reject("Speicherdialog konnte nicht geöffnet werden.")
        }
    }

    @ActivityCallback
    fun backupCreated(invoke: Invoke, result: ActivityResult) {
        val uri = result.data?.data
        // A cancelled dialog resolves with saved false instead of rejecting.
        if (result.resultCode != Activity.RESULT_OK || uri == null) {
            exporting.set(false)
            invoke.resolve(JSObject().apply { put("saved", false) })
            return
        }
        try {
            vaultOperations.execute(DeferredInvoke(invoke, this, uri))
        } catch (_: RejectedExecutionException) {
            exporting.set(false)
            invoke.reject("Wallet wurde beendet; bitte erneut öffnen.")
        }
    }

    @Command
    fun vaultPick(invoke: Invoke) {
        if (!picking.compareAndSet(false, true)) {
            invoke.reject("Eine Dateiauswahl ist bereits geöffnet.")
            return
        }
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/json"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            startActivityForResult(invoke, intent, "backupSelected")
        } catch (_: Exception) {
            picking.set(false)
            invoke.reject("Dateiauswahl konnte nicht geöffnet werden.")
        }
    }

    @ActivityCallback
    fun backupSelected(invoke: Invoke, result: ActivityResult) {
        val uri = result.data?.data
        if (result.resultCode != Activity.RESULT_OK || uri == null) {
            picking.set(false)
            // Cancelling the picker resolves with json null instead of rejecting.
            invoke.resolve(JSObject().apply { put("json", JSONObject.NULL) })
            return
        }
        try {
            vaultOperations.execute(DeferredInvoke(this, uri, invoke))
        } catch (_: RejectedExecutionException) {
            picking.set(false)
            invoke.reject("Wallet wurde beendet.")
        }
    }

    /**
     * Native entry point whose result becomes tlsReady; it runs only after the verifier class has
     * been found.
     */
    private external fun initializeTls(context: Context): Boolean

    /**
     * Native side receives each safety verdict that refresh and onPause produce.
     */
    private external fun updateMiningSafety(safe: Boolean)

    companion object {
        /** The export and import work that DeferredInvoke runs on the vault thread. */
        @JvmStatic
        fun saveBackup(invoke: Invoke, plugin: GrcDevicePlugin, uri: Uri) = with(plugin) {
            try {
                // The JSON is read again from the original invoke's arguments, which
                // vaultExport has already validated.
                val bytes = invoke.getArgs().getString("json")
                    .toByteArray(Charsets.UTF_8)
                val contentResolver = activity.contentResolver
                var opened = false
                // Mode "wt" truncates the document, so an older and longer file cannot leave
                // trailing bytes. A null stream leaves opened false and fails the export.
                contentResolver.openOutputStream(uri, "wt")?.use {
                    it.write(bytes)
                    it.flush()
                    opened = true
                }
                if (!opened) throw IOException("No writable document")
                // Read back at most one byte more than was written to verify the saved copy.
                val persisted = contentResolver.openInputStream(uri)?.use { input ->
                    val out = ByteArrayOutputStream()
                    val buffer = ByteArray(1024)
                    while (out.size() <= bytes.size) {
                        // limit never drops below 1 inside the loop; for a 10-byte write,
                        // reads stop at 11 bytes or end of file, so a longer stored copy fails
                        // the comparison.
                        val limit = minOf(buffer.size, bytes.size + 1 - out.size())
                        val read = input.read(buffer, 0, limit)
                        if (read < 0) break
                        // A zero-byte read with a positive limit would loop without end, so it
                        // is treated as a failure.
                        if (read == 0) throw IOException("No progress while checking backup")
                        out.write(buffer, 0, read)
                    }
                    out.toByteArray()
                } ?: throw IOException("No readable document")
                if (!persisted.contentEquals(bytes)) throw IOException("Backup readback differs")
                invoke.resolve(JSObject().apply { put("saved", true) })
            } catch (_: Exception) {
                invoke.reject("Backup konnte nicht vollständig gespeichert und gepr\u00fcft werden. Bitte erneut exportieren.")
            } finally {
                // The export slot is freed whether the verification passed or failed.
                exporting.set(false)
            }
        }
        @JvmStatic
        fun importBackup(invoke: Invoke, plugin: GrcDevicePlugin, uri: Uri) = with(plugin) {
            try {
                // Read at most one byte past the size limit so oversized files are detected.
                val raw = activity.contentResolver.openInputStream(uri)?.use { input ->
                    val out = ByteArrayOutputStream()
                    val buffer = ByteArray(4096)
                    while (out.size() <= 262144) {
                        // Reads stop at 262145 bytes or end of file, so a 262145-byte read
                        // marks the file as oversized without loading the rest.
                        val limit = minOf(buffer.size, 262144 + 1 - out.size())
                        val read = input.read(buffer, 0, limit)
                        if (read < 0) break
                        if (read == 0) throw IOException("No read progress")
                        out.write(buffer, 0, read)
                    }
                    out.toByteArray()
                } ?: throw IOException("No readable document")
                if (raw.size > 262144) throw IOException("Backup too large")
                // A strict decoder throws on invalid UTF-8, and the catch below turns that
                // into a rejection rather than replacing bad bytes.
                val text = Charsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(raw))
                    .toString()
                invoke.resolve(JSObject().apply { put("json", text) })
            } catch (_: Exception) {
                invoke.reject("Datei konnte nicht vollständig als begrenzte Wallet-Sicherung gelesen werden.")
            } finally {
                picking.set(false)
            }
        }
    }
}

