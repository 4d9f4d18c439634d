package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.Examine;

/**
 * Wrapper for one Examine record, with the base header fields.
 */
public class ExamineEntity extends HttpExchangeEntityBase {
    @Expose
    private Examine content;

    public ExamineEntity() {
        super();
    }

    /**
     * 带有参数的构造函数
     *
     * @param pid     接口编码
     * @param type    类型
     * @param version 版本号
     * @param token   token
     * @param content 检查记录对象
     */
    public ExamineEntity(String pid, int type, String version, String token, Examine content) {
        // Header fields are set first, then content through the setter.
        super(pid, type, version, token);
        setContent(content);
    }

    public Examine getContent() {
        return content;
    }

    public void setContent(Examine content) {
        this.content = content;
    }
}
