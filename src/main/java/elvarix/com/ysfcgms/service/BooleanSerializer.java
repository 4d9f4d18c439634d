package elvarix.com.ysfcgms.service;

/**
 * Made by ZionHttpClient when it builds its Gson converter, which does not register it.
 */
public class BooleanSerializer {
}
