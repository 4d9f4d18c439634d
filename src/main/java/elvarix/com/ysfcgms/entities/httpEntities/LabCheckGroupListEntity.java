/*
 * Carries a list of LabCheckGroup entries as content, together with the shared pid, type, version
 * and token header.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.LabCheckGroup;

@SuppressWarnings("unused")
public class LabCheckGroupListEntity extends HttpExchangeEntityBase {
    /**
     * Leaves the header and content unset so they can be filled in later.
     */
    public LabCheckGroupListEntity() {
    }

    @Expose
    private List<LabCheckGroup> content;

    /**
     * 本类的完整构造方法
     * @param pid 接口id
     * @param type 类型
     * @param version 客户端版本号
     * @param token 登录TOKEN
     * @param content 化验检查组列表
     */
    public LabCheckGroupListEntity(String pid, int type, String version, String token, List<LabCheckGroup> content) {
        // The base constructor fills the header first; setContent then stores the list by
        // reference.
        super(pid, type, version, token);
        setContent(content);
    }
    public List<LabCheckGroup> getContent() {
        return content;
    }

    public void setContent(List<LabCheckGroup> content) {
        this.content = content;
    }
}
