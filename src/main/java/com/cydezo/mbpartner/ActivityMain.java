/*
 * Runs the app's main screen and the photo-invoice flow that starts from it. On creation it sends
 * the user to ActivityLogin for request 0 while the stored "id" preference is "0", and on that
 * result it either shows AmountsFragment or finishes. A photo request passes through
 * ensurePermissions(), dispatchCameraIntent() (request 1, path kept in photoPath) and
 * SendInvoiceActivity (request 76). On that screen's result code 45 it calls uploadInvoice(),
 * whose success calls reload() on currentFragment. Drawer items swap currentFragment, and
 * floating-menu items open share, browser or dialer intents.
 */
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Main screen. It hosts the content fragment in R.id.content_frame, the navigation drawer and the
 * floating action menu, whose label taps arrive in onRFACItemLabelClick().
 */
public class ActivityMain extends AppCompatActivity
        implements RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener
           {
    /**
     * Menu selections only change this reference. The drawer listener's onDrawerClosed() callback is what
     * places it into R.id.content_frame.
     */
    AbstractProfileFragment currentFragment = null;
    /**
     * Opened by navButton and the toolbar home item, and closed on every drawer menu selection.
     * Its close callback is where a chosen fragment gets committed.
     */
    private DrawerLayout drawerLayout;
    /**
     * Reloaded with UserProfile.loadFromFile on each floating-menu tap and before each upload, so
     * it reflects the profile last saved to storage.
     */
    UserProfile account;
    /**
     * Default shared preferences. The "id" entry, read with "0" as the fallback, decides in
     * onCreate and after login whether a user is signed in.
     */
    SharedPreferences prefs;
    /**
     * Creates an empty, uniquely named .jpg for the camera to fill and records its absolute path
     * in photoPath. The name is JPEG_, then the local time as yyyyMMdd_HHmmss, an underscore, a
     * random part added by File.createTempFile, and the .jpg suffix. It goes in the app-specific
     * external Pictures folder, and createTempFile throws IOException if the file cannot be made.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * On API 23 and above it asks for storage-write and camera permissions with request code 3 and
     * returns false. The camera then starts from onRequestPermissionsResult() once both are held.
     * Below API 23 permissions are granted at install time, so it returns true and the caller
     * starts the camera directly.
     */
    private boolean ensurePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
             requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
            return false;
        } else
            return true;
    }
    /**
     * Starts the camera for request 1 only when some activity handles ACTION_IMAGE_CAPTURE and the
     * target file was created. If file creation fails, a toast with the IOException message is the
     * only outcome. If no camera app exists, nothing happens at all.
     */
    private void dispatchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the file into a content URI under this authority, which has
                // to match a provider the app declares. getUriForFile throws
                // IllegalArgumentException for a file outside that provider's configured paths.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full-size image into the file. The
                // result is therefore located through photoPath, not through the returned Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }
    /**
     * Posts the image as multipart field fileToUpload, together with the opis and osoba text
     * fields. The post is asynchronous: the handler methods run later and report start, failure
     * and success as snackbars on content_frame.
     */
    private void uploadInvoice(File _file, String opis, String osoba) {
        String SERVICE_URL = "https://service.example/android/upload-10-2020.php";
        AsyncHttpClient client;
        RequestParams params;

        client = new AsyncHttpClient();
        params = new RequestParams();
        try {
            params.put("fileToUpload", _file);
            params.put("opis", opis);
            params.put("osoba", osoba);
        } catch (FileNotFoundException e) {
        }
        client.post(SERVICE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Snackbar
                        .make(findViewById(R.id.content_frame), R.string.invoice_send_process, Snackbar.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Decoded with the platform default charset and only logged. A network error
                // brings no body.
                String message = response == null ? "" : new String(response);
                Log.d("MBPlog", message);
                Snackbar
                        .make(findViewById(R.id.content_frame), R.string.invoice_send_error, Snackbar.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Snackbar
                        .make(findViewById(R.id.content_frame), R.string.invoice_send_done, Snackbar.LENGTH_SHORT)
                        .show();
                // Tells whichever fragment currentFragment refers to to reload its data, so the
                // new upload appears without user action.
                currentFragment.reload();

            }
        });

    }
    /**
     * Absolute path of the last file made for the camera. It is set by createImageFile(), saved in
     * onSaveInstanceState, restored in onCreate, and read when request 1 returns.
     */
    String photoPath;

    /**
     * Positions follow the item order built in getRfabContent(): 0 photo invoice, 1 invite, 2 help
     * page, 3 news page, 4 phone dialer. The profile is reloaded first because case 1 puts
     * account.getIdentifier() into the invitation link.
     */
    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem rfacLabelItem) {
        Intent browserIntent;
        account = UserProfile.loadFromFile(getApplicationContext());
        switch (position) {
            case 0:
                if (ensurePermissions())
                    dispatchCameraIntent();
                break;
            case 1:
                // Plain-text share wrapped in a chooser, so the user picks the target app each
                // time. The text ends with a registration link carrying the account identifier as
                // its invitation parameter.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FleetApp");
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
                // ACTION_DIAL only fills the number into the dialer and needs no call permission;
                // the user places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:123456789"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem rfacLabelItem) {
    }

    NavigationView navigationView;

    /**
     * Handles three request codes: 0 from ActivityLogin, 1 from the camera and 76 from
     * SendInvoiceActivity. The codes differ, so each result enters at most one of the independent
     * if blocks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login result code is not checked; only the stored id decides. For example, if login
        // closes without storing an id, getString returns the fallback "0" and the activity
        // finishes.
        if (requestCode == 0) {
            if(!(prefs.getString("id", "0").equals("0"))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Assigning inside replace() keeps currentFragment pointing at the fragment
                // actually shown, which a later upload reloads.
                fragmentTransaction.replace(R.id.content_frame, currentFragment = AmountsFragment.newInstance());
                fragmentTransaction.commit();
            } else
                finish();
        }
        // Opens the review screen for the photo at photoPath, unless the camera was cancelled. Its
        // answer comes back as request 76.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent invoiceIntent = new Intent(getApplicationContext(), SendInvoiceActivity.class);
            invoiceIntent.putExtra("filename", photoPath);
            try {
                startActivityForResult(invoiceIntent, 76);
            } catch (Exception e) {
            }
        }
        // Only result code 45, set by SendInvoiceActivity.returnResult(), leads to an upload.
        // Leaving that screen with back gives RESULT_CANCELED and nothing is sent. The data Intent
        // carries the "file" and "opis" extras.
        if(requestCode == 76) {

            if(resultCode==45) {
                   account = UserProfile.loadFromFile(getApplicationContext());
                   // The osoba field gets the profile name reloaded from storage just above.
                   uploadInvoice(new File(data.getStringExtra("file")), data.getStringExtra("opis"), account.getName());
            }
        }

    }

    /**
     * Setup continues after ActivityLogin is started. The drawer, floating menu and first fragment
     * therefore already exist underneath the login screen when it returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeAsUpIndicator(0);
        this.prefs= androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The camera may outlive this activity: the photo's path comes back with its state.
        if (savedInstanceState != null)
            photoPath = savedInstanceState.getString("photoPath");
        // A missing id falls back to "0", so a fresh install or preferences cleared by logout lead
        // to login.
        if(prefs.getString("id", "0").equals("0")) {
            Intent loginIntent = new Intent(this.getApplicationContext(), ActivityLogin.class);
            startActivityForResult(loginIntent,0);
        }
        account = UserProfile.loadFromFile(getApplicationContext());
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
            @Override
            public void onDrawerOpened(View drawerView) {

            }
            @Override
            public void onDrawerClosed(View drawerView) {
                        // Runs on every close, not only after a selection, and re-commits whatever
                        // currentFragment holds. commit() throws IllegalStateException once the
                        // activity state has been saved; the catch keeps a late close from
                        // crashing.
                        if(currentFragment!=null)
                            try {

                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.content_frame, currentFragment);
                                fragmentTransaction.commit();
                            } catch (IllegalStateException e) {

                            }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });
        ImageButton navButton = findViewById(R.id.navButton);
        navButton.setOnClickListener(view -> drawerLayout.openDrawer(Gravity.LEFT));
        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    // Items below only swap the currentFragment reference. The new screen appears
                    // once the drawer callback onDrawerClosed() runs.
                    menuItem.setChecked(true);
                    // Closing here starts the transition whose onDrawerClosed() callback commits
                    // the fragment chosen below.
                    drawerLayout.closeDrawers();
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
                    // Leaves currentFragment unchanged, so the drawer close re-commits the screen
                    // already shown while the camera flow starts as from the floating menu's first
                    // item.
                    if (menuItem.getItemId() == R.id.add_invoices) {

                        if (ensurePermissions())
                            dispatchCameraIntent();
                        return true;
                    }
                    if (menuItem.getItemId() == R.id.nav_payments) {
                        currentFragment = PaymentFlipperFragment.newInstance();
                        return true;
                    }
                    // Clears every entry of the default preferences, then reopens login for
                    // request 0. Its result finishes the activity unless a new id has been stored.
                    if (menuItem.getItemId() == R.id.nav_logout) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.clear();
                        editor.apply();
                        Intent loginIntent = new Intent(this.getApplicationContext(), ActivityLogin.class);
                        startActivityForResult(loginIntent,0);
                    }
                            // Any other item, logout included, is reported as handled.
                            return true;
                });

        RapidFloatingActionButton rfaBtn = findViewById(R.id.activity_main_rfab);
        RapidFloatingActionLayout rfaLayout = findViewById(R.id.activity_main_rfal);
        // Connects the label list from getRfabContent() to the button and its overlay layout.
        // Label taps reach onRFACItemLabelClick() through the listener registered inside
        // getRfabContent().
        new RapidFloatingActionHelper(
                this,
                rfaLayout,
                rfaBtn,
                getRfabContent()
        ).build();
        // The first screen is placed directly, as currentFragment, so an upload's reload() reaches
        // the screen that is shown.
        currentFragment = AmountsFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, currentFragment);
        fragmentTransaction.commit();
        //Store token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, task -> {
            String token = task.getToken();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // Same key that CloudNotifyService.onNewToken stores, so whichever write happens last
            // wins.
            editor.putString("cloud_id", token);
            editor.apply();
        });
        //Subscribe to the "mbpartner" channel
        FirebaseMessaging.getInstance().subscribeToTopic("mbpartner")
                .addOnCompleteListener(task -> {
                    String msg = "Dodano do kanału";
                    if (!task.isSuccessful()) {
                        msg = "Nie dodano do kanału";
                    }
                    Log.d("MBPLog", msg);
                });
    }

    /**
     * Pairs with the restore in onCreate. Without it, a recreated activity would pass a null
     * filename to SendInvoiceActivity when the camera returns.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    /**
     * Only the toolbar home item is handled, opening the drawer at the start edge; all other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks the current grant state of both permissions instead of grantResults. The camera
     * starts only when both are held; otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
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
     * The order of items in this list defines the positions switched on in onRFACItemLabelClick().
     */
    private RapidFloatingActionContentLabelList getRfabContent() {
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);

        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);

        List<RFACLabelItem> items = new ArrayList<>();
        RFACLabelItem sendInvoiceItem = new RFACLabelItem<>();
        sendInvoiceItem.setLabel(getString(R.string.send_invoice));
        sendInvoiceItem.setResId(R.drawable.ic_add_a_photo_white_24dp);
        // Colours are ARGB ints with full alpha in the top byte.
        sendInvoiceItem.setIconNormalColor(0xffd69d18);
        sendInvoiceItem.setIconPressedColor(0xff9c710e);
        sendInvoiceItem.setWrapper(0);
        items.add(sendInvoiceItem);
        RFACLabelItem inviteItem = new RFACLabelItem<>();
        inviteItem.setLabel(getString(R.string.freidn_invite));
        inviteItem.setResId(R.drawable.ic_share_white_24dp);
        inviteItem.setIconNormalColor(0xff32a852);
        inviteItem.setIconPressedColor(0xff098029);
        inviteItem.setWrapper(0);
        items.add(inviteItem);


        RFACLabelItem helpItem = new RFACLabelItem<>();
        helpItem.setLabel(getString(R.string.fab_help));
        helpItem.setResId(R.drawable.ic_help_outline_white_24dp);
        helpItem.setIconNormalColor(0xff3d77ff);
        helpItem.setIconPressedColor(0xff1341ad);
        helpItem.setWrapper(0);
        items.add(helpItem);
        RFACLabelItem newsItem = new RFACLabelItem<>();
        newsItem.setLabel(getString(R.string.news));
        newsItem.setResId(R.drawable.ic_message_white_24dp);
        newsItem.setIconNormalColor(0xfffc8865);
        newsItem.setIconPressedColor(0xffff5c2b);
        newsItem.setWrapper(0);
        items.add(newsItem);
        RFACLabelItem callItem = new RFACLabelItem<>();
        callItem.setLabel(getString(R.string.call_us));
        callItem.setResId(R.drawable.ic_local_phone_white_24dp);
        callItem.setIconNormalColor(0xff4e9160);
        callItem.setIconPressedColor(0xff254d2f);
        callItem.setWrapper(0);
        items.add(callItem);

        rfaContent.setItems(items);
        rfaContent.setIconShadowRadius(10);
        rfaContent.setIconShadowColor(Color.GRAY);
        rfaContent.setIconShadowDy(0);

        return rfaContent;
    }
}
