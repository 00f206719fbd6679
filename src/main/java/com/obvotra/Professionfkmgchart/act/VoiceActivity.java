/*
 * Collects a voice message length, typed as text, and whether it is sent or received, then returns
 * them as "VoiveT" and "Datatype" with result 10.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.obvotra.Professionfkmgchart.R;

public class VoiceActivity extends AppCompatActivity {
    private EditText timeInput;
    /**
     * 1 for the send button and 0 for the receive button; stays 1 if neither button is tapped.
     */
    private int dataType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_time);
        timeInput = findViewById(R.id.time_edit_view);
    }

    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if (checked) {
            switch (view.getId()) {
                case R.id.time_revevice_id:
                    dataType = 0;
                    break;
                case R.id.timesend_id:
                    dataType = 1;
                    break;
            }
        }
    }

    public void Savetime(View v) {
        // The time text is passed on as typed; only the empty string is refused.
        if (!"".equals(timeInput.getText().toString())) {
            Intent intent = new Intent();
            intent.putExtra("VoiveT", timeInput.getText().toString());
            intent.putExtra("Datatype", dataType);
            setResult(10, intent);
            finish();
        } else {
            Toast.makeText(this, "Please enter time.", Toast.LENGTH_SHORT).show();
        }
    }
}
