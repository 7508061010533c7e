/*
 * Shows a fixed geo-restriction screen; pressing back closes it and sends the whole task to the
 * background instead of revealing an earlier screen.
 */
package com.zalvarel.goonj.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.goonj.R;

public class GeoRestrictedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_pakistan);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        moveTaskToBack(true);
    }
}
