/*
 * Activity that adds nothing to BaseActivity; onCreate only runs the inherited setup and sets no
 * layout.
 */
package com.runner.org.util.pedometer;

import android.os.Bundle;

import com.runner.org.util.base.BaseActivity;

public class StepActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
