/*
 * Stand-in for the parts of Anko (org.jetbrains.anko, not served here) that the app calls:
 * alert { customView = ...; onCancelled { ... } }.show() on an android.app.AlertDialog.Builder,
 * and doAsync { } on a background thread.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

class AlertBuilder<out D : DialogInterface>(ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var customView: View
        get() = throw UnsupportedOperationException("customView is write-only")
        set(value) {
            builder.setView(value)
        }

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener(handler)
    }

    @Suppress("UNCHECKED_CAST")
    fun show(): D = builder.show() as D
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply(init)

/**
 * Starts a new thread per call; Anko uses a shared executor.
 */
fun <T> T.doAsync(task: () -> Unit) {
    Thread { task() }.start()
}
