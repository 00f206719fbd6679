/*
 * Edits one message text. The "EnterName" extra fills the field, and the "iD" position passes
 * through unchanged so the caller knows which message to update. A non-empty text is returned as
 * "Usernm" with result 11; back returns result 0.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvotra.Professionfkmgchart.R;

public class EditMsg extends AppCompatActivity {
    private EditText messageInput;
    /**
     * Stays 0 when the intent has no extras or no "iD" value.
     */
    private int messagePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_oldmessage);
        messageInput = findViewById(R.id.set_newmessage);
        if (getIntent().getExtras() != null) {
            messagePosition = getIntent().getIntExtra("iD", 0);
            messageInput.setText(getIntent().getStringExtra("EnterName"));
        }
        View saveButton = findViewById(R.id.save_message_bt);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(messageInput.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("Usernm", messageInput.getText().toString());
                    intent.putExtra("iD", messagePosition);
                    setResult(11, intent);
                    finish();
                } else {
                    Toast.makeText(EditMsg.this, "Please enter message.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 equals RESULT_CANCELED, the same code the default back handling already reports.
        setResult(0);
        finish();
    }
}
