/*
 * Stand-in for com.mobvista.msdk.shell.MVActivity, the app-wall screen of the Mobvista SDK, which
 * no registry serves. Started with the app wall's "unit_id" extra, it shows an empty wall (there
 * is no ad server to fill it) that the user closes with Back or the Close button.
 */
package com.mobvista.msdk.shell;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MVActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout wall = new LinearLayout(this);
        wall.setOrientation(LinearLayout.VERTICAL);
        wall.setGravity(Gravity.CENTER);

        TextView message = new TextView(this);
        message.setText("No apps to show right now.");
        message.setGravity(Gravity.CENTER);
        wall.addView(message);

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wall.addView(close);

        setContentView(wall);
    }
}
