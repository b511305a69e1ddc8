/*
 * Reads the profile that EditProfile saved in user_details and shows it as four lines in one
 * TextView: names, email, phone and country, in that order.
 */
package com.fendezo.soccerpredictions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the signed-in user's names, email, phone and country as they are stored in user_details,
 * so that a saved profile shows here.
 */
public class MyAccount extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        SharedPreferences sharedPref = getSharedPreferences(EditProfile.MyPREFERENCES, MODE_PRIVATE);
        TextView accountDetails = findViewById(R.id.accountDetails);
        accountDetails.setText(sharedPref.getString(EditProfile.Name, "") + "\n"
                + sharedPref.getString(EditProfile.Email, "") + "\n"
                + sharedPref.getString(EditProfile.Phone, "") + "\n"
                + sharedPref.getString(EditProfile.Country, ""));
    }
}
