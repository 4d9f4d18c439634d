/*
 * A list of TMealStructureSet items plus eat_time and type strings from JSON.
 */
package elvarix.com.ysfcgms.Utils;

import java.util.List;

/**
 * 仅利用到食物名
 */
class TMealStructure {
    public List<TMealStructureSet> food;
    public String eat_time;//早饭、中饭、晚饭、加餐
    public String type;
}
