/*
 * Plain data holder for one food in a meal, mapped to JSON by Gson through the Expose and
 * SerializedName annotations, with nutrient values held per 100 units of weight. Callers build it
 * with the constructors or setters and read the fields back. getMealItemEnergy is the only derived
 * value: it scales the per-100 energy by this item's weight.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MealItem {
    public MealItem() {}

    public MealItem(Integer food_type_id, String food_duid, String food_name, Double food_weight) {
        setFood_type_id(food_type_id);
        setFood_duid(food_duid);
        setFood_name(food_name);
        setFood_weight(food_weight);
    }

    /**
     * Unlike the four-argument constructor, this one also sets energy, so getMealItemEnergy can
     * return a nonzero value.
     */
    public MealItem(Integer food_type_id, String food_duid, String food_name, Double food_weight, Double food_energy) {
        setFood_type_id(food_type_id);
        setFood_duid(food_duid);
        setFood_name(food_name);
        setFood_weight(food_weight);
        setEnergy(food_energy);
    }

    @Expose(serialize = true)
    private Integer food_type_id;

    public Integer getFood_type_id() {
        return this.food_type_id;
    }

    public void setFood_type_id(Integer food_type_id) {
        this.food_type_id = food_type_id;
    }

    @Expose(serialize = true)
    private String food_duid;

    public String getFood_duid() {
        return this.food_duid;
    }

    public void setFood_duid(String food_duid) {
        this.food_duid = food_duid;
    }

    @Expose(serialize = true)
    private String food_name;

    public String getFood_name() {
        return this.food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    @Expose(serialize = true)
    private Double food_weight;

    public Double getFood_weight() {
        return this.food_weight;
    }

    public void setFood_weight(Double food_weight) {
        this.food_weight = food_weight;
    }


    // food_energy
    @SerializedName("food_energy")
    @Expose(serialize = true)
    private Double energy;

    public Double getEnergy() {
        return energy;
    }

    /**
     * Treats energy as per 100 weight units and scales it to this item's weight. For example,
     * energy 250 and weight 40 give 250 * 40 / 100 = 100. A null energy gives 0 without reading
     * the weight.
     */
    public Double getMealItemEnergy() {
        return getEnergy() != null ?  (getEnergy() * getFood_weight()) / 100 : 0d;
    }

    public void setEnergy(Double energy) {
        this.energy = energy;
    }

    /**
     * The nutrient fields use short Java names, but their JSON keys carry the food_ prefix, so the
     * wire format matches food_type_id and the other prefixed fields.
     */
    @SerializedName("food_carb")
    @Expose(serialize = true)
    private Double carb;

    public Double getCarb() {
        return carb;
    }

    public void setCarb(Double carb) {
        this.carb = carb;
    }

    @SerializedName("food_protein")
    @Expose(serialize = true)
    private Double protein;

    public Double getProtein() {
        return protein;
    }

    public void setProtein(Double protein) {
        this.protein = protein;
    }

    @SerializedName("food_fiber")
    @Expose(serialize = true)
    private Double fiber;

    public Double getFiber() {
        return fiber;
    }

    public void setFiber(Double fiber) {
        this.fiber = fiber;
    }

    @SerializedName("food_fat")
    @Expose(serialize = true)
    private Double fat;

    public Double getFat() {
        return fat;
    }

    public void setFat(Double fat) {
        this.fat = fat;
    }


}
