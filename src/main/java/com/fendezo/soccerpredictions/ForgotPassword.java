/*
 * Requests a password reset for an email address. validateUserFields checks that the field is
 * non-empty and email-shaped before onForgotPassword sends the address in a POST request. The
 * address travels both as a JSON body and as a query parameter, through a Volley queue created on
 * first use. The statusCode field of the JSON reply selects the toast: 200 also opens Login, 500
 * and 404 get specific messages, and any other value gets a generic one. Links on the screen lead
 * to Login and Register.
 */
package com.fendezo.soccerpredictions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    private TextView textLogin, textRegister;
    private EditText editTextEmail;

    private String str_email;
    private Button btnResetPassword;
    private RequestQueue queue;

    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^.{6,}$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        //textviews
        textLogin=findViewById(R.id.textLogin);
        textRegister=findViewById(R.id.textRegister);

        textRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navigateRegister=new Intent(getApplicationContext(),Register.class);
                startActivity(navigateRegister);
            }
        });

        //edittexts
        editTextEmail=findViewById(R.id.emailEditText);


        //Button
        btnResetPassword=findViewById(R.id.btnResetPassword);

        //Management of onClicks
        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navigateLogin=new Intent(getApplicationContext(),Login.class);
                startActivity(navigateLogin);
            }
        });


        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                validateUserFields();
            }
        });

    }


    /**
     * The first failing check focuses the field and shows an error; only a value matching
     * Android's email-address pattern reaches the network call.
     */
    public void validateUserFields(){

        str_email=editTextEmail.getText().toString();

        if (str_email.length()==0){
            editTextEmail.requestFocus();
            editTextEmail.setError("Field cannot be Empty");
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(str_email).matches()) {
            editTextEmail.requestFocus();
            editTextEmail.setError("Please enter a valid email address");
        }


        else{
            onForgotPassword();
        }

    }

    public void onForgotPassword(){

        final ProgressDialog loading =new ProgressDialog(this);
        loading.setMessage("Please Wait...");
        // Tapping outside does not close the dialog, so it stays up until one of the listeners
        // dismisses it.
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        JSONObject jsonObject = new JSONObject();
        try {
            // The same address is also appended to the query string below, so the server can read
            // it from either place.
            jsonObject.put("email", str_email);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the email is encoded so characters such as '+' or '&' survive the query string
        final String url = "https://backend.example/soccerpredictions/forgot.php"+"?email="+Uri.encode(str_email);

        JsonObjectRequest request =new JsonObjectRequest(Request.Method.POST, url,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The raw JSON reply is shown before it is interpreted, in addition to the status
                // toast that follows.
                Toast.makeText(ForgotPassword.this,"String Response : "+ response.toString(),Toast.LENGTH_LONG).show();
                try {
                    loading.dismiss();
                    // statusCode is read as text and converted for each comparison, e.g.
                    // {"statusCode":"404"} or {"statusCode":404} both yield "404" and the
                    // not-found toast.
                    String statusCode =response.getString("statusCode");
                    if(Integer.parseInt(statusCode)==200){
                        Toast.makeText(ForgotPassword.this,"New Password sent successfully." +"Check your email",Toast.LENGTH_SHORT).show();
                        Intent navigate =new Intent(getApplicationContext(),Login.class);
                        startActivity(navigate);
                    }

                    else if(Integer.parseInt(statusCode)==500){
                        Toast.makeText(ForgotPassword.this,"Error sending email!",Toast.LENGTH_SHORT).show();
                    }

                    else if(Integer.parseInt(statusCode)==404){
                        Toast.makeText(ForgotPassword.this,"Email not found in the database",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(ForgotPassword.this,"We encountered an Error..Try again please",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply without statusCode ends here: the dialog is dismissed but no status
                    // toast is shown.
                    e.printStackTrace();
                    loading.dismiss();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors dismiss the dialog, log the message at debug level and
                // show it in a short toast.
                loading.dismiss();
                VolleyLog.d("Error", "Error: " + error.getMessage());
                Toast.makeText(ForgotPassword.this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

        // add it to the RequestQueue
        if(queue==null){
            // Built on the application context on first use and reused for later requests from
            // this screen.
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        queue.add(request);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(queue!=null){
            // Halts the queue's dispatching once the activity is destroyed.
            queue.stop();
        }
    }

}
