/*
 * Runs a ten-second "get ready" countdown before the next exercise of a superset workout, showing
 * that exercise's title, animated GIF and muscle image. A single CountDownTimer ticks every 100
 * ms, updating a number and a progress bar while the shared isPaused and isCanceled flags are both
 * false; either flag makes the next tick cancel the timer, and timeRemaining keeps the last value
 * shown. The continuar button, also triggered from onStart after onStop has paused a running
 * count, builds a new timer from timeRemaining. When the count ends, or on the right arrow, the
 * app moves to MainActivity20; the left arrow returns to MainActivity19. Subscription flags in a
 * private preferences file decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every button that leaves or interrupts the screen sets isPaused first, so a running timer stops
 * on its next tick rather than finishing in the background.
 */
public class Pause_20 extends AppCompatActivity {

    // Nombre archivo de preferencia donde se guardan
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is the name spoken when going back, and ejercicioName the name spoken when
     * moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }
    /**
     * Each call opens a fresh editor on the same PREF_FILE that getPreferenceObject reads.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which counts as not subscribed and lets the ad
     * banner load.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_name, false);
    }

    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(item_name, value);
        // commit writes synchronously on the calling thread and returns once the value is stored.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is inflated, which keeps this layout in a single
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        /**
         * Variable nombres de ejercios
         */
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        // The GIF is read as an asset by this file name, and the same name is passed to the detail
        // screen as the "gif" extra.
        ejercicioGif = "barra_m2_4.gif";
        ejercicioVideo = "lnQN-X_h2qE";

        /**
         * Titulo de Ejercicios
         */
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif Ejercicios
        gifImageView= findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because GifImageView takes raw bytes; if opening
            // it fails, the exception is caught and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ejercicio numero
        ImageView ejercicioNumero;
        ejercicioNumero = findViewById(R.id.ejer20);
        ejercicioNumero.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels red and keeps their shape.
        ejercicioNumero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        // Imagenes musculo
        final ImageView musculos;
        musculos = findViewById(R.id.image);
        musculos.setImageResource(R.drawable.clases_b_02);

        // These final copies are what the detail-screen listener captures; a value assigned to an
        // ejercicio field later would not reach it.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /**
         * Mas informacion de ejecicios
         */
        LinearLayout info_detalle = findViewById(R.id.info);
        // Opening the details pauses the countdown, and it stays paused until continuar is tapped,
        // even after the user returns from the detail screen.
        info_detalle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intentDetail = new Intent(Pause_20.this, DetailActCls.class);
                intentDetail.putExtra("titulo", title);
                intentDetail.putExtra("desc", desc);
                intentDetail.putExtra("gif", gif);
                intentDetail.putExtra("video", video);
                startActivity(intentDetail);
            }
        });
        /*Banner Ads*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is false, the ad is loaded whatever the
        // biyearly and yearly flags hold, and if it is true the banner is hidden whatever they
        // hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        /**
         * Separador 1 - 2
         */
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //PREFERENCIAS TEMPORIZADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 10 seconds; every tick's progress maths divides by this
        // value, so it must not be zero.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 gives 10000 ms; this is computed in int before being widened to long.
        final long startTime2 = duration * 1000;

        /**
         * popUp mas info clases
         */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_20.this);
            }
        });

        /**
         * SEPARADOR GO!
         */
        countDownTimer = new CountDownTimer(startTime2, 100) {
            public void onTick(long millisUntilFinished) {
                // The check runs on each 100 ms tick, so a pause takes effect within about one
                // tick.
                if (!isPaused && !isCanceled)  {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This yields the percentage of the 10 seconds still left, e.g. 7300 ms / (10
                    // × 10) = 73, and the label shows 7300 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saving the last tick's value lets continuar start a new timer from where
                    // this one stopped.
                    timeRemaining = millisUntilFinished;

                } else {
                    // cancel() is called from inside the timer, so the last values written before
                    // the pause stay on screen.
                    cancel();
                }
            }

            public void onFinish() {

                // Both "pito" and "voz" default to true, so the whistle sounds and the name is
                // spoken unless the user has switched them off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // No extras are passed; the next screen opens with a bare intent.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from the next exercise does not return to this pause
                // screen.
                finishAffinity();
            }
        }.start();

        /**
         * cerrar mini cronometro
         */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog opens and the countdown pauses; closing the dialog without leaving
                // does not restart it, so the user must tap continuar.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * share
         */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /**
         * MANTENER CRONOMETRO Y CONTINUAR
         */
        ImageView weiter = findViewById(R.id.continuar);
        // Resuming always speaks the resume phrase when "voz" is on, even when it is triggered
        // from onStart rather than by a tap.
        weiter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining holds the value from the last tick that ran before the pause.
                long startTime = timeRemaining;

                // The old timer is cancelled before the field is replaced, so two timers never
                // drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick logic, so a later pause and continue
                // work the same way as the first.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 10, so the percentage scale matches the first
                            // timer even though this run starts partway through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first countdown, this one follows the "pito" and "voz" settings
                    // on finish.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /**
         * pausar cronometro
         */
        ImageView pausa = findViewById(R.id.pausa);
        // The pause button only raises the flag; the timer stops itself on its next tick, and
        // timeRemaining keeps the value needed to resume.
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        /**
         * Click atras ejercicio anterior
         */
        ImageView atras = findViewById(R.id.left);
        // Going back speaks ejercicio0Name and opens MainActivity19 without extras.
        atras.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops onStop from flagging the count to resume, because it only
                // acts when neither flag is set.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        /**
         * Click next ejercicio siguiente
         */
        ImageView next = findViewById(R.id.right);
        // Skipping ahead goes straight to MainActivity20 without waiting for the countdown; unlike
        // onFinish it calls finish, not finishAffinity, and plays no whistle.
        next.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finish closes only this activity, so the activities below it stay in the back
                // stack.
                finish();
            }
        });
    }
    // Temporizador
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * resumeOnStart is set only by onStop when the countdown was running, and onStart clears it
     * before resuming.
     */
    private boolean resumeOnStart = false;

    // Gif ejercicios
    private GifImageView gifImageView;

    // shared reference to preferences
    private SharedPreferences sharedPref;

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF. If a button set isPaused, the countdown stays stopped until
        // continuar is tapped; a countdown paused by onStop resumes.
        gifImageView.startAnimation();
        // performClick runs the continuar listener, which restarts the countdown from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A count the user paused by hand is left alone, so returning to the app does not restart
        // it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // PopUp Cerrar Entrnameinto
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the confirm dialog and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog at once; the object is not kept, because the
     * listeners hold the dialog they need.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or a tap outside dismisses it, with the same effect as the
            // close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the paused timer from being restarted by onStart
                    // before the activity finishes.
                    isCanceled = true;
                    finish();
                    // Leaving goes to Clase10ActivityEntreno13; finish is called first, and the
                    // new activity still starts because this one is only marked as finishing.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate before this runs, so the null check only matters
        // if the layout has no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // TEST DEVICE ID
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * This is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd has been called; both of its callbacks are empty, so
        // loading and closing the ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
}
