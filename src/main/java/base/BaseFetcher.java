package base;

/**
 * Base of the fetchers in remote/ that queue Volley requests on MyApplication.getAppClient().
 */
public class BaseFetcher {
}
