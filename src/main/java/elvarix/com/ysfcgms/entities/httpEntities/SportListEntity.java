/*
 * Carries a list of Sport objects as exchange content. The constructor stores its contents
 * argument through setContent as the same list reference, so the message reflects later changes
 * the caller makes to that list.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.Sport;

public class SportListEntity extends HttpExchangeEntityBase {
    public SportListEntity(){super();}
    public SportListEntity(String pid, int type, String version, String token, List<Sport> contents){
        super(pid,type,version,token);
        this.setContent(contents);
    }

    @Expose(serialize = true)
    private List<Sport> content;

    public List<Sport> getContent() {
        return content;
    }

    public void setContent(List<Sport> content) {
        this.content = content;
    }
}
