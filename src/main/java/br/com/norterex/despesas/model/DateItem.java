/*
 * A list row of kind TYPE_DATE that holds only a date string.
 */
package br.com.norterex.despesas.model;

public class DateItem extends ListItem {

    private String date;
    @Override
    public int getType() {
        return TYPE_DATE;
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
