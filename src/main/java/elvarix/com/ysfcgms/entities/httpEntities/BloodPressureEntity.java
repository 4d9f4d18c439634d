package elvarix.com.ysfcgms.entities.httpEntities;

import com.google.gson.annotations.Expose;

import elvarix.com.ysfcgms.entities.BloodPressure;

/**
 * Request or response wrapper whose single blood pressure record goes in the exposed content
 * field, next to the header fields from the base class.
 */
@SuppressWarnings("unused")
public class BloodPressureEntity extends HttpExchangeEntityBase {
    @Expose
    private BloodPressure content;

    public BloodPressureEntity() {
        super();
    }

    /**
     * 带有参数的构造函数
     *
     * @param pid     接口编码
     * @param type    类型
     * @param version 版本号
     * @param token   token
     * @param content 血压记录对象
     */
    public BloodPressureEntity(String pid, int type, String version, String token, BloodPressure content) {
        // The header fields are set first; content is then set through its setter.
        super(pid, type, version, token);
        setContent(content);
    }

    public BloodPressure getContent() {
        return content;
    }

    public void setContent(BloodPressure content) {
        this.content = content;
    }
}
