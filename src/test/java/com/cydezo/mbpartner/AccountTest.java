/*
 * Drives ActivityMain end to end through the AppRun helpers. Each test starts the app, logs in
 * through the real login screen and waits with until for loopj's answers. It then checks views,
 * preferences, the saved profile.mb file, the MBPlog logs and the intents the activity started.
 * Several tests store "999" as the id before the next server call, and the assertions that follow
 * show that call failing. No state is shared between tests: each builds its own ActivityMain.
 */
package com.cydezo.mbpartner;

import static com.cydezo.mbpartner.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Log in, account totals, payout request, debt dialog, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static int colour(ActivityMain main, int id) {
        return ((android.widget.TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void logInStoresTheIdAndShowsThatAccount() {
        ActivityMain main = launch();
        // A finishing login screen is the sign that the server accepted the password, and that 101
        // is the id it returned.
        ActivityLogin screen = login(main, JAN, "kierowca1");
        assertTrue(screen.isFinishing());
        assertEquals("101", prefs(main).getString("id", null));
        // The totals appear only after ActivityMain syncs with the stored id, so the text is
        // polled rather than read once.
        until(() -> text(main.findViewById(R.id.content_frame), R.id.textViewTotal).equals("1840.25 zł"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnLoginAndLeavingItEndsTheApp() {
        ActivityMain main = launch();
        // peek leaves the start queued for login() to take, and the intent is kept so a cancel can
        // be sent back for it later.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityLogin screen = login(main, JAN, "zle-haslo");
        assertFalse(screen.isFinishing());
        assertEquals(main.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(prefs(main).getString("id", null));

        // A cancelled login result, as when the user leaves the screen, finishes ActivityMain, so
        // the app closes when nobody is logged in.
        shadowOf(main).receiveResult(started, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void totalsShowTheSyncedAccountInColoursBySign() throws Exception {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        until(() -> text(main.findViewById(R.id.content_frame), R.id.textViewTotal).equals("1840.25 zł"));
        assertEquals("VAT +345.5 zł", text(main.findViewById(R.id.content_frame), R.id.textViewTotalVat));
        assertEquals("2450.0 zł", text(main.findViewById(R.id.content_frame), R.id.textViewIncome));
        assertEquals("VAT 458.13 zł", text(main.findViewById(R.id.content_frame), R.id.textViewIncomeVat));
        assertEquals("0.0 zł", text(main.findViewById(R.id.content_frame), R.id.textViewCosts));
        assertEquals("210.4 zł", text(main.findViewById(R.id.content_frame), R.id.textViewFuel));
        assertEquals("-120.5 zł", text(main.findViewById(R.id.content_frame), R.id.textViewCash));
        assertEquals("2 darmowych rozliczeń", text(main.findViewById(R.id.content_frame), R.id.textView13));
        // radioButton0 reflects this account's selected payout option; the payout test below ties
        // option 2 to radioButton2.
        assertTrue(((RadioButton) main.findViewById(R.id.radioButton0)).isChecked());
        // Colours follow the sign: 0.0 is blue, 210.4 green and -120.5 red, and the cash circle's
        // background uses the red selector too.
        assertEquals(main.getColor(R.color.text_blue_selector), colour(main, R.id.textViewCosts));
        assertEquals(main.getColor(R.color.text_green_selector), colour(main, R.id.textViewFuel));
        assertEquals(main.getColor(R.color.text_red_selector), colour(main, R.id.textViewCash));
        assertEquals(R.drawable.circle_red_selector,
                shadowOf(main.findViewById(R.id.CashCircle).getBackground()).getCreatedFromResId());

        // Pull-to-refresh syncs again and saves the profile anew.
        File saved = main.getFileStreamPath("profile.mb");
        // Deleting the file first makes its reappearance the sign that the refresh synced and
        // saved again.
        assertTrue(saved.delete());
        ((AmountsFragment) content(main)).onRefresh();
        until(() -> saved.exists());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
    }

    @Test
    public void aFailedSyncStopsTheSpinnerAndKeepsTheSavedProfile() throws Exception {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        byte[] before = Files.readAllBytes(main.getFileStreamPath("profile.mb").toPath());
        // commit writes synchronously, so the fragment that pick creates next already reads the
        // refused id.
        prefs(main).edit().putString("id", "999").commit();
        ShadowLog.clear();
        pick(main, R.id.nav_amounts);
        // The sync reports its failure only through the MBPlog tag, so the log is polled.
        until(() -> ShadowLog.getLogsForTag("MBPlog").stream().anyMatch(log -> log.msg.equals("update failure")));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
        // A byte-for-byte match proves the failed sync left the saved profile untouched, and the
        // shown total stays the old one.
        assertArrayEquals(before, Files.readAllBytes(main.getFileStreamPath("profile.mb").toPath()));
        assertEquals("1840.25 zł", text(main.findViewById(R.id.content_frame), R.id.textViewTotal));

        // A reply that can't be stored fails the sync too.
        prefs(main).edit().putString("id", "101").commit();
        File saved = main.getFileStreamPath("profile.mb");
        // A directory in place of profile.mb makes saving fail even though the server answers.
        assertTrue(saved.delete() && saved.mkdir());
        ShadowLog.clear();
        pick(main, R.id.nav_amounts);
        // Waits for either a save error naming the file or a success log, so the next assertion
        // can tell the two apart instead of timing out.
        until(() -> ShadowLog.getLogsForTag("MBPlog").stream().anyMatch(log -> log.msg.contains("profile.mb")
                || log.msg.equals("update success")));
        assertTrue(ShadowLog.getLogsForTag("MBPlog").stream().noneMatch(log -> log.msg.equals("update success")));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
    }

    @Test
    public void payoutRequestIsSentAndTheNextSyncShowsIt() {
        ActivityMain main = loggedIn(ANNA, "kierowca2");
        // This account starts on payout option 1; the test switches to option 2 and sends the
        // request.
        until(() -> ((RadioButton) main.findViewById(R.id.radioButton1)).isChecked());
        main.findViewById(R.id.radioButton2).performClick();
        main.findViewById(R.id.button2).performClick();
        until(() -> shows(main, "Request sent successful"));
        // The request is checked through the saved profile of the sync that follows it.
        until(() -> UserProfile.loadFromFile(main).getSelectedOption() == 2);
        assertTrue(((RadioButton) main.findViewById(R.id.radioButton2)).isChecked());
    }

    @Test
    public void aRefusedPayoutRequestSaysSo() {
        ActivityMain main = loggedIn(ANNA, "kierowca2");
        prefs(main).edit().putString("id", "999").commit();
        pick(main, R.id.nav_amounts);
        // With the refused id stored, the payout request fails and the screen shows the failure
        // text.
        main.findViewById(R.id.button2).performClick();
        until(() -> shows(main, "Request failed, please try again later"));
    }

    @Test
    public void aDebtOpensTheDialogWhoseAccountCanBeCopied() {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        // For this account, tapping the total circle opens the debt dialog rather than a link.
        main.findViewById(R.id.totalCircle).performClick();
        // settle lets the dialog fragment commit and show before it is looked up by tag.
        settle(main);
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("egzecution_dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Zadłużenie", shadowOf(dialog).getTitle().toString());
        assertEquals("-350.0 zł", text(dialog.getWindow().getDecorView(), R.id.textView3));
        // The negative button copies the account number to the clipboard.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(main);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12 3456 7890 1234 5678 9012 3456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        main.findViewById(R.id.totalCircle).performClick();
        settle(main);
        AlertDialog again = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("egzecution_dialog")).getDialog();
        // Opened again, the dialog's positive button only closes it.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(main);
        assertFalse(again.isShowing());
    }

    @Test
    public void withoutDebtTheTotalOpensTheHelpArticle() {
        ActivityMain main = loggedIn(ANNA, "kierowca2");
        // Takes any intent already started during login, so the next one read is the one from the
        // tap.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.totalCircle).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://helpdesk.example/"));
    }

    @Test
    public void logOutClearsThePreferencesAndOpensLogin() {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        pick(main, R.id.nav_logout);
        // Every preference is removed, the id and cloud_id included, and the login screen is
        // started for a result again.
        assertTrue(prefs(main).getAll().isEmpty());
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
