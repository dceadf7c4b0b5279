/*
 * Runs the 60-second rest screen before the next exercise: it shows that exercise's name and
 * looping GIF, counts down with a text timer and a reversed progress bar, and at zero it whistles,
 * speaks the exercise name and opens MainActivity3. The countdown is steered by shared state:
 * isPaused and isCanceled make the running timer cancel itself on its next tick, timeRemaining
 * keeps the last ticked value, and the continue button builds a fresh timer from that value.
 * Pause, info, share, close and back raise isPaused, while the arrows and the exit dialog also
 * raise isCanceled and leave for another screen. onStop and onStart pause and later resume a
 * running countdown, and the bottom ad banner loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * <h1>Contador</h1>
 * <p>
 * <b>Contador</b> Modulo que contiene las pausas de cada rutina,
 * cada pausa para cada modulo es un contador que cuantas siguientes actividades hay,
 * un progresbar que simula la cuenta regresiva de dichos cronometros,
 * y un boton para iniciar rutinas
 * <p>
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Rest length in seconds; it also scales the progress value in onTick, so changing it changes
     * both the start time and the bar arithmetic.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Speaks the pause, continue and exercise phrases when the "voz" preference allows it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown; the tick callback checks it
     * and cancels the timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, this is raised only when the screen is being left (arrows, exit dialog), so
     * onStop will not arrange a resume afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continue restarts from this value, and it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it once.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    // String
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription counts as not
     * subscribed and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeKey) {
        return getPreferenceObject().getBoolean(subscribeKey, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is saved.
     */
    public void saveSubscribeItemValueToPref(String subscribeKey, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeKey, value).commit();
    }

    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches; both default to
     * true when unset.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait, so rotation never recreates the activity and restarts
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names read the same string resource, so the left and right arrows announce the same
        // exercise.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //**********Gif_imagen************
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets into a byte array for GifImageView; if opening
        // or reading throws IOException, the error is swallowed and the view is left without a
        // GIF.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView icon_ejercicios = (ImageView) findViewById(R.id.ejer3);
        icon_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red colour while keeping its shape.
        icon_ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView Image_pausa = (ImageView) findViewById(R.id.image);
        Image_pausa.setImageResource(R.drawable.clases_b_02);

        //*********DetailActCls******************
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String video = ejercicioVideo;
        final String g = ejercicioGif;
        LinearLayout infoA= (LinearLayout)findViewById(R.id.info);
        // Opens the exercise detail screen with the title, description, GIF asset name and video
        // id under the keys "titulo", "desc", "gif" and "video", pausing the countdown first so it
        // does not run out while the detail is shown.
        infoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent a = new Intent(Pause_3.this, DetailActCls.class);
                a.putExtra("titulo", titu);
                a.putExtra("desc", des);
                a.putExtra("gif", g);
                a.putExtra("video", video);
                startActivity(a);
            }
        });

        // The banner is hidden when the monthly subscription flag is stored true; in every other
        // case setUpBottomBanner requests an ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //------------------------------- Avoid Admob Activation

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //check valid
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //check valid
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //check valid
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();

        }

        TextView text2 = (TextView) findViewById(R.id.textPausa);

        text2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, which durationTemp turns into 60000 ms for the first timer.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        //**********Time voice**********************

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        //=====================================================

        long durationTemp = duration * 1000;

        //*******DialogosDB**************

        ImageView gifDB= (ImageView)findViewById(R.id.buttonInfoClases);
        // Shows the information dialog and pauses the countdown behind it; the countdown resumes
        // only through continue.
        gifDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider a = new DialogInfoWeider (Pause_3.this);

            }
        });

        // Ticks every 100 ms from the full duration and is started immediately, so the countdown
        // begins as soon as onCreate runs.
        countDownTimer = new CountDownTimer(durationTemp, 100) {    //*************
            public void onTick(long millisUntilFinished) {
                // Once a flag is raised the timer cancels itself on the next tick, so the views
                // and timeRemaining stay frozen at the last unpaused tick and onFinish is not
                // reached.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, e.g. 59950 ms shows 59 and anything
                    // under 1000 ms shows 0.
                    long finishedSeconds = millisUntilFinished / 1000;

                    textView.setText("" + String.valueOf(finishedSeconds));

                    // Dividing by duration*10 gives the percentage left: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int total = (int) (((millisUntilFinished) / (duration * 10)));

                    progressBar.setProgress(total);

                    // Saved on every live tick so that continue can rebuild a timer from exactly
                    // where this one stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when the count runs out unpaused; whistle and voice are each skipped
            // when their preference is false.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)
                        ) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)
                        ) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the same task, so
                // MainActivity3 is left as the only screen of the routine.
                finishAffinity();
            }
        }.start(); //************

        //*******Close*****************

        ImageView Close= (ImageView)findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // while it is open.
                DialogCerrarRutina actividadAcerrar = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //------------------------------- Share

        ImageView Share= (ImageView)findViewById(R.id.buttonShare);
        // Pauses before sharing so the countdown does not expire while the chooser is open; the
        // shared text goes out as text/plain through a chooser titled "Share with".
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Create the text message with a string.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        //======================================================
        //*******Continuar*****************************

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming clears both flags and replaces the timer: the old one is cancelled
                // first so two timers never drive the bar together, then a new one runs from
                // timeRemaining.
                if (sharedPref.getBoolean("voz", true)
                        ) {
                    String sn_pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_pause);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // E.g. if the last live tick saw 42300 ms, the new timer counts down from 42300 ms
                // and the bar continues from 70 (42300 / 600).
                long durationTemp = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, only its starting time
                // differs.
                countDownTimer = new CountDownTimer(durationTemp, 100) {    //*************
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long finishedSeconds = millisUntilFinished / 1000;

                            textView.setText("" + String.valueOf(finishedSeconds));

                            int total = (int) (((millisUntilFinished) / (duration * 10)));

                            progressBar.setProgress(total);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)
                                ) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)
                                ) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); //************

            }
        });


        //********Pause**************************

        ImageView pausa= (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Pausing only raises the flag; the running timer stops itself on its next tick
                // and timeRemaining keeps the value continue needs.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)
                        ) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });



        //*************Next_Flecha_left***************
        ImageView flecha_left = (ImageView)findViewById(R.id.left);
        flecha_left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving so the running timer cancels itself instead
                // of later firing onFinish and opening MainActivity3 on top.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)

                        ) {

                    ttsManager.initQueue(ejercicio0Name);

                }

                // Goes back to MainActivity2 without a transition; finish() closes only this
                // screen.
                Intent intent2 = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //*************Next_Flecha_right******************
        ImageView flecha_right = (ImageView)findViewById(R.id.right);
        flecha_right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Skips the rest and goes straight to MainActivity3, raising both flags so the old
                // timer cannot reach onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)

                        ) {

                    ttsManager.initQueue(ejercicioName);

                }

                Intent intent3 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Resuming is done by clicking the continue view, so it also restarts the GIF, speaks the
     * continue phrase when voice is on and rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        // A countdown that onStop paused is resumed through continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is marked for resume; one the user paused, or a
     * screen being left, stays as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Ask before closing the routine when back pressed
    @Override
    public void onBackPressed(){
        // Back does not leave directly; it shows the close dialog and pauses the countdown.
        DialogCerrarRutina actividadAcerrar = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //********DialogoCerrar**************
    private class DialogCerrarRutina {

        /**
         * Close and continue only dismiss the dialog, so the countdown stays paused until the
         * continue view is pressed; setCancelable(true) lets back or an outside tap dismiss it the
         * same way.
         */
        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit raises isCanceled so the paused timer cannot restart and onStop does not mark
            // it for resume, then closes this screen and opens Clase2ActivityNivel_1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //---------------------------------------------
    // Set up and load ad
    private void setUpBottomBanner() {
        // addTestDevice marks requests from that device id as test requests; the loaded ad is
        // shown in the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are left empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Then override these 3 functions to resume/pause/destroy ad:
    // onResume, onPause and onDestroy
    @Override
    public void onResume() {
        // Forwards the lifecycle to the AdView; the null check covers the case where the layout
        // gives no banner view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()  {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //-------------------------------
}
