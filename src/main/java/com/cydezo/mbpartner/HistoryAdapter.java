/*
 * Binds a list of transactions to pages for a view flipper. Each page reuses or inflates a history
 * layout, fills an inner list with the transaction's elements through PaymentElementAdapter, picks
 * a logo from the transaction label and wires a help button that opens a web page. The list passed
 * in is kept by reference, so callers that refill it and call notifyDataSetChanged see the new
 * pages.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    private ArrayList<Transaction> items;
    private Context context;

    public HistoryAdapter(ArrayList<Transaction> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Transaction getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when the list is reordered or refilled.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled view is passed; otherwise the views inside it are rebound
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item_layout, parent, false);
        }

        Button helpButton = convertView.findViewById(R.id.buttonHelp);
        // A new listener is attached on every bind, replacing any listener left on a recycled
        // view.
        helpButton.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/servicedesk/customer/portal/2/article/918519824"));
            context.startActivity(browserIntent);
        });

        Transaction item = getItem(position);

        ListView listView = convertView.findViewById(R.id.elementsList);

        // A fresh inner adapter is made per bind because each transaction carries its own element
        // list.
        PaymentElementAdapter listadapter = new PaymentElementAdapter(context, item.getItems());

        listView.setAdapter(listadapter);

        ImageView image = convertView.findViewById(R.id.imageView10);

        // Only the first test lowercases the label; the rest compare the exact uppercase text. A
        // label that matches none of the strings leaves the image view unchanged.
        if(item.getLabel().toLowerCase().equals("uber"))
            image.setImageResource(R.drawable.uber);
        else if(item.getLabel().equals("BOLT"))
            image.setImageResource(R.drawable.bolt);
        else if(item.getLabel().equals("GLOVO"))
            image.setImageResource(R.drawable.glovo);
        else if(item.getLabel().equals("WOLT"))
            image.setImageResource(R.drawable.wolt);
        else if(item.getLabel().equals("XPRESSDELIVERY"))
            image.setImageResource(R.drawable.xd);
        else if(item.getLabel().equals("FREENOW"))
            image.setImageResource(R.drawable.freenow);
        else if(item.getLabel().equals("EATS"))
            image.setImageResource(R.drawable.eats);
        else if(item.getLabel().equals("SUMUP"))
            image.setImageResource(R.drawable.sumup);
        else if(item.getLabel().equals("TAXI"))
            image.setImageResource(R.drawable.taxi);
        else if(item.getLabel().equals("BOLTFOOD"))
            image.setImageResource(R.drawable.boltfood);
        else if(item.getLabel().equals("SUPERTAXI"))
            image.setImageResource(R.drawable.super_taxi);
        else if(item.getLabel().equals("ITAXI"))
            image.setImageResource(R.drawable.itaxi);
        else if(item.getLabel().equals("DELIGOO"))
            image.setImageResource(R.drawable.deligoo);
        else if(item.getLabel().equals("STUART"))
            image.setImageResource(R.drawable.stuart);

        return convertView;
    }
}
