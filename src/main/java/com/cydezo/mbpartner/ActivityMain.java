package com.cydezo.mbpartner;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;

import e.a.a.a.e_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Main screen. It hosts the content fragment in R.id.content_frame, the navigation drawer and the
 * floating action menu, whose label taps arrive in j().
 */
public class ActivityMain extends AppCompatActivity
        implements com.wangjie.rapidfloatingactionbutton.j.a.b_2.a
           {
    /**
     * Menu selections only change this reference. The drawer listener's d() callback is what
     * places it into R.id.content_frame.
     */
    AbstractProfileFragment currentFragment = null;
    private DrawerLayout drawerLayout;
    UserProfile account;
    SharedPreferences prefs;
    /**
     * createTempFile adds a random part after the prefix, so two calls in the same second still
     * give distinct names, like JPEG_<yyyyMMdd_HHmmss>_<random>.jpg.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If getExternalFilesDir returns null, createTempFile falls back to the default temporary
        // directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Kept in photoPath because the handling of request 1 in onActivityResult reads this
        // field, not the returned Intent.
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * On API 23 and above this always requests both permissions and returns false, even when they
     * are already granted. The camera is then started from onRequestPermissionsResult with request
     * code 3. Below 23 the permissions are granted at install time.
     */
    private boolean ensurePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
             requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
            return false;
        } else
            return true;
    }
    private void dispatchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // photoFile stays null here, so no camera intent is sent.
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, and the file
                // must lie under one of its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 is handled in onActivityResult, which opens SendInvoiceActivity
                // with photoPath.
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }
    /**
     * Sends the photo as "fileToUpload" with the text fields "opis" (the invoice type) and "osoba"
     * (the account name).
     */
    private void uploadInvoice(File _file, String opis, String osoba) {
        String SERVICE_URL = "https://service.example/android/upload-10-2020.php";
        d.b.a.a.a message;
        d.b.a.a.r params;

        message = new d.b.a.a.a();
        params = new d.b.a.a.r();
        // If the file cannot be found, the exception also skips the two text fields that follow,
        // and the request is still sent.
        try {
            params.h("fileToUpload", _file);
            params.j("opis", opis);
            params.j("osoba", osoba);
        } catch (FileNotFoundException e) {
        }
        message.p(SERVICE_URL, params, new d.b.a.a.c_2() {
            @Override
            public void w() {
                Snackbar
                        .make(findViewById(R.id.content_frame), R.string.invoice_send_process, Snackbar.LENGTH_SHORT)
                        .M();
            }

            @Override
            public void s(int statusCode, e_2[] headers, byte[] response, Throwable error) {
                // Decoded with the platform default charset and only logged.
                String message = new String(response);
                Log.d("MBPlog", message);
                Snackbar
                        .make(findViewById(R.id.content_frame), R.string.invoice_send_error, Snackbar.LENGTH_SHORT)
                        .M();
            }

            @Override
            public void x(int statusCode, e_2[] headers, byte[] response) {
                Snackbar
                        .make(findViewById(R.id.content_frame), R.string.invoice_send_done, Snackbar.LENGTH_SHORT)
                        .M();
                // currentFragment is assigned in onCreate and never set back to null, so reload()
                // has a target.
                currentFragment.reload();

            }
        });

    }
    String photoPath;

    /**
     * The position follows the order of items in getRfabContent: 0 invoice photo, 1 invite, 2
     * help, 3 news, 4 call. Reordering that list means reordering these cases.
     */
    @Override
    public void j(int position, com.wangjie.rapidfloatingactionbutton.j.a.a rfacLabelItem) {
        Intent browserIntent;
        switch (position) {
            case 0:
                if (ensurePermissions())
                    dispatchCameraIntent();
                break;
            case 1:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FleetApp");
                // The invitation link carries account.getIdentifier(), which DataSyncClient fills
                // from the server's "invitation" field.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\nZapraszam Cię do współpracy z FleetApp, otrzymasz 1 darmowe rozliczenie na wypróbowanie aplikacji! \n\nhttps://kierowca.service.example/rejestracja/?invitation=" + account.getIdentifier() + "\n\n");
                browserIntent = Intent.createChooser(sendIntent, "Zaproś znajomego");
                startActivity(browserIntent);
                break;
            case 2:
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.service.example"));
                startActivity(browserIntent);
                break;
            case 3:
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/blog/"));
                startActivity(browserIntent);
                break;
            case 4:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in, so no CALL_PHONE
                // permission is involved.
                intent.setData(Uri.parse("tel:123456789"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void d(int position, com.wangjie.rapidfloatingactionbutton.j.a.a rfacLabelItem) {
    }

    NavigationView navigationView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 is the login screen. A missing "id" reads as "0", so a missing id and "0" both
        // finish the activity.
        if (requestCode == 0) {
            if(!(prefs.getString("id", "0").equals("0"))) {
                FragmentTransaction fragmentTransaction = p().i();
                fragmentTransaction.o(R.id.content_frame, currentFragment = AmountsFragment.newInstance());
                fragmentTransaction.h();
            } else
                finish();
        }
        // Opens the review screen for the photo at photoPath. Its answer comes back as request 76.
        if (requestCode == 1) {
            Intent invoiceIntent = new Intent(getApplicationContext(), SendInvoiceActivity.class);
            invoiceIntent.putExtra("filename", photoPath);
            try {
                startActivityForResult(invoiceIntent, 76);
            } catch (Exception e) {
            }
        }
        if(requestCode == 76) {

            // 45 is the code set by SendInvoiceActivity.returnResult. Back or cancel gives
            // RESULT_CANCELED, and nothing is uploaded. "osoba" is account.getName(), which sync
            // fills from the server's "id".
            if(resultCode==45) {
                   uploadInvoice(new File(data.getStringExtra("file")), data.getStringExtra("opis"), account.getName());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.s(false);
        actionBar.t(0);
        this.prefs= androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // A fresh install has no "id" and goes to login. The rest of onCreate still runs before
        // the login result arrives.
        if(prefs.getString("id", "0").equals("0")) {
            Intent loginIntent = new Intent(this.getApplicationContext(), ActivityLogin.class);
            startActivityForResult(loginIntent,0);
        }
        account = UserProfile.loadFromFile(getApplicationContext());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.a(new DrawerLayout.e_2() {
            @Override
            public void c(View drawerView, float slideOffset) {

            }
            @Override
            public void b(View drawerView) {

            }
            @Override
            public void d(View drawerView) {
                        // Re-adds currentFragment even when the selection did not change.
                        // IllegalStateException from the transaction is ignored, leaving the
                        // previous fragment on screen.
                        if(currentFragment!=null)
                            try {

                                FragmentTransaction fragmentTransaction = p().i();
                                fragmentTransaction.o(R.id.content_frame, currentFragment);
                                fragmentTransaction.h();
                            } catch (IllegalStateException e) {

                            }
            }

            @Override
            public void a(int newState) {

            }

        });
        ImageButton navButton = (ImageButton) findViewById(R.id.navButton);
        navButton.setOnClickListener(view -> drawerLayout.G(Gravity.LEFT));
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    // Items below only swap the currentFragment reference. The new screen appears
                    // once the drawer callback d() runs.
                    menuItem.setChecked(true);
                    drawerLayout.f();
                    if(menuItem.getItemId() == R.id.nav_amounts) {
                        currentFragment = AmountsFragment.newInstance();
                        return true;
                    }
                    if(menuItem.getItemId() == R.id.nav_invoices) {
                        currentFragment = new ExpenseListFragment();
                        return true;
                    }
                    if(menuItem.getItemId() == R.id.nav_card) {
                        currentFragment = new AccountListFragment();
                        return true;
                    }
                    if (menuItem.getItemId() == R.id.nav_history) {
                        currentFragment = IncomeFlipperFragment.newInstance();
                        return true;
                    }
                    // Leaves currentFragment unchanged, so the drawer callback re-adds the current
                    // screen.
                    if (menuItem.getItemId() == R.id.add_invoices) {

                        if (ensurePermissions())
                            dispatchCameraIntent();
                        return true;
                    }
                    if (menuItem.getItemId() == R.id.nav_payments) {
                        currentFragment = PaymentFlipperFragment.newInstance();
                        return true;
                    }
                    if (menuItem.getItemId() == R.id.nav_logout) {
                        // Both PreferenceManager variants use the same default preferences file,
                        // so this clears the "id" and "cloud_id" that prefs reads. The following
                        // login request uses code 0, so ending login without an id finishes the
                        // activity.
                        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        prefs.clear();
                        prefs.apply();
                        Intent loginIntent = new Intent(this.getApplicationContext(), ActivityLogin.class);
                        startActivityForResult(loginIntent,0);
                    }
                            return true;
                });

        RapidFloatingActionButton rfaBtn = (RapidFloatingActionButton) findViewById(R.id.activity_main_rfab);
        RapidFloatingActionLayout rfaLayout = (RapidFloatingActionLayout) findViewById(R.id.activity_main_rfal);
        new RapidFloatingActionHelper(
                this,
                rfaLayout,
                rfaBtn,
                getRfabContent()
        ).f();
        // The first screen is placed directly. currentFragment then receives a separate
        // AmountsFragment instance, which the drawer callback uses when it first runs.
        FragmentTransaction fragmentTransaction = p().i();
        fragmentTransaction.o(R.id.content_frame, AmountsFragment.newInstance());
        fragmentTransaction.h();
        currentFragment = AmountsFragment.newInstance();
        //Store token
        FirebaseInstanceId.i().j().e(this, task -> {
            String token = task.b();
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // Same key that CloudNotifyService.r stores, so whichever write happens last wins.
            prefs.putString("cloud_id", token);
            prefs.apply();
        });
        //Subscribe to the "mbpartner" channel
        FirebaseMessaging.d().j("mbpartner")
                .b(task -> {
                    String msg = "Dodano do kanału";
                    if (!task.n()) {
                        msg = "Nie dodano do kanału";
                    }
                    Log.d("MBPLog", msg);
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.G(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request 3 from ensurePermissions is handled. Both permissions are re-checked
        // instead of reading grantResults, and any denial simply ends here.
        switch (requestCode) {
            case 3: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    dispatchCameraIntent();
                }
                return;
            }
        }
    }

    /**
     * The order of items in this list defines the positions switched on in j().
     */
    private com.wangjie.rapidfloatingactionbutton.j.a.b_2 getRfabContent() {
        com.wangjie.rapidfloatingactionbutton.j.a.b_2 rfaContent = new com.wangjie.rapidfloatingactionbutton.j.a.b_2(this);

        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);

        List<com.wangjie.rapidfloatingactionbutton.j.a.a> items = new ArrayList<>();
        com.wangjie.rapidfloatingactionbutton.j.a.a sendInvoiceItem = new com.wangjie.rapidfloatingactionbutton.j.a.a<>();
        sendInvoiceItem.l(getString(R.string.send_invoice));
        sendInvoiceItem.m(R.drawable.ic_add_a_photo_white_24dp);
        // Colours are ARGB ints with alpha 0xff, so fully opaque, two per item.
        sendInvoiceItem.j(0xffd69d18);
        sendInvoiceItem.k(0xff9c710e);
        sendInvoiceItem.n(0);
        items.add(sendInvoiceItem);
        com.wangjie.rapidfloatingactionbutton.j.a.a inviteItem = new com.wangjie.rapidfloatingactionbutton.j.a.a<>();
        inviteItem.l(getString(R.string.freidn_invite));
        inviteItem.m(R.drawable.ic_share_white_24dp);
        inviteItem.j(0xff32a852);
        inviteItem.k(0xff098029);
        inviteItem.n(0);
        items.add(inviteItem);


        com.wangjie.rapidfloatingactionbutton.j.a.a helpItem = new com.wangjie.rapidfloatingactionbutton.j.a.a<>();
        helpItem.l(getString(R.string.fab_help));
        helpItem.m(R.drawable.ic_help_outline_white_24dp);
        helpItem.j(0xff3d77ff);
        helpItem.k(0xff1341ad);
        helpItem.n(0);
        items.add(helpItem);
        com.wangjie.rapidfloatingactionbutton.j.a.a newsItem = new com.wangjie.rapidfloatingactionbutton.j.a.a<>();
        newsItem.l(getString(R.string.news));
        newsItem.m(R.drawable.ic_message_white_24dp);
        newsItem.j(0xfffc8865);
        newsItem.k(0xffff5c2b);
        newsItem.n(0);
        items.add(newsItem);
        com.wangjie.rapidfloatingactionbutton.j.a.a callItem = new com.wangjie.rapidfloatingactionbutton.j.a.a<>();
        callItem.l(getString(R.string.call_us));
        callItem.m(R.drawable.ic_local_phone_white_24dp);
        callItem.j(0xff4e9160);
        callItem.k(0xff254d2f);
        callItem.n(0);
        items.add(callItem);

        rfaContent.k(items);
        rfaContent.j(10);
        rfaContent.h(Color.GRAY);
        rfaContent.i(0);

        return rfaContent;
    }
}
