/*
 * Reuses the message-editing layout to edit a name: the "EnterName" extra prefills the field, and
 * a non-empty entry is returned as "Uname" with result 5, while back returns result 0.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvotra.Professionfkmgchart.R;

public class EditUname extends AppCompatActivity {
    EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_oldmessage);
        nameInput = findViewById(R.id.set_newmessage);
        Button button = findViewById(R.id.save_message_bt);
        if (getIntent().getExtras() != null) {
            nameInput.setText(getIntent().getStringExtra("EnterName"));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry of only spaces is accepted; only the empty string shows the toast.
                if (!"".equals(nameInput.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("Uname", nameInput.getText().toString());
                    setResult(5, intent);
                    finish();
                } else {
                    Toast.makeText(EditUname.this, "Plz Enter a Name.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 is RESULT_CANCELED, so the caller receives no name and no extras.
        setResult(0);
        finish();
    }
}
