/*
 * Value object for one calendar cell; all three fields are fixed at construction.
 */
package cn.albeza.superrepay.bean;

/**
 * One cell of the calendar grid: the day number, status (0 = not selectable) and, despite its
 * name, the full "yyyy-MM-dd" date in relevance_Month. The no-argument form is a blank padding
 * cell with empty texts.
 */
public class DayInfo {

    private String day;
    private int status;
    /**
     * Holds yyyy-MM-dd text. Equal dates are equal strings, and because the format has fixed
     * width, text order follows date order.
     */
    private String relevance_Month;

    /**
     * Delegates to the full constructor, so a padding cell differs from a real cell only in its
     * values.
     */
    public DayInfo() {
        this("", 0, "");
    }

    public DayInfo(String day, int status, String relevance_Month) {
        this.day = day;
        this.status = status;
        this.relevance_Month = relevance_Month;
    }

    public String getDay() {
        return day;
    }

    public int getStatus() {
        return status;
    }

    public String getRelevance_Month() {
        return relevance_Month;
    }
}
