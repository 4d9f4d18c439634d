package elvarix.com.ysfcgms.logger;

/**
 * A Logging Node is a piece of a chain which saw a log request
 */
public interface LogNode {
    /**
     * Each node receives the priority, tag, message and optional throwable of one log request; tr
     * may be null.
     */
    public void println(int priority, String tag, String msg, Throwable tr);
}
