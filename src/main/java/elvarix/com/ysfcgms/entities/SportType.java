/*
 * Describes exercise types keyed by intensity, with a name, calories per minute, example items and
 * image URLs, stored through ORMLite. The two lists are not table columns: each is kept as a JSON
 * string column and rebuilt from it the first time its getter runs. Their setters keep list and
 * string in step, and saveToDb fills in any missing string before writing. Lookups by intensity
 * fall back to an unsaved placeholder type when none is stored.
 */
package elvarix.com.ysfcgms.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import elvarix.com.ysfcgms.Utils.AppConfigUtil;

@DatabaseTable(tableName = "SportType_Table")
public class SportType {
    @DatabaseField(id=true)
    @Expose
    private Integer sport_intensity;    //运动强度
    @DatabaseField(canBeNull = false)
    @Expose
    private String name;           //运动名称
    @DatabaseField(canBeNull = false)
    @Expose
    private Double calary_per_min;   //每分钟运动消耗的热量
    /**
     * JSON form of item, which is what the table stores; it is not serialized out, but it can
     * still be read when the object is filled from JSON.
     */
    @DatabaseField
    @Expose(serialize = false)
    private String item_string;
    /**
     * No column of its own; built from item_string on first read and cached.
     */
    @Expose
    private List<String> item;     //运动明细
    @DatabaseField
    @Expose(serialize = false)
    private String img_url_string;
    @Expose
    private List<String> img_url;

    public SportType(){

    }

    public SportType(Integer sport_intensity, String name, Double calary_per_min, List<String> items){
        setSport_intensity(sport_intensity);
        setName(name);
        setCalary_per_min(calary_per_min);
        setItem(items);
    }

    public Integer getSport_intensity() {
        return sport_intensity;
    }

    public void setSport_intensity(Integer sport_intensity) {
        this.sport_intensity = sport_intensity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getCalary_per_min() {
        return calary_per_min;
    }

    public void setCalary_per_min(Double calary_per_min) {
        this.calary_per_min = calary_per_min;
    }

    public List<String> getItem() {
        if(item==null){
            if(item_string==null){
                item_string = "[]";
            }
            // Parsed once and then cached, so later changes to item_string alone are not seen
            // here.
            item = AppConfigUtil.getGson().fromJson(item_string, new TypeToken<List<String>>() {}.getType());
        }
        return item;
    }

    /**
     * A null list leaves item_string null, which getItem reads as an empty list.
     */
    public void setItem(List<String> item) {
        this.item = item;
        this.item_string = item == null ? null : AppConfigUtil.getGson().toJson(item);
    }

    public void setImg_url(List<String> img_urls){
        this.img_url = img_urls;
        this.img_url_string = AppConfigUtil.getGson().toJson(img_urls);
    }

    public List<String> getImg_url(){
        if(img_url==null){
            // Unlike getItem, an empty string is also read as an empty list.
            if(TextUtils.isEmpty(img_url_string)){
                img_url_string = "[]";
            }
            img_url = AppConfigUtil.getGson().fromJson(img_url_string, new TypeToken<List<String>>(){}.getType());
        }

        return img_url;
    }

    /**
     * Adds "、" after every item and then drops the last character: items a and b give
     * "常见<name>包括:a、b".
     */
    public String getDescription(){
        StringBuilder builder = new StringBuilder();
        builder.append("常见");
        builder.append(name);
        builder.append("包括:");
        for(String i: getItem()){
            builder.append(i);
            builder.append("、");
        }
        String content = builder.toString();
        return content.substring(0, content.length()-1);
    }

    public void saveToDb(){
        // An object whose lists were set directly, such as one read from JSON, has no JSON strings
        // yet; these build them so the lists are stored.
        if(this.img_url!=null && this.img_url_string==null)this.setImg_url(this.img_url);
        if(this.item != null && this.item_string==null)this.setItem(this.item);
        try {
            AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportTypeIntegerDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<SportType> getAllSportType(){
        List<SportType> types = new LinkedList<>();
        try {
            // Returns an empty list if the query fails.
            types = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportTypeIntegerDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return types;
    }

    public static SportType getSportTypeFromIntensity(Integer sporttype){
        SportType type = null;
        try {
            type = AppConfigUtil.getDatabaseHelper(AppConfigUtil.getApplicationContext()).getSportTypeIntegerDao().queryForId(sporttype);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(type==null){
            // Placeholder with an empty name, zero calories and no items; it is not saved.
            type = new SportType(sporttype, "", 0d, null);
        }
        return type;
    }
}
