/*
 * Duration parts that getLengthFrom turns into a total number of minutes.
 */
package elvarix.com.ysfcgms.Utils;

class TSport_Length {
    public String hour;
    public String halfhour;
    public String minute;
}
