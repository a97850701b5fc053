/*
 * Talks to the backend over HTTP. fetchData() downloads the user's account snapshot as JSON,
 * builds a UserProfile from it, saves it and reports through SyncCallback. sendUpdate() posts
 * field changes for the user's row and reports through the optional SyncListener. Both calls
 * return at once, and AsyncHttpClient runs the handlers later, so the callback, context and user
 * id given to the constructor are used after the call has returned.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncClient {
    /**
     * Required: fetchData() calls it without a null check.
     */
    SyncCallback callback;
    /**
     * Optional; read when each update callback runs, and a null value skips notification.
     */
    SyncListener listener;
    Context context;
    String userId;
    /**
     * Set as soon as the body parses as JSON, even if a later field turns out to be missing.
     */
    JSONObject response;
    /**
     * For a fetch, onSyncStarted comes first. Then onSyncFailed follows a network or HTTP error,
     * onSyncError follows a parse or save error with its message, and onSyncCompleted follows with
     * the saved profile otherwise.
     */
    public interface SyncCallback {
        void onSyncCompleted(UserProfile profile);
        void onSyncFailed();
        void onSyncStarted();
        void onSyncError(String ex);
    }
    /**
     * One form field for sendUpdate(); the key becomes the POST parameter name.
     */
    public static class KeyValue {
        String key;
        String value;
        public KeyValue(String _key, String _value) {
            key=_key;
            value=_value;
        }
        public String getKey() {return key;}

        public String getValue()
        {
            return value;
        }
    }

    /**
     * Mirrors the start, failure and success of sendUpdate()'s request, with no detail on the
     * failure.
     */
    public interface SyncListener {
        void onUpdateStarted();

        void onUpdateFailed();

        void onUpdateSucceeded();
    }

    public DataSyncClient(SyncCallback _callback, Context _context, String _userId) {
        callback = _callback;
        context = _context;
        userId = _userId;
    }

    /**
     * Posts the fixed dbname and id fields plus one field per KeyValue. An empty list still posts
     * the two fixed fields. The reply body is never read: success only means the server answered
     * with a success status.
     */
    public void sendUpdate(ArrayList<KeyValue> values) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dbname", "dane");
        params.put("id", userId);
        for(KeyValue kv : values)
            params.put(kv.getKey(), kv.getValue());

        client.post("https://service.example/engine/update-row.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(listener!=null)
                    listener.onUpdateStarted();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if(listener!=null)
                    listener.onUpdateFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(listener!=null)
                    listener.onUpdateSucceeded();
            }
        });
    }

    public void setListener(SyncListener _listener) {
        listener = _listener;
    }


    public void fetchData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://www.service.example/android/sync.php?id=" + userId, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
                callback.onSyncStarted();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                callback.onSyncFailed();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String message = new String(responseBody);
                try {
                    UserProfile currentAccount = new UserProfile();
                    // Every field below is read with a getX method, which throws JSONException
                    // when the key is missing or has the wrong type. Any absent field therefore
                    // sends the whole sync to onSyncError, with nothing saved.
                    response = new JSONObject(message);
                    // Server keys map onto differently named setters, for example cloud_id into
                    // setNote and id into setName. Keep both sides in step when changing either.
                    currentAccount.setNote(response.getString("cloud_id"));
                    currentAccount.setName(response.getString("id"));
                    currentAccount.setFreePayments(response.getInt("free"));
                    currentAccount.setIdentifier(response.getString("invitation"));
                    currentAccount.setCash(response.getDouble("cash"));
                    currentAccount.setExecutionAmount(response.getDouble("debt"));
                    currentAccount.setTotalVat(response.getDouble("vat"));
                    currentAccount.setCosts(response.getDouble("cost"));

                    currentAccount.setFuel(response.getDouble("fuel"));
                    currentAccount.setIncome(response.getDouble("total_gross"));
                    currentAccount.setCostsAdjustment(response.getDouble("total_net"));
                    currentAccount.setIncomeVat(response.getDouble("total_vat"));
                    currentAccount.setTotal(response.getDouble("total"));
                    currentAccount.setSelectedOption(response.getInt("request"));
                    currentAccount.setVerified(response.getBoolean("isb2b"));
                    // Each income becomes a Transaction with its own element list, kept in the
                    // server's array order.
                    JSONArray incomeLinks = response.getJSONArray("incomes");

                    for (int i = 0; i < incomeLinks.length(); i++) {
                        JSONObject incomeLink = incomeLinks.getJSONObject(i);
                        Transaction income = new Transaction();
                        income.setNote(incomeLink.getString("driver"));
                        income.setLabel(incomeLink.getString("company"));
                        income.setTitle(incomeLink.getString("date1"));
                        income.setSubtitle(incomeLink.getString("date2"));
                        income.setCount(incomeLink.getInt("status"));
                        income.setAmount(incomeLink.getDouble("total"));
                        JSONArray elements = incomeLink.getJSONArray("elements");
                        ArrayList<InvoiceElement> items = new ArrayList<>();
                        // Income elements take their label from "type"; payment elements below use
                        // "desc".
                        for (int k = 0; k < elements.length(); k++) {
                            JSONObject element = elements.getJSONObject(k);
                            items.add(new InvoiceElement(element.getString("type"), element.getDouble("value"), element.getBoolean("header")));
                        }
                        income.setItems(items);
                        currentAccount.getTransactions().add(income);
                    }
                    JSONArray paymentLinks = response.getJSONArray("payments");
                    for (int i = 0; i < paymentLinks.length(); i++) {
                        JSONObject paymentLink = paymentLinks.getJSONObject(i);
                        DatedRecord payment = new DatedRecord();
                        payment.setDate(paymentLink.getString("date"));
                        payment.setAmount(paymentLink.getDouble("total"));
                        payment.setPaid(paymentLink.getBoolean("paid"));
                        JSONArray elements = paymentLink.getJSONArray("elements");
                        ArrayList<InvoiceElement> items = new ArrayList<>();
                        for (int k = 0; k < elements.length(); k++) {
                            JSONObject element = elements.getJSONObject(k);
                            Log.d("MBPlog", element.toString());
                            items.add(new InvoiceElement(element.getString("desc"), element.getDouble("value"), element.getBoolean("header")));
                        }
                        payment.setItems(items);
                        currentAccount.getPayments().add(payment);
                    }
                    JSONArray operations = response.getJSONArray("transactions");
                    for (int i = 0; i < operations.length(); i++) {
                        JSONObject history = operations.getJSONObject(i);
                        InvoiceItem2 item = new InvoiceItem2();
                        item.setHeader(history.getString("shop"));
                        // Every '?' in the purchase text is replaced by 'Ł'; for example, "?x?"
                        // becomes "ŁxŁ".
                        item.setState(history.getString("purchase").replace('?', 'Ł'));
                        item.setAmount(history.getDouble("value"));
                        item.setInfo(history.getString("date"));
                        currentAccount.getOperations().add(item);
                    }
                    // These fill getVouchers(), which SendInvoiceActivity shows in its spinner.
                    // The id becomes the name returned as opis, and the name becomes the visible
                    // label.
                    JSONArray invoiceTypes = response.getJSONArray("invoice_types");
                    for (int i = 0; i < invoiceTypes.length(); i++) {
                        JSONObject item = invoiceTypes.getJSONObject(i);
                        NameValue invoiceType = new NameValue();
                        invoiceType.setName(item.getString("id"));
                        invoiceType.setValue(item.getString("name"));
                        currentAccount.getVouchers().add(invoiceType);
                    }
                    JSONArray invoices = response.getJSONArray("invoices");
                    for (int i = 0; i < invoices.length(); i++) {
                        JSONObject item = invoices.getJSONObject(i);
                        // Several fields cross over: net goes to setVat, tax to setBalance, url to
                        // setCurrency, tax_id to setDate and date to setDescription.
                        InvoiceItem invoiceItem = new InvoiceItem();
                        invoiceItem.setAmount(item.getDouble("gross"));
                        invoiceItem.setVat(item.getDouble("net"));
                        invoiceItem.setBalance(item.getDouble("tax"));
                        invoiceItem.setCurrency(item.getString("url"));
                        invoiceItem.setCategory(item.getString("type"));
                        invoiceItem.setState(item.getInt("status"));
                        invoiceItem.setDate(item.getString("tax_id"));
                        invoiceItem.setDescription(item.getString("date"));
                        invoiceItem.setReference(item.getString("id"));
                        invoiceItem.setNumber(item.getString("merchant"));
                        currentAccount.getInvoices().add(invoiceItem);
                    }

                    // Saved before onSyncCompleted is called. Any earlier JSONException skips both
                    // the save and onSyncCompleted, and a failed save skips onSyncCompleted.
                    currentAccount.save(context);
                    callback.onSyncCompleted(currentAccount);
                } catch (JSONException | IOException ex) {
                    // Callers receive only the message text, not the exception itself.
                    callback.onSyncError(ex.getMessage());
                }
            }
        });
    }
}
