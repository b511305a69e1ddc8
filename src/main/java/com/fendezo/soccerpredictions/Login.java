/*
 * Sets one TextView with a fixed message as the whole screen; Register extends it unchanged, so
 * Login and Register both show this same text.
 */
package com.fendezo.soccerpredictions;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain stand-in for the sign-in screen, which is not part of this code and is not rebuilt. Its
 * title is its label in the manifest.
 */
public class Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Sign-in is not part of this app.");
        setContentView(textView);
    }
}
