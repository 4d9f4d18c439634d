/*
 * Reads speech-understanding results: Gson maps the JSON onto the T* holder classes, and private
 * helpers turn their text fields into numbers and times. Spoken numbers go through a chain:
 * parseDigit, then parseWhole, parseQian, parseBai, parseShi and parseGe. Each step splits on one
 * unit character and recurses on both sides, and replaceChNum maps single digit characters to 1 to
 * 9. getLongFromTTime, getLengthFrom, getWeightFromTWeight and getHeightFromTHeight use these to
 * give epoch milliseconds, minutes, a weight and a height. No state is kept between calls.
 */
package elvarix.com.ysfcgms.Utils;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import elvarix.com.ysfcgms.entities.interfaces.IEntity;

public class VoiceInputUtil {

    /**
     * Callback type that handleUnderstandResult accepts as avEvent; an implementation receives an
     * event name and a list of parameters.
     */
    public interface IAddVoiceEvent {
        public void addEvent(String eventName, List<Object> voidParams);

    }

    /**
     * 解析语音识别返回的 JSON 结果，取出其中的各项体征数据。
     * 目前只记录日志，总是返回 null。
     */
    public static List<IEntity> handleUnderstandResult(String jstr, IAddVoiceEvent avEvent) {
        //events事件列表
        List<IEntity> events = new LinkedList<>();


        // Gson matches JSON keys to the field names of TUnderstandResult and the classes below it,
        // so names such as slots and xuetang must equal the keys. Unknown keys are ignored, and
        // absent ones stay null.
        TUnderstandResult understandResult = new Gson().fromJson(jstr, TUnderstandResult.class);

        if (understandResult.semantic == null || understandResult.semantic.slots == null) {
            AppConfigUtil.log_d("_wy", understandResult.text);
        } else {

            TSlots slots = understandResult.semantic.slots;
            TXuetang xt = slots.xuetang;
            TXueya xy = slots.xueya;
            TXuehong xh = slots.xuehongdanbai;
            TMedicine mdc = slots.fuyao;
            TInsulin ins = slots.insulin;
            TFood fd = slots.yinshi;
            TMeal ml = slots.meal;
            TSport sp = slots.sport;
            THeightWeight hwe = slots.heightweight;


            AppConfigUtil.log_d("_wy", new Gson().toJson(events));

        }

        return null;
    }

    /**
     * 得到测量时间
     * 如果没有上下午之分，就至少按上午计算
     *
     * @param ttimePa
     * @return
     */
    private static long getLongFromTTime(TTime ttimePa) {

        Calendar retCa = Calendar.getInstance();
        // With no time given, the current moment is used as is; otherwise it is the base that each
        // present field overrides.
        if (ttimePa == null) return retCa.getTimeInMillis();
        String wd = ttimePa.today;
        // Relative days shift the date before any explicit year, month or day is set, so an
        // explicit day wins over yesterday.
        if (ttimePa.yesterday != null) {
            retCa.add(Calendar.DAY_OF_MONTH, -1);   //昨天
        }
        if (ttimePa.dayb4yesterday != null) {
            retCa.add(Calendar.DAY_OF_MONTH, -2);   //前天
        }
        /*
         * 以下是年月日
         */
        if (ttimePa.year != null) {
            // Two-digit years are offset by 2000; lengths other than two or four leave the year
            // unchanged.
            if (ttimePa.year.length() == 2) {
                retCa.set(Calendar.YEAR, 2000 + Integer.parseInt(ttimePa.year));
            } else if (ttimePa.year.length() == 4) {
                retCa.set(Calendar.YEAR, Integer.parseInt(ttimePa.year));
            }
        }
        if (ttimePa.month != null) {
            retCa.set(Calendar.MONTH, Integer.parseInt(ttimePa.month) - 1);//月份是从零开始的
        }
        if (ttimePa.day != null) {
            retCa.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ttimePa.day));
        }

        /*
         * 以下是时、分
         */
        if (ttimePa.hour != null) {//小时
            // parseDigit accepts both "3" and "三" here, while month, day and minute go through
            // Integer.parseInt and need plain digits.
            retCa.set(Calendar.HOUR_OF_DAY, (int) parseDigit(ttimePa.hour));
        }
        //半小时：有则设为30分，否则为0分；分钟数若有则覆盖
        if (ttimePa.halfhour != null) {
            retCa.set(Calendar.MINUTE, 30);
        } else {
            retCa.set(Calendar.MINUTE, 0);
        }
        if (ttimePa.minute != null) {//分钟数
            retCa.set(Calendar.MINUTE, Integer.parseInt(ttimePa.minute));
        }
        // Clearing seconds and milliseconds makes the result fall exactly on the minute.
        retCa.set(Calendar.SECOND, 0);
        retCa.set(Calendar.MILLISECOND, 0);


        /*
         * 处理上下午，默认上午
         */
        if (ttimePa.hour != null) {//标志小时数
            // Example: hour "三" with halfhour set and pm "下午" gives 15:30. An hour of 12 or more
            // is kept as said.
            int ihour = (int) parseDigit(ttimePa.hour);
            if (ihour < 12) {//小时数小于12，才要判断上下午，大于就是已经说明的了
                if (ttimePa.pm != null && "下午".equals(ttimePa.pm)) {
                    retCa.set(Calendar.HOUR_OF_DAY, ihour + 12);//下午加12小时
                }
            }
        }

        return retCa.getTimeInMillis();
    }

    /**
     * Plain numbers such as "7.5" parse directly. Anything else, like "十二", falls back to the
     * Chinese numeral chain, which throws NumberFormatException for text it cannot map.
     */
    private static float parseDigit(String s) {
        float ff;
        try {
            ff = Float.parseFloat(s);
        } catch (Exception e) {
            ff = parseWhole(s);
        }
        return ff;
    }


    /**
     * An empty part counts as 0, which lets "十" and "二十" resolve, since the text after 十 is then
     * empty.
     */
    private static float parseGe(String word) {
        if (word != null && word.length() > 0) {
            return Float.parseFloat(replaceChNum(word));
        } else {
            return 0.0f;
        }
    }

    private static float parseShi(String word) {
        float num;
        // A leading 十 means 10 plus the rest: "十五" → 15. An inner 十 multiplies the left side by
        // 10: "二十三" → 2·10 + 3 = 23.
        if (word.indexOf("十") == 0) {
            num = parseGe(word.substring(word.indexOf("十") + "十".length()));
            return num + 10.0f;
        } else if (word.indexOf("十") > 0) {
            num = parseGe(word.substring(0, word.indexOf("十"))) * 10.0f + parseGe(word.substring(word.indexOf("十") + "十".length()));
            return num;
        } else {
            return parseGe(word);
        }
    }

    private static float parseBai(String word) {
        float num = 0.0F;
        // 零 is dropped first, so "一百零五" becomes "一百五" and gives 1·100 + 5 = 105.
        word = word.replaceAll("零", "");
        if (word.indexOf("百") >= 0) {
            num = parseShi(word.substring(0, word.indexOf("百"))) * 100.0f + parseShi(word.substring(word.indexOf("百") + "百".length()));
            return num;
        } else {
            return parseShi(word);
        }
    }

    private static float parseQian(String word) {
        float num = 0.0F;
        word = word.replaceAll("零", "");
        if (word.indexOf("千") >= 0) {
            // Example: "三千二百" → 3·1000 + parseBai("二百"), which is 200, so 3200.
            num = parseBai(word.substring(0, word.indexOf("千"))) * 1000.0f + parseBai(word.substring(word.indexOf("千") + "千".length()));
            return num;
        } else {
            return parseBai(word);
        }
    }

    private static float parseWhole(String word) {
        float num = 0.0F;
        word = word.replaceAll("零", "");
        if (word.indexOf("万") >= 0) {
            // Top of the chain: "两万三千" → 2·10000 + 3000 = 23000. Characters that no step maps end
            // in NumberFormatException from parseGe.
            num = parseQian(word.substring(0, word.indexOf("万"))) * 10000.0f + parseQian(word.substring(word.indexOf("万") + "万".length()));
            return num;
        } else {
            return parseQian(word);
        }
    }

    /**
     * @param meter
     */
    private static void getUnitFromMeter(String meter) {
        switch (meter) {
            case "千卡":
                break;
            case "大卡":
                break;
            case "打卡":
                break;
            case "交换份":
                break;
            default:
                break;
        }
    }


    /**
     * 把汉字数字替换成阿拉伯数字
     *
     * @param word
     * @return
     */
    private static String replaceChNum(String word) {
        // Only 一 to 九 and 两 are mapped; unit characters are left for the callers to split off, and
        // the text is logged before and after.
        AppConfigUtil.log_d("_wy", word);
        word = word.replaceAll("一", "1");
        word = word.replaceAll("二", "2");
        word = word.replaceAll("两", "2");
        word = word.replaceAll("三", "3");
        word = word.replaceAll("四", "4");
        word = word.replaceAll("五", "5");
        word = word.replaceAll("六", "6");
        word = word.replaceAll("七", "7");
        word = word.replaceAll("八", "8");
        word = word.replaceAll("九", "9");
        AppConfigUtil.log_d("_wy", word);
        return word;
    }

    /**
     * 运动时长（分钟）
     *
     * @param sport_length
     * @return
     */
    private static int getLengthFrom(TSport_Length sport_length) {
        int length = 0;
        if (sport_length.hour != null) {
            // Total minutes are hour·60, plus 30 when halfhour is present, plus minute: hour "一"
            // with halfhour → 60 + 30 = 90. Only hour goes through replaceChNum, so minute must be
            // in digits.
            length += Integer.parseInt(replaceChNum(sport_length.hour)) * 60;
        }
        if (sport_length.halfhour != null) {
            length += 30;
        }
        if (sport_length.minute != null) {
            length += Integer.parseInt(sport_length.minute);
        }

        return length;
    }

    /**
     * 得到体重（公斤）
     *
     * @param weight
     * @return
     */
    private static float getWeightFromTWeight(TWeight weight) {
        float helek = 0;
        if (weight.halfkg != null) {
            // halfkg counts halves: "一百二十" → 120 / 2 = 60, then kg is added; both go through
            // parseDigit.
            helek += parseDigit(weight.halfkg) / 2;
        }
        if (weight.kg != null) {
            helek += parseDigit(weight.kg);
        }

        return helek;
    }

    /**
     * 得到身高（厘米）
     *
     * @param height
     * @return
     */
    private static int getHeightFromTHeight(THeight height) {
        int lh = 0;
        if (height.m != null) {
            // Example: m "一", dm "7", cm "5" → 100 + 70 + 5 = 175. Only m accepts characters like
            // 一.
            lh += Integer.parseInt(replaceChNum(height.m)) * 100;
        }
        if (height.dm != null) {
            lh += Integer.parseInt(height.dm) * 10;
        }
        if (height.cm != null) {
            lh += Integer.parseInt(height.cm);
        }
        return lh;
    }


}
