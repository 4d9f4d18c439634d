package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

/**
 * Error object of a server reply, also used by the models to pass a result code and message to
 * their listener.
 */
public class ZionError {
    @Expose(serialize = true)
    private int code;
    @Expose(serialize = true)
    private String description;

    /**
     * Leaves code 0 and description null until Gson or a caller fills them.
     */
    public ZionError(){}

    public ZionError(int code, String description){
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
