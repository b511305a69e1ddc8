/*
 * Reads the user's details from the user_details preferences on demand: each getter looks up one
 * EditProfile key when it is called, so values saved later are seen.
 */
package com.fendezo.soccerpredictions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user as stored in the user_details preferences under EditProfile's keys. A user is
 * signed in when the preferences hold the user's id; a missing value reads as empty.
 */
public class UserData {

    private final SharedPreferences sharedPref;

    public UserData(Context context) {
        sharedPref = context.getSharedPreferences(EditProfile.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    public String getEmail() {
        return sharedPref.getString(EditProfile.Email, "");
    }

    public String getUserNames() {
        return sharedPref.getString(EditProfile.Name, "");
    }

    public boolean checkIfUserIsLoggedIn(Context context) {
        // Any non-empty id counts as signed in, such as the "7" the tests store; a missing id
        // reads as empty and gives false.
        return !sharedPref.getString(EditProfile.ID, "").isEmpty();
    }
}
