/*
 * Reads a route name from an XML file whose root element is ZXD, using one pull parser per
 * instance. parseName opens the file, walks the root's children, skips every element other than
 * ROUTE, and returns ROUTE's name attribute. Parse and I/O errors are logged, and the name found
 * so far, empty if none, is returned.
 */
package mm.android.utils

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import timber.log.Timber

class TrsParser(private val filePath: String) {

    private val parser: XmlPullParser by lazy {
        XmlPullParserFactory.newInstance().newPullParser()
    }

    private val ROOT_TAG = "ZXD"
    private val ROUTE_TAG_NAME = "ROUTE"
    private val ROUTE_NAME_ATTRIBUTE = "name"

    /**
     * Accessing parser here forces the lazy creation, so namespace processing is off before any
     * parse.
     */
    init {
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
    }

    fun parseName(): String {

        var name = ""

        try {
            parser.setInput(FileInputStream(filePath), null)
            parser.nextTag()
            parser.require(XmlPullParser.START_TAG, null, ROOT_TAG)

            // The loop stops at the first END_TAG it meets; a ROUTE element is entered rather than
            // skipped, so its own end tag ends the loop and only the first ROUTE is read.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                if (parser.name == ROUTE_TAG_NAME) {
                    parser.require(XmlPullParser.START_TAG, null, ROUTE_TAG_NAME)

                    // This may be null if the attribute is absent, in which case an empty name is
                    // used, since name is declared as a non-null String.
                    name = parser.getAttributeValue(null, ROUTE_NAME_ATTRIBUTE) ?: ""
                } else {
                    skip(parser)
                }
            }
            // Input is released only when parsing completes without an exception.
            parser.setInput(null)

        } catch (e: XmlPullParserException) {
            Timber.e(e)
        } catch (e: FileNotFoundException) {
            Timber.e(e)
        } catch (e: IOException) {
            Timber.e(e)
        }

        return name
    }

    /**
     * Consumes a whole element by counting nesting: for <a><b/></a> depth goes 1, 2 at b's start,
     * 1 at b's end, 0 at a's end, leaving the parser on a's end tag.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

}
