/*
 * Single element of TMealStructure.food, carrying only the food_name string.
 */
package elvarix.com.ysfcgms.Utils;

class TMealStructureSet {
    public String food_name;
}
