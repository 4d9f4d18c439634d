/*
 * Empty generic class typed on a Context that also implements THCallback.
 */
package elvarix.com.ysfcgms.bluetooth;

import android.content.Context;

public class THConnect<T extends Context & THCallback>
{

}
