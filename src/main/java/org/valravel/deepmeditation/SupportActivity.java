package org.valravel.deepmeditation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.HashMap;

import org.valravel.deepmeditation.Tools.AnalyticsTool;

/**
 * Sends a subject and a message to the app backend: support, a bug report or a feature request
 * (the "subject" extra fills the subject in).
 */
public class SupportActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close;
    private EditText subjectET;
    private EditText messageET;
    private TextView sendButton;
    private ProgressBar sendSpinner;
    private LinearLayout successHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        close = findViewById(R.id.close);
        subjectET = findViewById(R.id.subjectET);
        messageET = findViewById(R.id.messageET);
        sendButton = findViewById(R.id.sendButton);
        sendSpinner = findViewById(R.id.sendSpinner);
        successHolder = findViewById(R.id.successHolder);

        if (getIntent().getStringExtra("subject") != null) subjectET.setText(getIntent().getStringExtra("subject"));

        close.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.sendButton) {
            if (messageET.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "Please write your message", Toast.LENGTH_LONG).show();
                return;
            }
            HashMap<String, String> form = new HashMap<>();
            form.put("subject", subjectET.getText().toString().trim());
            form.put("message", messageET.getText().toString().trim());
            form.put("userid", AppClass.applicationPrefs.getString("userid", ""));
            form.put("email", AppClass.applicationPrefs.getString("useremail", ""));
            sendButton.setVisibility(View.GONE);
            sendSpinner.setVisibility(View.VISIBLE);
            new Sync(getApplicationContext()).post("/v1/support.php", form, answer -> {
                sendSpinner.setVisibility(View.GONE);
                boolean sent;
                try {
                    sent = new JSONObject(answer).getString("status").equals("ok");
                } catch (Exception e) {
                    sent = false;
                }
                if (sent) {
                    successHolder.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to send your message.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
