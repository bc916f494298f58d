package mm.android.data

/** The consent request of the e-mail registration, sent as JSON. */
class RpdoMessage(val email: String, val phone: String, val rules: Array<RpdoRule>)
