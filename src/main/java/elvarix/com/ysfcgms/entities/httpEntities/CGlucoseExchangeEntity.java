/*
 * Wraps a list of AverageGlucose values as the content of an exchange message whose header fields
 * come from HttpExchangeEntityBase.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.device.AverageGlucose;

/**
 * Wraps a list of AverageGlucose values.
 */
public class CGlucoseExchangeEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private List<AverageGlucose> content;

    public CGlucoseExchangeEntity(){}
    /**
     * Assigns the list directly rather than through setContent, and keeps the caller's reference
     * without copying it.
     */
    public CGlucoseExchangeEntity(String pid,int type,String buildVersion,String token,List<AverageGlucose>glucose){
        super(pid,type,buildVersion,token);
        this.content=glucose;
    }

    public List<AverageGlucose> getContent() {
        return content;
    }

    public void setContent(List<AverageGlucose> content) {
        this.content = content;
    }
}
