/*
 * Fetches weather-related responses for a list of requested info types by trying two Gate objects
 * in order, the priority gate first and then the reserve. setGates must be called before
 * getCombinedInformation, because it fills the gates array and copies the location, language, date
 * and tokens into each gate. For each gate, either one combined request fills several UrlInfo
 * results at once, or each missing result is fetched on its own. getInformationFromGate walks a
 * gate's URL list and turns on the shared isUHE flag after host or TLS handshake failures. Results
 * are written into the caller's UrlInfo objects.
 */
package talvator.com.weather.weatherinfo;

import android.content.Context;
import android.net.Network;

import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import talvator.com.weather.Logger;
import talvator.com.weather.helpers.MyNetworkManager2;

public class DataProvider {
    private final Context context;
    private final String strLat;
    private final String strLon;
    private final String strLanguage;
    private final boolean isAnotherCity;
    private final String curDate;
    private final String realPurchaseToken;
    private String purchaseToken;
    /**
     * Index 0 holds the priority gate and index 1 the reserve. getCombinedInformation relies on
     * this order and on both slots being set.
     */
    private final Gate[] gates = new Gate[2];
    /**
     * Shared by every request made through this provider. Once a host or handshake failure turns
     * it on, all later URL counts and URLs, for both gates and for later calls, come from the
     * isUHE lists.
     */
    private boolean isUHE = false;
    protected final static String TAG = "===== DataProvider";

    DataProvider(Context context, String purchaseToken, String strLat, String strLon,
                 String strLanguage, boolean isAnotherCity, String curDate, String realPurchaseToken) {
        this.context = context;
        this.purchaseToken = purchaseToken;
        this.strLat = strLat;
        this.strLon = strLon;
        this.strLanguage = strLanguage;
        this.isAnotherCity = isAnotherCity;
        this.curDate = curDate;
        this.realPurchaseToken = realPurchaseToken;
    }

    /**
     * Both gates receive the same request parameters. The purchase token can be changed later
     * through setPurchaseToken.
     */
    void setGates(Gate priorityProvider, Gate reserveProvider) {
        gates[0] = priorityProvider;
        priorityProvider.setData(context, purchaseToken, strLat, strLon, strLanguage,
                isAnotherCity, curDate, realPurchaseToken);
        gates[1] = reserveProvider;
        reserveProvider.setData(context, purchaseToken, strLat, strLon, strLanguage,
                isAnotherCity, curDate, realPurchaseToken);
    }

    /**
     * Tries the gate's URLs for one request in index order and returns the first response string.
     * It returns an empty string if WeatherInfoManager yields no URL, and null when the loop ends
     * without a response. On the last URL, isReserve decides what a failure does: true marks the
     * gate failed and returns null, false rethrows to the caller. For example, with a count of 2,
     * an exception at index 0 moves on to index 1, and a second exception there either fails the
     * gate or throws.
     */
    private String getInformationFromGate(Network network, Gate gate, boolean isReserve, int urlType,
                                          String infoName, boolean isCombinedUrl)
                                                            throws Exception {
        // Combined requests and single-type requests have separate URL lists, and both depend on
        // the current isUHE.
        int count = isCombinedUrl ? gate.getNumberOfCombinedUrls(isUHE) : gate.getNumberOfUrls(urlType, isUHE);
        for (int i = 0; i < count; i++) {
            try {
                MhzUrl serviceUrl = WeatherInfoManager.getUrl(context, isCombinedUrl ? gate.getCombinedUrl(urlType, i, isUHE) :
                                                    gate.getUrl(urlType, i, isUHE));
                // The caller receives an empty string, not null. In the per-type path that counts
                // as a filled slot; in the combined path it splits into no usable blocks.
                if (serviceUrl == null) {
                    return "";
                }

                if (isUHE)
                    Logger.w(TAG, gate.getName() + " " + infoName + "[" + i + "]" + " UHE url: " + serviceUrl);
                else
                    Logger.s(TAG, gate.getName() + " " + infoName + "[" + i + "]" + " url: " + serviceUrl);
                String result = MyNetworkManager2.getResponseStringByUrl(network, serviceUrl);
                if (isUHE)
                    Logger.s(TAG, infoName + " received ok");
                return result;
            } catch (UnknownHostException | SSLHandshakeException e) {
                Logger.w(TAG, e.getClass().getSimpleName() + " for " + infoName + " " + gate.getName());
                Logger.w(TAG, e);
                // switch to the fallback server list once and restart from its first url
                if (!isUHE) {
                    isUHE = true;
                    count = isCombinedUrl ? gate.getNumberOfCombinedUrls(true) : gate.getNumberOfUrls(urlType, true);
                    // Setting i to -1 makes the loop increment restart at index 0 of the new list.
                    // If isUHE was already on, the failure is only logged and the next URL is
                    // tried; after the last URL the method falls through to null without marking
                    // the gate failed.
                    i = -1;
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getClass().getSimpleName() + " for " + infoName + " " + gate.getName());
                Logger.e(TAG, e);
                // Only a failure on the final URL decides the outcome. Earlier failures just
                // continue with the next index.
                if (isReserve) {
                    if (i == count - 1) {
                        gate.isGateFail = true;
                        return null;
                    }
                } else {
                    if (i == count - 1) {
                        throw e;
                    }
                }
            }
        }
        return null;
    }

    public void getCombinedInformation(Network network, ArrayList<Gate.UrlInfo> urls) throws Exception {
        // Skips gates already marked failed by earlier calls. If both have failed, i is 2, the
        // loop never runs, and the results are left as they are.
        int i = gates[0].isGateFail ? (gates[1].isGateFail ? 2 : 1) : 0;
        for (; i < gates.length; i++) {
            final Gate gate = gates[i];
            // A gate with combined URLs gets one request covering all types; otherwise each type
            // is fetched on its own.
            if (gate.getNumberOfCombinedUrls(isUHE) > 0) {
                Gate.UrlInfo commonUrlInfo = gate.getCombinedUrlInfo(urls);
                // A null combined description moves on to the next gate without sending a request.
                if (commonUrlInfo == null) {
                    continue;
                }
                // i < gates.length - 1 is true only for the priority gate. Its last-URL failure
                // therefore marks it failed and falls through to the reserve, while a last-URL
                // failure on the reserve throws.
                String result = getInformationFromGate(network, gate, i < gates.length - 1, commonUrlInfo.urlType, commonUrlInfo.actionName, true);
                if (result != null) {
                    // combined response: blocks of "code*|*data" separated by "|$|"
                    String[] infoBlocks = result.split(Gate.REGEX_INFO_DIVIDER);
                    for (String block : infoBlocks) {
                        if (block != null) {
                            // Example: the block "subsinfo*|*abc" splits into two fields and fills
                            // every requested UrlInfo whose type the gate maps to subsinfo. A
                            // block with no divider, extra dividers, or empty data (split drops
                            // trailing empty strings) gives a length other than two and is
                            // ignored.
                            final String[] fields = block.split(Gate.REGEX_FIELD_DIVIDER);
                            if (fields.length == 2) {
                                // Several UrlInfo entries can match one code, and each match
                                // receives the same data. A later block with the same code
                                // overwrites an earlier one.
                                for (Gate.UrlInfo urlInfo : urls) {
                                    if (gate.compareCodeName(fields[0], urlInfo.urlType)) {
                                        urlInfo.result = fields[1];
                                    }
                                }
                            }
                        }
                    }
                    boolean isHasNulls = false;
                    for (Gate.UrlInfo urlInfo : urls) {
                        if (urlInfo.result == null) {
                            isHasNulls = true;
                            break;
                        }
                    }
                    // If any type is still null after parsing, the loop goes on to the next gate.
                    // A combined request there is again built from the whole list.
                    if (!isHasNulls) {
                        return;
                    }
                }
            } else {
                boolean isHasNulls = false;
                for (Gate.UrlInfo commonUrlInfo : urls) {
                    // Results already filled by an earlier gate are kept and not requested again.
                    if (commonUrlInfo.result == null) {
                        commonUrlInfo.result = getInformationFromGate(network, gate, i < gates.length - 1,
                                commonUrlInfo.urlType, commonUrlInfo.actionName, false);
                    }
                    if (commonUrlInfo.result == null) {
                        isHasNulls = true;
                    }
                }
                // Otherwise the next gate is tried. After the last gate, the method ends with
                // those slots still null.
                if (!isHasNulls) {
                    return;
                }
            }
        }
    }

    /**
     * Updates the stored token and every gate already set. realPurchaseToken is not changed here,
     * and the null check covers calls made before setGates.
     */
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        for (Gate gate : gates) {
            if (gate != null) {
                gate.purchaseToken = purchaseToken;
            }
        }
    }
}
