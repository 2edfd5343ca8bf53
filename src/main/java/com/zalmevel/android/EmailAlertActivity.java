/*
 * Edits the signed-in user's email-alert contact details, stored in Firebase under
 * usersRef/<uid>/Subscriptions. onCreate makes the checkbox write or delete enableEmailAlerts
 * immediately and fills the fields from one database read. The five text fields are saved only in
 * onBackPressed, where an empty field deletes its key and any other text is stored as a string.
 * Every path uses the static MainActivity.usersRef and MainActivity.mUser, so a user must be
 * signed in before this screen opens.
 */
package com.zalmevel.android;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class EmailAlertActivity extends AppCompatActivity {
    private CheckBox checkbox = null;
    private EditText textFirst = null;
    private EditText textLast = null;
    private EditText textTitle = null;
    private EditText textCompany = null;
    private EditText textEmail = null;
    private TextView header = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_alert);

        //Initialize the view elements
        checkbox = findViewById(R.id.checkBox);
        // The fields map in order to first name, last name, title, company and email, matching the
        // contact* keys read and written below.
        textFirst = findViewById(R.id.editText);
        textLast = findViewById(R.id.editText2);
        textTitle = findViewById(R.id.editText3);
        textCompany = findViewById(R.id.editText4);
        textEmail = findViewById(R.id.editText5);
        header = findViewById(R.id.textView2);

        //Header color
        header.setBackgroundColor(StyleKit.weaverGray);
        setTitle("E-Mail Alerts");

        //Set status of checkbox
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking deletes the key rather than storing false, so the key's presence
                // alone means alerts are enabled.
                if (!isChecked) {
                    MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("enableEmailAlerts").removeValue();
                } else {
                    MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("enableEmailAlerts").setValue("enabled");
                }
            }
        });

        //User data from database, read once so later writes don't overwrite what is being typed
        MainActivity.usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is on usersRef itself, so the snapshot holds every user's node;
                // only the current uid's Subscriptions children are walked.
                for (DataSnapshot uidSnapshot : dataSnapshot.child(MainActivity.mUser.getUid()).child("Subscriptions").getChildren()) {
                    uidSnapshot.getValue().toString();
                    // Each child is compared against six keys, and unknown keys are ignored. A
                    // present enableEmailAlerts checks the box whatever its value, while an absent
                    // one leaves the checkbox as the layout set it.
                    if (uidSnapshot.getKey().toString().equals("contactEmail")) {
                        textEmail.setText(uidSnapshot.getValue().toString());
                    }
                    if (uidSnapshot.getKey().toString().equals("contactFirstName")) {
                        textFirst.setText(uidSnapshot.getValue().toString());
                    }
                    if (uidSnapshot.getKey().toString().equals("contactLastName")) {
                        textLast.setText(uidSnapshot.getValue().toString());
                    }
                    if(uidSnapshot.getKey().toString().equals("contactTitle")){
                        textTitle.setText(uidSnapshot.getValue().toString());
                    }
                    if(uidSnapshot.getKey().toString().equals("contactCompany")){
                        textCompany.setText(uidSnapshot.getValue().toString());
                    }
                    if(uidSnapshot.getKey().toString().equals("enableEmailAlerts")){
                        checkbox.setChecked(true);
                    }
                }
            }

            // On a cancelled read the fields stay empty. Because empty fields delete their keys on
            // back, leaving before a successful load removes the stored values.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }//end of onCreate


    @Override
    public void onBackPressed() {

        //Conditions to suit the Firebase
        if (textFirst.getText().length() == 0) {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactFirstName").removeValue();
        } else {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactFirstName").setValue(textFirst.getText().toString());
        }

        if (textLast.getText().length() == 0) {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactLastName").removeValue();
        } else {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactLastName").setValue(textLast.getText().toString());
        }

        if (textCompany.getText().length() == 0) {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactCompany").removeValue();
        } else {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactCompany").setValue(textCompany.getText().toString());
        }

        if (textTitle.getText().length() == 0) {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactTitle").removeValue();
        } else {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactTitle").setValue(textTitle.getText().toString());
        }

        if (textEmail.getText().length() == 0) {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactEmail").removeValue();
        } else {
            MainActivity.usersRef.child(MainActivity.mUser.getUid()).child("Subscriptions").child("contactEmail").setValue(textEmail.getText().toString());
        }

        // The writes are issued before super.onBackPressed finishes the activity.
        super.onBackPressed();
    }

}
