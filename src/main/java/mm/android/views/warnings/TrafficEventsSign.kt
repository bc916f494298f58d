/*
 * Custom RelativeLayout that inflates its own sign layout when constructed and shows an icon for a
 * numeric traffic event id, with an optional count badge. showEvent maps the id to an icon through
 * the nested enum and posts the view updates to the view's message queue.
 */
package mm.android.views.warnings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brimedor.mapamap.R

class TrafficEventsSign @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    init {
        setupLayout()
    }

    private fun setupLayout() {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root the inflated view's own layout params are dropped, and addView gives it
        // default ones.
        val view = inflater.inflate(R.layout.traffic_event_sign_layout, null)
        addView(view)
    }

    fun showEvent(eventId: Int, eventCount: Int) {
        // Linear search over the enum; an unknown id such as 999 yields null and leaves the sign
        // unchanged.
        val event: TrafficEvent? = TrafficEvent.values().firstOrNull { it.id == eventId }
        if (event == null) {
            return
        }

        post {
            findViewById<ImageView>(R.id.trafficEventIcon).setImageResource(event.iconRes)
            // Only positive counts are shown; 0 or negative hides the counter with GONE so it
            // takes no space.
            if (eventCount > 0) {
                findViewById<TextView>(R.id.trafficEventCounter).text = eventCount.toString()
                findViewById<TextView>(R.id.trafficEventCounter).visibility = VISIBLE
            } else {
                findViewById<TextView>(R.id.trafficEventCounter).visibility = GONE
            }
        }
    }

    /**
     * Ids are not contiguous: 989 to 995, plus 920.
     */
    enum class TrafficEvent(val id: Int, val iconRes: Int) {
        INDIAN_ADD_ONLINE(989, R.drawable.dodaj_online),
        INDIAN_ADD_OFFLINE(990, R.drawable.dodaj_offline),
        INDIAN_PHOTO(991, R.drawable.foto_l_licznik),
        INDIAN_JAM(992, R.drawable.korek_licznik),
        INDIAN_POLICE(993, R.drawable.policja_licznik),
        INDIAN_ROAD_WORKS(994, R.drawable.roboty_licznik),
        INDIAN_ACCIDENT(995, R.drawable.wypadek_licznik),
        INDIAN_TRANSPORT_INSPECTION(920, R.drawable.inspekcja_licznik),
    }
}
