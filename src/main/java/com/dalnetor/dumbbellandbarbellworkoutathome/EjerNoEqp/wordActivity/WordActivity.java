/*
 * Shows one bodyweight exercise from the values the lists stored under "spWords". It sets the
 * title, muscle and description from string ids, plays the GIF read from the assets, and opens the
 * video on YouTube when the button is tapped. The animation is stopped in onStop and restarted in
 * onRestart, so it does not run while the screen is stopped.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.wordActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One bodyweight exercise, as the list left it in "spWords": name (word), muscle (pos), GIF,
 * description (texto) and video.
 */
public class WordActivity extends AppCompatActivity {

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_noequip);

        SharedPreferences mSharedPreferences = getSharedPreferences("spWords", 0);
        // Read once here and captured by the click listener, so the button opens the video stored
        // when this screen was created, even if "spWords" changes later.
        final String video = mSharedPreferences.getString("video", "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mSharedPreferences.getInt("word", 0));

        TextView musculo = (TextView) findViewById(R.id.musculo);
        musculo.setText(mSharedPreferences.getInt("pos", 0));
        TextView texto = (TextView) findViewById(R.id.texto);
        texto.setText(mSharedPreferences.getInt("texto", 0));

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes. If the file
            // cannot be opened, the exception is caught and the rest of the screen still loads,
            // with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(mSharedPreferences.getString("gif", "")));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        Button buttonVideo = (Button) findViewById(R.id.buttonVideo);
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setData(Uri.parse("https://www.youtube.com/watch?v=" + video));
                startActivity(videoIntent);
            }
        });
    }

    @Override
    protected void onRestart() {
        // onCreate has already started the animation, so this only restarts it when returning from
        // onStop.
        super.onRestart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
