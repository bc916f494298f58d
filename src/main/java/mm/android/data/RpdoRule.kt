package mm.android.data

/** One consent of the e-mail registration: its id on the licence server and whether it was given. */
data class RpdoRule(val id: Int, val accepted: Boolean)
