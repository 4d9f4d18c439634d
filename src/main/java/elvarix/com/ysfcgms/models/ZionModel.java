/*
 * Result codes shared by the model interfaces: zero means success and negative values mean
 * failures.
 */
package elvarix.com.ysfcgms.models;

public interface ZionModel {
    int ZION_SUCCESS = 0;
    int ZION_NET_ERROR = -1;
    int ZION_OTHER = -2;
}
