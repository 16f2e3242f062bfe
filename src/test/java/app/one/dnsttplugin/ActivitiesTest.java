/*
 * Robolectric tests for the crash screen and the dialog it opens on back. Each test starts from a
 * freshly built ExceptionActivity whose "error" extra is the short log. The helpers chain
 * together: pressBack opens the dialog, and click presses one of its buttons, drains the main
 * looper and returns the activity started, if any. The checks cover the centred toolbar title, the
 * copied log text, the mail and chooser intents, and the exit path.
 */
package app.one.dnsttplugin;

import static android.content.DialogInterface.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.one.dnsttplugin.util.DummyActivity;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    private static final String LOG = "boom";
    /**
     * Expected shared text: a header line, a blank line, a double quote, then the log.
     */
    private static final String SENT = "OneVPN - DNSTT LOG:\n\n\"" + LOG;
    private ExceptionActivity activity;

    @Before
    public void startCrashScreen() {
        // setup() drives the activity through create, start and resume, so its layout exists
        // before any test looks at it.
        activity = Robolectric.buildActivity(ExceptionActivity.class, new Intent().putExtra("error", LOG)).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private AlertDialog pressBack() {
        activity.onBackPressed();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent click(int button) {
        pressBack().getButton(button).performClick();
        // Idling runs work the button posted to the main looper, so any activity start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which the email test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void crashScreenShowsTheLogUnderACentredTitle() {
        ViewGroup main = (ViewGroup) shadowOf(activity).getContentView();
        // The content's first child holds the toolbar. The toolbar's first child is the centred
        // title view that CenteredToolBar adds in its constructor.
        Toolbar toolbar = (Toolbar) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
        View title = toolbar.getChildAt(0);
        assertEquals("Application Error", text(title));
        assertEquals(Gravity.CENTER, ((Toolbar.LayoutParams) title.getLayoutParams()).gravity);
        assertEquals(activity.getColor(R.color.colorPrimary), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(LOG, text(((ViewGroup) main.getChildAt(1)).getChildAt(0)));
    }

    @Test
    public void backCopiesTheLogAndAsksWhereToSendIt() {
        AlertDialog dialog = pressBack();
        assertEquals(SENT, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(activity.getString(R.string.app_error_title), text(dialog.findViewById(R.id.alertTitle)));
        assertEquals(activity.getString(R.string.app_error_msg), text(dialog.findViewById(android.R.id.message)));
        assertEquals("Exit", text(dialog.getButton(BUTTON_NEUTRAL)));
    }

    @Test
    public void emailGoesToTheDeveloperOnlyWhenAMailAppIsThere() {
        // With no mail app installed, the positive button starts nothing.
        assertNull(click(BUTTON_POSITIVE));
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(ACTION_SENDTO);
        filter.addCategory(CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        // Registers a component with a SENDTO/mailto filter so the resolve check in the activity
        // finds a handler and the mail intent is sent.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        Intent mail = click(BUTTON_POSITIVE);
        assertTrue(mail.filterEquals(new Intent(ACTION_SENDTO, Uri.parse("mailto:"))));
        assertEquals("developer@mail.example", mail.getStringArrayExtra(EXTRA_EMAIL)[0]);
        assertEquals("Error", mail.getStringExtra(EXTRA_SUBJECT));
        assertEquals(SENT, mail.getStringExtra(EXTRA_TEXT));
    }

    @Test
    public void telegramOpensTheDeveloperChatInAChooser() {
        Intent chooser = click(BUTTON_NEGATIVE);
        assertEquals(activity.getText(R.string.open_with), chooser.getCharSequenceExtra(EXTRA_TITLE));
        Intent telegram = chooser.getParcelableExtra(EXTRA_INTENT);
        assertTrue(telegram.filterEquals(new Intent(ACTION_VIEW, Uri.parse("https://t.me/dev_contact"))));
        // Equality means NEW_TASK is the only flag set on the inner view intent.
        assertEquals(FLAG_ACTIVITY_NEW_TASK, telegram.getFlags());
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        // checkPermission is left empty so every other check passes. checkExit throws instead, so
        // System.exit raises an exception whose message carries the status rather than stopping
        // the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> click(BUTTON_NEUTRAL)).getMessage());
        } finally {
            // Removing the manager in finally keeps it from affecting later tests even when the
            // assertion fails.
            System.setSecurityManager(null);
        }
        // The activity must have been finished before exit was called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dummyActivityClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(DummyActivity.class).setup().get().isFinishing());
    }
}
