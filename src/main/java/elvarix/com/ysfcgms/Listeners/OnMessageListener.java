package elvarix.com.ysfcgms.Listeners;

import elvarix.com.ysfcgms.entities.httpEntities.ZionError;

/**
 * Receives the result code and message of a model call.
 */
public interface OnMessageListener {
    /**
     * The ZionError here is a result code plus message, not only a server failure.
     */
    void onReceiveMessage(ZionError error);
}
