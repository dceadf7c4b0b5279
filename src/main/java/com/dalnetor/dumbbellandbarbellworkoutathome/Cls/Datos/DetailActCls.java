/*
 * Builds a detail page from four String extras of the starting Intent. The title and description
 * fill text views and the action-bar title, the named asset is read fully into memory and played
 * by GifImageView, and a button opens the video id through a VIEW intent. Playback follows
 * visibility, restarting in onStart and stopping in onStop, and the up arrow closes the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos;

import android.content.Intent;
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
 * Shows one exercise of a class: title, GIF, description and a button that opens its video.
 * The String extras are "titulo", "desc", "gif" (an asset file name) and "video" (a video id).
 */
public class DetailActCls extends AppCompatActivity {

    /**
     * Kept as a field because onStart and onStop control the same view that onCreate fills.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_cls);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String titulo = intent.getStringExtra("titulo");
        String desc = intent.getStringExtra("desc");
        String gif = intent.getStringExtra("gif");
        final String video = intent.getStringExtra("video");

        setTitle(titulo);

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(titulo);

        TextView descText = (TextView) findViewById(R.id.desc);
        descText.setText(desc);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the view shows no animation. The rest of the screen still
        // loads.
        if (gif != null) {
            try {
                // toByteArray reads the whole asset before setBytes, so a large GIF is held fully
                // in memory.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        Button buttonVideo = (Button) findViewById(R.id.buttonVideo);
        // A null id and an empty id both hide the button. The listener is still attached, but a
        // GONE view gets no taps.
        if (video == null || video.length() == 0) {
            buttonVideo.setVisibility(View.GONE);
        }
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                // The id is appended to a fixed YouTube watch address, and ACTION_VIEW lets the
                // system pick an app that handles it.
                videoIntent.setData(Uri.parse("https://www.youtube.com/watch?v=" + video));
                startActivity(videoIntent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts playback each time the screen becomes visible again after onStop stopped it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled in onCreate. finish returns to whatever screen started this
        // one, and returning true marks the tap as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
