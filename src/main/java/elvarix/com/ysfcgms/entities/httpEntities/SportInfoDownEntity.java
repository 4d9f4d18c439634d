/*
 * Holds a list of SportType as content. Only a getter exists and the field is private, so only
 * Gson or other reflection fills it.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.SportType;

public class SportInfoDownEntity extends HttpExchangeEntityBase {
    @Expose(serialize = true)
    private List<SportType> content;

    public List<SportType> getContent() {
        return content;
    }
}
