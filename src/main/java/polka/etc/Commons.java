package polka.etc;

/**
 * Values shared by the whole app.
 */
public class Commons {

    /**
     * Base of the club's WordPress REST API; every request URL starts with it.
     */
    public static String _URL_GATEWAY = "http://www.apf.org.py/wp-json/wp/v2/";

    /**
     * The system property polka.gateway, where set, points the app at another server.
     */
    public static void init() {
        _URL_GATEWAY = System.getProperty("polka.gateway", _URL_GATEWAY);
    }
}
