package mm.android.data

import com.google.gson.Gson
import mm.android.helper.Http

/** Posts the consent request to the licence server; returns its answer, null on failure. Blocking. */
class RegisterRequest(private val message: RpdoMessage) {

    fun execute(): String? =
        Http.processRequest(URL, Gson().toJson(message), "Content-Type: application/json; charset=utf-8")

    companion object {
        const val URL = "https://mojemapy.mapamap.pl/rpdo/register"
    }
}
