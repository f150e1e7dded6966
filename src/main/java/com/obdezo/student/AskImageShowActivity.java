/*
 * Shows a single image, decoded from the file path passed in the "askimglocal" intent extra, full
 * screen until the user dismisses it. Touching the screen or pressing back closes it.
 */
package com.obdezo.student;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AskImageShowActivity extends Activity {

    private ImageView showImg;
    private String fileName;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.askimage_show);
        initView();
    }

    private void initView() {
        fileName = getIntent().getStringExtra("askimglocal");
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // the ImageView is then left empty.
        mBitmap = BitmapFactory.decodeFile(fileName);
        showImg = (ImageView) findViewById(R.id.show_img);
        showImg.setImageBitmap(mBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ask_image_show, menu);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first press down, closes the viewer.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing. Back closes the viewer. Every other key goes
        // to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
