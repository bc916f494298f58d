/*
 * amm.c - stand-in for the navigation engine library libamm.so.
 *
 * The real engine renders maps, routes and geocodes; this stand-in does none of that.  It only
 * implements every `native` method the Java side declares (mm.natives.*, OptionManager,
 * AppInfoPresenter, helper.MediaPlayer) with plain behaviour:
 *  - state Java sets and reads back: options (App/mapamap.opt, OnOptionChanged when asked),
 *    route points (RouteManager.onRouteChange after each change; not editable while driving a
 *    GPS-navigated route), favourites, destination history,
 *    geocoder picks, user POIs, traffic blockades (App/<name>.lst, one JSON per line), POI visibility,
 *    voices, stored routes as .trs files in Maps/MapaMapAddins (START-META.trs = last route),
 *    POI icons (a plain square a category, App/icons/poi_<category>.bmp),
 *    GPS traces (.glog in Maps/LOGS, export to GPX/KML, import from them);
 *  - answers built from the input: geocoder lists from the typed text plus a small table of
 *    cities, POIs placed around the asked point, straight lines between route points;
 *  - the callbacks the Java side waits for: NativeLoop (own thread) reports the dialog state, map
 *    ready, map view mode, app ready and opens GPS, then draws a plain picture (grid, markers,
 *    route lines) into the paint block and calls Natives.InvalidateCB; with a route it moves
 *    along the straight lines (simulation) or follows the GPS fixes (navigation) and reports
 *    navigation, road, lane and speed-limit data; SignalExit says goodbye; Release ends the loop.
 * Engine dialogs are not drawn: text input goes to TextActivity and lists to GenericTextActivity.
 * Built by build.sh with gcc -shared -fPIC -O1 into target/native/libamm.so, loaded by
 * System.loadLibrary("amm") (java.library.path must hold target/native)
 * (no libm: the little trigonometry needed is done here).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <dirent.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAXL 128
#define SEP "\x1f" /* separates the parameters of onRunActivity */
#define NAMES 64
#define PI 3.14159265358979
#define MPD 111320.0 /* metres per degree of latitude */

/* ------------------------------------------------------------------ small helpers */

static long long now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static char *xdup(const char *s) { return strdup(s ? s : ""); }

static unsigned hashs(const char *s)
{
    unsigned h = 2166136261u;
    while (*s) h = (h ^ (unsigned char)*s++) * 16777619u;
    return h;
}

/* UTF-8 (BMP, as Java's modified UTF-8 gives it) */
static int u8dec(const char **pp)
{
    const unsigned char *p = (const unsigned char *)*pp;
    int c = *p++;
    if (c >= 0xE0 && (p[0] & 0xC0) == 0x80 && (p[1] & 0xC0) == 0x80) { c = ((c & 15) << 12) | ((p[0] & 63) << 6) | (p[1] & 63); p += 2; }
    else if (c >= 0xC0 && (p[0] & 0xC0) == 0x80) { c = ((c & 31) << 6) | (p[0] & 63); p++; }
    *pp = (const char *)p;
    return c;
}

static int u8enc(int c, char *o)
{
    if (c < 0x80) { o[0] = c; return 1; }
    if (c < 0x800) { o[0] = 0xC0 | (c >> 6); o[1] = 0x80 | (c & 63); return 2; }
    o[0] = 0xE0 | (c >> 12); o[1] = 0x80 | ((c >> 6) & 63); o[2] = 0x80 | (c & 63); return 3;
}

/* lower case for ASCII, Latin-1 and Latin Extended-A (Polish, Czech, German, Slovak ...) */
static int fold(int c)
{
    if (c >= 'A' && c <= 'Z') return c + 32;
    if (c >= 0xC0 && c <= 0xDE && c != 0xD7) return c + 32;
    if ((c >= 0x100 && c <= 0x137) || (c >= 0x14A && c <= 0x177)) return c | 1;
    if ((c >= 0x139 && c <= 0x148) || (c >= 0x179 && c <= 0x17E)) return (c & 1) ? c + 1 : c;
    return c;
}

static int iprefix(const char *s, const char *pre)
{
    while (*pre) {
        if (!*s || fold(u8dec(&s)) != fold(u8dec(&pre))) return 0;
    }
    return 1;
}

static int ieq(const char *a, const char *b) { return iprefix(a, b) && iprefix(b, a); }

static int icontains(const char *s, const char *sub)
{
    if (!*sub) return 1;
    for (; *s; s++)
        if (iprefix(s, sub)) return 1;
    return 0;
}

/* first letter of each word kept, the rest in lower case: "KRAKÓW" -> "Kraków" */
static void titled(const char *in, char *out, size_t n)
{
    size_t k = 0;
    int start = 1;
    while (*in && k + 4 < n) {
        int c = u8dec(&in);
        if (!start) c = fold(c);
        start = (c == ' ' || c == '-');
        k += u8enc(c, out + k);
    }
    out[k] = 0;
}

/* decimal number in C notation whatever the process locale: [-]digits[.digits][e[-]digits] */
static double pnum(const char *s, char **end)
{
    double r = 0, f = 1;
    int neg = 0, e = 0, eneg = 0, any = 0;
    const char *p = s;
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    if (*p == '-' || *p == '+') neg = *p++ == '-';
    for (; *p >= '0' && *p <= '9'; p++, any = 1) r = r * 10 + (*p - '0');
    if (*p == '.')
        for (p++; *p >= '0' && *p <= '9'; p++, any = 1) r += (*p - '0') * (f /= 10);
    if (any && (*p == 'e' || *p == 'E')) {
        const char *q = p + 1;
        if (*q == '-' || *q == '+') eneg = *q++ == '-';
        if (*q >= '0' && *q <= '9') {
            for (; *q >= '0' && *q <= '9'; q++) e = e * 10 + (*q - '0');
            while (e-- > 0) r = eneg ? r / 10 : r * 10;
            p = q;
        }
    }
    if (end) *end = (char *)(any ? p : s);
    return neg ? -r : r;
}

/* degrees x 1e6 as text with six decimals: 52229676 -> "52.229676" */
static const char *deg6(int v, char *buf)
{
    unsigned a = v < 0 ? -(unsigned)v : (unsigned)v;
    snprintf(buf, 24, "%s%u.%06u", v < 0 ? "-" : "", a / 1000000, a % 1000000);
    return buf;
}

/* ------------------------------------------------------------------ string builder */

typedef struct { char *p; size_t n, cap; } Sb;

static void sb_putn(Sb *b, const char *s, size_t n)
{
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2 + 64;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}

static void sb_put(Sb *b, const char *s) { sb_putn(b, s, strlen(s)); }

static void sb_json(Sb *b, const char *s)
{
    char t[8];
    sb_put(b, "\"");
    for (; s && *s; s++) {
        unsigned char c = *s;
        if (c == '"' || c == '\\') { t[0] = '\\'; t[1] = c; sb_putn(b, t, 2); }
        else if (c == '\n') sb_put(b, "\\n");
        else if (c < 0x20) { snprintf(t, sizeof t, "\\u%04x", c); sb_put(b, t); }
        else sb_putn(b, (const char *)&c, 1);
    }
    sb_put(b, "\"");
}

static void sb_xml(Sb *b, const char *s)
{
    for (; s && *s; s++) {
        switch (*s) {
        case '&': sb_put(b, "&amp;"); break;
        case '<': sb_put(b, "&lt;"); break;
        case '>': sb_put(b, "&gt;"); break;
        case '"': sb_put(b, "&quot;"); break;
        case '\n': sb_put(b, "&#10;"); break;
        default: sb_putn(b, s, 1);
        }
    }
}

/* %s raw text, %J quoted JSON string, %X XML-escaped text, %d int, %l long long, %% */
static void sb_fmt(Sb *b, const char *f, ...)
{
    va_list ap;
    char t[32];
    va_start(ap, f);
    for (; *f; f++) {
        if (*f != '%') {
            const char *e = strchr(f, '%');
            size_t n = e ? (size_t)(e - f) : strlen(f);
            sb_putn(b, f, n);
            f += n - 1;
            continue;
        }
        switch (*++f) {
        case 's': sb_put(b, va_arg(ap, const char *)); break;
        case 'J': sb_json(b, va_arg(ap, const char *)); break;
        case 'X': sb_xml(b, va_arg(ap, const char *)); break;
        case 'd': snprintf(t, sizeof t, "%d", va_arg(ap, int)); sb_put(b, t); break;
        case 'l': snprintf(t, sizeof t, "%lld", va_arg(ap, long long)); sb_put(b, t); break;
        default: sb_putn(b, f, 1);
        }
    }
    va_end(ap);
}

static char *sb_take(Sb *b) { return b->p ? b->p : xdup(""); }

/* ------------------------------------------------------------------ tiny JSON reader */

static const char *ws(const char *p)
{
    while (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t') p++;
    return p;
}

static const char *skipv(const char *p)
{
    p = ws(p);
    if (*p == '"') {
        for (p++; *p && *p != '"'; p++)
            if (*p == '\\' && p[1]) p++;
        return *p ? p + 1 : p;
    }
    if (*p == '{' || *p == '[') {
        int d = 0;
        while (*p) {
            if (*p == '"') { p = skipv(p); continue; }
            if (*p == '{' || *p == '[') d++;
            else if (*p == '}' || *p == ']') d--;
            p++;
            if (!d) break;
        }
        return p;
    }
    while (*p && *p != ',' && *p != '}' && *p != ']' && *p != ' ' && *p != '\n') p++;
    return p;
}

/* decodes the JSON string starting at p (opening quote) into a new C string */
static char *jdecode(const char *p)
{
    Sb b = {0};
    char t[4];
    if (*p != '"') return xdup("");
    for (p++; *p && *p != '"'; p++) {
        if (*p != '\\') { sb_putn(&b, p, 1); continue; }
        switch (*++p) {
        case 'n': sb_put(&b, "\n"); break;
        case 't': sb_put(&b, "\t"); break;
        case 'r': sb_put(&b, "\r"); break;
        case 'b': case 'f': break;
        case 'u': {
            char h[5] = {0};
            int i;
            for (i = 0; i < 4 && p[1]; i++) h[i] = *++p;
            sb_putn(&b, t, u8enc((int)strtol(h, NULL, 16), t));
            break;
        }
        case 0: p--; break;
        default: sb_putn(&b, p, 1);
        }
    }
    return sb_take(&b);
}

/* next member of the object whose text starts at *pp ('{' first, then after each value) */
static int jmember(const char **pp, char *key, size_t ksz, const char **v, const char **ve)
{
    const char *p = ws(*pp);
    char *k;
    if (*p == '{' || *p == ',') p = ws(p + 1);
    if (*p != '"') return 0;
    k = jdecode(p);
    snprintf(key, ksz, "%s", k);
    free(k);
    p = ws(skipv(p));
    if (*p != ':') return 0;
    *v = ws(p + 1);
    *ve = skipv(*v);
    *pp = *ve;
    return 1;
}

/* next element of the array whose text starts at *pp ('[' first) */
static int jelem(const char **pp, const char **v, const char **ve)
{
    const char *p = ws(*pp);
    if (*p == '[' || *p == ',') p = ws(p + 1);
    if (!*p || *p == ']' || *p == '}') return 0;
    *v = p;
    *ve = skipv(p);
    *pp = *ve;
    return *ve > p;
}

static const char *jfind(const char *js, const char *key, const char **ve)
{
    char k[64];
    const char *p = js, *v;
    if (!js) return NULL;
    while (jmember(&p, k, sizeof k, &v, ve))
        if (!strcmp(k, key)) return v;
    return NULL;
}

static char *jgets(const char *js, const char *key)
{
    const char *ve, *v = jfind(js, key, &ve);
    if (!v || !strncmp(v, "null", 4)) return xdup("");
    if (*v == '"') return jdecode(v);
    return strndup(v, ve - v);
}

static double jgetd(const char *js, const char *key, double def)
{
    const char *ve, *v = jfind(js, key, &ve);
    char *s;
    double r;
    if (!v) return def;
    if (!strncmp(v, "true", 4)) return 1;
    if (!strncmp(v, "false", 5)) return 0;
    s = jgets(js, key);
    r = *s ? pnum(s, NULL) : def;
    free(s);
    return r;
}

static int jgeti(const char *js, const char *key, int def) { return (int)jgetd(js, key, def); }

/* copy of js with key set to the raw JSON value */
static char *jset(const char *js, const char *key, const char *raw)
{
    Sb b = {0};
    const char *ve, *v = jfind(js, key, &ve);
    if (v) {
        sb_putn(&b, js, v - js);
        sb_put(&b, raw);
        sb_put(&b, ve);
    } else {
        const char *end = strrchr(js, '}');
        if (!end) return xdup(js);
        sb_putn(&b, js, end - js);
        sb_fmt(&b, "%s%J:%s}", strchr(js, ':') ? "," : "", key, raw);
    }
    return sb_take(&b);
}

static char *jset_s(const char *js, const char *key, const char *val)
{
    Sb v = {0};
    char *r;
    sb_json(&v, val);
    r = jset(js, key, v.p);
    free(v.p);
    return r;
}

static char *jset_i(const char *js, const char *key, long long val)
{
    char t[32];
    snprintf(t, sizeof t, "%lld", val);
    return jset(js, key, t);
}

/* replaces *pjs by jset_s(*pjs, key, val) */
static void jput_s(char **pjs, const char *key, const char *val) { char *n = jset_s(*pjs, key, val); free(*pjs); *pjs = n; }
static void jput_i(char **pjs, const char *key, long long val) { char *n = jset_i(*pjs, key, val); free(*pjs); *pjs = n; }

/* ------------------------------------------------------------------ geometry without libm */

static double dsin(double deg)
{
    double x, x2, r;
    while (deg > 180) deg -= 360;
    while (deg < -180) deg += 360;
    if (deg > 90) deg = 180 - deg;
    if (deg < -90) deg = -180 - deg;
    x = deg * PI / 180;
    x2 = x * x;
    r = x * (1 - x2 / 6 * (1 - x2 / 20 * (1 - x2 / 42 * (1 - x2 / 72 * (1 - x2 / 110)))));
    return r;
}

static double dcos(double deg) { return dsin(deg + 90); }

static double dsqrt(double v)
{
    double r = v > 1 ? v / 2 : 1;
    int i;
    if (v <= 0) return 0;
    for (i = 0; i < 64; i++) r = (r + v / r) / 2;
    return r;
}

/* bearing in degrees (0 north, clockwise) of the vector east/north */
static int bearing(double e, double n)
{
    double ae = e < 0 ? -e : e, an = n < 0 ? -n : n, z, a;
    if (ae < 1e-9 && an < 1e-9) return 0;
    z = ae < an ? ae / an : an / ae;
    a = (PI / 4 * z + 0.273 * z * (1 - z)) * 180 / PI; /* atan(z) */
    if (ae > an) a = 90 - a;
    if (n < 0) a = 180 - a;
    if (e < 0) a = 360 - a;
    return ((int)(a + 0.5)) % 360;
}

static void to_m(int x, int y, int ox, int oy, double *e, double *n)
{
    *e = (x - ox) * 1e-6 * MPD * dcos(oy * 1e-6);
    *n = (y - oy) * 1e-6 * MPD;
}

static int dist_m(int x1, int y1, int x2, int y2)
{
    double e, n;
    to_m(x2, y2, x1, y1, &e, &n);
    return (int)dsqrt(e * e + n * n);
}

static void offset_pt(int x, int y, double east, double north, int *ox, int *oy)
{
    *oy = y + (int)(north / MPD * 1e6);
    *ox = x + (int)(east / (MPD * dcos(y * 1e-6)) * 1e6);
}

/* point at distance d (m) and angle a (deg) from x,y */
static void polar_pt(int x, int y, int d, int a, int *ox, int *oy) { offset_pt(x, y, d * dsin(a), d * dcos(a), ox, oy); }

/* ------------------------------------------------------------------ fixed data */

typedef struct { int id; const char *name; int x, y; } Country;
static const Country countries[] = {
    {1, "Poland", 19145136, 51919438}, {2, "Czechia", 15472962, 49817492},
    {3, "Germany", 10451526, 51165691}, {4, "Slovakia", 19699024, 48669026},
    {5, "Lithuania", 23881275, 55169438},
};
#define NCOUNTRY (int)(sizeof countries / sizeof *countries)

typedef struct { int country; const char *name, *postal; int x, y; } City;
static const City cities[] = {
    {1, "Warszawa", "00-001", 21012229, 52229676}, {1, "Kraków", "30-001", 19944544, 50049683},
    {1, "Gdańsk", "80-001", 18646638, 54352025}, {1, "Wrocław", "50-001", 17038538, 51107883},
    {1, "Poznań", "60-001", 16925168, 52406374}, {1, "Łódź", "90-001", 19455983, 51759248},
    {1, "Katowice", "40-001", 19023781, 50264892}, {1, "Lublin", "20-001", 22568446, 51246452},
    {1, "Szczecin", "70-001", 14552812, 53428544}, {1, "Białystok", "15-001", 23168822, 53132489},
    {2, "Praha", "110 00", 14437800, 50075538}, {2, "Brno", "602 00", 16606837, 49195060},
    {2, "Ostrava", "702 00", 18262524, 49820923}, {3, "Berlin", "10115", 13404954, 52520007},
    {3, "Hamburg", "20095", 9993682, 53551085}, {3, "München", "80331", 11581981, 48135125},
    {3, "Dresden", "01067", 13737262, 51050409}, {4, "Bratislava", "811 01", 17107748, 48148598},
    {4, "Košice", "040 01", 21261075, 48716386}, {5, "Vilnius", "01001", 25279651, 54687156},
    {5, "Kaunas", "44001", 23903597, 54898521},
};
#define NCITY (int)(sizeof cities / sizeof *cities)

static const char *streets[] = {
    "Długa", "Główna", "Kolejowa", "Kościuszki", "Krótka", "Leśna", "Lipowa", "Marszałkowska",
    "Mickiewicza", "Ogrodowa", "Piłsudskiego", "Polna", "Rynek", "Słowackiego", "Szkolna",
};
#define NSTREET (int)(sizeof streets / sizeof *streets)

#define LETTERS "AĄBCĆČDĎEĘĚÉFGHIÍJKLŁMNŃŇOÓÖPQRŘSŚŠTŤUÚŮÜVWXYÝZŹŻŽ0123456789-."
#define DIGITS "0123456789-"

/* POI subcategories of the theme; state: 0 WARN, 1 SHOW, 2 HIDE (PoiSubcategory.STATE) */
typedef struct { int cat; const char *catName; int id; const char *name; int defState; } Sub;
static const Sub subs[] = {
    {10, "Fuel", 101, "Petrol station", 1}, {10, "Fuel", 102, "LPG station", 1},
    {10, "Fuel", 103, "EV charging", 1}, {15, "Food", 151, "Restaurant", 1},
    {15, "Food", 152, "Fast food", 1}, {15, "Food", 153, "Cafe", 1},
    {25, "Accommodation", 251, "Hotel", 1}, {25, "Accommodation", 252, "Motel", 1},
    {25, "Accommodation", 253, "Camping", 1}, {30, "Transport", 301, "Parking", 1},
    {30, "Transport", 302, "Railway station", 1}, {30, "Transport", 303, "Airport", 1},
    {40, "Safety", 401, "Speed camera", 0}, {40, "Safety", 2345, "Section speed control", 0},
    {40, "Safety", 403, "Hospital", 1}, {40, "Safety", 404, "Police", 1},
    {50, "Shopping", 501, "Supermarket", 1}, {50, "Shopping", 502, "Pharmacy", 1},
    {90, "User points", 901, "User point", 1},
};
#define NSUB (int)(sizeof subs / sizeof *subs)
static const char *STATES[] = {"WARN", "SHOW", "HIDE"};

static const char *defopts[][3] = {
    {"Gps", "GpsUsed", "1"},
    {"Map", "MapDisplayMode", "0"}, {"Map", "MapView3D", "0"}, {"Map", "MapShowCompass", "1"},
    {"Map", "MapShowSpeedWarnings", "1"}, {"Map", "MapTrafficInfo", "0"}, {"Map", "MapAvoidBlockade", "0"},
    {"Map", "MapTrafficOnlineCheck", "0"}, {"Map", "MapTrafficOnlineDate", ""}, {"Map", "MapUserPoiAndGPSLogs", "0"},
    {"Map", "MapAutoZoomMin", "50"}, {"Map", "MapAutoZoomMax", "2000"},
    {"Route", "RouteTrafficSpeedOn", "1"}, {"Route", "RouteVehicle", "0"}, {"Route", "RouteMode", "50"},
    {"Route", "AvoidTollRoads", "0"}, {"Route", "AvoidFerry", "0"}, {"Route", "AvoidUnpavedForCar", "1"},
    {"Route", "AvoidUnpavedForTruck", "1"}, {"Route", "TruckTotalMass", "180"}, {"Route", "TruckAxleLoad", "100"},
    {"Route", "TruckHeight", "40"}, {"Route", "TruckWidth", "25"}, {"Route", "TruckMaxSpeed", "90"},
    {"Route", "TripDateAuto", "1"}, {"Route", "VehicleTripDate", "0"},
    {"SoundVideo", "VoiceEnabled", "1"}, {"SoundVideo", "TextToSpeech", "0"}, {"SoundVideo", "VoiceVolume", "80"},
    {"SoundVideo", "Voice", ""}, {"GPSLogger", "LogPath", ""}, {"GPSLogger", "LogRecordInProgress", "0"},
    {"Navigation", "ShowCurrentPosInIdle", "1"}, {"Automate", "UpdateAvailMsg", "1"},
    {"Automate", "AppSwitchMsg", "0"}, {"Automate", "PoiWarnMsg", "0"}, {"Traffic", "TWFotoOn", "1"},
    {"App", "Language", "English"},
};
#define NDEFOPT (int)(sizeof defopts / sizeof *defopts)
static const char *languages[] = {"English", "Polski", "Čeština", "Deutsch"};

/* RouteStatus ordinals */
enum { ST_IDLE = 0, ST_FAILED = 2, ST_SUCCEEDED = 5, ST_SIMULATING = 8, ST_NAVIGATING = 9 };
/* Natives.DIALOGS ordinals */
enum { DLG_SAVED_TRACKS = 6, DLG_TRACES = 7, DLG_STATS = 8, DLG_FAVORITES = 9, DLG_KEYBOARD = 13,
       DLG_ADD_USER_POI = 14, DLG_MULTI_POINT = 15, DLG_ADD_FAV = 16, DLG_ADD_TRAFFIC_EVENT = 17,
       DLG_EDIT_POI = 18, DLG_EDIT_TRAFFIC_EVENT = 19, DLG_MANEUVER_DETAILS = 20, DLG_TRAFFIC = 22,
       DLG_GPS_RECORD = 23 };

/* ------------------------------------------------------------------ state */

static pthread_mutex_t mu = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static JavaVM *g_vm;
static char base[512];
static int loaded;

typedef struct { char cat[32], opt[48]; char *val; } Opt;
static Opt opts[256];
static int nopts;

typedef struct { char *it[MAXL]; int n, max; const char *file; } List;
static List favs = {{0}, 0, 64, "App/favourites.lst"};
static List hist = {{0}, 0, 32, "App/history.lst"};
static List picks = {{0}, 0, 32, "App/geocoder.lst"};
static List upoi = {{0}, 0, MAXL, "App/userpoi.lst"};
static List tev = {{0}, 0, 64, "App/traffic.lst"};
static List vias = {{0}, 0, 30, NULL};

/* route: start NULL means "from the current position" */
static char *r_start, *r_end;
static char r_name[128];
static int r_status, r_seg, r_ox, r_oy, lanes_shown, last_limit = -1, last_exceeded;
static long long nav_t;

/* map view */
static int vw, vh, *pix;
static int cx = 21012229, cy = 52229676, zoom = 500, azi, north = 1, tracking, paused, dirty = 1;
static int quit, exiting, inited, zdir, prev_zoom = 2000, pin_x, pin_y, sel_mode, man_limit;
static long long zt;
/* touch */
static int dn_x, dn_y, dn_cx, dn_cy, moved, pinch, zbase, tap_x, tap_y;
static long long tap_t;
/* position: GPS fix, or the simulated car */
static int pos_x = 21012229, pos_y = 52229676, pos_kmh, pos_brg, has_fix;
/* statistics, recording, keyboard dialog */
static double trip_m;
static int trip_s, max_kmh, fixes;
static char rec_path[1024];
static int kbd_dlg = -1;
static char *kbd_json, *kbd_text;

/* ------------------------------------------------------------------ files */

static void fpath(char *out, size_t n, const char *rel) { snprintf(out, n, "%s/%s", base, rel); }

static void mkdirs(const char *file)
{
    char p[1024];
    char *s;
    snprintf(p, sizeof p, "%s", file);
    for (s = p + 1; *s; s++)
        if (*s == '/') { *s = 0; mkdir(p, 0775); *s = '/'; }
}

static char *read_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    Sb b = {0};
    char buf[4096];
    size_t n;
    if (!f) return NULL;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) sb_putn(&b, buf, n);
    fclose(f);
    return sb_take(&b);
}

static int write_file(const char *path, const char *text, const char *mode)
{
    FILE *f;
    mkdirs(path);
    f = fopen(path, mode);
    if (!f) return 0;
    fputs(text, f);
    fclose(f);
    return 1;
}

static int cmpstr(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }

/* sorted names in dir ending with ext (case-insensitive; NULL = subdirectories); caller frees */
static int list_dir(const char *dir, const char *ext, char **out, int max)
{
    DIR *d = opendir(dir);
    struct dirent *e;
    int n = 0;
    if (!d) return 0;
    while ((e = readdir(d)) && n < max) {
        char p[1024];
        struct stat st;
        size_t l = strlen(e->d_name);
        if (e->d_name[0] == '.') continue;
        snprintf(p, sizeof p, "%s/%s", dir, e->d_name);
        if (stat(p, &st)) continue;
        if (ext ? (!S_ISREG(st.st_mode) || l < strlen(ext) || strcasecmp(e->d_name + l - strlen(ext), ext))
                : !S_ISDIR(st.st_mode))
            continue;
        out[n++] = xdup(e->d_name);
    }
    closedir(d);
    qsort(out, n, sizeof *out, cmpstr);
    return n;
}

/* ------------------------------------------------------------------ options */

static Opt *opt_find(const char *cat, const char *opt)
{
    int i;
    for (i = 0; i < nopts; i++)
        if (!strcmp(opts[i].cat, cat) && !strcmp(opts[i].opt, opt)) return &opts[i];
    for (i = 0; i < nopts; i++) /* entries of a file without sections */
        if (!opts[i].cat[0] && !strcmp(opts[i].opt, opt)) return &opts[i];
    return NULL;
}

static const char *opt_get(const char *cat, const char *opt)
{
    Opt *o = opt_find(cat, opt);
    return o ? o->val : NULL;
}

static int opt_int(const char *cat, const char *opt)
{
    const char *v = opt_get(cat, opt);
    return v ? atoi(v) : 0;
}

static void opt_put(const char *cat, const char *opt, const char *val)
{
    Opt *o = NULL;
    int i;
    for (i = 0; i < nopts; i++)
        if (!strcmp(opts[i].cat, cat) && !strcmp(opts[i].opt, opt)) o = &opts[i];
    if (!o) {
        if (nopts >= (int)(sizeof opts / sizeof *opts)) return;
        o = &opts[nopts++];
        snprintf(o->cat, sizeof o->cat, "%s", cat);
        snprintf(o->opt, sizeof o->opt, "%s", opt);
        o->val = NULL;
    }
    free(o->val);
    o->val = xdup(val);
}

static void opt_del_cat(const char *cat)
{
    int i, k = 0;
    for (i = 0; i < nopts; i++) {
        if (!strcmp(opts[i].cat, cat)) { free(opts[i].val); continue; }
        opts[k++] = opts[i];
    }
    nopts = k;
}

static void opt_save(void)
{
    Sb b = {0};
    char p[1024], done[64][32];
    int i, j, nd = 0;
    for (i = 0; i < nopts; i++)
        if (!opts[i].cat[0]) sb_fmt(&b, "%s=%s\n", opts[i].opt, opts[i].val);
    for (i = 0; i < nopts; i++) {
        int seen = !opts[i].cat[0];
        for (j = 0; j < nd && !seen; j++) seen = !strcmp(done[j], opts[i].cat);
        if (seen || nd >= 64) continue;
        memcpy(done[nd++], opts[i].cat, sizeof done[0]);
        sb_fmt(&b, "[%s]\n", opts[i].cat);
        for (j = i; j < nopts; j++)
            if (!strcmp(opts[j].cat, opts[i].cat)) sb_fmt(&b, "%s=%s\n", opts[j].opt, opts[j].val);
    }
    fpath(p, sizeof p, "App/mapamap.opt");
    write_file(p, b.p ? b.p : "", "w");
    free(b.p);
}

static void opt_defaults(void)
{
    int i;
    for (i = 0; i < nopts; i++) free(opts[i].val);
    nopts = 0;
    for (i = 0; i < NDEFOPT; i++) opt_put(defopts[i][0], defopts[i][1], defopts[i][2]);
}

static void opt_load(void)
{
    char p[1024], cat[32] = "", *text, *line, *save = NULL;
    opt_defaults();
    fpath(p, sizeof p, "App/mapamap.opt");
    if (!(text = read_file(p))) {
        fpath(p, sizeof p, "App/default.opt");
        text = read_file(p);
    }
    if (!text) return;
    for (line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
        char *eq = strchr(line, '=');
        if (line[0] == '[' && strchr(line, ']')) {
            *strchr(line, ']') = 0;
            snprintf(cat, sizeof cat, "%s", line + 1);
        } else if (eq && eq != line && line[0] != ';' && line[0] != '#') {
            *eq = 0;
            opt_put(cat, line, eq + 1);
        }
    }
    free(text);
}

/* ------------------------------------------------------------------ lists of JSON objects */

static void l_del(List *l, int i)
{
    if (i < 0 || i >= l->n) return;
    free(l->it[i]);
    memmove(l->it + i, l->it + i + 1, (l->n - i - 1) * sizeof *l->it);
    l->n--;
}

static void l_clear(List *l) { while (l->n) l_del(l, l->n - 1); }

/* takes ownership of js */
static void l_add(List *l, char *js, int front)
{
    if (l->n >= l->max) l_del(l, front ? l->n - 1 : 0);
    if (front) {
        memmove(l->it + 1, l->it, l->n * sizeof *l->it);
        l->it[0] = js;
    } else {
        l->it[l->n] = js;
    }
    l->n++;
}

static int l_find_xy(List *l, int x, int y)
{
    int i;
    for (i = 0; i < l->n; i++)
        if (jgeti(l->it[i], "x", 0) == x && jgeti(l->it[i], "y", 0) == y) return i;
    return -1;
}

static int l_find_i(List *l, const char *key, long long v)
{
    int i;
    for (i = 0; i < l->n; i++)
        if ((long long)jgetd(l->it[i], key, -1) == v) return i;
    return -1;
}

static void l_save(List *l)
{
    Sb b = {0};
    char p[1024];
    int i;
    if (!l->file) return;
    for (i = 0; i < l->n; i++) sb_fmt(&b, "%s\n", l->it[i]);
    fpath(p, sizeof p, l->file);
    write_file(p, b.p ? b.p : "", "w");
    free(b.p);
}

static void l_load(List *l)
{
    char p[1024], *text, *line, *save = NULL;
    l_clear(l);
    fpath(p, sizeof p, l->file);
    if (!(text = read_file(p))) return;
    for (line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save))
        if (*ws(line) == '{' && l->n < l->max) l_add(l, xdup(line), 0);
    free(text);
}

static char *l_json(List *l)
{
    Sb b = {0};
    int i;
    sb_put(&b, "[");
    for (i = 0; i < l->n; i++) sb_fmt(&b, "%s%s", i ? "," : "", l->it[i]);
    sb_put(&b, "]");
    return sb_take(&b);
}

/* ------------------------------------------------------------------ Java callbacks */

enum { C_NATIVES, C_TOOLS, C_MAP, C_ROUTE, C_OPT, C_API, NCLS };
static const char *clsnames[NCLS] = {
    "mm/natives/Natives", "mm/natives/NativesTools", "mm/natives/map/MapController",
    "mm/natives/route/RouteManager", "mm/android/utils/OptionManager", "mm/android/helper/ApiReceiver",
};
static jclass cls_[NCLS];

enum { CB_INVALIDATE, CB_DIALOG, CB_VIEWMODE, CB_GPSOPEN, CB_GPSCLOSE, CB_GOODBYE, CB_RUNACT, CB_VOLUME,
       CB_MSG, CB_APPPATH, CB_MAPREADY, CB_ZOOM, CB_AZI, CB_TRACK, CB_TAP, CB_DTAP, CB_ROUTE, CB_NAV,
       CB_ROAD, CB_LANE, CB_SPEED, CB_VIA, CB_OPTCHG, CB_APPEVENT, CB_ROUTERSTATUS, CB_ROUTESTATS, NCB };
static const struct { int cls; const char *name, *sig; } cbdef[NCB] = {
    {C_NATIVES, "InvalidateCB", "(II)I"},
    {C_TOOLS, "OnDialog", "(Ljava/lang/String;Z)V"},
    {C_TOOLS, "OnMapViewChange", "(I)V"},
    {C_TOOLS, "GpsOpen", "()Z"},
    {C_TOOLS, "GpsClose", "()V"},
    {C_TOOLS, "OnTimeToSayGoodbye", "()V"},
    {C_TOOLS, "onRunActivity", "(Ljava/lang/String;[Ljava/lang/String;)V"},
    {C_TOOLS, "OnSetAudioVolume", "(II)V"},
    {C_TOOLS, "ShowMessage", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"},
    {C_TOOLS, "OnGetAppDataPath", "()Ljava/lang/String;"},
    {C_MAP, "OnMapReady", "()V"},
    {C_MAP, "onZoomChanged", "(I)V"},
    {C_MAP, "onAzimuthChanged", "(I)V"},
    {C_MAP, "onTrackingChange", "(Z)V"},
    {C_MAP, "onMapPointTap", "(Ljava/lang/String;)V"},
    {C_MAP, "onMapPointDoubleTap", "(Ljava/lang/String;)V"},
    {C_ROUTE, "onRouteChange", "()V"},
    {C_ROUTE, "onNavigationInfoChanged", "(Ljava/lang/String;)V"},
    {C_ROUTE, "onRoadInfoChanged", "(Ljava/lang/String;)V"},
    {C_ROUTE, "onLaneInfoChanged", "(Ljava/lang/String;I)V"},
    {C_ROUTE, "onSpeedLimitUpdate", "(IZ)V"},
    {C_ROUTE, "onViaReached", "(Ljava/lang/String;Ljava/lang/String;)V"},
    {C_OPT, "OnOptionChanged", "(Ljava/lang/String;Ljava/lang/String;)V"},
    {C_API, "OnAppEvent", "(I)V"},
    {C_API, "OnRouterManagerStatusViaIntent", "(I)V"},
    {C_API, "OnRouteStats", "(Z[IIIII)V"},
};
static jmethodID mid_[NCB];

/* global class refs, taken where FindClass sees the app's class loader (JNI_OnLoad, NativeInit) */
static void cache(JNIEnv *env)
{
    int i;
    for (i = 0; i < NCLS; i++) {
        jclass c;
        if (cls_[i]) continue;
        c = (*env)->FindClass(env, clsnames[i]);
        if (!c) { (*env)->ExceptionClear(env); continue; }
        cls_[i] = (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    for (i = 0; i < NCB; i++) {
        if (mid_[i] || !cls_[cbdef[i].cls]) continue;
        mid_[i] = (*env)->GetStaticMethodID(env, cls_[cbdef[i].cls], cbdef[i].name, cbdef[i].sig);
        if (!mid_[i]) (*env)->ExceptionClear(env);
    }
}

/* callbacks are queued while the state lock is held and made after it is released */
typedef struct { int kind, a, b, c, d, e; char *s1, *s2; } Cb;
static __thread Cb cbq[64];
static __thread int cbn, depth;

static void post(int kind, int a, int b, const char *s1, const char *s2)
{
    Cb *c;
    if (cbn >= 64) return;
    c = &cbq[cbn++];
    memset(c, 0, sizeof *c);
    c->kind = kind;
    c->a = a;
    c->b = b;
    c->s1 = s1 ? xdup(s1) : NULL;
    c->s2 = s2 ? xdup(s2) : NULL;
}

static jobjectArray strarr(JNIEnv *env, char **v, int n)
{
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, sc, NULL);
    int i;
    for (i = 0; i < n && a; i++) {
        jstring s = (*env)->NewStringUTF(env, v[i] ? v[i] : "");
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, sc);
    return a;
}

static void call(JNIEnv *env, Cb *c)
{
    jclass k = cls_[cbdef[c->kind].cls];
    jmethodID m = mid_[c->kind];
    jstring s1, s2;
    if (!k || !m) return;
    s1 = c->s1 ? (*env)->NewStringUTF(env, c->s1) : NULL;
    s2 = c->s2 ? (*env)->NewStringUTF(env, c->s2) : NULL;
    switch (c->kind) {
    case CB_INVALIDATE: (*env)->CallStaticIntMethod(env, k, m, c->a, c->b); break;
    case CB_GPSOPEN: (*env)->CallStaticBooleanMethod(env, k, m); break;
    case CB_GPSCLOSE: case CB_GOODBYE: case CB_MAPREADY: case CB_ROUTE:
        (*env)->CallStaticVoidMethod(env, k, m);
        break;
    case CB_DIALOG: case CB_LANE: case CB_SPEED: case CB_TRACK:
        if (c->kind == CB_DIALOG) (*env)->CallStaticVoidMethod(env, k, m, s1, (jboolean)(c->a != 0));
        else if (c->kind == CB_LANE) (*env)->CallStaticVoidMethod(env, k, m, s1, c->a);
        else if (c->kind == CB_SPEED) (*env)->CallStaticVoidMethod(env, k, m, c->a, (jboolean)(c->b != 0));
        else (*env)->CallStaticVoidMethod(env, k, m, (jboolean)(c->a != 0));
        break;
    case CB_VIEWMODE: case CB_ZOOM: case CB_AZI: case CB_APPEVENT: case CB_ROUTERSTATUS:
        (*env)->CallStaticVoidMethod(env, k, m, c->a);
        break;
    case CB_VOLUME: (*env)->CallStaticVoidMethod(env, k, m, c->a, c->b); break;
    case CB_TAP: case CB_DTAP: case CB_NAV: case CB_ROAD:
        (*env)->CallStaticVoidMethod(env, k, m, s1);
        break;
    case CB_VIA: case CB_OPTCHG: (*env)->CallStaticVoidMethod(env, k, m, s1, s2); break;
    case CB_MSG: {
        jstring e = (*env)->NewStringUTF(env, "");
        (*env)->CallStaticVoidMethod(env, k, m, s1, s2, e);
        (*env)->DeleteLocalRef(env, e);
        break;
    }
    case CB_RUNACT: { /* s2: key SEP value SEP ... */
        char *v[16], *t = xdup(c->s2), *p = t;
        int n = 0;
        jobjectArray a;
        while (p && n < 16) {
            v[n++] = p;
            if ((p = strchr(p, SEP[0]))) *p++ = 0;
        }
        a = strarr(env, v, n);
        (*env)->CallStaticVoidMethod(env, k, m, s1, a);
        (*env)->DeleteLocalRef(env, a);
        free(t);
        break;
    }
    case CB_ROUTESTATS: { /* s1: "x y x y ..." */
        jint pts[64];
        int n = 0;
        char *p = c->s1;
        jintArray a;
        while (p && n < 64) {
            char *e;
            long v = strtol(p, &e, 10);
            if (e == p) break;
            pts[n++] = (jint)v;
            p = e;
        }
        a = (*env)->NewIntArray(env, n);
        (*env)->SetIntArrayRegion(env, a, 0, n, pts);
        (*env)->CallStaticVoidMethod(env, k, m, (jboolean)(c->a != 0), a, c->b, c->c, c->d, c->e);
        (*env)->DeleteLocalRef(env, a);
        break;
    }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (s1) (*env)->DeleteLocalRef(env, s1);
    if (s2) (*env)->DeleteLocalRef(env, s2);
}

static void flush(JNIEnv *env)
{
    while (cbn > 0) {
        Cb c[64];
        int i, n = cbn;
        memcpy(c, cbq, n * sizeof *c);
        cbn = 0;
        for (i = 0; i < n; i++) {
            call(env, &c[i]);
            free(c[i].s1);
            free(c[i].s2);
        }
    }
}

static void lists_load(void);

static void ensure_loaded(JNIEnv *env)
{
    const char *ve;
    if (loaded) return;
    cache(env);
    base[0] = 0;
    if (cls_[C_TOOLS] && mid_[CB_APPPATH]) {
        jstring s = (*env)->CallStaticObjectMethod(env, cls_[C_TOOLS], mid_[CB_APPPATH]);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
        if (s) {
            const char *u = (*env)->GetStringUTFChars(env, s, NULL);
            snprintf(base, sizeof base, "%s", u);
            (*env)->ReleaseStringUTFChars(env, s, u);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    if (!base[0]) snprintf(base, sizeof base, "%s/amm-data", getenv("TMPDIR") ? getenv("TMPDIR") : "/tmp");
    opt_load();
    lists_load();
    if ((ve = opt_get("State", "LastX")) && atoi(ve)) {
        pos_x = cx = atoi(ve);
        pos_y = cy = opt_int("State", "LastY");
    }
    if ((ve = opt_get("State", "Zoom")) && atoi(ve) > 0) zoom = atoi(ve);
    loaded = 1;
}

static void enter(JNIEnv *env)
{
    pthread_mutex_lock(&mu);
    depth++;
    ensure_loaded(env);
}

static void leave(JNIEnv *env)
{
    depth--;
    pthread_mutex_unlock(&mu);
    if (!depth) flush(env);
}

static void wake(void) { dirty = 1; pthread_cond_broadcast(&cv); }

static char *jstr(JNIEnv *env, jstring s)
{
    const char *u;
    char *r;
    if (!s) return xdup("");
    u = (*env)->GetStringUTFChars(env, s, NULL);
    r = xdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

/* returns a Java string and frees the C string */
static jstring jret(JNIEnv *env, char *s)
{
    jstring r = (*env)->NewStringUTF(env, s ? s : "");
    free(s);
    return r;
}

static void msg(const char *text) { post(CB_MSG, 0, 0, "", text); }

static void notify_opt(const char *cat, const char *opt) { post(CB_OPTCHG, 0, 0, cat, opt); }

/* ------------------------------------------------------------------ places */

static const Country *country_by_id(int id)
{
    int i;
    for (i = 0; i < NCOUNTRY; i++)
        if (countries[i].id == id) return &countries[i];
    return &countries[0];
}

static int near_city(int x, int y, int maxm)
{
    int i, best = -1, bd = maxm;
    for (i = 0; i < NCITY; i++) {
        int d = dist_m(x, y, cities[i].x, cities[i].y);
        if (d <= bd) { bd = d; best = i; }
    }
    return best;
}

static int near_country(int x, int y)
{
    int i, c = near_city(x, y, 400000), best = 0, bd = 1 << 30;
    if (c >= 0) return cities[c].country;
    for (i = 0; i < NCOUNTRY; i++) {
        int d = dist_m(x, y, countries[i].x, countries[i].y);
        if (d < bd) { bd = d; best = i; }
    }
    return countries[best].id;
}

/* AddressModel JSON; extra is inserted before the closing brace (",\"k\":v...") */
static char *addr_json(int type, int country, const char *name, const char *city, int cityId,
                       const char *postal, const char *street, int streetId, const char *num,
                       int x, int y, const char *extra)
{
    Sb b = {0};
    sb_fmt(&b, "{\"name\":%J,\"description\":\"\",\"countryID\":%d,\"cityName\":%J,\"cityID\":%d,"
               "\"cityIndexTT\":0,\"district\":\"\",\"postalCode\":%J,\"streetName\":%J,\"streetID\":%d,"
               "\"streetIndexTT\":0,\"streetNumber\":%J,\"streetNumberID\":%d,\"areaOrder\":0,"
               "\"x\":%d,\"y\":%d,\"type\":%d%s}",
           name, country, city, cityId, postal, street, streetId, num, atoi(num), x, y, type, extra ? extra : "");
    return sb_take(&b);
}

/* map point (LocationType MAP) with the nearest known city */
static char *map_point(int x, int y, int type)
{
    int c = near_city(x, y, 30000);
    return addr_json(type, near_country(x, y), "", c >= 0 ? cities[c].name : "", c + 1,
                     c >= 0 ? cities[c].postal : "", "", 0, "", x, y, NULL);
}

/* short text for a stored address */
static void addr_text(const char *js, char *out, size_t n)
{
    char *name = jgets(js, "name"), *city = jgets(js, "cityName"), *st = jgets(js, "streetName"),
         *num = jgets(js, "streetNumber");
    if (*name) snprintf(out, n, "%s%s%s", name, *city ? ", " : "", city);
    else if (*st) snprintf(out, n, "%s %s, %s", st, num, city);
    else if (*city) snprintf(out, n, "%s", city);
    else {
        char a[24], b[24];
        snprintf(out, n, "N %s E %s", deg6(jgeti(js, "y", 0), a), deg6(jgeti(js, "x", 0), b));
    }
    free(name); free(city); free(st); free(num);
}

/* ------------------------------------------------------------------ route */

static int active(void) { return r_status == ST_SIMULATING || r_status == ST_NAVIGATING; }

static char *pos_json(void) { return map_point(pos_x, pos_y, 1); }

/* coordinates of [start, vias..., end]; returns the count */
static int route_pts(int *xs, int *ys)
{
    int n = 0, i;
    if (r_start) { xs[n] = jgeti(r_start, "x", 0); ys[n++] = jgeti(r_start, "y", 0); }
    else if (active()) { xs[n] = r_ox; ys[n++] = r_oy; }
    else { xs[n] = pos_x; ys[n++] = pos_y; }
    for (i = 0; i < vias.n; i++) { xs[n] = jgeti(vias.it[i], "x", 0); ys[n++] = jgeti(vias.it[i], "y", 0); }
    if (r_end) { xs[n] = jgeti(r_end, "x", 0); ys[n++] = jgeti(r_end, "y", 0); }
    return n;
}

static char *route_json(void)
{
    Sb b = {0};
    int i;
    char *s;
    /* always a start (the current position when none is set) and an end (empty until set) */
    s = r_start ? xdup(r_start) : pos_json();
    sb_fmt(&b, "[%s", s);
    free(s);
    for (i = 0; i < vias.n; i++) sb_fmt(&b, ",%s", vias.it[i]);
    if (r_end) sb_fmt(&b, ",%s]", r_end);
    else sb_put(&b, ",{\"name\":\"\",\"countryID\":-1,\"x\":0,\"y\":0,\"type\":5}]");
    return sb_take(&b);
}

static void set_status(int s)
{
    if (s == r_status) return;
    r_status = s;
    post(CB_ROUTERSTATUS, s, 0, NULL, NULL);
}

static void set_tracking(int on)
{
    if (on == tracking) return;
    tracking = on;
    post(CB_TRACK, on, 0, NULL, NULL);
    if (on) { cx = pos_x; cy = pos_y; }
    dirty = 1;
}

static char *route_xml(const char *name)
{
    Sb b = {0};
    int i, n = 0;
    char *pts[40];
    pts[n++] = r_start ? xdup(r_start) : pos_json();
    for (i = 0; i < vias.n; i++) pts[n++] = xdup(vias.it[i]);
    if (r_end) pts[n++] = xdup(r_end);
    sb_fmt(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ZXD>\n<ROUTE name=\"%X\"/>\n", name);
    for (i = 0; i < n; i++) {
        char *nm = jgets(pts[i], "name"), *city = jgets(pts[i], "cityName"), *st = jgets(pts[i], "streetName"),
             *num = jgets(pts[i], "streetNumber"), *zip = jgets(pts[i], "postalCode");
        sb_fmt(&b, "<POINT kind=\"%s\" x=\"%d\" y=\"%d\" type=\"%d\" country=\"%d\" name=\"%X\" city=\"%X\" "
                   "cityid=\"%d\" street=\"%X\" streetid=\"%d\" number=\"%X\" postal=\"%X\"/>\n",
               i == 0 ? "start" : (i == n - 1 && r_end) ? "end" : "via", jgeti(pts[i], "x", 0), jgeti(pts[i], "y", 0),
               jgeti(pts[i], "type", 2), jgeti(pts[i], "countryID", -1), nm, city, jgeti(pts[i], "cityID", 0), st,
               jgeti(pts[i], "streetID", 0), num, zip);
        free(nm); free(city); free(st); free(num); free(zip); free(pts[i]);
    }
    sb_put(&b, "</ZXD>\n");
    return sb_take(&b);
}

static void route_name_default(char *out, size_t n)
{
    if (r_name[0]) snprintf(out, n, "%s", r_name);
    else if (r_end) addr_text(r_end, out, n);
    else snprintf(out, n, "ROUTE");
}

static void write_trs(const char *file, const char *name)
{
    char p[1024], rel[300], *x = route_xml(name);
    snprintf(rel, sizeof rel, "Maps/MapaMapAddins/%s.trs", file);
    fpath(p, sizeof p, rel);
    write_file(p, x, "w");
    free(x);
}

/* value of attribute a in the tag [t, te) */
static char *xattr(const char *t, const char *te, const char *a)
{
    size_t l = strlen(a);
    const char *p;
    Sb b = {0};
    for (p = t + 1; p + l + 2 < te; p++) {
        const char *v, *q;
        if ((p[-1] != ' ' && p[-1] != '\t' && p[-1] != '\n') || strncmp(p, a, l) || p[l] != '=' || (p[l + 1] != '"' && p[l + 1] != '\''))
            continue;
        v = p + l + 2;
        q = strchr(v, p[l + 1]);
        if (!q || q > te) return NULL;
        while (v < q) {
            if (*v == '&') {
                static const char *ent[][2] = {{"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&apos;", "'"}, {"&#10;", "\n"}};
                int i, hit = 0;
                for (i = 0; i < 6 && !hit; i++)
                    if (!strncmp(v, ent[i][0], strlen(ent[i][0]))) { sb_put(&b, ent[i][1]); v += strlen(ent[i][0]); hit = 1; }
                if (hit) continue;
            }
            sb_putn(&b, v++, 1);
        }
        return sb_take(&b);
    }
    return NULL;
}

static int xattr_i(const char *t, const char *te, const char *a, int def)
{
    char *v = xattr(t, te, a);
    int r = v ? atoi(v) : def;
    free(v);
    return r;
}

static void route_clear(void)
{
    free(r_start); free(r_end);
    r_start = r_end = NULL;
    l_clear(&vias);
    r_name[0] = 0;
}

/* reads a .trs (POINT elements with x/y, or any element with lat/lon); returns the point count */
static int route_from_xml(const char *xml)
{
    char *pts[40], *v, name[128] = "";
    const char *t = xml;
    int n = 0, i;
    while ((t = strchr(t, '<')) && n < 40) {
        const char *te = strchr(t, '>');
        int x, y;
        if (!te) break;
        if (!strncmp(t, "<ROUTE", 6) && (v = xattr(t, te, "name"))) {
            snprintf(name, sizeof name, "%s", v);
            free(v);
        }
        x = xattr_i(t, te, "x", 0);
        y = xattr_i(t, te, "y", 0);
        if (!x && !y && (v = xattr(t, te, "lon"))) {
            char *w = xattr(t, te, "lat");
            x = (int)(pnum(v, NULL) * 1e6);
            y = w ? (int)(pnum(w, NULL) * 1e6) : 0;
            free(w);
            free(v);
        }
        if (x || y) {
            char *nm = xattr(t, te, "name"), *city = xattr(t, te, "city"), *st = xattr(t, te, "street"),
                 *num = xattr(t, te, "number"), *zip = xattr(t, te, "postal");
            int type = xattr_i(t, te, "type", 2);
            if (type < 0 || type > 6) type = 2;
            pts[n++] = addr_json(type, xattr_i(t, te, "country", near_country(x, y)), nm ? nm : "", city ? city : "",
                                 xattr_i(t, te, "cityid", 0), zip ? zip : "", st ? st : "", xattr_i(t, te, "streetid", 0),
                                 num ? num : "", x, y, NULL);
            free(nm); free(city); free(st); free(num); free(zip);
        }
        t = te + 1;
    }
    if (!n) return 0;
    route_clear();
    snprintf(r_name, sizeof r_name, "%s", name);
    if (n == 1) { r_end = pts[0]; return 1; }
    r_start = pts[0];
    r_end = pts[n - 1];
    for (i = 1; i < n - 1; i++) l_add(&vias, pts[i], 0);
    return n;
}

static void hist_add(const char *js)
{
    int i = l_find_xy(&hist, jgeti(js, "x", 0), jgeti(js, "y", 0));
    l_del(&hist, i);
    l_add(&hist, xdup(js), 1);
    l_save(&hist);
}

static void route_changed(void)
{
    post(CB_ROUTE, 0, 0, NULL, NULL);
    dirty = 1;
}

/* the stand-in's "route": straight lines between the points */
static void calc(void)
{
    char name[128];
    if (!r_end) {
        set_status(ST_FAILED);
        route_changed();
        return;
    }
    set_status(ST_SUCCEEDED);
    r_ox = pos_x;
    r_oy = pos_y;
    if (r_start) {
        r_ox = jgeti(r_start, "x", 0);
        r_oy = jgeti(r_start, "y", 0);
    }
    r_seg = 1;
    lanes_shown = 0;
    last_limit = -1;
    if (!opt_int("Gps", "GpsUsed")) { pos_x = r_ox; pos_y = r_oy; }
    set_status(opt_int("Gps", "GpsUsed") ? ST_NAVIGATING : ST_SIMULATING);
    nav_t = 0;
    post(CB_VIEWMODE, 1, 0, NULL, NULL);
    post(CB_APPEVENT, 4, 0, NULL, NULL);
    set_tracking(1);
    route_name_default(name, sizeof name);
    write_trs("START-META", name);
    route_changed();
    wake();
}

/* after a change of the points during navigation the trip goes on from where the car is */
static void points_changed(void)
{
    if (active()) {
        r_ox = pos_x;
        r_oy = pos_y;
        r_seg = 1;
        post(CB_APPEVENT, 5, 0, NULL, NULL);
    }
    r_name[0] = 0;
    route_changed();
}

static void stop_nav(int event)
{
    if (!active()) return;
    if (r_status == ST_SIMULATING) pos_kmh = 0;
    set_status(ST_IDLE);
    post(CB_VIEWMODE, 0, 0, NULL, NULL);
    post(CB_APPEVENT, event, 0, NULL, NULL);
    if (lanes_shown) post(CB_LANE, 0, 0, "[]", NULL);
    lanes_shown = 0;
    route_changed();
}

/* ------------------------------------------------------------------ drawing */

static void rect(int x0, int y0, int x1, int y1, int c)
{
    int x, y;
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 > vw) x1 = vw;
    if (y1 > vh) y1 = vh;
    for (y = y0; y < y1; y++)
        for (x = x0; x < x1; x++) pix[y * vw + x] = c;
}

static void dot(int x, int y, int r, int c) { rect(x - r, y - r, x + r + 1, y + r + 1, c); }

static void proj(int x, int y, double *px, double *py)
{
    double e, n, mpp = zoom / 100.0, s = dsin(azi), c = dcos(azi);
    to_m(x, y, cx, cy, &e, &n);
    *px = vw / 2.0 + (e * c - n * s) / mpp;
    *py = vh / 2.0 - (e * s + n * c) / mpp;
}

static void unproj(int px, int py, int *x, int *y)
{
    double mpp = zoom / 100.0, rx = (px - vw / 2.0) * mpp, ry = (vh / 2.0 - py) * mpp, s = dsin(azi), c = dcos(azi);
    offset_pt(cx, cy, rx * c + ry * s, -rx * s + ry * c, x, y);
}

static void mark(int x, int y, int r, int c)
{
    double px, py;
    proj(x, y, &px, &py);
    if (px > -20 && py > -20 && px < vw + 20 && py < vh + 20) dot((int)px, (int)py, r, c);
}

/* thick line, clipped to the view first (Liang-Barsky) */
static void line(double x0, double y0, double x1, double y1, int w, int c)
{
    double t0 = 0, t1 = 1, dx = x1 - x0, dy = y1 - y0, p[4] = {-dx, dx, -dy, dy},
           q[4] = {x0 + 5, vw + 5 - x0, y0 + 5, vh + 5 - y0};
    int i, n;
    for (i = 0; i < 4; i++) {
        if (p[i] == 0) { if (q[i] < 0) return; continue; }
        if (p[i] < 0) { if (q[i] / p[i] > t1) return; if (q[i] / p[i] > t0) t0 = q[i] / p[i]; }
        else { if (q[i] / p[i] < t0) return; if (q[i] / p[i] < t1) t1 = q[i] / p[i]; }
    }
    x1 = x0 + t1 * dx; y1 = y0 + t1 * dy; x0 += t0 * dx; y0 += t0 * dy;
    dx = x1 - x0; dy = y1 - y0;
    n = (int)((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy) ? (dx < 0 ? -dx : dx) : (dy < 0 ? -dy : dy)) + 1;
    for (i = 0; i <= n; i++) dot((int)(x0 + dx * i / n), (int)(y0 + dy * i / n), w, c);
}

/* the GPS trace chosen for display (GPSLogger/LogPath), read again when the option changes */
#define MAXTRACE 20000
static int glog_points(const char *path, int *lat, int *lon, int max);
static char tr_path[1024];
static int tr_n, *tr_lat, *tr_lon;

static void draw_trace(void)
{
    const char *p = opt_get("GPSLogger", "LogPath");
    double px, py, qx, qy;
    int i;
    if (!p) p = "";
    if (strcmp(p, tr_path)) {
        snprintf(tr_path, sizeof tr_path, "%s", p);
        if (!tr_lat) { tr_lat = malloc(MAXTRACE * sizeof *tr_lat); tr_lon = malloc(MAXTRACE * sizeof *tr_lon); }
        tr_n = *p && tr_lat && tr_lon ? glog_points(p, tr_lat, tr_lon, MAXTRACE) : 0;
    }
    for (i = 1; i < tr_n; i++) {
        proj(tr_lon[i - 1], tr_lat[i - 1], &px, &py);
        proj(tr_lon[i], tr_lat[i], &qx, &qy);
        line(px, py, qx, qy, 1, 0xFF8E24AA);
    }
}

static void draw(void)
{
    int night = opt_int("Map", "MapDisplayMode") == 1, i, n, xs[40], ys[40];
    int bg = night ? 0xFF1E2430 : 0xFFF2EFE9, grid = night ? 0xFF2C3442 : 0xFFDDD8CC;
    double mpp = zoom / 100.0, px, py, qx, qy;
    long long ox = (long long)(cx * 1e-6 * MPD * dcos(cy * 1e-6) / mpp), oy = (long long)(cy * 1e-6 * MPD / mpp);
    rect(0, 0, vw, vh, bg);
    for (i = (int)(((vw / 2 - ox) % 100 + 100) % 100); i < vw; i += 100) rect(i, 0, i + 1, vh, grid);
    for (i = (int)(((vh / 2 + oy) % 100 + 100) % 100); i < vh; i += 100) rect(0, i, vw, i + 1, grid);
    draw_trace();
    for (i = 0; i < NCITY; i++) mark(cities[i].x, cities[i].y, 4, night ? 0xFF8892A0 : 0xFF7A7A7A);
    for (i = 0; i < favs.n; i++) mark(jgeti(favs.it[i], "x", 0), jgeti(favs.it[i], "y", 0), 4, 0xFFFFA000);
    for (i = 0; i < upoi.n; i++) mark(jgeti(upoi.it[i], "x", 0), jgeti(upoi.it[i], "y", 0), 4, 0xFF2E7D32);
    for (i = 0; i < tev.n; i++) mark(jgeti(tev.it[i], "x", 0), jgeti(tev.it[i], "y", 0), 5, 0xFFD32F2F);
    if (r_end || vias.n) {
        n = route_pts(xs, ys);
        for (i = 0; i + 1 < n; i++) {
            proj(xs[i], ys[i], &px, &py);
            proj(xs[i + 1], ys[i + 1], &qx, &qy);
            line(px, py, qx, qy, 2, 0xFF1565C0);
        }
        for (i = 0; i < n; i++) mark(xs[i], ys[i], 6, i == 0 ? 0xFF2E7D32 : i == n - 1 && r_end ? 0xFFC62828 : 0xFF1565C0);
    }
    if (pin_x || pin_y) mark(pin_x, pin_y, 6, 0xFFAD1457);
    proj(pos_x, pos_y, &px, &py);
    dot((int)px, (int)py, 8, 0xFF0D47A1);
    dot((int)px, (int)py, 3, 0xFFFFFFFF);
    {
        int tx, ty;
        polar_pt(pos_x, pos_y, (int)(14 * mpp), pos_brg, &tx, &ty);
        proj(tx, ty, &qx, &qy);
        line(px, py, qx, qy, 1, 0xFF0D47A1);
    }
}

/* ------------------------------------------------------------------ navigation tick */

static void rec_point(int x, int y, int kmh, int brg)
{
    char line[160];
    if (!rec_path[0]) return;
    snprintf(line, sizeof line, "RMC:%lld:%d:%d:0:%d:%d:5:-1:\n", now_ms(), y, x, kmh, brg);
    write_file(rec_path, line, "a");
}

static void reached(int i, int n)
{
    if (i < n - 1 && i - 1 < vias.n && i >= 1) {
        char *r = route_json();
        post(CB_VIA, 0, 0, r, vias.it[i - 1]);
        free(r);
    }
}

static void nav_tick(void)
{
    int xs[40], ys[40], n = route_pts(xs, ys), px = pos_x, py = pos_y, kmh = pos_kmh, i, dman, dvia, dend, c, limit;
    Sb b = {0};
    if (n < 2 || !r_end) { stop_nav(6); return; }
    if (r_seg < 1) r_seg = 1;
    if (r_status == ST_SIMULATING) {
        double step = 20; /* 72 km/h */
        kmh = 72;
        while (step > 0 && r_seg < n) {
            int d = dist_m(px, py, xs[r_seg], ys[r_seg]);
            if (d <= step) {
                px = xs[r_seg]; py = ys[r_seg];
                step -= d;
                reached(r_seg, n);
                r_seg++;
            } else {
                double e, no;
                to_m(xs[r_seg], ys[r_seg], px, py, &e, &no);
                pos_brg = bearing(e, no);
                offset_pt(px, py, e * step / d, no * step / d, &px, &py);
                step = 0;
            }
        }
        pos_x = px; pos_y = py; pos_kmh = kmh;
        trip_m += 20; trip_s++;
        if (kmh > max_kmh) max_kmh = kmh;
        rec_point(px, py, kmh, pos_brg);
    } else {
        while (r_seg < n && dist_m(px, py, xs[r_seg], ys[r_seg]) < 40) { reached(r_seg, n); r_seg++; }
    }
    if (r_seg >= n) { /* destination reached */
        stop_nav(7);
        return;
    }
    dman = dist_m(px, py, xs[r_seg], ys[r_seg]);
    dend = dman;
    for (i = r_seg; i + 1 < n; i++) dend += dist_m(xs[i], ys[i], xs[i + 1], ys[i + 1]);
    dvia = r_seg < n - 1 ? dman : dend;
    if (kmh < 5) kmh = 0;
    /* times in milliseconds (NavigationPanel shows them as such) */
    sb_fmt(&b, "{\"distanceToManeuver\":%d,\"distanceToVia\":%d,\"distanceToEnd\":%d,\"timeToVia\":%l,"
               "\"timeToEnd\":%l,\"currentSpeed\":%d,\"nextTurn\":%J}",
           dman, dvia, dend, (long long)(dvia * 3600.0 / (kmh > 30 ? kmh : 50)), (long long)(dend * 3600.0 / (kmh > 30 ? kmh : 50)), kmh,
           r_seg == n - 1 ? "DESTINATION_AHEAD" : "VIA_AHEAD");
    post(CB_NAV, 0, 0, b.p, NULL);
    b.n = 0;
    c = near_city(px, py, 15000);
    {
        char *st = jgets(r_seg == n - 1 ? r_end : vias.it[r_seg - 1], "streetName");
        sb_fmt(&b, "{\"streetName\":%J,\"cityName\":%J,\"roadNumbers\":[],\"tollType\":0,\"chainage\":0}", st,
               c >= 0 ? cities[c].name : "");
        free(st);
    }
    post(CB_ROAD, 0, 0, b.p, NULL);
    free(b.p);
    if (dman < 300 && !lanes_shown) {
        post(CB_LANE, 3, 0, "[{\"markingType\":0,\"eligibleToDrive\":false,\"direction\":64},"
                            "{\"markingType\":1,\"eligibleToDrive\":true,\"direction\":1},"
                            "{\"markingType\":1,\"eligibleToDrive\":true,\"direction\":5}]", NULL);
        lanes_shown = 1;
    } else if (dman >= 300 && lanes_shown) {
        post(CB_LANE, 0, 0, "[]", NULL);
        lanes_shown = 0;
    }
    limit = man_limit ? man_limit : near_city(px, py, 8000) >= 0 ? 50 : 90;
    if (limit != last_limit || (kmh > limit) != last_exceeded) {
        last_limit = limit;
        last_exceeded = kmh > limit;
        post(CB_SPEED, limit, last_exceeded, NULL, NULL);
    }
    if (tracking) {
        cx = px; cy = py;
        if (!north && azi != pos_brg) { azi = pos_brg; post(CB_AZI, azi, 0, NULL, NULL); }
    }
    dirty = 1;
}

static void zoom_to(int z)
{
    if (z < 10) z = 10;
    if (z > 500000) z = 500000;
    if (z == zoom) return;
    zoom = z;
    post(CB_ZOOM, z, 0, NULL, NULL);
    dirty = 1;
}

/* ------------------------------------------------------------------ traces, POI, dialogs */

static void rec_toggle(void)
{
    char p[1024], name[64];
    time_t t = time(NULL);
    struct tm tm;
    if (rec_path[0]) {
        rec_path[0] = 0;
        opt_put("GPSLogger", "LogRecordInProgress", "0");
        msg("GPS recording stopped");
    } else {
        localtime_r(&t, &tm);
        strftime(name, sizeof name, "Maps/LOGS/%Y%m%d_%H%M%S.glog", &tm);
        fpath(p, sizeof p, name);
        if (!write_file(p, "", "w")) { msg("Cannot create the GPS log"); return; }
        snprintf(rec_path, sizeof rec_path, "%s", p);
        opt_put("GPSLogger", "LogRecordInProgress", "1");
        msg("GPS recording started");
    }
    opt_save();
    notify_opt("GPSLogger", "LogRecordInProgress");
}

static char *trace_path(const char *name)
{
    char p[1024], rel[600];
    if (name[0] == '/') return xdup(name);
    snprintf(rel, sizeof rel, "Maps/LOGS/%s", name);
    fpath(p, sizeof p, rel);
    return xdup(p);
}

/* points (lat, lon e6) of a .glog; returns the count */
static int glog_points(const char *path, int *lat, int *lon, int max)
{
    char *text = read_file(path), *line, *save = NULL;
    int n = 0;
    if (!text) return 0;
    for (line = strtok_r(text, "\r\n", &save); line && n < max; line = strtok_r(NULL, "\r\n", &save)) {
        char *p;
        if (strncmp(line, "RMC:", 4) || !(p = strchr(line + 4, ':'))) continue;
        lat[n] = (int)strtol(p + 1, &p, 10);
        if (*p != ':') continue;
        lon[n++] = (int)strtol(p + 1, NULL, 10);
    }
    free(text);
    return n;
}

static void export_trace(int mode, const char *name)
{
    static int lat[MAXTRACE], lon[MAXTRACE];
    char *src = trace_path(name), out[1100];
    int n = glog_points(src, lat, lon, MAXTRACE), i;
    Sb b = {0};
    char *dot_ = strrchr(src, '.');
    if (dot_) *dot_ = 0;
    snprintf(out, sizeof out, "%s.%s", src, mode ? "gpx" : "kml");
    if (mode) {
        sb_put(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"amm\">\n<trk><trkseg>\n");
        for (i = 0; i < n; i++) {
            char a[24], o[24];
            sb_fmt(&b, "<trkpt lat=\"%s\" lon=\"%s\"/>\n", deg6(lat[i], a), deg6(lon[i], o));
        }
        sb_put(&b, "</trkseg></trk>\n</gpx>\n");
    } else {
        sb_put(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"
                   "<Placemark><LineString><coordinates>\n");
        for (i = 0; i < n; i++) {
            char a[24], o[24];
            sb_fmt(&b, "%s,%s,0\n", deg6(lon[i], o), deg6(lat[i], a));
        }
        sb_put(&b, "</coordinates></LineString></Placemark>\n</kml>\n");
    }
    if (write_file(out, b.p, "w")) {
        char m[1200];
        snprintf(m, sizeof m, "Exported %d points to %s", n, strrchr(out, '/') ? strrchr(out, '/') + 1 : out);
        msg(m);
    } else {
        msg("Export failed");
    }
    free(b.p);
    free(src);
}

static int import_trace(const char *path)
{
    char *text = read_file(path), *p, out[1100], *dot_;
    Sb b = {0};
    int n = 0;
    long long t0 = now_ms();
    if (!text) return 0;
    if (strstr(text, "<coordinates")) { /* KML: lon,lat[,alt] tuples */
        for (p = text; (p = strstr(p, "<coordinates")); ) {
            char *end = strstr(p, "</coordinates");
            p = strchr(p, '>');
            if (!p || !end) break;
            for (p++; p < end; ) {
                char *q;
                double lo = pnum(p, &q), la;
                if (q == p) { p++; continue; }
                if (*q != ',') { p = q; continue; }
                la = pnum(q + 1, &q);
                while (*q && *q != ' ' && *q != '\n' && *q != '\t' && *q != '\r' && q < end) q++;
                sb_fmt(&b, "RMC:%l:%d:%d:0:0:0:5:-1:\n", t0 + n * 1000LL, (int)(la * 1e6), (int)(lo * 1e6));
                n++;
                p = q;
            }
            p = end + 1;
        }
    } else { /* GPX: lat/lon attributes of trkpt, rtept, wpt */
        for (p = text; (p = strchr(p, '<')); p++) {
            char *te = strchr(p, '>'), *la, *lo;
            if (!te) break;
            if (strncmp(p, "<trkpt", 6) && strncmp(p, "<rtept", 6) && strncmp(p, "<wpt", 4)) continue;
            la = xattr(p, te, "lat");
            lo = xattr(p, te, "lon");
            if (la && lo) {
                sb_fmt(&b, "RMC:%l:%d:%d:0:0:0:5:-1:\n", t0 + n * 1000LL, (int)(pnum(la, NULL) * 1e6), (int)(pnum(lo, NULL) * 1e6));
                n++;
            }
            free(la);
            free(lo);
        }
    }
    free(text);
    if (n) {
        snprintf(out, sizeof out - 6, "%s", path);
        if ((dot_ = strrchr(out, '.')) && !strchr(dot_, '/')) *dot_ = 0;
        strcat(out, ".glog");
        n = write_file(out, b.p, "w") ? n : 0;
    }
    free(b.p);
    return n > 0;
}

static const Sub *sub_by_id(int id)
{
    int i;
    for (i = 0; i < NSUB; i++)
        if (subs[i].id == id) return &subs[i];
    return NULL;
}

/* the icon of a subcategory: its category's plain square, one colour a category, written as a
 * 32x32 24-bit BMP under App/icons when first asked for; "" for an unknown subcategory */
static void poi_icon(char *out, size_t n, const Sub *s)
{
    static const int colours[][2] = {{10, 0xE53935}, {15, 0xFB8C00}, {25, 0x8E24AA}, {30, 0x1E88E5},
                                     {40, 0xFDD835}, {50, 0x43A047}, {90, 0x00ACC1}};
    unsigned char h[54] = {'B', 'M'}, px[32 * 32 * 3];
    struct stat st;
    int i, c = 0x9E9E9E;
    FILE *f;
    char rel[64];
    *out = 0;
    if (!s) return;
    snprintf(rel, sizeof rel, "App/icons/poi_%d.bmp", s->cat);
    fpath(out, n, rel);
    if (stat(out, &st) == 0) return;
    for (i = 0; i < (int)(sizeof colours / sizeof *colours); i++)
        if (colours[i][0] == s->cat) c = colours[i][1];
    for (i = 0; i < 32 * 32; i++) {
        px[i * 3] = c & 0xFF;
        px[i * 3 + 1] = (c >> 8) & 0xFF;
        px[i * 3 + 2] = (c >> 16) & 0xFF;
    }
    /* file size, pixel offset, header size, width, height, planes, bits per pixel (little endian) */
    h[2] = (54 + sizeof px) & 0xFF; h[3] = (54 + sizeof px) >> 8;
    h[10] = 54; h[14] = 40; h[18] = 32; h[22] = 32; h[26] = 1; h[28] = 24;
    mkdirs(out);
    f = fopen(out, "wb");
    if (!f) { *out = 0; return; }
    fwrite(h, 1, sizeof h, f);
    fwrite(px, 1, sizeof px, f);
    fclose(f);
}

static int sub_state(const Sub *s)
{
    char k[16];
    const char *v;
    snprintf(k, sizeof k, "%d", s->id);
    v = opt_get("PoiVizCategory", k);
    return v && *v ? atoi(v) % 3 : s->defState;
}

static int next_oid(List *l)
{
    int i, m = 0;
    for (i = 0; i < l->n; i++)
        if (jgeti(l->it[i], "oid", 0) > m) m = jgeti(l->it[i], "oid", 0);
    return m + 1;
}

/* user POI (PoiModel JSON, userpoi true) */
static char *upoi_json(const char *name, int x, int y, int subId, int oid, const char *info)
{
    const Sub *s = sub_by_id(subId);
    Sb e = {0};
    char *r, icon[1024];
    int c = near_city(x, y, 30000);
    if (!s) s = sub_by_id(901);
    poi_icon(icon, sizeof icon, s);
    sb_fmt(&e, ",\"userpoi\":true,\"oid\":%d,\"category_id\":%d,\"subcategory\":%d,\"brand\":0,\"phone\":\"\","
               "\"www\":\"\",\"info\":%J,\"subcategory_name\":%J,\"icon_res_id\":%J",
           oid, s->cat, s->id, info, s->name, icon);
    r = addr_json(3, near_country(x, y), name, c >= 0 ? cities[c].name : "", c + 1, "", "", 0, "", x, y, e.p);
    free(e.p);
    return r;
}

/* adds a POI given by Java or by an API caller; returns its id, -1 if it has no position */
static int add_poi(const char *js)
{
    int x = jgeti(js, "x", 0), y = jgeti(js, "y", 0), id;
    char *name = jgets(js, "name"), *info = jgets(js, "info");
    if (!x && !y) {
        double lo = jgetd(js, "longitude", jgetd(js, "lon", 1000)), la = jgetd(js, "latitude", jgetd(js, "lat", 1000));
        if (lo < 999 && la < 999) { x = (int)(lo * 1e6); y = (int)(la * 1e6); }
    }
    if (!*name) { free(name); name = jgets(js, "alias"); }
    if ((!x && !y) || upoi.n >= upoi.max) { free(name); free(info); return -1; }
    id = next_oid(&upoi);
    l_add(&upoi, upoi_json(*name ? name : "User point", x, y, jgeti(js, "subcategory", 901), id, info), 0);
    free(name);
    free(info);
    l_save(&upoi);
    dirty = 1;
    return id;
}

static void run_activity(const char *cls, const char *params) { post(CB_RUNACT, 0, 0, cls, params); }

static void text_window(const char *text)
{
    Sb b = {0};
    sb_fmt(&b, "msg" SEP "%s", text);
    run_activity("mm.android.GenericTextActivity", b.p);
    free(b.p);
}

static void keyboard(int dlg, const char *js, const char *hint)
{
    char p[300];
    kbd_dlg = dlg;
    free(kbd_json);
    free(kbd_text);
    kbd_json = xdup(js);
    kbd_text = xdup("");
    snprintf(p, sizeof p, "extra_text" SEP "%s" SEP "mode" SEP "3", hint); /* 3: KBM_QWERTY */
    run_activity("mm.android.TextActivity", p);
}

static void append_places(Sb *b, List *l, const char *title, int x, int y, int maxd)
{
    int i, k = 0;
    for (i = 0; i < l->n; i++) {
        char t[200];
        int d = dist_m(x, y, jgeti(l->it[i], "x", 0), jgeti(l->it[i], "y", 0));
        if (maxd && d > maxd) continue;
        if (!k++ && *title) sb_fmt(b, "%s\n", title);
        addr_text(l->it[i], t, sizeof t);
        if (x || y) sb_fmt(b, "  %s - %d m\n", t, d);
        else sb_fmt(b, "  %s\n", t);
    }
    if (k) sb_put(b, "\n");
}

static void text_dialog(int dlg, const char *arg)
{
    Sb b = {0};
    char **names = calloc(NAMES, sizeof *names), p[1024];
    int i, n;
    switch (dlg) {
    case DLG_STATS:
        sb_fmt(&b, "Trip statistics\n\nDistance: %d.%d km\nDriving time: %d:%s%d\nMaximum speed: %d km/h\n"
                   "Average speed: %d km/h\nGPS fixes received: %d\n",
               (int)(trip_m / 1000), (int)(trip_m / 100) % 10, trip_s / 3600, (trip_s / 60) % 60 < 10 ? "0" : "",
               (trip_s / 60) % 60, max_kmh, trip_s ? (int)(trip_m * 3.6 / trip_s) : 0, fixes);
        break;
    case DLG_FAVORITES:
        sb_put(&b, "Favourites\n\n");
        append_places(&b, &favs, "", 0, 0, 0);
        if (!favs.n) sb_put(&b, "No favourite places yet.\n");
        break;
    case DLG_TRACES: case DLG_SAVED_TRACKS: {
        int k = 0;
        sb_put(&b, "Saved routes\n\n");
        fpath(p, sizeof p, "Maps/MapaMapAddins");
        n = list_dir(p, ".trs", names, NAMES);
        for (i = 0; i < n; i++) {
            *strrchr(names[i], '.') = 0;
            if (strcmp(names[i], "START-META")) { sb_fmt(&b, "  %s\n", names[i]); k++; }
        }
        if (!k) sb_put(&b, "No saved routes.\n");
        break;
    }
    case DLG_MULTI_POINT: {
        int x = jgeti(arg, "x", pos_x), y = jgeti(arg, "y", pos_y);
        {
            char a[24], o[24];
            sb_fmt(&b, "Points near N %s E %s\n\n", deg6(y, a), deg6(x, o));
        }
        append_places(&b, &upoi, "User points:", x, y, 2000);
        append_places(&b, &tev, "Traffic events:", x, y, 2000);
        append_places(&b, &favs, "Favourites:", x, y, 2000);
        i = near_city(x, y, 30000);
        if (i >= 0) sb_fmt(&b, "Nearest town: %s - %d m\n", cities[i].name, dist_m(x, y, cities[i].x, cities[i].y));
        break;
    }
    case DLG_MANEUVER_DETAILS: {
        int xs[40], ys[40], total = 0;
        char *r = route_json();
        const char *q = r, *v, *ve;
        sb_put(&b, "Route\n\n");
        n = route_pts(xs, ys);
        for (i = 0; jelem(&q, &v, &ve); i++) {
            char *one = strndup(v, ve - v), t[200];
            if (i > 0 && i < n) total += dist_m(xs[i - 1], ys[i - 1], xs[i], ys[i]);
            addr_text(one, t, sizeof t);
            if (jgeti(one, "x", 0) || jgeti(one, "y", 0))
                sb_fmt(&b, "%d. %s - %d.%d km\n", i + 1, t, total / 1000, (total / 100) % 10);
            free(one);
        }
        if (!r_end) sb_put(&b, "No destination set.\n");
        free(r);
        break;
    }
    case DLG_TRAFFIC:
        sb_put(&b, "Traffic events\n\n");
        append_places(&b, &tev, "", 0, 0, 0);
        if (!tev.n) sb_put(&b, "No traffic events.\n");
        break;
    }
    for (i = 0; i < NAMES; i++) free(names[i]);
    free(names);
    if (b.p) text_window(b.p);
    free(b.p);
}

static void keyboard_done(int ok)
{
    int dlg = kbd_dlg, x = jgeti(kbd_json, "x", 0), y = jgeti(kbd_json, "y", 0), i;
    kbd_dlg = -1;
    if (!ok || !kbd_text || !*kbd_text) return;
    switch (dlg) {
    case DLG_ADD_USER_POI:
        if (upoi.n < upoi.max && (x || y)) {
            l_add(&upoi, upoi_json(kbd_text, x, y, 901, next_oid(&upoi), ""), 0);
            l_save(&upoi);
            msg("Point added");
        }
        break;
    case DLG_EDIT_POI:
        if ((i = l_find_i(&upoi, "oid", jgeti(kbd_json, "oid", -1))) >= 0) { jput_s(&upoi.it[i], "name", kbd_text); l_save(&upoi); }
        break;
    case DLG_ADD_TRAFFIC_EVENT:
        if (tev.n < tev.max && (x || y)) {
            Sb e = {0};
            sb_fmt(&e, ",\"oid\":%d,\"icon_res_id\":\"\"", next_oid(&tev));
            l_add(&tev, addr_json(6, near_country(x, y), "Road blockade", "", 0, "", "", 0, "", x, y, e.p), 0);
            jput_s(&tev.it[tev.n - 1], "description", kbd_text);
            free(e.p);
            l_save(&tev);
            msg("Traffic event added");
        }
        break;
    case DLG_EDIT_TRAFFIC_EVENT:
        if ((i = l_find_i(&tev, "oid", jgeti(kbd_json, "oid", -1))) >= 0) { jput_s(&tev.it[i], "description", kbd_text); l_save(&tev); }
        break;
    case DLG_ADD_FAV:
        if (x || y) {
            char *j = jset_s(kbd_json, "name", kbd_text);
            jput_i(&j, "type", 4);
            l_del(&favs, l_find_xy(&favs, x, y));
            l_add(&favs, j, 1);
            l_save(&favs);
        }
        break;
    }
    dirty = 1;
}

static void lists_load(void)
{
    l_load(&favs);
    l_load(&hist);
    l_load(&picks);
    l_load(&upoi);
    l_load(&tev);
}

static void save_state(void)
{
    char t[32];
    snprintf(t, sizeof t, "%d", pos_x);
    opt_put("State", "LastX", t);
    snprintf(t, sizeof t, "%d", pos_y);
    opt_put("State", "LastY", t);
    snprintf(t, sizeof t, "%d", zoom);
    opt_put("State", "Zoom", t);
    opt_save();
}

/* ================================================================== JNI: library, Natives */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK) cache(env);
    return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_mm_natives_Natives_NativeInit(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mu);
    loaded = 0; /* each start reads the app's data folder (options, lists) again */
    pthread_mutex_unlock(&mu);
    enter(env);
    cache(env);
    quit = exiting = 0;
    dirty = 1;
    leave(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_mm_natives_Natives_NativeInitialized(JNIEnv *env, jclass cls) { return inited; }

JNIEXPORT void JNICALL Java_mm_natives_Natives_SetViewSize(JNIEnv *env, jclass cls, jint w, jint h)
{
    enter(env);
    if (w > 0 && h > 0 && w <= 8192 && h <= 8192 && (w != vw || h != vh)) {
        int *p = realloc(pix, (size_t)w * h * sizeof *pix);
        if (p) { pix = p; vw = w; vh = h; }
    }
    wake();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_Natives_SignalPause(JNIEnv *env, jclass cls) { enter(env); paused = 1; leave(env); }

JNIEXPORT void JNICALL Java_mm_natives_Natives_SignalResume(JNIEnv *env, jclass cls) { enter(env); paused = 0; wake(); leave(env); }

JNIEXPORT jint JNICALL Java_mm_natives_Natives_SignalExit(JNIEnv *env, jclass cls)
{
    enter(env);
    save_state();
    exiting = 1;
    rec_path[0] = 0;
    post(CB_GOODBYE, 0, 0, NULL, NULL);
    leave(env);
    return 0;
}

JNIEXPORT jintArray JNICALL Java_mm_natives_Natives_GetPaintBlock(JNIEnv *env, jclass cls)
{
    jintArray a = NULL;
    enter(env);
    if (pix && vw > 0 && vh > 0 && (a = (*env)->NewIntArray(env, vw * vh)))
        (*env)->SetIntArrayRegion(env, a, 0, vw * vh, (jint *)pix);
    leave(env);
    return a;
}

static void unlock_flush_lock(JNIEnv *env)
{
    depth--;
    pthread_mutex_unlock(&mu);
    flush(env);
    pthread_mutex_lock(&mu);
    depth++;
}

JNIEXPORT jint JNICALL Java_mm_natives_Natives_NativeLoop(JNIEnv *env, jclass cls, jstring enterText)
{
    enter(env);
    quit = 0;
    post(CB_DIALOG, 1, 0, "{}", NULL);
    post(CB_MAPREADY, 0, 0, NULL, NULL);
    post(CB_VIEWMODE, 0, 0, NULL, NULL);
    post(CB_ZOOM, zoom, 0, NULL, NULL);
    inited = 1;
    post(CB_APPEVENT, 0, 0, NULL, NULL);
    if (opt_int("Gps", "GpsUsed")) post(CB_GPSOPEN, 0, 0, NULL, NULL);
    dirty = 1;
    while (!quit) {
        long long t = now_ms();
        struct timespec ts;
        int wait;
        if (zdir && t - zt >= 300) {
            zoom_to(zdir > 0 ? zoom * 2 / 3 : zoom * 3 / 2);
            zt = t;
        }
        if (active() && !exiting && t - nav_t >= 1000) {
            nav_tick();
            nav_t = t;
        }
        if (dirty && !paused && !exiting && pix) {
            draw();
            dirty = 0;
            post(CB_INVALIDATE, vw, vh, NULL, NULL);
        }
        if (cbn) {
            unlock_flush_lock(env);
            continue;
        }
        wait = zdir ? 300 : 1000;
        t = now_ms() + wait;
        ts.tv_sec = t / 1000;
        ts.tv_nsec = (t % 1000) * 1000000;
        if (!quit) pthread_cond_timedwait(&cv, &mu, &ts);
    }
    inited = 0;
    save_state();
    leave(env);
    return 0;
}

JNIEXPORT void JNICALL Java_mm_natives_Natives_Release(JNIEnv *env, jclass cls)
{
    enter(env);
    quit = 1;
    inited = 0;
    rec_path[0] = 0;
    pthread_cond_broadcast(&cv);
    leave(env);
}

/* ================================================================== JNI: NativesTools */

JNIEXPORT void JNICALL Java_mm_natives_NativesTools_showDialogNative(JNIEnv *env, jclass cls, jint dlg, jstring jmsg)
{
    char *m = jstr(env, jmsg);
    enter(env);
    switch (dlg) {
    case DLG_GPS_RECORD: rec_toggle(); break;
    case DLG_ADD_USER_POI: keyboard(dlg, m, "Name of the new point"); break;
    case DLG_EDIT_POI: keyboard(dlg, m, "New name of the point"); break;
    case DLG_ADD_TRAFFIC_EVENT: keyboard(dlg, m, "Description of the blockade"); break;
    case DLG_EDIT_TRAFFIC_EVENT: keyboard(dlg, m, "New description of the event"); break;
    case DLG_ADD_FAV: keyboard(dlg, m, "Name of the favourite place"); break;
    case DLG_KEYBOARD: keyboard(dlg, m, m); break;
    case DLG_STATS: case DLG_FAVORITES: case DLG_TRACES: case DLG_SAVED_TRACKS: case DLG_MULTI_POINT:
    case DLG_MANEUVER_DETAILS: case DLG_TRAFFIC:
        text_dialog(dlg, m);
        break;
    default: break; /* the stand-in draws no engine dialogs */
    }
    leave(env);
    free(m);
}

JNIEXPORT void JNICALL Java_mm_natives_NativesTools_passEnteredText(JNIEnv *env, jclass cls, jstring text)
{
    char *t = jstr(env, text);
    enter(env);
    free(kbd_text);
    kbd_text = t;
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_NativesTools_passActionToNativeDialog(JNIEnv *env, jclass cls, jint dialogID, jint btnID)
{
    enter(env);
    if (dialogID == DLG_KEYBOARD && kbd_dlg >= 0) keyboard_done(btnID == 1);
    wake();
    leave(env);
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_GetRouteStats(JNIEnv *env, jclass cls)
{
    int xs[40], ys[40], n, i, dvia = 0, dend = 0, kmh;
    Sb b = {0};
    enter(env);
    n = r_end ? route_pts(xs, ys) : 0;
    for (i = 0; i < n; i++) sb_fmt(&b, "%d %d ", xs[i], ys[i]);
    if (n >= 2) {
        int s = active() ? (r_seg < 1 ? 1 : r_seg) : 1, px = active() ? pos_x : xs[0], py = active() ? pos_y : ys[0];
        if (s < n) {
            dvia = dend = dist_m(px, py, xs[s], ys[s]);
            for (i = s; i + 1 < n; i++) dend += dist_m(xs[i], ys[i], xs[i + 1], ys[i + 1]);
        }
    }
    kmh = pos_kmh > 30 ? pos_kmh : 50;
    if (cbn < 64) { /* (navigation, points, distance and time to the next point, to the end) */
        post(CB_ROUTESTATS, active(), dvia, b.p ? b.p : "", NULL);
        cbq[cbn - 1].c = (int)(dvia * 3.6 / kmh);
        cbq[cbn - 1].d = dend;
        cbq[cbn - 1].e = (int)(dend * 3.6 / kmh);
    }
    free(b.p);
    leave(env);
    return 0;
}

JNIEXPORT jobjectArray JNICALL Java_mm_natives_NativesTools_getMapInfo(JNIEnv *env, jclass cls)
{
    char p[1024], *dirs[NAMES], serial[16] = "", *res[2];
    unsigned char lic[40];
    int n, i, found = -1;
    FILE *f;
    jobjectArray a;
    Sb b = {0};
    enter(env);
    fpath(p, sizeof p, "App/mapamap3.lic");
    if ((f = fopen(p, "rb"))) { /* serial: 6 bytes at offset 25, as LicenseReader reads it */
        if (fread(lic, 1, 31, f) == 31) snprintf(serial, sizeof serial, "%02X%02X%02X%02X%02X%02X", lic[25], lic[26], lic[27], lic[28], lic[29], lic[30]);
        fclose(f);
    }
    fpath(p, sizeof p, "Maps");
    n = list_dir(p, NULL, dirs, NAMES);
    for (i = 0; i < n; i++) {
        char c[1200];
        struct stat st;
        snprintf(c, sizeof c, "%s/%s/countries.txt", p, dirs[i]);
        if (found < 0 && !stat(c, &st)) found = i;
    }
    /* serial^name^mapState^licState^format $ application map format */
    sb_fmt(&b, "%s^%s^%d^%d^3", serial, found >= 0 ? dirs[found] : "Europe", found >= 0 ? 2 : 0, serial[0] ? 1 : 0);
    if (found >= 0) { /* ^area^state for each key of countries.txt's first section: Installed when its folder is there */
        char c[1600], line[256];
        int sections = 0;
        snprintf(c, sizeof c, "%s/%s/countries.txt", p, dirs[found]);
        if ((f = fopen(c, "r"))) {
            while (fgets(line, sizeof line, f) && !(strchr(line, '[') && ++sections > 1)) {
                char *eq = strchr(line, '='), *k = line;
                struct stat st;
                if (!eq) continue;
                if (!strncmp(k, "\xEF\xBB\xBF", 3)) k += 3;
                *eq = 0;
                snprintf(c, sizeof c, "%s/%s/%s", p, dirs[found], k);
                sb_fmt(&b, "^%s^%d", k, stat(c, &st) ? 0 : 2);
            }
            fclose(f);
        }
    }
    sb_fmt(&b, "$3");
    for (i = 0; i < n; i++) free(dirs[i]);
    res[0] = b.p;
    res[1] = serial;
    leave(env);
    a = strarr(env, res, 2);
    free(b.p);
    return a;
}

static void gps_fix(int lat, int lon, int kmh, int brg)
{
    if (has_fix && fixes) {
        int d = dist_m(pos_x, pos_y, lon, lat);
        if (d < 5000) trip_m += d;
        trip_s++;
    }
    if (kmh > max_kmh) max_kmh = kmh;
    fixes++;
    has_fix = 1;
    if (r_status == ST_SIMULATING) return; /* the simulated car owns the position */
    pos_x = lon;
    pos_y = lat;
    pos_kmh = kmh;
    pos_brg = brg;
    rec_point(lon, lat, kmh, brg);
    if (tracking) { cx = lon; cy = lat; }
    wake();
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_SendGpsData(JNIEnv *env, jclass cls, jint type, jstring data)
{
    char *s = jstr(env, data), *f[12], *p = s;
    int n = 0;
    while (n < 12) { /* colon-separated, empty fields kept */
        f[n++] = p;
        if (!(p = strchr(p, ':'))) break;
        *p++ = 0;
    }
    enter(env);
    if (!strcmp(f[0], "RMC") && n >= 4 && *f[2] && *f[3])
        gps_fix(atoi(f[2]), atoi(f[3]), n > 5 ? atoi(f[5]) : 0, n > 6 ? atoi(f[6]) : 0);
    else if (!strcmp(f[0], "EVT") && n >= 2 && (atoi(f[1]) == 4 || atoi(f[1]) == 1))
        has_fix = 0; /* FIX_LOST, DISCONNECTED */
    leave(env);
    free(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_GetGPSdata(JNIEnv *env, jclass cls, jdouble lon, jdouble lat, jdouble alt,
                                                             jfloat a, jfloat b, jfloat speed)
{
    enter(env);
    gps_fix((int)(lat * 1e6), (int)(lon * 1e6), (int)(speed * 3.6), pos_brg);
    leave(env);
    return 0;
}

static void set_destination(char *js, int navigate)
{
    free(r_start);
    free(r_end);
    r_start = NULL;
    l_clear(&vias);
    r_name[0] = 0;
    r_end = js;
    hist_add(js);
    if (navigate) calc();
    else {
        cx = pin_x = jgeti(js, "x", 0);
        cy = pin_y = jgeti(js, "y", 0);
        set_tracking(0);
        points_changed();
    }
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_GoToXY(JNIEnv *env, jclass cls, jint x, jint y, jstring title, jboolean reroute)
{
    char *t = jstr(env, title), *js;
    enter(env);
    js = map_point(x, y, 5);
    jput_s(&js, "name", t);
    set_destination(js, reroute);
    leave(env);
    free(t);
    return 0;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_GoToAddress(JNIEnv *env, jclass cls, jstring jcountry, jstring jcity, jstring jstreet,
                                                              jstring jnum, jstring jzip, jboolean navigate, jstring jalias)
{
    char *co = jstr(env, jcountry), *ci = jstr(env, jcity), *st = jstr(env, jstreet), *nu = jstr(env, jnum),
         *zi = jstr(env, jzip), *al = jstr(env, jalias), name[96];
    const Country *c = &countries[0];
    int i, k = -1, x, y, ret = 0;
    enter(env);
    for (i = 0; i < NCOUNTRY; i++)
        if (*co && (ieq(countries[i].name, co) || atoi(co) == countries[i].id)) c = &countries[i];
    for (i = 0; i < NCITY && k < 0; i++)
        if (*ci && cities[i].country == c->id && iprefix(cities[i].name, ci)) k = i;
    if (!*ci) ret = 4;
    else {
        x = k >= 0 ? cities[k].x : c->x;
        y = k >= 0 ? cities[k].y : c->y;
        if (k < 0) polar_pt(c->x, c->y, 20000 + hashs(ci) % 150000, hashs(ci) % 360, &x, &y);
        if (*st) polar_pt(x, y, 300 + hashs(st) % 2500, hashs(st) / 7 % 360, &x, &y);
        titled(k >= 0 ? cities[k].name : ci, name, sizeof name);
        set_destination(addr_json(2, c->id, al, name, k + 1, *zi ? zi : k >= 0 ? cities[k].postal : "", st,
                                  *st ? (int)(hashs(st) % 90000) + 1 : 0, nu, x, y, NULL), navigate);
    }
    leave(env);
    free(co); free(ci); free(st); free(nu); free(zi); free(al);
    return ret;
}

static int load_trs(const char *name)
{
    char p[1024], rel[600], *x;
    int n;
    if (name[0] == '/') snprintf(p, sizeof p, "%s", name);
    else {
        snprintf(rel, sizeof rel, "Maps/MapaMapAddins/%s%s", name, strstr(name, ".trs") ? "" : ".trs");
        fpath(p, sizeof p, rel);
    }
    if (!(x = read_file(p))) return 0;
    n = route_from_xml(x);
    free(x);
    if (n) {
        if (active()) { r_ox = pos_x; r_oy = pos_y; r_seg = 1; }
        route_changed();
    }
    return n;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_GoToTrsFile(JNIEnv *env, jclass cls, jstring file, jboolean navigate)
{
    char *f = jstr(env, file);
    int ok;
    enter(env);
    ok = load_trs(f) > 0;
    if (ok && navigate) calc();
    if (!ok) msg("The route file cannot be read");
    leave(env);
    free(f);
    return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_GetRouterStatus(JNIEnv *env, jclass cls)
{
    int s;
    enter(env);
    s = r_status;
    post(CB_ROUTERSTATUS, s, 0, NULL, NULL);
    leave(env);
    return s;
}

/* touch: down 200, up 100 (keyPress/keyRelease); motion 788 move, 789/790 zoom out/in, 791 zoom start */
JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_keyPress(JNIEnv *env, jclass cls, jint key, jint x, jint y)
{
    enter(env);
    if (key == 200) {
        dn_x = x; dn_y = y; dn_cx = cx; dn_cy = cy;
        moved = pinch = 0;
    }
    leave(env);
    return 0;
}

static char *tap_json(int px, int py)
{
    int x, y, i, best = -1, bd = 24 * 24;
    List *ls[3] = {&upoi, &tev, &favs}, *bl = NULL;
    unproj(px, py, &x, &y);
    for (i = 0; i < 3; i++) {
        int j;
        for (j = 0; j < ls[i]->n; j++) {
            double qx, qy;
            int d;
            proj(jgeti(ls[i]->it[j], "x", 0), jgeti(ls[i]->it[j], "y", 0), &qx, &qy);
            d = (int)((qx - px) * (qx - px) + (qy - py) * (qy - py));
            if (d < bd) { bd = d; best = j; bl = ls[i]; }
        }
    }
    return bl ? xdup(bl->it[best]) : map_point(x, y, 5);
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_keyRelease(JNIEnv *env, jclass cls, jint key, jint x, jint y)
{
    enter(env);
    if (key == 100 && !moved && !pinch && vw > 0) {
        char *js = tap_json(x, y);
        long long t = now_ms();
        int dbl = t - tap_t < 400 && abs(x - tap_x) < 40 && abs(y - tap_y) < 40;
        post(dbl ? CB_DTAP : CB_TAP, 0, 0, js, NULL);
        if (dbl) { pin_x = jgeti(js, "x", 0); pin_y = jgeti(js, "y", 0); dirty = 1; }
        tap_t = dbl ? 0 : t;
        tap_x = x;
        tap_y = y;
        free(js);
    }
    wake();
    leave(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_motionEvent(JNIEnv *env, jclass cls, jint type, jint a, jint b)
{
    enter(env);
    if (type == 788 && vw > 0 && (moved || abs(a - dn_x) + abs(b - dn_y) > 12)) {
        int x, y;
        moved = 1;
        set_tracking(0);
        cx = dn_cx; /* the map moves with the finger from where it was at touch down */
        cy = dn_cy;
        unproj(vw / 2 + dn_x - a, vh / 2 + dn_y - b, &x, &y);
        cx = x;
        cy = y;
    } else if (type == 791) {
        pinch = 1;
        zbase = zoom;
    } else if ((type == 789 || type == 790) && a > 0 && zbase > 0) {
        zoom_to(type == 789 ? (int)((long long)zbase * a / 100) : (int)((long long)zbase * 100 / a));
    }
    wake();
    leave(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_hardwareKeyPress(JNIEnv *env, jclass cls, jint key)
{
    enter(env);
    if (key == 24 || key == 25) { /* volume keys change the voice volume */
        char t[16];
        int v = opt_int("SoundVideo", "VoiceVolume") + (key == 24 ? 10 : -10);
        v = v < 0 ? 0 : v > 100 ? 100 : v;
        snprintf(t, sizeof t, "%d", v);
        opt_put("SoundVideo", "VoiceVolume", t);
        opt_save();
        notify_opt("SoundVideo", "VoiceVolume");
        post(CB_VOLUME, v, 1, NULL, NULL);
    } else if (key == 4) {
        sel_mode = 0;
    }
    leave(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_hardwareKeyRelease(JNIEnv *env, jclass cls, jint key) { return 0; }

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_CenterToXY(JNIEnv *env, jclass cls, jint x, jint y)
{
    enter(env);
    set_tracking(0);
    cx = x;
    cy = y;
    wake();
    leave(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_BattLevel(JNIEnv *env, jclass cls, jint present, jint charger, jint logged, jint seconds) { return 0; }

JNIEXPORT jint JNICALL Java_mm_natives_NativesTools_GoToRoute(JNIEnv *env, jclass cls, jintArray ids, jobjectArray names, jboolean navigate)
{
    int n = ids ? (*env)->GetArrayLength(env, ids) / 2 : 0, i;
    jint *c;
    if (n < 2) return 4;
    c = (*env)->GetIntArrayElements(env, ids, NULL);
    enter(env);
    route_clear();
    for (i = 0; i < n && i < 32; i++) {
        char *nm = NULL, *js;
        if (names && i < (*env)->GetArrayLength(env, names)) {
            jstring s = (*env)->GetObjectArrayElement(env, names, i);
            nm = jstr(env, s);
            if (s) (*env)->DeleteLocalRef(env, s);
        }
        js = map_point(c[2 * i], c[2 * i + 1], 5);
        if (nm) jput_s(&js, "name", nm);
        free(nm);
        if (i == 0) r_start = js;
        else if (i == n - 1 || i == 31) r_end = js;
        else l_add(&vias, js, 0);
    }
    hist_add(r_end);
    if (navigate) calc();
    else points_changed();
    leave(env);
    (*env)->ReleaseIntArrayElements(env, ids, c, JNI_ABORT);
    return 0;
}

static const char *LICENCE_TEXT =
    "Licence agreement\n\n"
    "This copy of the navigation software is licensed, not sold. The licence is bound to the serial "
    "number shown in the About screen. Maps, voice messages and points of interest remain the property "
    "of their owners and may be used only together with this software.\n\n"
    "The software is provided as is, without warranty of any kind. Always follow the road signs and "
    "the traffic rules; the driver alone is responsible for driving safely.";
static const char *COPYRIGHT_TEXT =
    "Map data \xc2\xa9 their respective owners.\n"
    "Navigation engine: stand-in build without map rendering, routing or geocoding.";

JNIEXPORT jstring JNICALL Java_mm_natives_NativesTools_getTextFromPak(JNIEnv *env, jclass cls, jint id)
{
    return (*env)->NewStringUTF(env, id == 1478 ? LICENCE_TEXT : id == 2004 ? COPYRIGHT_TEXT : "");
}

JNIEXPORT jobjectArray JNICALL Java_mm_natives_NativesTools_getLanguages(JNIEnv *env, jclass cls)
{
    return strarr(env, (char **)languages, 4);
}

JNIEXPORT jstring JNICALL Java_mm_natives_NativesTools_getCurrentLanguage(JNIEnv *env, jclass cls)
{
    char *r;
    enter(env);
    r = xdup(opt_get("App", "Language"));
    leave(env);
    return jret(env, r);
}

JNIEXPORT void JNICALL Java_mm_natives_NativesTools_selectLang(JNIEnv *env, jclass cls, jstring lang)
{
    char *l = jstr(env, lang);
    enter(env);
    opt_put("App", "Language", l);
    opt_save();
    notify_opt("App", "Language");
    leave(env);
    free(l);
}

/* voices: the folders of Maps/Komunikaty */
static int voices(char **out)
{
    char p[1024];
    int n;
    fpath(p, sizeof p, "Maps/Komunikaty");
    n = list_dir(p, NULL, out, NAMES);
    if (!n) out[n++] = xdup("Default");
    return n;
}

JNIEXPORT jobjectArray JNICALL Java_mm_natives_NativesTools_getVoices(JNIEnv *env, jclass cls)
{
    char *v[NAMES];
    int n, i;
    jobjectArray a;
    enter(env);
    n = voices(v);
    leave(env);
    a = strarr(env, v, n);
    for (i = 0; i < n; i++) free(v[i]);
    return a;
}

JNIEXPORT void JNICALL Java_mm_natives_NativesTools_setVoice(JNIEnv *env, jclass cls, jstring voice)
{
    char *v = jstr(env, voice);
    enter(env);
    opt_put("SoundVideo", "Voice", v);
    opt_save();
    notify_opt("SoundVideo", "Voice");
    leave(env);
    free(v);
}

JNIEXPORT jstring JNICALL Java_mm_natives_NativesTools_getCurrentVoice(JNIEnv *env, jclass cls)
{
    char *v[NAMES], *r;
    int n, i;
    enter(env);
    r = xdup(opt_get("SoundVideo", "Voice"));
    if (!*r) {
        n = voices(v);
        free(r);
        r = xdup(v[0]);
        for (i = 0; i < n; i++) free(v[i]);
    }
    leave(env);
    return jret(env, r);
}

JNIEXPORT void JNICALL Java_mm_natives_NativesTools_exportTrace(JNIEnv *env, jclass cls, jint mode, jstring file)
{
    char *f = jstr(env, file);
    enter(env);
    export_trace(mode, f);
    leave(env);
    free(f);
}

JNIEXPORT jboolean JNICALL Java_mm_natives_NativesTools_importTraceFile(JNIEnv *env, jclass cls, jstring file)
{
    char *f = jstr(env, file);
    int ok;
    enter(env);
    ok = import_trace(f);
    leave(env);
    free(f);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ================================================================== JNI: geocoder */

JNIEXPORT jobjectArray JNICALL Java_mm_natives_NativeGeocoder_GetCountryList(JNIEnv *env, jclass cls)
{
    char *v[2 * NCOUNTRY], ids[NCOUNTRY][8];
    int i;
    for (i = 0; i < NCOUNTRY; i++) {
        snprintf(ids[i], 8, "%d", countries[i].id);
        v[2 * i] = ids[i];
        v[2 * i + 1] = (char *)countries[i].name;
    }
    return strarr(env, v, 2 * NCOUNTRY);
}

static void add_entry(Sb *b, int *n, char *js)
{
    sb_fmt(b, "%s%s", *n ? "," : "", js);
    (*n)++;
    free(js);
}

/* street plan indexes: a town of the table has a street plan (cityIndexTT != 0, AddressSearchFragment
   then opens the street field), a known street has house numbers (streetIndexTT != 0) */
static char *tt(char *js, int city, int street)
{
    jput_i(&js, "cityIndexTT", city);
    jput_i(&js, "streetIndexTT", street);
    return js;
}

/* geocoder modes: 1 city, 2 street, 3 number, 4 zip (NativeLocationManager.GeocoderMode) */
static char *geocode(int country, int mode, const char *in)
{
    Sb b = {0};
    const Country *co = country_by_id(country);
    int n = 0, i, exact = 0, bx = jgeti(in, "x", 0), by = jgeti(in, "y", 0), cid = jgeti(in, "cityID", 0), x, y;
    int ctt = jgeti(in, "cityIndexTT", 0), stt = jgeti(in, "streetIndexTT", 0);
    char *city = jgets(in, "cityName"), *street = jgets(in, "streetName"), *num = jgets(in, "streetNumber"),
         *zip = jgets(in, "postalCode"), t[128];
    const char *letters = LETTERS;
    if (!bx && !by) { bx = co->x; by = co->y; }
    sb_put(&b, "[");
    switch (mode) {
    case 1:
        for (i = 0; i < NCITY && n < 20; i++) {
            if (cities[i].country != co->id || !iprefix(cities[i].name, city)) continue;
            exact |= ieq(cities[i].name, city);
            add_entry(&b, &n, tt(addr_json(2, co->id, "", cities[i].name, i + 1, cities[i].postal, "", 0, "", cities[i].x,
                                           cities[i].y, NULL), i + 1, 0));
        }
        if (*city && !exact) {
            titled(city, t, sizeof t);
            polar_pt(co->x, co->y, 20000 + hashs(t) % 150000, hashs(t) % 360, &x, &y);
            add_entry(&b, &n, addr_json(2, co->id, "", t, 1000 + (int)(hashs(t) % 100000), "", "", 0, "", x, y, NULL));
        }
        break;
    case 2:
        for (i = 0; i < NSTREET && n < 20; i++) {
            if (!iprefix(streets[i], street)) continue;
            exact |= ieq(streets[i], street);
            polar_pt(bx, by, 300 + hashs(streets[i]) % 2500, hashs(streets[i]) / 7 % 360, &x, &y);
            add_entry(&b, &n, tt(addr_json(2, co->id, "", city, cid, zip, streets[i], 100 + i, "", x, y, NULL), ctt, 100 + i));
        }
        if (*street && !exact) {
            titled(street, t, sizeof t);
            polar_pt(bx, by, 300 + hashs(t) % 2500, hashs(t) / 7 % 360, &x, &y);
            add_entry(&b, &n, tt(addr_json(2, co->id, "", city, cid, zip, t, 1000 + (int)(hashs(t) % 90000), "", x, y, NULL), ctt, 0));
        }
        break;
    case 3:
        letters = DIGITS;
        for (i = 1; i <= (*num ? 1 : 10); i++) {
            char nb[24];
            snprintf(nb, sizeof nb, "%s", *num ? num : "");
            if (!*num) snprintf(nb, sizeof nb, "%d", i);
            offset_pt(bx, by, atoi(nb) * 12.0, (atoi(nb) % 2) * 15.0, &x, &y);
            add_entry(&b, &n, tt(addr_json(2, co->id, "", city, cid, zip, street, jgeti(in, "streetID", 0), nb, x, y, NULL), ctt, stt));
        }
        break;
    case 4:
        letters = DIGITS;
        if (*zip) add_entry(&b, &n, tt(addr_json(2, co->id, "", city, cid, zip, street, jgeti(in, "streetID", 0), num, bx, by, NULL), ctt, stt));
        break;
    }
    sb_fmt(&b, "%s{\"lettersleft\":%J}]", n ? "," : "", letters);
    free(city); free(street); free(num); free(zip);
    return sb_take(&b);
}

JNIEXPORT jstring JNICALL Java_mm_natives_NativeGeocoder_GetLocationList(JNIEnv *env, jclass cls, jint countryId, jint mode, jstring address)
{
    char *a = jstr(env, address), *r;
    enter(env);
    r = geocode(countryId, mode, a);
    leave(env);
    free(a);
    return jret(env, r);
}

/* ================================================================== JNI: NativeLocationManager */

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_acceptCurrentSuggesterSelection(JNIEnv *env, jclass cls, jint mode, jstring address)
{
    char *a = jstr(env, address);
    int i;
    enter(env);
    jput_i(&a, "geomode", mode);
    for (i = picks.n - 1; i >= 0; i--)
        if (jgeti(picks.it[i], "geomode", -1) == mode && jgeti(picks.it[i], "x", 0) == jgeti(a, "x", 1) &&
            jgeti(picks.it[i], "y", 0) == jgeti(a, "y", 1))
            l_del(&picks, i);
    l_add(&picks, a, 1);
    l_save(&picks);
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_showCurrentLocation(JNIEnv *env, jclass cls)
{
    enter(env);
    tracking = 0;
    set_tracking(1);
    wake();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_ShowMapView(JNIEnv *env, jclass cls)
{
    enter(env);
    sel_mode = 1;
    wake();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_StopTracking(JNIEnv *env, jclass cls)
{
    enter(env);
    set_tracking(0);
    leave(env);
}

JNIEXPORT jintArray JNICALL Java_mm_natives_NativeLocationManager_getRecentCoordinates(JNIEnv *env, jclass cls)
{
    jint v[2];
    jintArray a = (*env)->NewIntArray(env, 2);
    enter(env);
    v[0] = pos_y;
    v[1] = pos_x;
    leave(env);
    if (a) (*env)->SetIntArrayRegion(env, a, 0, 2, v);
    return a;
}

JNIEXPORT jstring JNICALL Java_mm_natives_NativeLocationManager_getRecentlySearchedLocations__ILjava_lang_String_2(JNIEnv *env, jclass cls, jint mode, jstring address)
{
    char *a = jstr(env, address);
    Sb b = {0};
    int i, n = 0, country, cid;
    enter(env);
    country = jgeti(a, "countryID", -1);
    cid = jgeti(a, "cityID", 0);
    sb_put(&b, "[");
    for (i = 0; i < picks.n; i++) {
        const char *p = picks.it[i];
        if (jgeti(p, "geomode", -1) != mode || (country != -1 && jgeti(p, "countryID", -1) != country)) continue;
        if (mode >= 2 && cid && jgeti(p, "cityID", 0) != cid) continue;
        sb_fmt(&b, "%s%s", n++ ? "," : "", p);
    }
    sb_put(&b, "]");
    leave(env);
    free(a);
    return jret(env, sb_take(&b));
}

JNIEXPORT jstring JNICALL Java_mm_natives_NativeLocationManager_getRecentLocationNative(JNIEnv *env, jclass cls, jboolean isDestination, jint country)
{
    List *l;
    char *r = NULL;
    int i;
    enter(env);
    l = isDestination ? &hist : &picks;
    for (i = 0; i < l->n && !r; i++)
        if (country == -1 || jgeti(l->it[i], "countryID", -1) == country) r = xdup(l->it[i]);
    leave(env);
    return jret(env, r);
}

JNIEXPORT jstring JNICALL Java_mm_natives_NativeLocationManager_getRecentLocationHistoryList(JNIEnv *env, jclass cls)
{
    char *r;
    enter(env);
    r = l_json(&hist);
    leave(env);
    return jret(env, r);
}

JNIEXPORT jstring JNICALL Java_mm_natives_NativeLocationManager_getFavoriteLocationsList(JNIEnv *env, jclass cls)
{
    char *r;
    enter(env);
    r = l_json(&favs);
    leave(env);
    return jret(env, r);
}

/* a road id for points near a known town, -1 elsewhere */
JNIEXPORT jlong JNICALL Java_mm_natives_NativeLocationManager_isRoadAvailableNative(JNIEnv *env, jclass cls, jdouble x, jdouble y)
{
    int ix = (int)(x * 1e6), iy = (int)(y * 1e6);
    char t[32];
    if (near_city(ix, iy, 30000) < 0) return -1;
    snprintf(t, sizeof t, "%d:%d", ix / 2000, iy / 2000);
    return 1 + hashs(t) % 1000000;
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_addLocationToFavorites(JNIEnv *env, jclass cls, jstring label, jstring address)
{
    char *l = jstr(env, label), *a = jstr(env, address);
    enter(env);
    if (*ws(a) == '{') {
        jput_s(&a, "name", l);
        jput_i(&a, "type", 4);
        l_del(&favs, l_find_xy(&favs, jgeti(a, "x", 0), jgeti(a, "y", 0)));
        l_add(&favs, a, 1);
        a = NULL;
        l_save(&favs);
        dirty = 1;
    }
    leave(env);
    free(l);
    free(a);
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_deleteFavLocation(JNIEnv *env, jclass cls, jstring address)
{
    char *a = jstr(env, address);
    enter(env);
    l_del(&favs, l_find_xy(&favs, jgeti(a, "x", 0), jgeti(a, "y", 0)));
    l_save(&favs);
    dirty = 1;
    leave(env);
    free(a);
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_renameFavLoc(JNIEnv *env, jclass cls, jstring from, jstring to)
{
    char *f = jstr(env, from), *t = jstr(env, to);
    int i;
    enter(env);
    for (i = 0; i < favs.n; i++) {
        char *nm = jgets(favs.it[i], "name");
        int hit = !strcmp(nm, f);
        free(nm);
        if (hit) { jput_s(&favs.it[i], "name", t); break; }
    }
    l_save(&favs);
    leave(env);
    free(f);
    free(t);
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_removeRecentLocation(JNIEnv *env, jclass cls, jstring address)
{
    char *a = jstr(env, address);
    enter(env);
    l_del(&hist, l_find_xy(&hist, jgeti(a, "x", 0), jgeti(a, "y", 0)));
    l_save(&hist);
    leave(env);
    free(a);
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_RemovePoi(JNIEnv *env, jclass cls, jint id)
{
    enter(env);
    l_del(&upoi, l_find_i(&upoi, "oid", id));
    l_save(&upoi);
    wake();
    leave(env);
}

JNIEXPORT jint JNICALL Java_mm_natives_NativeLocationManager_AddPoi(JNIEnv *env, jclass cls, jstring poi)
{
    char *p = jstr(env, poi);
    int id;
    enter(env);
    id = add_poi(p);
    wake();
    leave(env);
    free(p);
    return id;
}

JNIEXPORT void JNICALL Java_mm_natives_NativeLocationManager_RemoveTrafficEvent(JNIEnv *env, jclass cls, jlong id)
{
    enter(env);
    l_del(&tev, l_find_i(&tev, "oid", id));
    l_save(&tev);
    wake();
    leave(env);
}

/* ================================================================== JNI: MapController */

JNIEXPORT void JNICALL Java_mm_natives_map_MapController_ShowLocation(JNIEnv *env, jclass cls, jint x, jint y)
{
    enter(env);
    set_tracking(0);
    cx = pin_x = x;
    cy = pin_y = y;
    wake();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_map_MapController_ToggleNorth(JNIEnv *env, jclass cls)
{
    enter(env);
    north = !north;
    azi = north ? 0 : pos_brg;
    post(CB_AZI, azi, 0, NULL, NULL);
    wake();
    leave(env);
}

JNIEXPORT jint JNICALL Java_mm_natives_map_MapController_GetZoom(JNIEnv *env, jclass cls) { return zoom; }

JNIEXPORT jint JNICALL Java_mm_natives_map_MapController_GetAzimuthAngle(JNIEnv *env, jclass cls) { return azi; }

JNIEXPORT void JNICALL Java_mm_natives_map_MapController_ZoomMapStart(JNIEnv *env, jclass cls, jint dir)
{
    enter(env);
    zdir = dir > 0 ? 1 : -1;
    zoom_to(zdir > 0 ? zoom * 2 / 3 : zoom * 3 / 2);
    zt = now_ms();
    wake();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_map_MapController_ZoomMapRelease(JNIEnv *env, jclass cls)
{
    enter(env);
    zdir = 0;
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_map_MapController_SetZoom(JNIEnv *env, jclass cls, jint n)
{
    enter(env);
    zoom_to(n);
    wake();
    leave(env);
}

/* cycles a speed limit chosen by hand: road default, 50, 70, 90, 120 */
JNIEXPORT void JNICALL Java_mm_natives_map_MapController_SelectSpeedLimit(JNIEnv *env, jclass cls)
{
    static const int lim[] = {0, 50, 70, 90, 120};
    int i;
    enter(env);
    for (i = 0; i < 5 && lim[i] != man_limit; i++) {}
    man_limit = lim[(i + 1) % 5];
    last_limit = -1;
    post(CB_SPEED, man_limit ? man_limit : 50, pos_kmh > (man_limit ? man_limit : 50), NULL, NULL);
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_map_MapController_ToggleZoom(JNIEnv *env, jclass cls)
{
    int z;
    enter(env);
    z = zoom;
    zoom_to(prev_zoom && prev_zoom != zoom ? prev_zoom : zoom > 300 ? 200 : 2000);
    prev_zoom = z;
    wake();
    leave(env);
}

/* ================================================================== JNI: PoiHelper */

JNIEXPORT jstring JNICALL Java_mm_natives_poi_PoiHelper_getCategoryIconPath(JNIEnv *env, jclass cls, jstring id)
{
    char *i = jstr(env, id), p[1024];
    enter(env);
    poi_icon(p, sizeof p, sub_by_id(atoi(i)));
    leave(env);
    free(i);
    return (*env)->NewStringUTF(env, p);
}

JNIEXPORT jstring JNICALL Java_mm_natives_poi_PoiHelper_getCategoryListJson(JNIEnv *env, jclass cls)
{
    Sb b = {0};
    int i;
    enter(env);
    sb_put(&b, "[");
    for (i = 0; i < NSUB; i++) {
        char p[1024];
        poi_icon(p, sizeof p, &subs[i]);
        sb_fmt(&b, "%s{\"categoryName\":%J,\"subcategoryId\":%d,\"subcategoryName\":%J,\"iconPath\":%J,\"state\":%J}",
               i ? "," : "", subs[i].catName, subs[i].id, subs[i].name, p, STATES[sub_state(&subs[i])]);
    }
    sb_put(&b, "]");
    leave(env);
    return jret(env, sb_take(&b));
}

JNIEXPORT void JNICALL Java_mm_natives_poi_PoiHelper_setSubcatVisibilityState(JNIEnv *env, jclass cls, jint id, jint state)
{
    char k[16], v[8];
    enter(env);
    if (sub_by_id(id) && state >= 0 && state <= 2) {
        snprintf(k, sizeof k, "%d", id);
        snprintf(v, sizeof v, "%d", state);
        opt_put("PoiVizCategory", k, v);
        opt_save();
        wake();
    }
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_poi_PoiHelper_setDefaultPoiVisibility(JNIEnv *env, jclass cls, jobject callback)
{
    enter(env);
    opt_del_cat("PoiVizCategory");
    opt_save();
    wake();
    leave(env);
    if (callback) {
        jclass k = (*env)->GetObjectClass(env, callback);
        jmethodID m = (*env)->GetMethodID(env, k, "onPoiLoaded", "(Ljava/lang/String;)V");
        jstring v = (*env)->NewStringUTF(env, "1");
        if (m) (*env)->CallVoidMethod(env, callback, m, v);
        else (*env)->ExceptionClear(env);
    }
}

static void poi_dir(char *p, size_t n) { fpath(p, n, "Maps/POI"); }

JNIEXPORT jobjectArray JNICALL Java_mm_natives_poi_PoiHelper_getPoiFiles(JNIEnv *env, jclass cls)
{
    char d[1024], *v[NAMES];
    int n, i;
    jobjectArray a;
    enter(env);
    poi_dir(d, sizeof d);
    n = list_dir(d, ".poi", v, NAMES);
    for (i = 0; i < n; i++) {
        char p[1400];
        snprintf(p, sizeof p, "%s/%s", d, v[i]);
        free(v[i]);
        v[i] = xdup(p);
    }
    leave(env);
    a = strarr(env, v, n);
    for (i = 0; i < n; i++) free(v[i]);
    return a;
}

JNIEXPORT void JNICALL Java_mm_natives_poi_PoiHelper_savePoiFile(JNIEnv *env, jclass cls, jstring name, jobject callback, jboolean includeUser)
{
    char *nm = jstr(env, name), d[1024], p[1400];
    Sb b = {0};
    int i, ok;
    enter(env);
    poi_dir(d, sizeof d);
    snprintf(p, sizeof p, "%s/%s%s", d, nm, strstr(nm, ".POI") || strstr(nm, ".poi") ? "" : ".poi");
    for (i = 0; i < upoi.n; i++) sb_fmt(&b, "%s\n", upoi.it[i]);
    ok = strchr(nm, '/') == NULL && *nm && write_file(p, b.p ? b.p : "", "w");
    leave(env);
    free(b.p);
    free(nm);
    if (callback) {
        jclass k = (*env)->GetObjectClass(env, callback);
        jmethodID m = (*env)->GetMethodID(env, k, "onExportResult", "(ILjava/lang/String;)V");
        jstring v = (*env)->NewStringUTF(env, ok ? p : "");
        if (m) (*env)->CallVoidMethod(env, callback, m, ok ? 0 : 1, v);
        else (*env)->ExceptionClear(env);
    }
}

JNIEXPORT void JNICALL Java_mm_natives_poi_PoiHelper_queryPoi(JNIEnv *env, jclass cls, jstring jname, jint x, jint y, jint cat,
                                                            jint sub, jint region, jint visibility, jobject callback)
{
    char *name = jstr(env, jname), t[160];
    Sb b = {0};
    int i, j, n = 0, ox = x, oy = y;
    enter(env);
    if (region == 0 || region == 2 || (!ox && !oy)) { ox = pos_x; oy = pos_y; }
    if (region == 3 && r_end) { ox = jgeti(r_end, "x", 0); oy = jgeti(r_end, "y", 0); }
    sb_put(&b, "[");
    if (visibility != 2) { /* built-in points, placed around the asked point */
        for (i = 0; i < NSUB && n < 25; i++) {
            const Sub *s = &subs[i];
            int per = sub ? 5 : cat ? 3 : 1;
            if (s->id == 901 || (sub && s->id != sub) || (!sub && cat && s->cat != cat)) continue;
            for (j = 0; j < per && n < 25; j++) {
                unsigned h;
                int px, py, c;
                char icon[1024];
                Sb e = {0};
                snprintf(t, sizeof t, "%d-%d-%d-%d", s->id, j, ox / 20000, oy / 20000);
                h = hashs(t);
                polar_pt(ox, oy, 150 + h % 2500, (h >> 12) % 360, &px, &py);
                c = near_city(px, py, 30000);
                if (*name) snprintf(t, sizeof t, "%s %d", name, j + 1);
                else snprintf(t, sizeof t, "%s %d", s->name, j + 1);
                poi_icon(icon, sizeof icon, s);
                sb_fmt(&e, ",\"userpoi\":false,\"oid\":%d,\"category_id\":%d,\"subcategory\":%d,\"brand\":0,\"phone\":\"\","
                           "\"www\":\"\",\"info\":\"\",\"subcategory_name\":%J,\"icon_res_id\":%J",
                       (int)(h % 1000000), s->cat, s->id, s->name, icon);
                {
                    char *js = addr_json(3, near_country(px, py), t, c >= 0 ? cities[c].name : "", c + 1, "", "", 0, "", px, py, e.p);
                    sb_fmt(&b, "%s{\"distance\":%d,\"location\":%s}", n++ ? "," : "", dist_m(ox, oy, px, py), js);
                    free(js);
                }
                free(e.p);
            }
        }
    }
    if (visibility != 1) { /* the user's own points */
        for (i = 0; i < upoi.n && n < 50; i++) {
            char *nm = jgets(upoi.it[i], "name");
            int d = dist_m(ox, oy, jgeti(upoi.it[i], "x", 0), jgeti(upoi.it[i], "y", 0)), sc = jgeti(upoi.it[i], "subcategory", 0),
                cc = jgeti(upoi.it[i], "category_id", 0);
            if (d < 50000 && icontains(nm, name) && (!sub || sub == sc) && (!cat || cat == cc))
                sb_fmt(&b, "%s{\"distance\":%d,\"location\":%s}", n++ ? "," : "", d, upoi.it[i]);
            free(nm);
        }
    }
    sb_put(&b, "]");
    leave(env);
    free(name);
    if (callback) {
        jclass k = (*env)->GetObjectClass(env, callback);
        jmethodID m = (*env)->GetMethodID(env, k, "onQueryResult", "(Ljava/lang/String;Ljava/lang/String;)V");
        jstring e = (*env)->NewStringUTF(env, ""), r = (*env)->NewStringUTF(env, b.p);
        if (m) (*env)->CallVoidMethod(env, callback, m, e, r);
        else (*env)->ExceptionClear(env);
    }
    free(b.p);
}

JNIEXPORT void JNICALL Java_mm_natives_poi_PoiHelper_importUserPoi(JNIEnv *env, jclass cls, jstring file, jboolean clearCurrent)
{
    char *f = jstr(env, file), d[1024], p[1400], *text;
    enter(env);
    poi_dir(d, sizeof d);
    if (f[0] == '/') snprintf(p, sizeof p, "%s", f);
    else snprintf(p, sizeof p, "%s/%s", d, f);
    if ((text = read_file(p))) {
        int n = 0;
        if (clearCurrent) l_clear(&upoi);
        if (*ws(text) == '[') { /* a JSON array */
            const char *q = text, *v, *ve;
            while (jelem(&q, &v, &ve)) {
                char *one = strndup(v, ve - v);
                if (add_poi(one) >= 0) n++;
                free(one);
            }
        } else { /* one object per line, as savePoiFile writes them */
            char *line, *save = NULL;
            for (line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save))
                if (*ws(line) == '{' && add_poi(line) >= 0) n++;
        }
        l_save(&upoi);
        snprintf(p, sizeof p, "Imported %d points", n);
        msg(p);
        free(text);
    } else {
        msg("The POI file cannot be read");
    }
    wake();
    leave(env);
    free(f);
}

JNIEXPORT jstring JNICALL Java_mm_natives_poi_PoiHelper_getUserPoiList(JNIEnv *env, jclass cls)
{
    char *r;
    enter(env);
    r = l_json(&upoi);
    leave(env);
    return jret(env, r);
}

JNIEXPORT jstring JNICALL Java_mm_natives_poi_PoiHelper_getCategoryIdForName(JNIEnv *env, jclass cls, jstring jname)
{
    char *name = jstr(env, jname), t[16] = "0";
    int i;
    for (i = 0; i < NSUB; i++)
        if (ieq(subs[i].catName, name) || ieq(subs[i].name, name)) { snprintf(t, sizeof t, "%d", subs[i].cat); break; }
    free(name);
    return (*env)->NewStringUTF(env, t);
}

/* ================================================================== JNI: RouteManager */

static void set_route_options(const char *js)
{
    const char *p = js, *v, *ve;
    char k[48];
    while (jmember(&p, k, sizeof k, &v, &ve)) {
        char *s = jgets(js, k);
        if (!strcmp(s, "true")) { free(s); s = xdup("1"); }
        else if (!strcmp(s, "false")) { free(s); s = xdup("0"); }
        opt_put("Route", k, s);
        notify_opt("Route", k);
        free(s);
    }
    opt_save();
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_SetRouteParams(JNIEnv *env, jclass cls, jstring params)
{
    char *p = jstr(env, params);
    enter(env);
    set_route_options(p);
    leave(env);
    free(p);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_SetVehicleParams(JNIEnv *env, jclass cls, jstring params)
{
    char *p = jstr(env, params);
    enter(env);
    set_route_options(p);
    leave(env);
    free(p);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_AddPointToRoute(JNIEnv *env, jclass cls, jstring dest, jint type, jboolean endWayPointOn)
{
    char *d = jstr(env, dest);
    enter(env);
    if (*ws(d) == '{') {
        if (type == 0) { free(r_start); r_start = d; }
        else if (type == 1) {
            if (endWayPointOn && r_end) l_add(&vias, r_end, 0); /* the old end becomes a via point */
            else free(r_end);
            r_end = d;
            hist_add(d);
        } else {
            jput_i(&d, "viaType", type);
            l_add(&vias, d, 0);
        }
        d = NULL;
        points_changed();
    }
    leave(env);
    free(d);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_NavigateToAddress(JNIEnv *env, jclass cls, jstring dest)
{
    char *d = jstr(env, dest);
    enter(env);
    if (*ws(d) == '{') set_destination(d, 1);
    else free(d);
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_CancelRoute(JNIEnv *env, jclass cls)
{
    enter(env);
    stop_nav(6);
    wake();
    leave(env);
}

JNIEXPORT jstring JNICALL Java_mm_natives_route_RouteManager_GetRoute(JNIEnv *env, jclass cls)
{
    char *r;
    enter(env);
    r = route_json();
    leave(env);
    return jret(env, r);
}

JNIEXPORT jstring JNICALL Java_mm_natives_route_RouteManager_ConvertRouteToXML(JNIEnv *env, jclass cls)
{
    char *r, name[128];
    enter(env);
    route_name_default(name, sizeof name);
    r = route_xml(name);
    leave(env);
    return jret(env, r);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_RemoveViaPoint(JNIEnv *env, jclass cls, jint pos)
{
    enter(env);
    if (pos >= 0 && pos < vias.n) {
        l_del(&vias, pos);
        points_changed();
    }
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_ReorderRoutePoint(JNIEnv *env, jclass cls, jint from, jint to)
{
    char *all[40];
    int n = 0, i;
    enter(env);
    all[n++] = r_start ? r_start : pos_json();
    for (i = 0; i < vias.n; i++) all[n++] = vias.it[i];
    if (r_end) all[n++] = r_end;
    if (from >= 0 && to >= 0 && from < n && to < n && from != to) {
        char *m = all[from];
        if (from < to) memmove(all + from, all + from + 1, (to - from) * sizeof *all);
        else memmove(all + to + 1, all + to, (from - to) * sizeof *all);
        all[to] = m;
    }
    vias.n = 0;
    r_start = all[0];
    r_end = r_end ? all[n - 1] : NULL;
    for (i = 1; i < (r_end ? n - 1 : n); i++) vias.it[vias.n++] = all[i];
    points_changed();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_ResumeRoute(JNIEnv *env, jclass cls, jstring last)
{
    char *l = jstr(env, last);
    int i;
    enter(env);
    i = l_find_xy(&vias, jgeti(l, "x", 1), jgeti(l, "y", 1));
    while (i-- >= 0 && vias.n) l_del(&vias, 0); /* the via reached last and those before it are done */
    free(r_start);
    r_start = NULL;
    calc();
    leave(env);
    free(l);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_OrderRouteCalculation(JNIEnv *env, jclass cls)
{
    enter(env);
    if (r_end) calc();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_EnableRouteSimulation(JNIEnv *env, jclass cls, jboolean enable)
{
    enter(env);
    opt_put("Gps", "GpsUsed", enable ? "0" : "1");
    opt_save();
    notify_opt("Gps", "GpsUsed");
    post(enable ? CB_GPSCLOSE : CB_GPSOPEN, 0, 0, NULL, NULL);
    if (active()) {
        set_status(enable ? ST_SIMULATING : ST_NAVIGATING);
    }
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_RevertRoute(JNIEnv *env, jclass cls)
{
    char *s;
    int i;
    enter(env);
    if (r_end) {
        s = r_start ? r_start : pos_json();
        r_start = r_end;
        r_end = s;
        for (i = 0; i < vias.n / 2; i++) {
            char *t = vias.it[i];
            vias.it[i] = vias.it[vias.n - 1 - i];
            vias.it[vias.n - 1 - i] = t;
        }
        points_changed();
    }
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_ClearRoute(JNIEnv *env, jclass cls)
{
    enter(env);
    stop_nav(6);
    route_clear();
    pin_x = pin_y = 0;
    route_changed();
    wake();
    leave(env);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_SaveRoute(JNIEnv *env, jclass cls, jstring name)
{
    char *n = jstr(env, name);
    enter(env);
    if (*n && !strchr(n, '/')) {
        snprintf(r_name, sizeof r_name, "%s", n);
        write_trs(n, n);
        write_trs("START-META", n);
        msg("Route saved");
    }
    leave(env);
    free(n);
}

JNIEXPORT jobjectArray JNICALL Java_mm_natives_route_RouteManager_GetStoredRoutes(JNIEnv *env, jclass cls)
{
    char d[1024], *v[NAMES];
    int n, i;
    jobjectArray a;
    enter(env);
    fpath(d, sizeof d, "Maps/MapaMapAddins");
    n = list_dir(d, ".trs", v, NAMES);
    for (i = 0; i < n; i++) {
        char p[1400];
        snprintf(p, sizeof p, "%s/%s", d, v[i]);
        free(v[i]);
        v[i] = xdup(p);
    }
    leave(env);
    a = strarr(env, v, n);
    for (i = 0; i < n; i++) free(v[i]);
    return a;
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_LoadRoute(JNIEnv *env, jclass cls, jstring name)
{
    char *n = jstr(env, name);
    enter(env);
    if (!load_trs(n)) msg("The route cannot be loaded");
    leave(env);
    free(n);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_DeleteRoute(JNIEnv *env, jclass cls, jstring name)
{
    char *n = jstr(env, name), rel[600], p[1024];
    enter(env);
    if (!strchr(n, '/')) {
        snprintf(rel, sizeof rel, "Maps/MapaMapAddins/%s.trs", n);
        fpath(p, sizeof p, rel);
        unlink(p);
    }
    leave(env);
    free(n);
}

JNIEXPORT void JNICALL Java_mm_natives_route_RouteManager_RecalculateRouteParams(JNIEnv *env, jclass cls)
{
    enter(env);
    if (active()) points_changed();
    leave(env);
}

JNIEXPORT jint JNICALL Java_mm_natives_route_RouteManager_GetRouteStatus(JNIEnv *env, jclass cls) { return r_status; }

/* the route can't be changed while the car drives along it (GPS navigation, 5 km/h or more) */
JNIEXPORT jboolean JNICALL Java_mm_natives_route_RouteManager_isRouteEditEnabledNative(JNIEnv *env, jclass cls)
{
    return r_status == ST_NAVIGATING && pos_kmh >= 5 ? JNI_FALSE : JNI_TRUE;
}

/* ================================================================== JNI: OptionManager */

JNIEXPORT jint JNICALL Java_mm_android_utils_OptionManager_getOptionVal(JNIEnv *env, jclass cls, jstring c, jstring o)
{
    char *cat = jstr(env, c), *opt = jstr(env, o);
    int v;
    enter(env);
    v = opt_int(cat, opt);
    leave(env);
    free(cat);
    free(opt);
    return v;
}

JNIEXPORT jstring JNICALL Java_mm_android_utils_OptionManager_getOptionStringVal(JNIEnv *env, jclass cls, jstring c, jstring o)
{
    char *cat = jstr(env, c), *opt = jstr(env, o), *r;
    enter(env);
    r = xdup(opt_get(cat, opt));
    leave(env);
    free(cat);
    free(opt);
    return jret(env, r);
}

JNIEXPORT jlong JNICALL Java_mm_android_utils_OptionManager_getOptionLongVal__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring c, jstring o)
{
    char *cat = jstr(env, c), *opt = jstr(env, o);
    const char *v;
    long long r;
    enter(env);
    v = opt_get(cat, opt);
    r = v ? atoll(v) : 0;
    leave(env);
    free(cat);
    free(opt);
    return r;
}

static void set_opt(JNIEnv *env, jstring c, jstring o, const char *val, int notify)
{
    char *cat = jstr(env, c), *opt = jstr(env, o);
    enter(env);
    opt_put(cat, opt, val);
    opt_save();
    if (notify) notify_opt(cat, opt);
    if (!strcmp(cat, "Gps") && !strcmp(opt, "GpsUsed")) {
        int used = atoi(val);
        post(used ? CB_GPSOPEN : CB_GPSCLOSE, 0, 0, NULL, NULL);
        if (active()) set_status(used ? ST_NAVIGATING : ST_SIMULATING);
    }
    wake(); /* day/night and other map options change the picture */
    leave(env);
    free(cat);
    free(opt);
}

JNIEXPORT void JNICALL Java_mm_android_utils_OptionManager_setOption(JNIEnv *env, jclass cls, jstring c, jstring o, jint v, jboolean notify)
{
    char t[16];
    snprintf(t, sizeof t, "%d", v);
    set_opt(env, c, o, t, notify);
}

JNIEXPORT void JNICALL Java_mm_android_utils_OptionManager_setOptionString__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z(JNIEnv *env, jclass cls, jstring c, jstring o, jstring v, jboolean notify)
{
    char *val = jstr(env, v);
    set_opt(env, c, o, val, notify);
    free(val);
}

JNIEXPORT void JNICALL Java_mm_android_utils_OptionManager_setOptionLong__Ljava_lang_String_2Ljava_lang_String_2JZ(JNIEnv *env, jclass cls, jstring c, jstring o, jlong v, jboolean notify)
{
    char t[32];
    snprintf(t, sizeof t, "%lld", (long long)v);
    set_opt(env, c, o, t, notify);
}

JNIEXPORT void JNICALL Java_mm_android_utils_OptionManager_RestoreDefaults(JNIEnv *env, jclass cls)
{
    int i, j;
    enter(env);
    opt_defaults();
    save_state();
    for (i = 0; i < NDEFOPT; i++) {
        for (j = 0; j < i && strcmp(defopts[j][0], defopts[i][0]); j++) {}
        if (j == i) notify_opt(defopts[i][0], ""); /* whole category changed */
    }
    wake();
    leave(env);
}

/* ================================================================== JNI: AppInfoPresenter, MediaPlayer */

JNIEXPORT jstring JNICALL Java_mm_android_settings_AppInfoPresenter_GetDetailedAppInfo(JNIEnv *env, jobject self)
{
    Sb b = {0};
    enter(env);
    sb_fmt(&b, "Engine: libamm stand-in (no map rendering, routing or geocoding)\nData folder: %s\n"
               "Options: %d\nFavourites: %d\nHistory: %d\nUser points: %d\nTraffic events: %d\n"
               "Route status: %d\nPosition: %d %d (GPS fix: %s)\nZoom: %d m\n",
           base, nopts, favs.n, hist.n, upoi.n, tev.n, r_status, pos_y, pos_x, has_fix ? "yes" : "no", zoom);
    leave(env);
    return jret(env, sb_take(&b));
}

/* the stand-in plays no sounds, so it has nothing to wait for */
JNIEXPORT void JNICALL Java_mm_android_helper_MediaPlayer_completed(JNIEnv *env, jclass cls, jlong handle) {}
