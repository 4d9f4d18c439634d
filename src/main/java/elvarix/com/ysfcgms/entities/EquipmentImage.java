package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

/**
 * An image of an equipment type; only its url is read.
 */
public class EquipmentImage {
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
