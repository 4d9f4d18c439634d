package elvarix.com.ysfcgms.Utils;

/**
 * 本类包含数字的格式化显示操作；
 */
public class StringDisplayUtil {
    /**
     * Default number of decimals for callers.
     */
    public static final int PRECISE = 1;//精度

    /**
     * 按指定的小数位数格式化
     *
     * @param lvl
     * @param sdata
     * @return
     */
    public static String precise(int lvl, double sdata) {
        // lvl forms the pattern, e.g. lvl 2 with 3.14159 gives "3.14"; a negative lvl makes a
        // pattern that String.format rejects.
        return
                String.format("%." + lvl + "f", sdata);
    }


    /**
     * 精度值
     *
     * @return
     * @para fl, 要变换的值。
     */
    public static String precise(Double fl) {

        if (fl != null) {
            // A fraction above 0.01 either side of zero shows one decimal, e.g. -2.5 gives "-2.5";
            // 5.005 gives "5".
            if (Math.abs(fl.doubleValue() - fl.intValue()) > 0.01) {
                return String.format("%.1f", fl);
            } else {
                return String.valueOf(fl.intValue());
            }
        } else {
            return "-";
        }
    }

    public static String precise(Float fl) {
        if (fl != null) {
            if (Math.abs(fl - fl.intValue()) > 0.01) {
                return String.format("%.1f", fl);
            } else {
                return String.valueOf(fl.intValue());
            }
        } else {
            // The null placeholder here is "_" while the Double overload uses "-".
            return "_";
        }
    }
    /**
     * 精度值
     *
     * @return
     * @para fl, 要变换的值。
     */
    public static String preciseWithDotZero(Double fl) {

        if (fl != null) {
            // Always one decimal, e.g. 5.0 gives "5.0".
            return String.format("%.1f", fl);
        } else {
            return "-";
        }
    }

    /**
     * 精度值
     *
     * @return
     * @para fl, 要变换的值。
     */
    public static String precise(String fl) {

        return fl;
    }
}
