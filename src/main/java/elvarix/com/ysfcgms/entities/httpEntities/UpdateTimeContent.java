/*
 * Holds one update time as a string under the JSON name update_time. The one-argument constructor
 * stores it through the setter, and no parsing or format check takes place.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

public class UpdateTimeContent {
    public UpdateTimeContent(){}

    public UpdateTimeContent(String timeContent){
        this.setUpdate_time(timeContent);
    }

    @Expose(serialize = true)
    private String update_time;

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
