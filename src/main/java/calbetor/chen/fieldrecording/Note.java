package calbetor.chen.fieldrecording;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Read-me screen that only shows its layout.
 */
public class Note extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
    }

}
