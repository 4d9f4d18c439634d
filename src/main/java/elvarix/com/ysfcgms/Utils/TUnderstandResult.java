/*
 * Root object Gson builds from the JSON: text, rc and semantic.
 */
package elvarix.com.ysfcgms.Utils;

class TUnderstandResult {
    public String text;
    public int rc;
    public TSemantic semantic;
}
