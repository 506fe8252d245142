/*
 * Stand-in for a game run by the plugin engine (com.cx.pluginlib): the engine and the game APKs are
 * outside code that can't be had. The stand-in engine's launch intent opens this plain screen; it shows
 * which game runs (its package) and what the app handed it, and closes when the user leaves it (back,
 * or its Leave button).
 */
package com.cx.pluginlib.client.stub;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StubGameActivity extends Activity {

    public static final String EXTRA_PACKAGE = "stub_game_package";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(0x10, 0x30, 0x20));
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        Bundle extras = getIntent().getExtras();
        StringBuilder sb = new StringBuilder("Game running:\n").append(getIntent().getStringExtra(EXTRA_PACKAGE));
        for (String key : new String[] {"KoProductId", "KoChannel", "pGameID", "pRoomID"}) {
            if (extras != null && extras.containsKey(key)) {
                sb.append('\n').append(key).append(" = ").append(extras.get(key));
            }
        }
        text.setText(sb.append("\n\n(plugin engine stand-in)").toString());
        root.addView(text);
        Button leave = new Button(this);
        leave.setText("Leave");
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(leave);
        setContentView(root);
    }
}
