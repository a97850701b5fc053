/*
 * List element for an invoice entry: a serializable holder of header, info, state and amount that
 * builds its own row view. createView inflates a new row on each call and writes the amount with
 * the currency string, the header, the info and the state. It always shows the green check icon
 * and picks a leading image when the header equals one of three fixed strings.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

public class InvoiceItem2 extends ListElement implements Serializable {
    private String header, info, state;
    private Double amount;

    public InvoiceItem2() {
    }

    @Override
    public View createView(Context context) {
        // Inflated without a parent because ListElementAdapter returns this view directly as the
        // row.
        View rootView = LayoutInflater.from(context).inflate(R.layout.invoice_layout, null);

        TextView value = rootView.findViewById(R.id.textViewValue);
        TextView header = rootView.findViewById(R.id.textViewHeader);
        TextView info = rootView.findViewById(R.id.textViewInfo);
        ImageView image = rootView.findViewById(R.id.imageViewIcon);
        ImageView stateImage = rootView.findViewById(R.id.imageView2);

        // The check icon is set whatever the state text says.
        stateImage.setImageResource(R.drawable.ic_check_circle_green_24dp);
        // The amount and the pln string are joined with a space; 42.5 gives 42.5, a space, then
        // the pln resource text.
        value.setText(String.format("%s %s", getAmount(), context.getString(R.string.pln)));
        header.setText(getHeader());
        info.setText(getInfo());

        TextView state = rootView.findViewById(R.id.textViewState);
        state.setText(getState());

        // getHeader must be non-null here, since equals is called on it. Headers that match none
        // of the strings keep the layout's own image.
        if (getHeader().equals("Lotos")) {
            image.setImageResource(R.drawable.lotos);
        }
        else if (getHeader().equals("CircleK")) {
            image.setImageResource(R.drawable.circlek);
        }
        else if(getHeader().equals("Calendar")){
            image.setImageResource(R.drawable.ic_date_range_black_24dp);
        }

        return rootView;
    }

    public String getInfo() {
        return info;
    }

    public String getHeader() {
        return header;
    }

    public String getState() {
        return state;
    }

    public Double getAmount() {
        return amount;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
