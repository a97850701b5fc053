/*
 * Serializable record of a dated entry with its invoice elements, a paid flag and an amount;
 * formatDate turns the stored date into display form.
 */
package com.cydezo.mbpartner;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DatedRecord implements Serializable {

    private String date = "";
    private ArrayList<InvoiceElement> items  = new ArrayList<>();
    private Boolean paid;
    private Double amount;


    public String getDate() {
        return date;
    }

    /**
     * Parses the date as yyyy-MM-dd and, on success, overwrites the field with day, short month
     * name and year in the default locale, then returns it. Because the field is replaced, a
     * second call fails to parse and returns the display form unchanged, as does any unparsable
     * input.
     */
    public String formatDate() {
        String resultDate = getDate();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            cal.setTime(sdf.parse(this.getDate()));
            SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM yyyy");
            this.setDate(displayFormat.format(cal.getTime()));
            resultDate = this.getDate();
        } catch (Exception ex) {
            // an unparsable date is returned unchanged
        }
        return resultDate;
    }

    public ArrayList<InvoiceElement> getItems() {
        return items;
    }

    public Boolean getPaid() {
        return paid;
    }

    public Double getAmount() {
        return amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setItems(ArrayList<InvoiceElement> items) {
        this.items = items;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
