/*
 * Checks the app's Google Play page for a newer release. check wraps the work in an Observable. On
 * subscription it fetches the page for the device locale with Jsoup and reads the first x.y.z
 * version from it. Only when Utils.isVersionNewer accepts that version against Conf.getAppVersion
 * does it also read the change notes. Fetch and parse errors are logged inside getUpgradeInfo, so
 * one AppUpgradeInfo is emitted and then completion, with the fields not reached left unset.
 */
package mm.android.utils.upgrade;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.android.helper.Conf;
import mm.android.utils.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class AppUpgradeCheckerTask {

  private static final String B2B_FLAVOR = "b2b";
  private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";


  /**
   * The page fetch runs synchronously on whichever thread subscribes, so the subscriber picks the
   * scheduler. Each subscription fetches the page again.
   */
  public static Observable<AppUpgradeInfo> check(){
    ObservableOnSubscribe<AppUpgradeInfo> observableOnSubscribe = new ObservableOnSubscribe<AppUpgradeInfo>() {
      @Override
      public void subscribe(ObservableEmitter<AppUpgradeInfo> e) throws Exception {
        e.onNext(getUpgradeInfo());
        e.onComplete();
      }
    };
    return Observable.create(observableOnSubscribe);
  }

  private static AppUpgradeInfo getUpgradeInfo() {
    AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();
    try {
      String upgradeUrl = getUpgradeUrl();
      appUpgradeInfo.setUrl(upgradeUrl);
      // The timeout is 60000 ms, that is 60 seconds.
      Document doc = Jsoup.connect(appUpgradeInfo.getUrl()).timeout(60000).get();
      appUpgradeInfo.setVersion(parseVersion(doc));
      Timber.v("getUpgradeInfo: version "+appUpgradeInfo.getVersion());
      // An empty version means no x.y.z text was found, so the change notes are not read.
      if (!(appUpgradeInfo.getVersion().isEmpty())){
        if (Utils.isVersionNewer(Conf.getAppVersion(), appUpgradeInfo.getVersion())) {
          appUpgradeInfo.setDescription(parseUpgradeDescription(doc));
        }
      }
    } catch (Exception e) {
      Timber.e(e,"doInBackground: ");
    }
    return appUpgradeInfo;
  }

  private static String parseUpgradeDescription(Document doc) {
    String description = "";
    // Takes the first element whose own text contains a check mark and keeps its inner HTML. Each
    // <br> becomes a newline, and other tags stay as they are.
    Elements list = doc.getElementsContainingOwnText("✓");
    if (!list.isEmpty()) {
      Element element = list.get(0);
      description = element.html().replaceAll("<br>", "\n");
    }
    Timber.v("parseUpgradeDescription: "+description);
    return description;
  }

  private static String parseVersion(Document doc) {
    String newAppVersion = "";
    // Each part has one or two digits. For example, own text "Version 3.12.4" yields "3.12.4". The
    // first element with non-empty own text decides the result.
    Pattern regex = Pattern.compile("\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}");
    Elements list = doc.getElementsMatchingOwnText(regex);
    for (Element element : list) {
      newAppVersion = element.ownText();
      if (newAppVersion.isEmpty()) continue;
      Matcher matcher = regex.matcher(newAppVersion);
      if (matcher.find()) {
        newAppVersion = matcher.group(0);
      }
      break;
    }
    Timber.v("parseVersion: version found : "+newAppVersion);
    return newAppVersion;
  }

  /**
   * Google Play page of the app, in the current locale.
   */
  private static String getUpgradeUrl() {
    String url = GOOGLE_PLAY_URL + "com.brimedor.mapamap" + "&hl=" + Locale.getDefault();
    return url;
  }
}
