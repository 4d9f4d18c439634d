/*
 * Holds a time range as two strings, from_time and to_time, for the content block of a request.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class FromTimeToTimeContent {
    @Expose(serialize = true)
    private String from_time;
    @Expose(serialize = true)
    private String to_time;

    public FromTimeToTimeContent() {
    }

    /**
     * 起始时间到结束时间的content部分
     *
     * @param from_time 起始时间的字符串，原格式
     * @param to_time   结束时间的字符串，原格式
     */
    public FromTimeToTimeContent(String from_time, String to_time) {
        // Both strings are stored unchanged, with no parsing, format check or ordering check here.
        this.from_time = from_time;
        this.to_time = to_time;
    }
}
