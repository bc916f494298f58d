/*
 * Stand-in for the Kotlin Android Extensions synthetic views of layout traces_activity (the
 * compiler plugin doesn't run here): one property per view that TracesActivity uses.
 */
package kotlinx.android.synthetic.main.traces_activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimedor.mapamap.R

/**
 * Each read calls findViewById again; the plugin caches views.
 */
val Activity.traces: RecyclerView get() = findViewById(R.id.traces)
val Activity.cancelBtn: View get() = findViewById(R.id.cancelBtn)
val Activity.exportBtn: View get() = findViewById(R.id.exportBtn)
val Activity.exportBtns: View get() = findViewById(R.id.exportBtns)
val Activity.recordBtn: View get() = findViewById(R.id.recordBtn)
val Activity.recordBtnLabel: TextView get() = findViewById(R.id.recordBtnLabel)
val Activity.recordBtnIcon: ImageView get() = findViewById(R.id.recordBtnIcon)
