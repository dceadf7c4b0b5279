/*
 * Runs the rest period before the next exercise of a workout. It shows that exercise's name and
 * looping GIF, then counts 70 seconds down in a text field and a progress bar. When the count ends
 * it whistles and speaks as the settings allow, then opens MainActivity13. Every handler shares
 * the isPaused and isCanceled flags: a tick that sees either flag stops its own timer, and
 * timeRemaining keeps the time of the last live tick so "continuar" can build a fresh timer from
 * there. onStop and onStart use resumeOnStart to halt a running count while the screen is hidden
 * and restart it on return. The arrow buttons jump to the previous or next exercise, close and
 * back open an exit dialog, and a banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds, set to 70 in onCreate. It sets the timer length and also
     * scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and onStop. The next tick of a running timer then
     * cancels it.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving through the arrows or the exit button, so the timer stops and onStop does
     * not plan a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It is where a rebuilt timer
     * starts.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so a count paused by the user stays paused
     * after return.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * A private-mode preferences file for subscription flags, kept apart from the default
     * preferences in sharedPref that hold the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no saved flag sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String inapp) {
        return getPreferenceObject().getBoolean(inapp, false);
    }
    public void saveSubscribeItemValueToPref(String inapp, boolean value) {
        // commit writes the value synchronously before returning.
        getPreferenceEditObject().putBoolean(inapp, value).commit();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m9_4);
        ejercicioName = getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF asset is read into memory. If opening or reading fails, the exception
            // is swallowed and the screen works without the animation.
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView items = (ImageView)findViewById(R.id.ejer13);
        items.setImageResource(R.drawable.ic_ejercicios);
        items.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN );
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture them.
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout content = findViewById(R.id.info);
        // Opens the detail screen and pauses the count. Because isPaused is already true when
        // onStop runs, the count does not resume on return until continuar is tapped.
        content.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the ad is requested. When it is not stored,
        // setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //Obtenemos las preferencias de la App
        // The rest time is a fixed 70 seconds, parsed to an int.
        String tiempo = "70".trim(); //Obtenemos el tiempo
        duration = Integer.parseInt(tiempo); //Convertimos el tiempo en String a un Integer
        progressBar = (ProgressBar) findViewById(R.id.progressBar); //Obtenemos el ProgresBar
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);  // Invertimos la dirección del ProgresBar
        textView = (TextView) findViewById(R.id.timer); //Obtenemos el TextView en el layout
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The cast to long comes before the multiply, so the product is computed in long: 70 gives
        // 70000 ms.
        final long millisInFuture = (long) duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the count in the same way as the detail screen.
                new DialogInfoGiantSet(Pause_13.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) //Iniciamos el contador
        {
            @Override
            public void onTick(long millisUntilFinished) {
                // The handlers never cancel this timer directly. It stops itself on the first tick
                // after a flag is set.
                if (!isPaused && !isCanceled){
                    // Whole seconds, rounded down: 65432 ms shows "65".
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //Seteamos el texto en el textView
                    //Asignamos el progreso del ProgresBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only live ticks update this, so time spent paused does not count against the
                    // rest.
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice default to on when the preference has never been
                // set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);// Seteamos el progreso en el ProgresBar en 0
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                      overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below in the same task, so back from
                // the next exercise does not return to this rest screen.
                finishAffinity();
            } }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Exiting needs confirmation; the count pauses while the dialog is open.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the count.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Speaks the resume phrase before the count restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is built from the time saved by the last tick. The previous timer is
                // cancelled first, so only the new one runs.
                long timer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same behaviour as the first timer, but it starts from timeRemaining. If no live
                // tick has run yet, timeRemaining is still 0 and this timer finishes at once.
                countDownTimer = new CountDownTimer(timer, 100) //Iniciamos el contador
                {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //Seteamos el texto en el textView
                            //Asignamos el progreso del ProgresBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same end-of-rest path as the first timer: whistle, voice, then the next
                        // exercise.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);// Seteamos el progreso en el ProgresBar en 0
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    } }.start();
            } });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Pausing stops the GIF and the count and, if the voice is on, says so.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }});

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Setting both flags makes any running timer cancel on its next tick and keeps
                // onStop from planning a resume.
                isPaused = true;
                isCanceled =  true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to the previous exercise. Unlike the end of the count, only this
                // activity is finished.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); }});

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                isPaused = true;
                isCanceled =  true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the pause and opens the next exercise at once.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});
    }

    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continuar handler, which speaks, clears the flags and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a running count is halted here. A count the user paused is left as it is, with no
        // resume planned.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for its next tick, since the
            // activity is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built, wired and shown in the constructor, and no reference to it is kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by tapping outside or pressing back leaves the count paused;
            // only continuar on the screen restarts it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinu = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so onStop plans no resume.
                    // Clase13ActivityEntreno6 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));

                }
            });
            // This button only closes the dialog. The count stays paused until continuar on the
            // screen is tapped.
            buttonContinu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device. The listener callbacks
     * have empty bodies.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    public void onResume() {
        super.onResume();
        // The banner is forwarded each lifecycle change: resume here, then pause and destroy
        // below.
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }
}
