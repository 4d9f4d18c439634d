/*
 * Pairs the shared request header from HttpExchangeEntityBase with a list of BloodPressure records
 * in content. The full constructor fills pid, type, version and token through the base constructor
 * before it stores the list; the no-arg constructor leaves content null.
 */
package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import java.util.List;

import elvarix.com.ysfcgms.entities.BloodPressure;

@SuppressWarnings("unused")
public class BloodPressureListEntity extends HttpExchangeEntityBase {
    @Expose
    private List<BloodPressure> content;

    public BloodPressureListEntity() {
        super();
    }

    /**
     * 带有参数的构造函数
     *
     * @param pid     接口编码
     * @param type    类型
     * @param version 版本号
     * @param token   token
     * @param content 血压记录对象列表
     */
    public BloodPressureListEntity(String pid, int type, String version, String token, List<BloodPressure> content) {
        super(pid, type, version, token);
        setContent(content);
    }

    public List<BloodPressure> getContent() {
        return content;
    }

    public void setContent(List<BloodPressure> content) {
        // Stores the caller's list reference as is, without copying it.
        this.content = content;
    }
}
