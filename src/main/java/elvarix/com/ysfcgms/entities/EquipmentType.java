/*
 * Holds one device type and, once bound, the user's device of that type, read from and written to
 * JSON by Gson. Only fields marked @Expose take part when Gson is built to require that
 * annotation. status takes one of five codes, one for bound and four for ways of being unbound,
 * and starts at never bound; counter starts at 0. Gson runs the default constructor, so these
 * starting values remain when the JSON leaves a field out.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

import java.util.List;

public class EquipmentType {
    /**
     * Codes for status: only 1 means bound; 0 is never bound, and 2 to 4 separate an unbind by
     * this user, by another user, or by expiry.
     */
    static public final int STATUS_UNBINDED_NEVER = 0;
    static public final int STATUS_BINDED = 1;
    static public final int STATUS_UNBINDED_BYSELF = 2;
    static public final int STATUS_UNBINDED_BYOTHER = 3;
    static public final int STATUS_UNBINDED_OVERDUE = 4;

    /**
     * Each tag is spelled exactly like its field, so it can serve as the JSON or parameter name
     * for that field.
     */
    static public final String device_type_id_tag = "device_type_id";
    static public final String status_tag = "status";
    static public final String device_id_tag = "device_id";
    static public final String serial_no_tag = "serial_no";
    static public final String counter_tag = "counter";

    @Expose
    private String device_type_id;
    @Expose
    private String description;
    @Expose
    private String instruction;
    /**
     * status and counter are boxed Integers; an explicit null in the JSON replaces the default,
     * and comparing that null with an int constant unboxes it and throws NullPointerException.
     */
    @Expose
    private Integer status = STATUS_UNBINDED_NEVER;
    @Expose
    private Integer device_id;
    @Expose
    private String product_type;
    @Expose
    private String service_phone;
    @Expose
    private List<EquipmentImage> img_src;
    @Expose
    private String location;
    @Expose
    private String serial_no;
    @Expose
    private Integer counter = 0;

    public String getDevice_type_id() {
        return device_type_id;
    }

    public void setDevice_type_id(String device_type_id) {
        this.device_type_id = device_type_id;
    }

    public Integer getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Integer device_id) {
        this.device_id = device_id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public List<EquipmentImage> getImg_src() {
        return img_src;
    }

    public void setImg_src(List<EquipmentImage> img_src) {
        this.img_src = img_src;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * This constant is an int while device_type_id is a String, so a comparison between the two
     * needs a conversion first.
     */
    static public final int DEVICE_TYPE_SMTC = 1;

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public Integer getCounter() {
        return counter;
    }

    /**
     * Replaces the count as given, including null, and does no range check.
     */
    public void setCounter(Integer counter) {
        this.counter = counter;
    }
}
