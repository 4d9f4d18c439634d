package elvarix.com.ysfcgms.Utils;

/**
 * 这里是对在传回的对象中的时间变量格式化的存放。
 * <p>
 * 数据来自语音识别的结果。
 */

class TTime {
    /*
     * ***************  以下是日期的各个部分******************
     */
    public String today;//今天
    /**
     * Only null versus non-null matters in getLongFromTTime; the text is never read.
     */
    public String yesterday;//昨天
    public String dayb4yesterday;//前天


    public String year;
    public String month;
    public String day;

    /*
     * ***************  以下是以上下午为标志的部分 ******************
     *
     */
    public String am;//早
    /**
     * Only the exact text 下午 shifts an hour below 12 into the afternoon.
     */
    public String pm;//午后

    /*
     * ***************  以下是以小时、半、分钟构成的时间部份******************
     */

    public String hour;
    /**
     * Any non-null value counts as 30 minutes.
     */
    public String halfhour;//半小时
    public String minute;


}
