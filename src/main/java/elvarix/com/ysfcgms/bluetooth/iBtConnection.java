/*
 * Connection contract with three methods: connect by MAC text, send a RequestBean, and query
 * isRequest.
 */
package elvarix.com.ysfcgms.bluetooth;

import elvarix.com.ysfcgms.bluetooth.entities.RequestBean;

public interface iBtConnection {

    public boolean createConnect(String macString);

    public boolean sendRequest(RequestBean bean);

    public boolean isRequest();

}
