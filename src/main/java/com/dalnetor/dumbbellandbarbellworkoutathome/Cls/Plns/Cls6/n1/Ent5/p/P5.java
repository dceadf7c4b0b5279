/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and looping
 * GIF, counts down 60 seconds on a text label and progress bar, and then opens the next exercise
 * screen. The pause, info, share, close and back actions all stop the animation and set isPaused,
 * and the running timer stops itself when it sees that flag on its next tick. The continue action
 * builds a new timer from timeRemaining, the last value the old timer reported. onStop and onStart
 * reuse this pause and continue path so the countdown survives the screen going to the background.
 * Subscription flags in a private preferences file decide whether the bottom banner ad loads,
 * while whistle and voice settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device when the banner is set up.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also scales the progress bar value in both timers.
     */
    private  int duration;
    private TextView textView; // text view to show countdown
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick: once true, the running timer cancels itself on its next tick and
     * keeps the last remaining time.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by the arrows or the exit button, so onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, updated only while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that the next onStart resumes it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, // Nombre del ejercicio anterior
            ejercicioName, // Nombre ejercicio actual
            ejercicioDesc, // Desc del ejercicio
            ejercicioGif, // Gif del ejercicio
            ejercicioVideo; // Video del ejercicio
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() { // Definimos SharePref
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref;
    }
    private SharedPreferences.Editor getPreferenceEditObject() { // Definimos SharePref
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        boolean value = pref.getBoolean(key, false);
        return value;
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(P5.this);
            }
        });

        /************** Informacion Clase6Nivel1Entreno5 **************/
        ejercicio0Name = getResources().getString(R.string.z01);

        ejercicioName = getResources().getString(R.string.z38);

        ejercicioDesc = getResources().getString(R.string.Desc_z38);

        ejercicioGif ="z38.gif";

        ejercicioVideo = "8XToAM3I8YE";

        /**************/

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole asset is read into memory and handed to the view as bytes; if the file
            // cannot be opened the view stays empty and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Ignore
        }

        ImageView ejercicio = findViewById(R.id.ejer5);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copied into locals so the click listener below can capture them for the detail screen
        // extras.
        String _titulo = ejercicioName;
        String _desc = ejercicioDesc;
        String _gif = ejercicioGif;
        String _video = this.ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id
                // under the keys titulo, desc, gif and video. The timer is paused first so it does
                // not run out while that screen is open.
                Intent myIntent = new Intent(P5.this, DetailActCls.class);
                myIntent.putExtra("titulo", _titulo);
                myIntent.putExtra("desc", _desc);
                myIntent.putExtra("gif", _gif);
                myIntent.putExtra("video", _video);
                startActivity(myIntent);
            }
        });

        /********* COMPRA *********/


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads; the nested biyearly and yearly
        // checks set the same GONE visibility. With no monthly flag stored, getBoolean returns
        // false and the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        /********* END COMPRA *********/

        final TextView textView3 = findViewById(R.id.textPausa);
        textView3.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always yields 60, so the exercise lasts 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so it is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 times 1000 gives 60000 milliseconds; the int product is widened to long.
        long durationMillis = this.duration * 1000;

        // Ticks every 100 ms. Each tick shows whole seconds left, so 59999 ms shows 59, and sets
        // progress to millis divided by duration times 10: 60000 / 600 gives 100, 30000 gives 50,
        // near zero gives 0.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si el temporizador está en pausa o cancelado
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el temporizador
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (P5.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice both default to on when the settings were never saved.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){
                    String request = ejercicioName;
                    // Announces this exercise's name as the screen hands over to the next one.
                    ttsManager.initQueue(request);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so the next exercise screen starts without this workout's earlier screens behind
                // it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog also shows it. The timer stays paused after the dialog
                // closes until continue is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link to the app as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs when onStart resumes after onStop, so the resume phrase is spoken then
                // as well when voice is on.
                if(sharedPref.getBoolean("voz",true)) {
                    String request = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(request);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so that two countdowns never update the label and
                // progress bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded remaining time, not from the full duration;
                // progress still divides by the full duration, so the bar continues from where it
                // stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String request = ejercicioName;
                            ttsManager.initQueue(request);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the timer stops at its next tick and timeRemaining keeps
                // the last value it showed.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String request = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(request);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming an automatic
                // resume once this screen leaves.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    // Speaks the name stored in ejercicio0Name, the string set as the previous
                    // exercise.
                    String request = ejercicio0Name;
                    ttsManager.initQueue(request);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's own finish, only this activity is closed here.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    // Speaks this screen's exercise name before moving on to M5, as when the
                    // countdown runs out.
                    String request = ejercicioName;
                    ttsManager.initQueue(request);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Each construction builds and shows a new exit dialog bound to this activity's flags and
     * lifecycle.
     */
    private class DialogCerrarRutina {;
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with back or an outside touch, which also leaves the
            // timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled before closing, so onStop does not schedule a
                    // resume and the next tick stops the countdown.
                    isCanceled = true;
                    finish(); // Cierra la actividad actual
                    // Returns to the Clase6Nivel1Entreno5 screen after this one is finished.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();;
                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including the first, even when the timer itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining; the
            // flag is cleared first so only one resume happens per stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here; a paused or cancelled one is
        // left alone so it is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen at once.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The ad request is built with the test device constant and is loaded only for users
        // without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Nothing to do
            }

            @Override
            public void onAdLoaded() {
                //Nothing to do
            }
        });
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner view is looked up in onCreate whether or not an ad was loaded, so these calls
        // also reach a hidden, unloaded banner; the null check only matters if the layout lacks
        // it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Resumes the banner paused in onPause.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
