/*
 * Shows a transaction's invoice elements. Elements flagged as headers become a heading row with
 * only a description; the rest show a description and an amount in zł.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PaymentElementAdapter extends ArrayAdapter<InvoiceElement> {

    public PaymentElementAdapter(Context context, ArrayList<InvoiceElement> elements) {
        super(context, 0, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header flag picks the layout. A new view is inflated on each call and convertView is
        // ignored, so a recycled view of the other layout is never reused.
        if(getItem(position).getHeader()){
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.payment_element_header, null);
            TextView text_description = headerView.findViewById(R.id.textViewDescription);
            text_description.setText(getItem(position).getDescription());
            return headerView;
        }
        else {
            View elementView = LayoutInflater.from(getContext()).inflate(R.layout.payment_element_item, null);
            TextView text_description = elementView.findViewById(R.id.textViewDescription);
            TextView text_value = elementView.findViewById(R.id.textViewInfo);

            text_description.setText(getItem(position).getDescription());
            // The value gets the zł suffix; a value that prints as 12.5 shows "12.5 zł".
            text_value.setText(String.format("%s zł", getItem(position).getValue()));
            return elementView;
        }
    }
}
