package com.melvitix.software.branenia.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melvitix.software.branenia.service.BraneniaStatus;

public class ResultActivity extends Activity {

  private static final String EXTRA_MESSAGE = "com.trams";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Expects a BraneniaStatus serialized as JSON under EXTRA_MESSAGE, then parses it with Gson and
    // prints it.
    String message = intent.getStringExtra(EXTRA_MESSAGE);
    Gson gson = new Gson();
    BraneniaStatus braneniaStatus = gson.fromJson(message,BraneniaStatus.class);

    System.out.println(braneniaStatus);
  }
}
