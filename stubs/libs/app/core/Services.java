// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** The SDK's shared services. */
public final class Services {
    private static final Clock clock = new Clock();
    private static final StateSink stateSink = new StateSink();
    private static final AdRequestManager adRequestManager = new AdRequestManager();
    private static final Utils utils = new Utils();
    private static final AdViewFactory adViewFactory = new AdViewFactory();
    private static final Timing timing = new Timing();

    private Services() {
    }

    public static Clock getClock() {
        return clock;
    }

    public static StateSink getStateSink() {
        return stateSink;
    }

    public static AdRequestManager getAdRequestManager() {
        return adRequestManager;
    }

    public static AdViewFactory getAdViewFactory() {
        return adViewFactory;
    }

    public static Timing getTiming() {
        return timing;
    }

    public static class Timing {
        private final TimingHelper helper = new TimingHelper();

        /** The helper timing logs keep their parameters with. */
        public TimingHelper getHelper() {
            return helper;
        }
    }

    public static Utils getUtils() {
        return utils;
    }

    public static class Utils {
        /** An ad's base URL, pointed through the app's one server setting. */
        public String getBaseUrl(String url) {
            return ServerUrls.resolve(url);
        }
    }
}
