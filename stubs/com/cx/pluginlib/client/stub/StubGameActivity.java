/*
 * Stand-in for a game run by the plugin engine (com.cx.pluginlib): the engine and the game APKs are
 * outside code that can't be had. The stand-in engine's launch intent opens this plain screen; it shows
 * which game runs (its package) and what the app handed it, and closes when the user leaves it (back,
 * or its Leave button). A battle game (started with a room and round) plays its side of the battle API
 * as a game's SDK would: it connects to the host's RemoteService through the game-side client
 * (MessengerClient, RemoteClient), shows the room the host reports, scores 10 a tap on "+10", and on
 * leaving reports its score ("reportScore") and, for a round, opens the host's result screen.
 */
package com.cx.pluginlib.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belviria.bridge.client.RemoteClient;
import com.belviria.remote.MessageListener;
import com.belviria.remote.messenger.MessengerClient;

public class StubGameActivity extends Activity {

    public static final String EXTRA_PACKAGE = "stub_game_package";

    private final Handler handler = new Handler();
    private MessengerClient battle;
    private int score;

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
                leaveBattle();
                finish();
            }
        });
        root.addView(leave);
        setContentView(root);
        if (extras != null && extras.containsKey("pRoundID")) {
            joinBattle(root, text, extras.getString("pVsPackageName"));
        }
    }

    private void joinBattle(LinearLayout root, final TextView text, String host) {
        battle = new MessengerClient(this, host);
        RemoteClient.remoteClientStub = battle;
        battle.addListener(new MessageListener() {
            @Override
            public void handleMessage(String json) {
                text.setText(text.getText() + "\n" + json);
            }

            @Override
            public void handleMessage(int action, byte[] data) {
            }

            @Override
            public void handleMessengerConnect(Messenger messenger) {
            }

            @Override
            public void handleMessengerDisConnect(Messenger messenger) {
            }

            @Override
            public void handleMessengerConnectTimeOut() {
            }
        });
        battle.connect();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (battle.serviceMessenger == null) {
                    handler.postDelayed(this, 100);
                } else {
                    RemoteClient.sendJSONMessage("{\"post\":\"onGameLoaded\",\"parcel\":{}}");
                }
            }
        });
        Button plus = new Button(this);
        plus.setText("+10");
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score += 10;
            }
        });
        root.addView(plus);
    }

    private void leaveBattle() {
        if (battle == null || battle.serviceMessenger == null) {
            return;
        }
        RemoteClient.sendJSONMessage("{\"post\":\"reportScore\",\"parcel\":{\"score\":" + score + ",\"reason\":0}}");
        if (getIntent().getLongExtra("pRoundID", 0) != 0) {
            startActivity(new Intent().setClassName(getIntent().getStringExtra("pVsPackageName"),
                    "cn.elreza.ko.mobile.activity.BattleResultActivity"));
        }
    }

    @Override
    public void onBackPressed() {
        leaveBattle();
        super.onBackPressed();
    }
}
