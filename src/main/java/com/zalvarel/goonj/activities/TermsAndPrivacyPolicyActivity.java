package com.zalvarel.goonj.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.goonj.R;

/**
 * Shows the terms and conditions, or the privacy policy when the "page" extra is
 * "privacy policy".
 */
public class TermsAndPrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        boolean privacy = "privacy policy".equals(getIntent().getStringExtra("page"));
        ((TextView) findViewById(R.id.title)).setText(privacy ? "Privacy Policy" : "Terms and Conditions");
        ((TextView) findViewById(R.id.content)).setText(privacy ? R.string.privacy_policy : R.string.terms_and_conditions);
    }
}
