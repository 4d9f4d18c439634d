/*
 * Holds a start and end time as strings under the JSON names start_time and end_time. No format is
 * checked here, so callers must supply the text the receiver expects.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class StartTimeEndTimeContent {

    @Expose(serialize = true)
    private String start_time;

    @Expose(serialize = true)
    private String end_time;

    public StartTimeEndTimeContent(){}
    public StartTimeEndTimeContent(String startTime, String endTime){
        this.start_time = startTime;
        this.end_time = endTime;
    }
}
