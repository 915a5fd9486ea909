/*
 * Host Activity that passes its launch extras and itself to SwAuthBindingManager.init when it is
 * created. A missing mode defaults to 1, a missing game id to 0, and a missing app id is passed as
 * null.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.swbindingsdk.SwAuthBindingManager;

/**
 * The host's part: a game Activity that starts the SDK with the mode, game id and optional app id of
 * its launch Intent.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        SwAuthBindingManager.getInstance().init(intent.getIntExtra("mode", 1), intent.getIntExtra("game_id", 0),
                this, intent.getStringExtra("app_id"));
    }
}
