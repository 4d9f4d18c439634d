/*
 * Sends one Sport as exchange content after the base header fields pid, type, version and token.
 * The content reference is stored through setContent, and Gson reads it through the exposed field.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.Sport;

public class SportUpEntity<T> extends HttpExchangeEntityBase {
    public SportUpEntity() {
        super();
    }

    public SportUpEntity(String pid, int type, String version, String token, Sport content) {
        super(pid, type, version, token);
        this.setContent(content);
    }

    @Expose(serialize = true)
    private Sport content;

    public Sport getContent() {
        return content;
    }

    public void setContent(Sport content) {
        this.content = content;
    }
}
