package com.daldaro.pinksisly;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The member barcode ("bitmap" extra, the Bitmap drawn in the side menu) full screen, as large as
 * the screen allows. A touch closes it; without a barcode the screen closes at once.
 */
public class ResizeBacode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag hides the status bar, so the barcode can use the whole screen height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resize_bacode);

        // The extra is missing, or of another type, when the screen is opened without a barcode.
        Bitmap barcode = getIntent().getParcelableExtra("bitmap");
        if (barcode == null) {
            finish();
            // Returning here means the image and the touch listener are never set.
            return;
        }
        ((ImageView) findViewById(R.id.act_barcode_image)).setImageBitmap(barcode);

        // The listener is on the root view, so a touch anywhere closes the screen.
        findViewById(R.id.act_barcode_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
