/*
 * Runs one timed exercise screen in a workout sequence. onCreate fills the views from string
 * resources and a GIF in assets, then starts a 30-second countdown that ticks every 100 ms and
 * updates a seconds label and a progress bar. Pause, info, share, close and leave actions only
 * raise the isPaused or isCanceled flags, and the running timer cancels itself on its next tick.
 * Continue rebuilds the timer from timeRemaining. When the countdown ends, or the right arrow is
 * pressed, P4 replaces this screen; the left arrow goes to P3. Spoken cues, a whistle and ads
 * depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks, click handlers and lifecycle methods all run on the main thread and
 * coordinate only through the isPaused, isCanceled, timeRemaining and resumeOnStart fields.
 */
public class M3 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioNext names the following exercise and is appended to the
     * spoken cue when moving forward.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) switches; both default
     * to true when unset.
     */
    private android.content.SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base that turns remaining milliseconds
     * into a 0–100 progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager=null;

    private GifImageView gifImageView;
    /**
     * Either flag makes the active timer cancel itself on its next tick instead of updating the
     * screen; Continue clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; Continue starts its new timer from this value, so a
     * pause at 12,400 ms resumes with 12,400 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Separate preference file holding the subscription flags, apart from the default preferences
     * used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE; the application context keeps the lookup independent of
        // this activity instance.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes to disk synchronously before returning, so a read right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fijar vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // layoutt
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton Info CLase
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and flagging a pause before the dialog is built lets the
                // running countdown cancel itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno8 dialogoInfoClase = new DialogInfoClases5Nivel2Entreno8(M3.this);
            }
        });

        // Detalle Ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name; it must match a file in the assets folder, or the GIF load below fails.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // Asignar la imagen a la ImageView
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Asignar el título al TextView
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // GIF Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Ruta del gif que se cargo en la carpeta asset
        InputStream inputStream;
        try {
            // A failed open or read is caught with no action, so the screen keeps working with an
            // empty GIF view.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }



        // Desc Ejercicio
        String title = ejercicioName;
        String description = ejercicioDesc;
        String gif = ejercicioGif;
        String Video = ejercicioVideo;

        // Set the onClickListener for the detail icon
        ImageView detailIcon = findViewById(R.id.ejer3);
        detailIcon.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives its title, description, GIF asset name and video id
                // through these four extras.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif );
                intent.putExtra("video", Video );
                startActivity(intent);
            }
        });

        // Iconos Equipamiento
        ImageView equipment9 = findViewById(R.id.ejer9);
        ImageView equipment10 = findViewById(R.id.ejer10);
        ImageView equipment11 = findViewById(R.id.ejer11);
        ImageView equipment12 = findViewById(R.id.ejer12);
        ImageView equipment13 = findViewById(R.id.ejer13);
        ImageView equipment14 = findViewById(R.id.ejer14);
        ImageView equipment15 = findViewById(R.id.ejer15);

        // Equipamiento
        equipment9.setVisibility(ImageView.GONE);
        equipment10.setVisibility(ImageView.GONE);
        equipment11.setVisibility(ImageView.GONE);
        equipment12.setVisibility(ImageView.GONE);
        equipment13.setVisibility(ImageView.GONE);
        equipment14.setVisibility(ImageView.GONE);
        equipment15.setVisibility(ImageView.GONE);

        // Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 30 seconds; the parsed string keeps the value an int for the millisecond
        // arithmetic.
        duration = Integer.parseInt("30");

        //AdMob Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }else{

            setUpBottomBanner();

        }

        // Continuar => Play
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Iniciar gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // get the time remaining from the previous session, if available
                long duration = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking and finishing at
                // once when Continue is pressed repeatedly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and leave flows only set isPaused or isCanceled, and the timer
                        // cancels itself on its next tick, within about 100 ms. Continue cancels it
                        // directly before starting a new one.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millisUntilFinished divided by duration·10: with 30 s the divisor is
                            // 300, so 30,000 ms gives 100, 15,000 gives 50 and 299 gives 0.
                            int progress = (int)(millisUntilFinished / (M3.this.duration * 10));
                            progressBar.setProgress(progress);
                            // save the remaining time to a variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz Continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks cannot arrive until
                    // onCreate has returned, so it is ready here.
                    ttsManager.initQueue(str);
                }

            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // detener gif
                gifImageView.stopAnimation();

                // voz Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                // Only the flag is set; the timer notices it on its next tick, and timeRemaining
                // keeps the value from the last completed tick.
                isPaused = true;

            }
        });

        // Izquierda => Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled as well as isPaused, so onStop after finish does not schedule a
                // resume.
                isCanceled = true;
                // voz Anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(str + ejercicioName);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animations make the switch to the previous exercise look like an in-place
                // change of content.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Derecha => Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // voz siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(str + ejercicioNext);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building the dialog object shows it immediately; the reference is not kept
                // because the dialog's own buttons handle the result.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

                // detener gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detener gif
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody );
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Barra de Progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar counter
        final long duration2 = duration * 1000;
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29,950 ms shows "29".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // save the remaining time to a variable
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Ads Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The listener reloads an ad after each one is closed, so a later show has a fresh ad; the
        // first load starts right away.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean adLoaded = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // reanudar gif
        gifImageView.startAnimation();

        // Clicking Continue programmatically reuses its full path: cancel old timer, restart from
        // timeRemaining and speak the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resumption; a user pause stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick runs while in the background to notice the flag.
            countDownTimer.cancel();
        }

        // detener gif
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it pauses and asks through the same close dialog as the
        // close button.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

        // detener gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both timers: clear the bar, play optional whistle and speech, then replace
     * this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            // The cue text and the next exercise name are joined with no separator, exactly as the
            // resources provide them.
            ttsManager.initQueue(str + ejercicioNext);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Setup the Banner Ad
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest2);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() { }
        });

    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner view is paused, resumed and destroyed together with the activity so it
            // does not refresh while the screen is hidden.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {

        // Cargar interstitial ad
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows a confirm-exit dialog in its constructor; it works on the enclosing
     * activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; like the close and
            // continue buttons, this does not restart the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Boton Cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // Boton Salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            //Boton Continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Acción "Boton Cerrar"
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Acción "Boton Salir"
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity clears this task's activities before C5N2E8 starts, so back
                    // from there does not return into the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E8.class);
                    startActivity(intent);

                    // Load Add
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }

                    }else{

                        mInterstitialAd.show();

                    }
                    // Marks the countdown as canceled so a timer still ticking stops on its next
                    // tick.
                    isCanceled = true;
                }
            });

            // Acción "Boton Continuar"
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the user presses
                    // the play button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
