package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.Examine;

/**
 * Wrapper for a list of Examine records. The list reference is stored without copying it.
 */
public class ExamineListEntity extends HttpExchangeEntityBase {
    @Expose
    private List<Examine> content;

    public ExamineListEntity() {
        super();
    }

    /**
     * 带有参数的构造函数
     *
     * @param pid     接口编码
     * @param type    类型
     * @param version 版本号
     * @param token   token
     * @param content 检查记录对象列表
     */
    public ExamineListEntity(String pid, int type, String version, String token, List<Examine> content) {
        // Base header first, then content; a null list is kept as null.
        super(pid, type, version, token);
        setContent(content);
    }

    public List<Examine> getContent() {
        return content;
    }

    public void setContent(List<Examine> content) {
        this.content = content;
    }
}
