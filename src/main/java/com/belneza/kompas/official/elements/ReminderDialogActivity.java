/*
 * Shows a confirmation dialog titled with the app name. Its message is one of seven reminder
 * strings, chosen by the int extra "dialogReminderContent" on the starting intent. The string is
 * rendered as HTML with tappable links. OK opens KompasSplashScreenActivity and closes this
 * screen, Cancel only closes it, and Back is ignored.
 */
package com.belneza.kompas.official.elements;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belneza.kompas.official.KompasSplashScreenActivity;
import com.belneza.kompas.official.R;

public class ReminderDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_custom_confirmation_dialog);

        TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
        TextView tvMessage = (TextView) findViewById(R.id.dialog_message);
        Button btnOk = (Button) findViewById(R.id.button_ok);
        Button btnCancel = (Button) findViewById(R.id.button_cancel);

        tvTitle.setText(R.string.app_name);

        // This default also covers indices outside 0 to 6: an extra of 9 matches no case and
        // leaves content_1.
        int idxStrDRC = R.string.dialog_reminder_content_1;

        // The starting intent must carry extras, because getExtras returns null when there are
        // none and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        // A missing key yields 0, which selects content_1.
        int vIdx = bundle.getInt("dialogReminderContent",0);

        switch(vIdx){
            case 0:
                idxStrDRC = R.string.dialog_reminder_content_1;
                break;
            case 1:
                idxStrDRC = R.string.dialog_reminder_content_2;
                break;
            case 2:
                idxStrDRC = R.string.dialog_reminder_content_3;
                break;
            case 3:
                idxStrDRC = R.string.dialog_reminder_content_4;
                break;
            case 4:
                idxStrDRC = R.string.dialog_reminder_content_5;
                break;
            case 5:
                idxStrDRC = R.string.dialog_reminder_content_6;
                break;
            case 6:
                idxStrDRC = R.string.dialog_reminder_content_7;
                break;
        }

        // Only the message view is null-checked; the title view and both buttons are assumed to
        // exist in the layout.
        if(tvMessage != null){
            tvMessage.setText(Html.fromHtml(getString(idxStrDRC)));
            // LinkMovementMethod makes links in the HTML string respond to taps.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }

        btnOk.setText(R.string.open);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(ReminderDialogActivity.this, KompasSplashScreenActivity.class);
                ReminderDialogActivity.this.startActivity(mainIntent);
                // Finishing after starting the splash screen keeps this dialog from staying on the
                // back stack.
                ReminderDialogActivity.this.finish();

            }
        });

        btnCancel.setText(R.string.cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderDialogActivity.this.finish();
            }
        });
    }

    // Back is ignored; the dialog closes only through its buttons
    @Override
    public void onBackPressed() {
    }
}
