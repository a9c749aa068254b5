/*
 * Stand-in for Tauri's Android plugin library (not served on a registry): one command call with
 * its arguments. The answer, resolved or rejected with a message, is readable through result.
 */
package app.tauri.plugin;

import java.util.concurrent.CompletableFuture;

public class Invoke {
    private final JSObject args;
    public final CompletableFuture<JSObject> result = new CompletableFuture<>();

    public Invoke(JSObject args) {
        this.args = args;
    }

    public JSObject getArgs() {
        return args;
    }

    public void resolve(JSObject data) {
        result.complete(data);
    }

    public void reject(String message) {
        result.completeExceptionally(new Exception(message));
    }
}
