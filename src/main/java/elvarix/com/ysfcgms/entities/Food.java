/*
 * Holds one food item's name, colour tag and nutrient values (energy, protein, fat, carb, fiber)
 * as a plain bean with no database mapping. Every field carries @Expose(serialize = true), so it
 * is written out even by a Gson instance built to require @Expose. The only logic is in
 * getIs_exact_match, which turns an unset flag into false.
 */
package elvarix.com.ysfcgms.entities;

import com.google.gson.annotations.Expose;

public class Food {
    public Food(){}
    /**
     * Fills the eight descriptive fields through their setters. is_exact_match and food_type_id
     * stay null, so an item built this way reports false from getIs_exact_match and null from
     * getFood_type_id.
     */
    public Food(String foodDuid,String foodName,String eatenColor,Double energy,Double protein,Double fat,Double carb,Double fiber){
        this.setFood_duid(foodDuid);
        this.setFood_name(foodName);
        this.setEaten_color(eatenColor);
        this.setEnergy(energy);
        this.setProtein(protein);
        this.setFat(fat);
        this.setCarb(carb);
        this.setFiber(fiber);
    }
    @Expose(serialize = true)
    private String food_duid;

    @Expose(serialize = true)
    private String food_name;

    @Expose(serialize = true)
    private String eaten_color;
    @Expose(serialize = true)
    private Double energy;
    @Expose(serialize = true)
    private Double protein;
    @Expose(serialize = true)
    private Double fat;
    @Expose(serialize = true)
    private Double carb;
    @Expose(serialize = true)
    private Double fiber;
    @Expose(serialize = true)
    private Boolean is_exact_match;
    @Expose(serialize = true)
    private Integer food_type_id;

    public String getFood_duid() {
        return food_duid;
    }

    public void setFood_duid(String food_duid) {
        this.food_duid = food_duid;
    }

    public String getFood_name() {
        return food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    public String getEaten_color() {
        return eaten_color;
    }

    public void setEaten_color(String eaten_color) {
        this.eaten_color = eaten_color;
    }

    public Double getEnergy() {
        return energy;
    }

    public void setEnergy(Double energy) {
        this.energy = energy;
    }

    public Double getProtein() {
        return protein;
    }

    public void setProtein(Double protein) {
        this.protein = protein;
    }

    public Double getFat() {
        return fat;
    }

    public void setFat(Double fat) {
        this.fat = fat;
    }

    public Double getCarb() {
        return carb;
    }

    public void setCarb(Double carb) {
        this.carb = carb;
    }

    public Double getFiber() {
        return fiber;
    }

    public void setFiber(Double fiber) {
        this.fiber = fiber;
    }

    public Boolean getIs_exact_match() {
        // A null flag reads as false, so callers can unbox the result without a
        // NullPointerException. For example, an item built with the eight-argument constructor
        // returns false here.
        return is_exact_match!=null?is_exact_match:false;
    }

    public void setIs_exact_match(Boolean is_exact_match) {
        this.is_exact_match = is_exact_match;
    }

    public Integer getFood_type_id() {
        return food_type_id;
    }

    public void setFood_type_id(Integer food_type_id) {
        this.food_type_id = food_type_id;
    }
}
