package com.ralnemex.atelwifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The support screen of the toolbar's Support item; its text is in the string resources. */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
