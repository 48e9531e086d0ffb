/*
 * Collects a display name and two DNS addresses for a new server and submits them to the
 * presenter. A name that starts with one of the suggested servers from the raw suggested_servers
 * JSON fills both address fields, once per match. Each text change reruns validation, which stores
 * its result in valid and rebuilds the menu, so the done item is enabled only when both addresses
 * match Patterns.IP_ADDRESS. In showServerAdded, the new id returns to the caller as
 * "RESULT_SERVER_ID" with RESULT_OK.
 */
package com.welvetix.dns.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvetix.dns.application.AddServerRequest;
import com.welvetix.dns.application.ServerDto;
import com.welvetix.dns.free.R;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class ServerRegistrationActivity extends ServerRegistrationBaseActivity {

    @BindView(R.id.display_name_edit_text) EditText mDisplayNameEditText;
    @BindView(R.id.dns1_edit_text) EditText mDns1EditText;
    @BindView(R.id.dns2_edit_text) EditText mDns2EditText;

    /**
     * Maps snake_case JSON keys onto ServerDto's camelCase fields; for example, a key display_name
     * fills displayName.
     */
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private ServerDto[] suggestedServers;

    private boolean valid = false;
    /**
     * True until the name matches a suggestion. After the addresses are filled once, it stays
     * false until the name stops matching, so later edits to the addresses are not overwritten.
     */
    private boolean suggestionPending = true;

    private ServerDto findServerByName(String name){

        if(name != null) {
            for (ServerDto server : suggestedServers) {

                String serverName = server.displayName.toLowerCase();

                // Prefix match ignoring case, so the typed name may extend the suggestion. With a
                // suggestion named "Alpha", typing "alpha 2" matches, while "alp" does not. The
                // first match in file order wins.
                if(name.toLowerCase().startsWith(serverName)){

                    return server;
                }
            }
        }

        return null;
    }

    private boolean isValidIp(String ip){

        // The whole string must be an address, so an empty field fails and both fields are
        // required.
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    private void loadSuggestedServers(){

        InputStream inputStream = getResources().openRawResource(R.raw.suggested_servers);

        try {
            String json =  IOUtils.toString(inputStream);
            // Gson builds an array of ServerDto from the JSON array; a read error is only printed.
            suggestedServers = gson.fromJson(json, ServerDto[].class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closes the stream whether or not reading succeeded, ignoring any error on close.
        IOUtils.closeQuietly(inputStream);
    }

    private boolean isValid(){

        return valid;
    }

    private void validateInput() {

        // Starts true and each failing field clears it, so both fields are checked and both can
        // show an error at the same time.
        valid = true;

        String dns1 = mDns1EditText.getText().toString();
        String dns2 = mDns2EditText.getText().toString();

        if(!isValidIp(dns1)){
            valid = false;
            mDns1EditText.setError(getText(R.string.ip_not_valid));
        }
        else {
            mDns1EditText.setError(null);
        }

        if(!isValidIp(dns2)){
            valid = false;
            mDns2EditText.setError(getText(R.string.ip_not_valid));
        }
        else {
            mDns2EditText.setError(null);
        }

        invalidateOptionsMenu();
    }

    private void saveServer() {

        AddServerRequest request = new AddServerRequest(
                mDisplayNameEditText.getText().toString(),
                mDns1EditText.getText().toString(),
                mDns2EditText.getText().toString());

        // The activity finishes only when showServerAdded is called, not here.
        getPresenter().addServer(request);
    }

    @Override
    public void showServerAdded(ServerDto server) {

        Intent intent = new Intent();
        intent.putExtra("RESULT_SERVER_ID", server.id.toString());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_registration);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadSuggestedServers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_server_registration, menu);

        MenuItem saveItem = menu.findItem(R.id.action_done);
        saveItem.setEnabled(isValid());

        return true;
    }

    @OnTextChanged(R.id.display_name_edit_text)
    void onDisplayNameChange(){

        ServerDto server = findServerByName(mDisplayNameEditText.getText().toString());

        if(server != null){
            if(suggestionPending) {
                mDns1EditText.setText(server.dns1);
                mDns2EditText.setText(server.dns2);
                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.we_know_this_one, Snackbar.LENGTH_LONG)
                        .show();
            }
            suggestionPending = false;
        }
        else{
            suggestionPending = true;
        }

        // Runs after the suggestion fill; setText on the address fields also triggers their own
        // change handlers, which validate again.
        validateInput();
    }

    @OnTextChanged(R.id.dns1_edit_text)
    void onDns1TextChange(){
        validateInput();
    }

    @OnTextChanged(R.id.dns2_edit_text)
    void onDns2TextChange(){
        validateInput();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_done) {
            saveServer();
        }
        // The done item does not return true itself, so the base class still receives the
        // selection.
        return super.onOptionsItemSelected(item);
    }
}
