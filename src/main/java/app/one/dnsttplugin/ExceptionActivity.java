/*
 * Shows an error report, passed as the launching intent's "error" extra, in a scrolling text view
 * under a titled toolbar, with all views built in code. Pressing back does not close the screen.
 * Instead, send_to_dev copies the report, with a header line added, to the clipboard and opens a
 * dialog to mail it, open a contact page through a chooser, or end the process. Both the display
 * and the copied text read the same intent extra.
 */
package app.one.dnsttplugin;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;

public class ExceptionActivity extends AppCompatActivity {

    TextView error;
    private Toolbar toolbar_main;
    private CenteredToolBar toolbar;
    private ToggleButton toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_main.gravity = Gravity.CENTER;

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(params_main);
        setContentView(mainLayout);

        AppBarLayout appbar = new AppBarLayout(this);
        toolbar = new CenteredToolBar(this);
        toolbar.setTitle("Application Error");

        // The colour resource is read back as text and parsed; Color.parseColor throws
        // IllegalArgumentException on text it cannot parse, which would fail onCreate.
        toolbar.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimary)));
        appbar.addView(toolbar);

        ScrollView sv = new ScrollView(this);

        TextView error = new TextView(this);
        sv.addView(error);

        mainLayout.addView(appbar);
        mainLayout.addView(sv);

        // A missing extra yields null, which TextView shows as empty text.
        error.setText(getIntent().getStringExtra("error"));

    }

    /**
     * super.onBackPressed is not called, so back never finishes the activity; each press copies
     * the log again and shows a new dialog.
     */
    @Override
    public void onBackPressed() {
        Log.d("ExceptionActivity", "onBackPressed");
        send_to_dev();
    }

    public void send_to_dev() {

        // Built once and captured by the e-mail listener, so the mailed text matches what was
        // copied to the clipboard.
        final String final_log_to_send = "OneVPN - DNSTT LOG:\n\n\"" + getIntent().getStringExtra("error");

        try {
            // Below API 11 only the older text-only clipboard class exists, so the ClipData path
            // is used from API 11 on; any clipboard failure is printed and skipped so the dialog
            // still appears.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(final_log_to_send);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Texto Copiado", final_log_to_send);
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ExceptionActivity.this);
        AlertDialog dialog_error = builder.create();
        dialog_error.setTitle(getString(R.string.app_error_title));
        dialog_error.setMessage(getString(R.string.app_error_msg));
        dialog_error.setButton(DialogInterface.BUTTON_POSITIVE, "E-mail", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

                String[] toAddressArray = {"developer@mail.example"};

                emailIntent.putExtra(Intent.EXTRA_EMAIL, toAddressArray);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Error");
                emailIntent.putExtra(Intent.EXTRA_TEXT, final_log_to_send);

                // A null result means no installed app handles mailto:, and the tap then does
                // nothing instead of throwing ActivityNotFoundException.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        });
        dialog_error.setButton(DialogInterface.BUTTON_NEGATIVE, "Telegram", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Failures when starting the chooser are caught and printed, leaving the dialog
                // dismissed and the app running.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/dev_contact"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, getText(R.string.open_with)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog_error.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // From API 21 the activities in this task sharing its affinity are finished first;
                // on older versions only System.exit runs, ending the process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ExceptionActivity.this.finishAffinity();
                }
                System.exit(0);
            }
        });
        dialog_error.show();

    }

}
