/*
 * Shows the profile's payments one at a time in an AdapterViewFlipper, like the income screen but
 * with a paid or pending status icon and a date formatted by each record. onCreateView reverses
 * the payment list in place, binds it to a PaymentAdapter and starts on its last entry. Button
 * presses move the flipper, and updateDisplay then syncs the amount, date, icon and button
 * visibility with the displayed child. updateView must run only after onCreateView, because items
 * and adapter are assigned there.
 */
package com.cydezo.mbpartner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class PaymentFlipperFragment extends AbstractProfileFragment {
    AdapterViewFlipper flipper;
    private PaymentAdapter adapter;
    ImageButton previousButton, nextButton;
    TextView amountText, dateText;
    ImageView statusIcon;

    /**
     * Shared with the PaymentAdapter built in onCreateView and refilled in place, so the adapter
     * keeps seeing the current entries.
     */
    private ArrayList<DatedRecord> items;

    /**
     * Uses the displayed child as an index into items. With two items, child 0 hides previous and
     * shows next, and child 1 hides next and shows previous.
     */
    private void updateDisplay(){
        // An empty list has no child to index, so dashes are shown and both buttons are hidden.
        if(items.size() == 0){
            amountText.setText("--");
            dateText.setText("--");
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
        }
        else{

            if(flipper.getDisplayedChild() == items.size() - 1) {
                nextButton.setVisibility(View.INVISIBLE);
            }
            else
                nextButton.setVisibility(View.VISIBLE);

            if(flipper.getDisplayedChild() == 0) {
                previousButton.setVisibility(View.INVISIBLE);
            }
            else
                previousButton.setVisibility(View.VISIBLE);

            amountText.setText(String.format("%s zł", items.get(flipper.getDisplayedChild()).getAmount()));
            dateText.setText(items.get(flipper.getDisplayedChild()).formatDate());
            // getPaid chooses the icon: true shows the green check, false the blue timelapse icon.
            if(items.get(flipper.getDisplayedChild()).getPaid()) {
                statusIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
            }
            else
                statusIcon.setImageResource(R.drawable.ic_timelapse_blue_24dp);
        }
    }

    public static PaymentFlipperFragment newInstance() {
        return new PaymentFlipperFragment();
    }

    /**
     * The animations are set before each move so the slide direction matches the button pressed.
     */
    private void showNextItem()
    {
        flipper.setInAnimation(getContext(),R.animator.in_from_right);
        flipper.setOutAnimation(getContext(),R.animator.out_from_left);
        flipper.showNext();
    }

    private void showPreviousItem()
    {
        flipper.setInAnimation(getContext(),R.animator.in_from_left);
        flipper.setOutAnimation(getContext(),R.animator.out_from_right);
        flipper.showPrevious();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.flipper_fragment_layout, container, false);

        flipper = rootView.findViewById(R.id.flipper);
        refreshLayout = rootView.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);

        amountText = rootView.findViewById(R.id.textView53);
        dateText = rootView.findViewById(R.id.textViewDate);
        statusIcon = rootView.findViewById(R.id.imageView7);

        items = profile.getPayments();

        // Reversed before the adapter is created, so flipper children and updateDisplay indices
        // follow the same order.
        Collections.reverse(items);
        adapter = new PaymentAdapter(items, getContext());
        flipper.setAdapter(adapter);

        TextView text = rootView.findViewById(R.id.textViewTotalHeader);
        text.setText(getString(R.string.header_payment));

        // Start on the last entry of the reversed list
        flipper.setDisplayedChild(items.size() - 1);

        previousButton = rootView.findViewById(R.id.imageButton4);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips first so updateDisplay reads the new child index.
                showPreviousItem();
                updateDisplay();
            }
        });

        nextButton = rootView.findViewById(R.id.imageButton5);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextItem();
                updateDisplay();
            }
        });

        updateDisplay();

        return rootView;
    }

    @Override
    void updateView(UserProfile profile) {
        // Clears and refills the same list object instead of assigning a new one, because the
        // adapter holds a reference to it.
        items.clear();
        items.addAll(profile.getPayments());
        // Reversing again gives the refilled list the same order it had at creation, so child
        // indices keep meaning the same position.
        Collections.reverse(items);
        adapter.notifyDataSetChanged();
        updateDisplay();
    }
}
