/*
 * An ORMLite row and Gson object holding one user's location. toString joins province, city and
 * district for display.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's location, a row of its own that UserProfile refers to; toString is the display text.
 */
@DatabaseTable(tableName = "Location_table")
public class Location {
    /**
     * The database assigns the id on insert, so it stays null until the row is saved.
     */
    @DatabaseField(generatedId = true)
    @Expose(serialize = true)
    private Integer id;
    @DatabaseField
    @Expose(serialize = true)
    private String country;
    @DatabaseField
    @Expose(serialize = true)
    private String province;
    @DatabaseField
    @Expose(serialize = true)
    private String city;
    @DatabaseField
    @Expose(serialize = true)
    private String district;
    /**
     * This links the row to its user and is set through setUser_id before saving.
     */
    @DatabaseField
    @Expose(serialize = true)
    private String user_id;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads from the database.
     */
    public Location(){

    }

    public Location(String province, String city, String district){
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public Location(String country, String province, String city, String district){
        // This chains to the three-argument constructor and then adds the country.
        this(province, city, district);
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // A null part becomes an empty string, the country is left out, and no separator is added.
        // For example, "A", null and "C" give "AC".
        return (province == null ? "" : province) + (city == null ? "" : city) + (district == null ? "" : district);
    }
}
