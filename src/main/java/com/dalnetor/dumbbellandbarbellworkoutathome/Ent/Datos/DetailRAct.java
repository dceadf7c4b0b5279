package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos;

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
 * Shows the exercise last tapped in a routine list: name, reps (or seconds) and sets, GIF, text and
 * a button that opens its video. The lists start it with no extras; the exercise comes from the
 * "spWords" keys they write: titulo, texto, cantidad, series (R.string ids), cantidad_a, series_a
 * (the numbers), gif (an asset file name) and video (a video id).
 */
public class DetailRAct extends AppCompatActivity {

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_rutina);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences sp = getSharedPreferences("spWords", MODE_PRIVATE);
        int titulo = sp.getInt("titulo", 0);
        int texto = sp.getInt("texto", 0);
        int cantidad = sp.getInt("cantidad", 0);
        int series = sp.getInt("series", 0);
        String cantidad_a = sp.getString("cantidad_a", "");
        String series_a = sp.getString("series_a", "");
        String gif = sp.getString("gif", null);
        final String video = sp.getString("video", "");

        setTitle(titulo);

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(titulo);

        TextView textoText = (TextView) findViewById(R.id.texto);
        textoText.setText(texto);

        TextView cantidadText = (TextView) findViewById(R.id.cantidad);
        cantidadText.setText(cantidad);

        TextView cantidadAText = (TextView) findViewById(R.id.cantidad_a);
        cantidadAText.setText(cantidad_a);

        TextView seriesText = (TextView) findViewById(R.id.series);
        seriesText.setText(series);

        TextView seriesAText = (TextView) findViewById(R.id.series_a);
        seriesAText.setText(series_a);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the view shows no animation. The rest of the screen still
        // loads.
        if (gif != null) {
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        Button buttonVideo = (Button) findViewById(R.id.buttonVideo);
        if (video == null || video.length() == 0) {
            buttonVideo.setVisibility(View.GONE);
        }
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
    protected void onStart() {
        super.onStart();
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
