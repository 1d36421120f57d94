/*
 * Screen that keeps a random per-install user id in the AD_GAME preferences and passes it to
 * Ads.init on each create. back opens the activity named by the launching intent's pkg and classes
 * extras if it resolves to an exported activity, and otherwise opens MainActivity. The hardware
 * back key needs two presses within two seconds to finish the screen.
 */
package com.dradetia.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.cf.games.core.Ads;
import com.zalbetia.togetherad.core.helper.AdHelperReward;
import com.seeease.sharenessmall.MainActivity;
import com.xunxiaoyu.ness.R;

import java.util.Map;
import java.util.UUID;

public class GamesActivity extends Activity {

    private final AdHelperReward reward = null;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast.
     */
    private Long exitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        SharedPreferences sharedPreferences = getApplication().getSharedPreferences("AD_GAME", MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        String userId;
        if (map == null || map.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The UUID's 36 characters minus its 4 dashes give a 32-character hex id. commit
            // writes it synchronously, so it is stored before Ads.init runs.
            userId = UUID.randomUUID().toString().replaceAll("-", "");
            editor.putString("userId", userId);
            editor.commit();
        } else {
            // If the preferences hold other keys but no userId, this fallback id is not saved.
            userId = sharedPreferences.getString("userId", UUID.randomUUID().toString().replaceAll("-", ""));
        }
        Ads.init(getApplication(), "111", userId);

    }

    public void back(View view) {
        String pkg = getIntent().getStringExtra("pkg");
        String classes = getIntent().getStringExtra("classes");
        Intent intent = null;
        if (pkg != null && classes != null) {
            intent = new Intent();
            intent.setClassName(pkg, classes);
            // Returns null when nothing matches. Non-exported matches are also rejected, so the
            // MainActivity fallback is used.
            ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
            if (info == null || !info.exported) {
                intent = null;
            }
        }
        if (intent == null) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // For example, with presses at t and t+1500 the screen finishes, while a second press
            // at t+2500 only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consuming the event stops the default back handling from finishing the activity on
            // the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
