package com.GalmeRex.Mixtapes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("123","create splash");
        // Start MainMenu
        Log.d("123","taskRoot check");
        Intent intent = new Intent(SplashActivity.this, MainMenu.class);
        // Copies the launch extras so MainMenu receives the same data the splash was started
        // with.
        intent.putExtras(getIntent()); // Pass the original intent's extras to MainMenu
        Log.d("123","startActivity(MainMenu.class)");
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back never returns to it.
        finish();
    }
}
