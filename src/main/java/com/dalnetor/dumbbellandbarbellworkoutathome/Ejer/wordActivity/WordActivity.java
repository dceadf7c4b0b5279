/*
 * Shows one exercise and lets the user keep personal values for it and place it on days of the
 * week. onCreate rebuilds a Word from the values another screen left in "spWords", then fills the
 * title, muscle, description and animated GIF from it. It then wires three actions: a video
 * button, a save button that writes the four text fields back to "spWords", and seven day check
 * boxes backed by DBSQLiteHandler. The GIF animation is stopped in onStop and started again in
 * onRestart, so it runs only while the screen is in view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.wordActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.sqlite.DBSQLiteHandler;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One gym exercise, as the list left it in "spWords": name, muscle, GIF, text and video. The
 * user's notes, reps, sets and weight are kept in "spWords" under the keys the list stored in
 * notas, reps, series and peso. The seven day boxes put the exercise in or take it out of that
 * day of the weekly routine (MiRutina).
 */
public class WordActivity extends AppCompatActivity {

    /**
     * Kept as a field because onRestart and onStop reach the same view after onCreate has
     * returned.
     */
    private GifImageView gifImageView;
    private SharedPreferences mSharedPreferences;
    /**
     * Created once in onCreate and captured by all seven day-box listeners.
     */
    private DBSQLiteHandler dbHandler;
    /**
     * Snapshot taken in onCreate; every listener reads this object later, so it reflects "spWords"
     * as it stood when the screen was created.
     */
    private Word word;
    /**
     * The four edit fields; their values are stored under keys taken from word, not under these
     * names.
     */
    EditText notas, reps, series, peso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_ejer);

        // Mode 0 is MODE_PRIVATE; each getter below returns its default, "" or 0, when the key is
        // absent.
        mSharedPreferences = getSharedPreferences("spWords", 0);
        word = new Word(mSharedPreferences.getString("video", ""),
                mSharedPreferences.getInt("word", 0),
                mSharedPreferences.getInt("pos", 0),
                mSharedPreferences.getString("gif", ""),
                mSharedPreferences.getInt("texto", 0),
                mSharedPreferences.getString("notas", ""),
                mSharedPreferences.getString("reps", ""),
                mSharedPreferences.getString("series", ""),
                mSharedPreferences.getString("peso", ""));

        // Requires the theme to supply an action bar, as the result is used without a check; the
        // up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(word.getWord());

        TextView musculo = (TextView) findViewById(R.id.musculo);
        musculo.setText(word.getPartOfSpeech());
        TextView texto = (TextView) findViewById(R.id.texto);
        texto.setText(word.getTexto());

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets by the file name held in word; an IOException,
        // such as a missing asset, is swallowed, so the view stays without animation while the
        // rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(word.getGif()));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        Button buttonVideo = (Button) findViewById(R.id.buttonVideo);
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a YouTube watch address lets the system choose an app or browser;
                // the exercise's video value is appended as the v parameter.
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setData(Uri.parse("https://www.youtube.com/watch?v=" + word.getVideo()));
                startActivity(videoIntent);
            }
        });

        notas = (EditText) findViewById(R.id.notas);
        reps = (EditText) findViewById(R.id.reps);
        series = (EditText) findViewById(R.id.series);
        peso = (EditText) findViewById(R.id.peso);
        // Two-level lookup: the value stored under "notas" in "spWords" is itself a key, and the
        // note is read from that key; for example, if "notas" holds n7, the field shows the string
        // stored under n7, or stays empty if there is none.
        notas.setText(mSharedPreferences.getString(word.getNotas(), ""));
        reps.setText(mSharedPreferences.getString(word.getReps(), ""));
        series.setText(mSharedPreferences.getString(word.getSeries(), ""));
        peso.setText(mSharedPreferences.getString(word.getPeso(), ""));

        Button guardar = (Button) findViewById(R.id.buttonGuardar);
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are written together under the same per-exercise keys used to
                // load them, so one exercise's values stay apart from another's as long as the
                // list gave each exercise its own keys.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(word.getNotas(), notas.getText().toString());
                editor.putString(word.getReps(), reps.getText().toString());
                editor.putString(word.getSeries(), series.getText().toString());
                editor.putString(word.getPeso(), peso.getText().toString());
                // commit writes synchronously, and its boolean result is not checked, so the toast
                // appears whether or not the write succeeded.
                editor.commit();
                Toast.makeText(getApplicationContext(), R.string.Datosguardados, Toast.LENGTH_SHORT).show();
            }
        });

        // Box N is list "diaN", the list FavouriteListActivityN shows.
        dbHandler = new DBSQLiteHandler(this);
        // Array order ties box i to list "dia" + (i + 1): index 0 is dia1 and index 6 is dia7.
        int[] dias = {R.id.dia1, R.id.dia2, R.id.dia3, R.id.dia4, R.id.dia5, R.id.dia6, R.id.dia7};
        for (int i = 0; i < dias.length; i++) {
            final String lista = "dia" + (i + 1);
            CheckBox dia = (CheckBox) findViewById(dias[i]);
            // The stored state is restored before the listener is attached, so it does not trigger
            // addWord or removeWord.
            dia.setChecked(dbHandler.hasWord(lista, word));
            dia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The database changes on every toggle, with no save step, unlike the four
                    // text fields.
                    if (isChecked) {
                        dbHandler.addWord(lista, word);
                    } else {
                        dbHandler.removeWord(lista, word);
                    }
                }
            });
        }
    }

    /**
     * Runs when the stopped screen comes back, not on first start; the first animation is started
     * in onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        gifImageView.startAnimation();
    }

    /**
     * Halts the GIF whenever the screen leaves view, so it does not keep animating in the
     * background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The up arrow just finishes this activity, which returns to the screen below it; any other
     * item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
