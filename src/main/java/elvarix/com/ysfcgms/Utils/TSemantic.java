/*
 * Wraps the slots object of a TUnderstandResult; null when the JSON omits it.
 */
package elvarix.com.ysfcgms.Utils;

class TSemantic {
    public TSlots slots;
}
