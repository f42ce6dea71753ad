package se.solrovex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import se.solrovex.R;

/**
 * An error page. "Try again" returns to the screen that failed, which reloads when it resumes;
 * "Back" returns to the main screen.
 */
public class ErrorActivity extends Activity implements View.OnClickListener {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, ErrorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        findViewById(R.id.btn_try_again).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
