/*
 * Stand-in for Anko's support alert (org.jetbrains.anko.support.v4, not served here): alert { } from
 * an androidx Fragment, built on its activity.
 */
package org.jetbrains.anko.support.v4

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert

fun Fragment.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    requireActivity().alert(init)
