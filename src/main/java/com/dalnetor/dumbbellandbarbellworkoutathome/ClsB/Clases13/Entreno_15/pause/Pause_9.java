/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, animated GIF
 * and a progress bar, and at zero moves on to MainActivity9. The timer is driven by the isPaused
 * and isCanceled flags that every button handler sets: a running timer checks them on each tick
 * and cancels itself. The continuar button rebuilds a timer from timeRemaining to resume. onStop
 * and onStart use resumeOnStart to pause and resume across visibility changes. A bottom ad banner
 * is shown unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Exercise data for this screen. ejercicio0Name is the name spoken when stepping back, and
     * ejercicioName is spoken on entering the next screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * isPaused stops the running timer at its next tick. isCanceled also marks the screen as being
     * left, so onStop will not arrange an automatic resume.
     */
    private boolean isPaused=false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick. It starts at 0 and only onTick updates it, so a
     * resume uses the last value seen before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a live timer was interrupted, so onStart resumes just that case and
     * not a pause the user chose.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB" ;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in the private PREF_FILE store and default to false, so an unknown
     * key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously, so the flag can be read back as soon as this call
        // returns.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

         //ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.barra_m7_12);

        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes. If the asset
        // cannot be opened, the view is left without an animation and the rest of the screen still
        // sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejercicioIcon = (ImageView) findViewById(R.id.ejer9);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown, and nothing resumes it on
                // return. The user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });


        // Hide the banner for any active subscription, otherwise load it
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and setUpBottomBanner is then
        // never called. The banner lifecycle methods still null-check only the view, not whether
        // an ad was loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                //If biyearlySubscribed Item
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                //If yearlySubscribed Item
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {


            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds. The tick and progress arithmetic below are derived from it.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill runs in the reverse visual direction as it falls
        // toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        //Create and assign Text to Speach helper
        ttsManager = new TTSManager();
        // The TTS helper is set up here, before any handler can queue speech through initQueue.
        ttsManager.init(this);


        // Converts seconds to milliseconds: 60 becomes 60000.
        long duracion = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Showing the info dialog pauses the countdown in the same way as the info panel
                // above.
                new DialogInfoClase9Entreno8(Pause_9.this);

            }
        });


        // Ticks every 100 ms. A pause is only noticed at the next tick, so the timer stops within
        // about 100 ms of the flag being set.
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                }
                else {
                    // Whole seconds left: 59900 ms shows 59, and anything under 1000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 (600 here), giving a value from 100 down to 0. For
                    // example, 60000 gives 100 and 30000 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both sound cues default to on when the settings "pito" and "voz" have never been
                // stored.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito){
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity9 does not return to this pause chain.
                finishAffinity();




            }
        };
        // Start the timer
        countDownTimer.start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog only pauses the countdown. Its dismiss buttons do not restart
                // it.
                new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing also pauses the countdown, and returning from the chooser leaves it
                // paused.
                isPaused = true;

                //share through intent
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String lien = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, lien);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        // Resume handler. onStart also calls it through performClick after an interrupted run, so
        // the "sn_weiter" prompt is spoken on that automatic resume too.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isCanceled = false;

                long remaining = timeRemaining;

                // The old timer is cancelled first so two timers never update the same views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, but its progress is still
                // divided by duration*10. The bar therefore continues from where it stopped rather
                // than refilling.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
};}


                    // Same finishing steps as the first timer: cues, then a jump to MainActivity9
                    // that clears the stack.
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };
                // Start the timer
                countDownTimer.start();

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The flag alone stops the timer. timeRemaining keeps the last tick for the
                // continuar handler.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops any live timer and keeps onStop from scheduling a
                // resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    // Speaks the name of the exercise being returned to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the timer finish, finish() closes only this screen, so the back stack
                // below it is kept.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the pause: the timer is stopped for good and the next exercise
                // opens now.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continuar button so that resuming uses the same path as a manual
            // resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume. A user
        // pause or a cancelled screen stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave directly. It opens the same close dialog and pauses the countdown.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so each new instance opens a
     * fresh dialog. Only Salir leaves the routine. Cerrar and Continuar just dismiss, leaving the
     * countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context activityContext) {
            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back also dismisses it, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so onStop does not arrange a resume for a
                    // screen that is closing.
                    isCanceled = true;

                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno15.class);
                    startActivity(intent);
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }





    /**
     *
     * Banner
     * @See onResume, onPause and onDestroy are used to manage AdView.
     * @see setUpBottomBanner  This method is used to load Ad in Banner and Manage AdView Listener
     */

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID through addTestDevice before loading the ad into the
        // banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is assigned in onCreate. The check guards lifecycle calls that could
        // run without it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner here matches the resume call in onResume.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
