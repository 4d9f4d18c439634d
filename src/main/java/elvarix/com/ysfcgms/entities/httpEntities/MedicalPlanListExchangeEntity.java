/*
 * Carries a list of MedicalPlan entries as content, together with the pid, type, version and token
 * header from HttpExchangeEntityBase.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.MedicalPlan;

@SuppressWarnings("unused")
public class MedicalPlanListExchangeEntity extends HttpExchangeEntityBase {

    /**
     * Leaves the header fields unset, type at 0 and content null.
     */
    public MedicalPlanListExchangeEntity() {
    }

    @Expose
    private List<MedicalPlan> content;

    /**
     * 本类的完整构造方法
     *
     * @param pid     接口id
     * @param type    类型
     * @param version 客户端版本号
     * @param token   登录TOKEN
     * @param content 用药计划列表
     */
    public MedicalPlanListExchangeEntity(String pid, int type,
                                         String version, String token,
                                         List<MedicalPlan> content) {
        super(pid, type, version, token);
        // Runs after the header is set, so both header and content are ready once construction
        // ends; the caller's list is kept by reference.
        setContent(content);
    }

    public List<MedicalPlan> getContent() {
        return content;
    }

    public void setContent(List<MedicalPlan> content) {
        this.content = content;
    }
}
