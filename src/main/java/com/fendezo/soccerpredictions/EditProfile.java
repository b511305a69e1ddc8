/*
 * Lets a signed-in user change their display name, phone number and country, and sends those
 * values to a backend script. onCreate fills the screen from UserData and wires the save button to
 * validateUserFields. That method reads the fields into the str_ members and calls onSave only
 * when every check passes. onSave posts those same members through a Volley request. When the
 * server answers with the exact success sentence, it copies them into the user_details preferences
 * and starts MyAccount. The toolbar menu leads to the account or login screen, a share sheet and a
 * privacy policy page.
 */
package com.fendezo.soccerpredictions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

public class EditProfile extends AppCompatActivity {

    /**
     * Endpoint that receives the form-encoded profile fields built in getParams.
     */
    private static final String URL = "https://backend.example/soccerpredictions/editprofile.php";

    private CountryCodePicker ccp;
    private EditText editTextCarrierNumber;
    private EditText namesEditText, phoneEditText;
    private TextView emailTextView;
    private Button btnSaveProfile;


    /**
     * Filled by validateUserFields and read later by getParams and the success branch, so the
     * values sent and the values stored are the same snapshot taken at click time.
     */
    private String str_names, str_phone, str_email, str_country;
    private SharedPreferences sharedPref;

    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    private UserData userData;

    /**
     * Preference file name and keys; the success branch writes the name, email, phone and country
     * keys.
     */
    public static final String MyPREFERENCES = "user_details";
    public static final String Name = "nameKey";
    public static final String Email = "emailKey";
    public static final String Phone = "phoneKey";
    public static final String Country = "countryKey";
    public static final String ID = "idKey";
    public static final String Date = "dateKey";
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // UserData supplies the email and name shown on the form and the login check used by the
        // account menu item.
        userData=new UserData(getApplicationContext());
        sharedPref =getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);

        //Loading Admob ads
        AdView mAdView =  findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar =  findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        //Set options such as Title,Home button on the support action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_goback);
        //enable the up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        //set action bar Tittle, you can set custom view here as well
        actionBar.setTitle("Edit Profile");
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_goback);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        //textviews
        emailTextView=findViewById(R.id.emailTextView);

        namesEditText=findViewById(R.id.username);
        // phoneEditText and editTextCarrierNumber are looked up from the same view id, so both
        // names refer to one input.
        phoneEditText=findViewById(R.id.editText_carrierNumber);

        ccp =  findViewById(R.id.ccp);
        editTextCarrierNumber =  findViewById(R.id.editText_carrierNumber);
        // Registering the input lets the picker combine its digits with the selected country code,
        // which getFullNumberWithPlus reads during validation.
        ccp.registerCarrierNumberEditText(editTextCarrierNumber);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
            }
        });

        //button
        btnSaveProfile=findViewById(R.id.btnSaveProfile);


        // The email is only displayed here; validateUserFields takes it again from UserData rather
        // than from this view.
        emailTextView.setText(userData.getEmail());
        namesEditText.setText(userData.getUserNames());

        //validating the fields and saving the profile
        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validateUserFields();

            }
        });



    }


    /**
     * Checks run in order and stop at the first failure, which focuses that field and shows an
     * error on it; nothing is sent until all of them pass.
     */
    private void validateUserFields(){

        str_names = namesEditText.getText().toString();
        str_email = userData.getEmail();
        // This raw text is overwritten two lines down, so the phone value sent and stored is the
        // picker's full number, e.g. country code 44 with typed digits 7700900123 gives
        // "+447700900123".
        str_phone=editTextCarrierNumber.getText().toString();
        str_country=ccp.getSelectedCountryName();
        str_phone=ccp.getFullNumberWithPlus();

        if (str_names.length()==0){
            namesEditText.requestFocus();
            namesEditText.setError("Field cannot be Empty");
        }

        else if (!str_names.matches("[a-zA-Z ]+")){
            namesEditText.requestFocus();
            namesEditText.setError("ENTER ONLY ALPHABETICAL CHARACTER");
        }
        else if (phoneEditText.length()==0){
            editTextCarrierNumber.requestFocus();
            editTextCarrierNumber.setError("Field cannot be Empty");
        }
        else{
            onSave();
        }

    }

    /**
     * Shows a progress dialog, queues the POST, and relies on both the response and the error
     * listener to dismiss the dialog.
     */
    public void onSave() {
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest request =new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                // The reply is compared as exact text, so any other wording, including extra
                // whitespace, falls to the generic error toast.
                if(response.equals("Your profile has been update successfully")){

                    // Preferences are written only after the server confirms, so a failed or
                    // unexpected reply leaves the stored profile unchanged.
                    editor = sharedPref.edit();
                    editor.putString(Email, str_email);
                    editor.putString(Phone, str_phone);
                    editor.putString(Country, str_country);
                    editor.putString(Name, str_names);
                    editor.apply();  // apply() is an asynchronous save commit, use commit() to use synchronous save of editor

                    Toast.makeText(EditProfile.this,"Your profile has been update successfully", Toast.LENGTH_LONG).show();
                    //closing this activity
                    finish();
                    //intent to restart MyAccount after saving changes
                    Intent goingToPrevious=new Intent(getApplicationContext(),MyAccount.class);
                    // A new MyAccount is started after this screen finishes, rather than returning
                    // to an earlier instance.
                    startActivity(goingToPrevious);


                }

                else if(response.equals("Profile Update Unsuccessfull...Try again")){

                    Toast.makeText(EditProfile.this,"Profile Update Unsuccessfull...Try again", Toast.LENGTH_LONG).show();

                }

                else{

                    Toast.makeText(EditProfile.this,"Encountered Error while saving your profile.Try again please", Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures land here; the dialog is dismissed before Volley's
                // message is shown.
                progressDialog.dismiss();
                Toast.makeText(EditProfile.this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();

                params.put("names",str_names);
                params.put("email",str_email);
                params.put("phone",str_phone);
                params.put("country",str_country);
                return params;
            }
        };

        //Adding the request to the queue
        if(requestQueue==null){
            requestQueue=Volley.newRequestQueue(this);
        }
        requestQueue.add(request);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requestQueue!=null){
            // Halts the queue's dispatching once the activity is destroyed.
            requestQueue.stop();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to add items to the action bar if present
        getMenuInflater().inflate(R.menu.toolbar_menu_main,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every case and the fall-through return true, so all menu selections are reported as
        // handled here.
        switch(item.getItemId()){

            //When the back button is clicked
            case android.R.id.home:
                finish();
                return true;

            // code to handle action_account button
            case R.id.action_account:
                // Logged-in users go to MyAccount; everyone else gets a toast and is sent to
                // Login.
                if(userData.checkIfUserIsLoggedIn(getApplicationContext())){

                    Intent myAccountIntent=new Intent(getApplicationContext(),MyAccount.class);
                    startActivity(myAccountIntent);
                }
                else{

                    Toast.makeText(this,"You need to Login or Register Account first", Toast.LENGTH_LONG).show();


                    Intent loginIntent=new Intent(getApplicationContext(),Login.class);
                    startActivity(loginIntent);



                }
                return true;
            // code to handle action_share button
            case R.id.action_share:



                //Sharing app link in other apps
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Asks that the chosen share target be cleared from the task if the task is later
                // reset.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Soccer Predictions");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"Check out this Soccer tips app" +"\n"+"https://play.google.com/store/apps/details?id=com.fendezo.soccerpredictions"
                );
                startActivity(Intent.createChooser(sendIntent,"Share Link"));




                return true;
            // code to handle privacy policy button
            case R.id.privacy_policy:

                Intent privacyIntent=new Intent(getApplicationContext(),LoadUrl.class);
                // LoadUrl receives the page address and its title as extras under "uri" and
                // "title".
                privacyIntent.putExtra("uri","https://backend.example/doublechance/privacy_policy.php");
                privacyIntent.putExtra("title","Privacy policy");
                startActivity(privacyIntent);
                return true;

        }

        return true;
    }
}
