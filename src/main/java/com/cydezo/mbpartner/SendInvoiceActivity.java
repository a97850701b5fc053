/*
 * Shows the captured photo full screen, lets the user pick an invoice type from the stored
 * profile's vouchers, and returns the choice. ActivityMain starts it with the photo path in
 * "filename". Either send button ends it with result code 45 and the extras "file" and "opis",
 * which ActivityMain turns into an upload.
 */
package com.cydezo.mbpartner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.io.File;
import java.util.ArrayList;

public class SendInvoiceActivity extends AppCompatActivity {
    ImageView photoView;

    // Method to rotate the bitmap
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        // Returns a new bitmap turned clockwise by angle degrees, leaving the source as it was.
        // With a 90-degree turn, a 4000×3000 image becomes 3000×4000; the true flag filters the
        // resampled pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    ImageButton sendImageButton;
    Spinner invoiceTypeSpinner;
    Button sendButton;
    ArrayList<NameValue> invoiceTypes;
    UserProfile account;
    /**
     * opis is the name of the type at the spinner's position. If that lookup throws, for example
     * when there are no types and the position is -1, the int 0 is stored instead, and
     * getStringExtra on the receiving side returns null for it.
     */
    private void returnResult()
    {
        Intent i=new Intent();
        try {
            i.putExtra("opis",invoiceTypes.get(invoiceTypeSpinner.getSelectedItemPosition()).getName());
        } catch (Exception e){i.putExtra("opis",0);}
        i.putExtra("file",filePath);
        setResult(45,i);
        finish();

    }
    /**
     * Labels follow the order of invoiceTypes, so a spinner position indexes both lists.
     */
    public ArrayList<String> getInvoiceTypeLabels() {
        ArrayList<String> res=new ArrayList<>();
        for(NameValue nv:invoiceTypes)
            res.add(nv.getValue());
        return res;
    }

    /**
     * Path received in "filename" and handed back unchanged as "file".
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_send_invoice);
        account = UserProfile.loadFromFile(getApplicationContext());
        photoView = findViewById(R.id.image);
        CardView menuCard = findViewById(R.id.sendMenu);

        try {
            filePath=getIntent().getStringExtra("filename");
          Bitmap srcBmp = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
            try {

            // Photos wider than tall are turned 90 degrees so they show upright. An
            // OutOfMemoryError during the turn keeps the unrotated image.
            if(srcBmp.getWidth() > srcBmp.getHeight())
                srcBmp=rotateBitmap(srcBmp, 90);
            } catch (OutOfMemoryError e) {}
        photoView.setImageBitmap(srcBmp);
        } catch (Exception e) {finish();}
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        invoiceTypeSpinner = findViewById(R.id.spinner3);
        // Types come from the locally stored profile written by the last sync.
        invoiceTypes=account.getVouchers();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line,getInvoiceTypeLabels());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        invoiceTypeSpinner.setAdapter(adapter);
        invoiceTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        sendButton=findViewById(R.id.button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
      sendImageButton=findViewById(R.id.imageButton6);
        sendImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }
}
