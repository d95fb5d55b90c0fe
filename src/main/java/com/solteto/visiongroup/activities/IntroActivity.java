package com.solteto.visiongroup.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solteto.visiongroup.R;

/**
 * Shown on the first launch only: its button marks the intro as seen and goes back to the splash,
 * which then leads to the login.
 */
public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btnGetStarted).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        getSharedPreferences("AlchemyTutorials", MODE_PRIVATE).edit().putInt("shpintroseen", 1).commit();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
