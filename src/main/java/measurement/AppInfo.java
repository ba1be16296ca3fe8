/*
 * Holds the immutable per-app fields sent to the service, as in AppInfoTask's kind 4 call. All
 * fields are final and set once in the constructor.
 */
package measurement;

/**
 * The per-app record that the service and the upload side keep: the app's ids and the DMA consent
 * in force (DmaConsentSettings.serialized).
 */
public final class AppInfo {
    public final String appId;
    public final String gmpAppId;
    public final String dmaConsent;

    public AppInfo(String appId, String gmpAppId, String dmaConsent) {
        this.appId = appId;
        this.gmpAppId = gmpAppId;
        this.dmaConsent = dmaConsent;
    }
}
