/*
 * Posts the typed login and password, plus the cloud_id kept in the default preferences, to the
 * login endpoint. A reply is accepted only when its body parses as JSON with an "id" string. That
 * id is saved and the screen closes. A network failure, or a reply without a readable id, shows
 * the login_failed toast and leaves the screen open for another try.
 */
package com.cydezo.mbpartner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen, started by ActivityMain for result 0. A login the server accepts stores its "id"
 * in the default preferences and finishes; ActivityMain then reads that id.
 */
public class ActivityLogin extends AppCompatActivity {
    EditText loginText;
    EditText passwordText;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The same preferences are read for cloud_id when sending and written with the id on
        // success.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loginText = findViewById(R.id.login);
        passwordText = findViewById(R.id.password);
        Button loginButton = findViewById(R.id.buttonLogin);
        loginButton.setOnClickListener(view -> login());
    }

    private void login() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("login", loginText.getText().toString());
        params.put("password", passwordText.getText().toString());
        // A missing cloud_id is sent as an empty string rather than left out of the request.
        params.put("cloud_id", prefs.getString("cloud_id", ""));

        // post returns at once and the answer comes later through this handler, so login() itself
        // never changes the screen.
        client.post("https://service.example/android/login.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Both a body that isn't JSON and JSON without "id" throw JSONException, which
                    // ends in the same toast as a network failure.
                    String id = new JSONObject(new String(responseBody)).getString("id");
                    // apply() updates the in-memory preferences at once, so ActivityMain can read
                    // the id as soon as this activity finishes.
                    prefs.edit().putString("id", id).apply();
                    finish();
                } catch (JSONException ex) {
                    Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
