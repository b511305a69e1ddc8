/*
 * Robolectric tests that drive EditProfile and ForgotPassword through their views and menu items,
 * with the Backend server started once for the class so that Volley requests get real replies.
 * signIn writes the user_details preferences the screens read, saveProfile and resetPassword fill
 * in and submit a form, and awaitToast pumps the main looper until a reply's toast shows. Each
 * test checks the outcome through stored preferences, toasts, field errors and the intent a screen
 * starts next, which nextStarted pops off the activity's shadow.
 */
package com.fendezo.soccerpredictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.hbb20.CountryCodePicker;

import java.net.BindException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each thing the two screens do, run through the app's own code and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        try {
            // Backend.main returns once its server has started, leaving it to serve on its own
            // threads for every test in the class; a second bind to port 443 throws BindException,
            // which the catch below absorbs.
            backend.Backend.main(new String[0]);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class or by hand
        }
    }

    private static SharedPreferences signIn(String email) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(EditProfile.MyPREFERENCES, Context.MODE_PRIVATE);
        // The id is what UserData.checkIfUserIsLoggedIn looks for, and the email and names are
        // what EditProfile prefills; commit writes synchronously, so an activity set up right
        // after sees them.
        prefs.edit().putString(EditProfile.ID, "7").putString(EditProfile.Email, email)
                .putString(EditProfile.Name, "Jane Doe").commit();
        return prefs;
    }

    /** Lets the backend's reply come back to the main looper. */
    private static String awaitToast() throws InterruptedException {
        // Polls at most 200 times 50 ms, about 10 seconds: Volley's reply is posted to the main
        // looper, which Robolectric runs only when idle() is called. If no toast appears in time
        // this returns null, so the caller's assertEquals fails instead of hanging.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Live Volley network threads; a screen's second send must reuse its queue and add none. */
    private static long networkThreads() {
        // Counts every live NetworkDispatcher thread in the JVM, not just this screen's; callers
        // take a count before sending and compare the difference afterwards.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String nextStarted(Activity activity) {
        // Each call removes one intent from the shadow's list, so successive calls see starts in
        // order; with no start left, getComponent is called on null and throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static EditProfile saveProfile(String names, String phone) {
        // A new activity is set up on every call. With country GB, the tests expect the local
        // number 7700900456 to be stored as +447700900456 and the country as United Kingdom.
        EditProfile activity = Robolectric.setupActivity(EditProfile.class);
        ((EditText) activity.findViewById(R.id.username)).setText(names);
        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForNameCode("GB");
        ((EditText) activity.findViewById(R.id.editText_carrierNumber)).setText(phone);
        // For valid input the save goes out asynchronously, so callers must awaitToast before
        // checking what was stored.
        activity.findViewById(R.id.btnSaveProfile).performClick();
        return activity;
    }

    @Test
    public void editProfileSavesAndOpensMyAccount() throws Exception {
        SharedPreferences prefs = signIn("jane@example.com");
        // Set up after signIn so that the email and names fields are prefilled from the stored
        // values.
        EditProfile activity = Robolectric.setupActivity(EditProfile.class);
        assertEquals("jane@example.com", ((TextView) activity.findViewById(R.id.emailTextView)).getText().toString());
        assertEquals("Jane Doe", ((EditText) activity.findViewById(R.id.username)).getText().toString());

        // activity now refers to the second EditProfile that saveProfile builds; its finishing
        // state and next intent are what get checked below.
        activity = saveProfile("Jane Smith", "7700900456");
        assertEquals("Your profile has been update successfully", awaitToast());
        assertEquals("Jane Smith", prefs.getString(EditProfile.Name, null));
        assertEquals("+447700900456", prefs.getString(EditProfile.Phone, null));
        assertEquals("United Kingdom", prefs.getString(EditProfile.Country, null));
        assertTrue(activity.isFinishing());
        // On success the screen finishes and starts MyAccount; the started intent is handed to a
        // real MyAccount so that its text is read from the same preferences.
        Intent next = shadowOf(activity).getNextStartedActivity();
        MyAccount myAccount = Robolectric.buildActivity(MyAccount.class, next).setup().get();
        // startsWith leaves out the country line that follows the phone.
        assertTrue(((TextView) myAccount.findViewById(R.id.accountDetails)).getText().toString()
                .startsWith("Jane Smith\njane@example.com\n+447700900456"));
    }

    @Test
    public void editProfileUnknownEmailStoresNothing() throws Exception {
        // The test relies on this email not being one of the backend's users, so the reply is the
        // failure message.
        SharedPreferences prefs = signIn("nobody@example.com");
        // Baseline taken before this test's screen creates any request queue.
        long threads = networkThreads();
        EditProfile activity = saveProfile("Jane Smith", "7700900456");
        assertEquals("Profile Update Unsuccessfull...Try again", awaitToast());
        // Clearing the last toast makes awaitToast wait for the second reply instead of returning
        // the first one at once.
        ShadowToast.reset();
        activity.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals("Profile Update Unsuccessfull...Try again", awaitToast());
        // A Volley queue starts 4 dispatcher threads by default, so reusing one queue adds 4; a
        // new queue per click would add 8 and fail here.
        assertTrue(networkThreads() - threads <= 4);
        // Name keeps signIn's value and Phone is still unset, so a failed reply writes nothing
        // locally.
        assertEquals("Jane Doe", prefs.getString(EditProfile.Name, null));
        assertNull(prefs.getString(EditProfile.Phone, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editProfileRejectsBadFieldsWithoutSending() {
        signIn("jane@example.com");
        // Each case is names, phone and expected error; "Jane 2" holds a digit, while the space
        // alone is allowed, as "Jane Smith" saves in the other tests.
        String[][] cases = {{"", "7700900456", "Field cannot be Empty"},
                {"Jane 2", "7700900456", "ENTER ONLY ALPHABETICAL CHARACTER"}, {"Jane", "", "Field cannot be Empty"}};
        for (String[] c : cases) {
            EditProfile activity = saveProfile(c[0], c[1]);
            // The error is on the phone field when the phone is empty and on the names field
            // otherwise.
            EditText field = activity.findViewById(c[1].isEmpty() ? R.id.editText_carrierNumber : R.id.username);
            assertEquals(c[2], field.getError().toString());
        }
        // No dialog stands for no request, as the test expects a send to open a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void upArrowClosesEditProfile() {
        EditProfile activity = Robolectric.setupActivity(EditProfile.class);
        // clickMenuItem returns true only when the activity handled the item, here the up arrow.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myAccountItemNeedsSignIn() {
        // With no signIn beforehand, the preferences hold no id, so the screen treats the user as
        // signed out.
        EditProfile signedOut = Robolectric.setupActivity(EditProfile.class);
        shadowOf(signedOut).clickMenuItem(R.id.action_account);
        assertEquals("You need to Login or Register Account first", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), nextStarted(signedOut));

        signIn("jane@example.com");
        // A fresh activity is set up for the signed-in case after the preferences gain an id.
        EditProfile signedIn = Robolectric.setupActivity(EditProfile.class);
        shadowOf(signedIn).clickMenuItem(R.id.action_account);
        assertEquals(MyAccount.class.getName(), nextStarted(signedIn));
    }

    @Test
    public void shareItemOpensChooser() {
        EditProfile activity = Robolectric.setupActivity(EditProfile.class);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Link", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent in EXTRA_INTENT, where its type and text are
        // checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.fendezo.soccerpredictions"));
    }

    @Test
    public void privacyPolicyItemLoadsPage() {
        EditProfile activity = Robolectric.setupActivity(EditProfile.class);
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        // The started intent carries the title and uri extras that LoadUrl reads.
        LoadUrl loadUrl = Robolectric.buildActivity(LoadUrl.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Privacy policy", loadUrl.getTitle().toString());
        // LoadUrl makes the WebView its whole content view, so it is the first child of
        // android.R.id.content.
        WebView webView = (WebView) ((android.view.ViewGroup) loadUrl.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView shadow records the requested URL instead of fetching it.
        assertEquals("https://backend.example/doublechance/privacy_policy.php", shadowOf(webView).getLastLoadedUrl());
    }

    private static ForgotPassword resetPassword(String email) {
        ForgotPassword activity = Robolectric.setupActivity(ForgotPassword.class);
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        activity.findViewById(R.id.btnResetPassword).performClick();
        return activity;
    }

    @Test
    public void forgotPasswordMailsAndOpensLogin() throws Exception {
        ForgotPassword activity = resetPassword("john@example.com");
        assertEquals("New Password sent successfully.Check your email", awaitToast());
        assertEquals(Login.class.getName(), nextStarted(activity));
    }

    @Test
    public void forgotPasswordUnknownEmail() throws Exception {
        // The same checks as the edit-profile failure: one toast per click, no new queue on the
        // second send and no screen started.
        long threads = networkThreads();
        ForgotPassword activity = resetPassword("nobody@example.com");
        assertEquals("Email not found in the database", awaitToast());
        ShadowToast.reset();
        activity.findViewById(R.id.btnResetPassword).performClick();
        assertEquals("Email not found in the database", awaitToast());
        assertTrue(networkThreads() - threads <= 4);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordRejectsBadEmailWithoutSending() {
        // "john@" has no domain, so it fails the email format check.
        for (String[] c : new String[][] {{"", "Field cannot be Empty"}, {"john@", "Please enter a valid email address"}}) {
            ForgotPassword activity = resetPassword(c[0]);
            assertEquals(c[1], ((EditText) activity.findViewById(R.id.emailEditText)).getError().toString());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordLinks() {
        ForgotPassword activity = Robolectric.setupActivity(ForgotPassword.class);
        activity.findViewById(R.id.textLogin).performClick();
        // Each click starts one activity, and nextStarted pops them in the order they were
        // started.
        assertEquals(Login.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.textRegister).performClick();
        assertEquals(Register.class.getName(), nextStarted(activity));
    }
}
