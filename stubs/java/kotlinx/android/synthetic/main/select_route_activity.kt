/*
 * Stand-in for the Kotlin Android Extensions synthetic views of layout select_route_activity (the
 * compiler plugin doesn't run here): one property per view that RouteListActivity uses.
 */
package kotlinx.android.synthetic.main.select_route_activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimedor.mapamap.R

/**
 * Each read calls findViewById again; the plugin caches views per activity.
 */
val Activity.lastRouteWidget: View get() = findViewById(R.id.lastRouteWidget)
val Activity.lastRouteNameLabel: TextView get() = findViewById(R.id.lastRouteNameLabel)
val Activity.routesRecyclerView: RecyclerView get() = findViewById(R.id.routesRecyclerView)
