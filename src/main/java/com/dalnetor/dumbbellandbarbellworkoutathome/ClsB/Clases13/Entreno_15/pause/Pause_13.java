/*
 * Runs a 60-second rest countdown before an exercise, showing its title, GIF and an ad banner,
 * then opens MainActivity13 when time runs out. A CountDownTimer ticking every 100 ms updates a
 * counter and a reversed progress bar. Pause, info, share, close and back only set isPaused, and
 * the next tick cancels the timer while timeRemaining keeps the last value. The continue button
 * replaces the timer with one built from timeRemaining, and onStop/onStart reuse that button to
 * suspend and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Test-device id passed to AdRequest.Builder.addTestDevice when the banner is loaded.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preference file holding subscription flags; the whistle and voice
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Default shared preferences, read for the "pito" whistle and "voz" voice switches, both of
     * which count as true when absent.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Makes the next tick cancel the running timer; set by pause, info, share, close and back, and
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Also stops ticks and, unlike isPaused alone, marks the screen as being left, so onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Returns false for a flag that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String item_value) {
        return getPreferenceObject().getBoolean(item_value, false);
    }

    public void saveSubscribeItemValueToPref(String item_value, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(item_value, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when moving back to MainActivity12, ejercicioName when
        // moving forward or when the rest ends.
        ejercicio0Name = getResources().getString(R.string.barra_m7_17);
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        // Asset file name, read as raw bytes below and also passed to the detail screen.
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede leer, se sigue sin animación
        }
        //GIF



        ImageView IV = findViewById(R.id.ejer13);
        IV.setImageResource(R.drawable.ic_ejercicios); // Establecer la imagen de destino
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and paints its pixels with the red color.
        IV.setColorFilter(color, PorterDuff.Mode.SRC_IN); // Aplicar el filtro de color

        final ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving stops the countdown on its next tick; since isPaused is
                // already true when onStop runs, coming back from the detail screen does not
                // resume automatically and the user must press continue.
                isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActCls.class);
                i.putExtra("titulo",titulo0);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // Banner al final, oculto si hay suscripción
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every timer and progress calculation below derives from this 60.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Total countdown in milliseconds: 60 * 1000 = 60000.
        long ai = duration*1000;

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; the countdown stays paused after
                // it closes.
                new DialogInfoClase9Entreno8(Pause_13.this);
            }
        });

        // Ticks every 100 ms; the onTick and onFinish bodies are repeated in the continue button's
        // timer, so a change here must be made there too.
        countDownTimer = new CountDownTimer(ai, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick is how a pause takes effect, so up to one
                    // 100 ms interval can pass after the flag is set; timeRemaining keeps the last
                    // unpaused value.
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining time to a percentage of the full duration: the divisor is
                    // 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    Pause_13.this.ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Rest over: opens the exercise screen.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity13 does not return to this rest screen.
                finishAffinity();
            }
        }.start();



        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                // The dialog is shown and the countdown paused within the same click.
                new  Pause_13.DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Shares the store link as plain text through the system chooser; the countdown
                // stays paused on return.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonPlay=(ImageView)findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    Pause_13.this.ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the previous timer and builds a new one from timeRemaining
                // rather than restarting the old one.
                long ai = timeRemaining;
                // Cancelling the old timer keeps two timers from driving the same views and both
                // reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining;
                // progress still divides by the full duration, so resuming at 30000 ms starts the
                // bar at 50.
                countDownTimer = new CountDownTimer(ai, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            Pause_13.this.ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView buttonPausa=(ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sets the flag only; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    Pause_13.this.ttsManager.initQueue(text);
                }

            }
        });


        ImageView buttonLeft=(ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps onStop from scheduling a resume while this screen is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    Pause_13.this.ttsManager.initQueue(text);
                }
                // Moves back to the previous exercise screen; only this activity is finished,
                // unlike onFinish.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonRight=(ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    Pause_13.this.ttsManager.initQueue(text);
                }
                // Skips the rest of the pause and opens the exercise screen straight away.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking, so the resume happens once per stop; performClick
        // runs the continue listener, which also speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only an active countdown is suspended; one already paused by the user stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirmation dialog and pauses the countdown.
        new  Pause_13.DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the leave-workout dialog in its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside touch dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); /*el color del background*/
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any further ticks; the dialog itself is not dismissed here.
                    isCanceled = true;
                    finish();
                    // Leaves the workout for Clase13ActivityEntreno15.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
                }
            });


            // Continue only dismisses the dialog; the countdown restarts only through the continue
            // button on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Built with the test-device id so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is forwarded resume, pause and destroy even when a subscription has hidden
        // it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Only the ad view is paused here; the countdown is suspended separately in onStop.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the ad view's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
