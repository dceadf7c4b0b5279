/*
 * Runs a ten-second "get ready" countdown before an exercise in a superset workout, showing that
 * exercise's name and its looping asset GIF, with buttons for info, pause, continue, previous,
 * next, share and close. A custom CountDownTimer ticks every 100 ms and updates the seconds label
 * and a progress bar. Its ticks check the shared isPaused and isCanceled flags and stop the timer
 * when either is set, while timeRemaining remembers where it stopped so the continue button can
 * start a fresh timer from that point. When a countdown ends it plays a whistle and speaks the
 * exercise name if the matching preferences allow, then opens MainActivity4. Subscription flags
 * read from a private preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each onClick that opens another screen or a dialog sets isPaused first, so the running countdown
 * cancels itself on its next tick rather than advancing underneath.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Spoken when the user goes back to MainActivity3, while ejercicioName is spoken when moving
     * forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    /**
     * Read by every tick of every timer this screen creates; setting it stops the countdown at the
     * next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous, next and exit actions so that a leaving screen never resumes its
     * countdown, even from onStop.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a running tick; continue restarts from this value, so it
     * can lag the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags and is separate from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so a user with no stored flag is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_ITEM) {
        return getPreferenceObject().getBoolean(SUBSCRIBE_ITEM, false);
    }

    public void saveSubscribeItemValueToPref(String SUBSCRIBE_ITEM, boolean value) {
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(SUBSCRIBE_ITEM, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Ejercicio 0 Nombre
        ejercicio0Name = getResources().getString(R.string.man_m2_2);
        // Fin Ejercicio 0 Nombre

        // Datos Ejercicio
        ejercicioName = getResources().getString(R.string.barra_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_8);
        // Name of a file in the app's assets folder, loaded as raw bytes below and also passed to
        // the detail screen.
        ejercicioGif = "barra_m2_8.gif";
        ejercicioVideo = "4O2HCJJOR-8";
        // Fin Datos Ejercicio
        // Nombre Ejercicio
        TextView nombreEjercicio = (TextView) findViewById (R.id.titulo);
        nombreEjercicio.setText (ejercicioName);
        // Fin Nombre Ejercicio

        // Gif View
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory before playback; on an IOException the view stays
            // empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Fin Gif View

        // Marca el ejercicio actual
        ImageView ejercicioActual = (ImageView) findViewById(R.id.ejer4);
        ejercicioActual.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's pixels with the red colour while keeping its shape, marking
        // the fourth exercise slot as the current one.
        ejercicioActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenClase = (ImageView) findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_02);

        // Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout)findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing before opening the detail screen also means onStop sees isPaused and
                // leaves resumeOnStart false, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Fin Info

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is set the banner is hidden and the
        // nested checks repeat the same GONE, and otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        }

        // TextView Pausa
        TextView textoPausa = (TextView)findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);
        // Fin TextView Pausa

        // Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "10";
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicio TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 10 * 1000 = 10000 ms for the timer below.
        long duration1 = duration * 1000;
        // Fin TTS

        // Begin Info Ejercicio
        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; its constructor presumably builds and shows the
                // dialog, and the countdown stays stopped until continue is pressed.
                DialogInfoSuperSet infoEjercicio = new DialogInfoSuperSet(Pause_4.this);
            }
        });
        // End Info Ejercicio

        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7500 ms left displays as 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100 to turn milliseconds into a percentage of ten
                    // seconds: 10000 ms gives 100 and 7500 ms gives 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                    //Continuar corriendo

                } else {
                    // A pause is not undone by clearing the flag again; this timer is dead and the
                    // continue button must create a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // "pito" controls the whistle and "voz" controls the spoken exercise name; each is
                // checked on its own.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String VozText = ejercicioName;
                    ttsManager.initQueue(VozText);
                }

                progressBar.setProgress(0);
                // Ir al siguiente intervalo
                Intent nextIntervalIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(nextIntervalIntent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and those below it in the task, so back
                // from the next interval does not return into the finished workout stack. The prev
                // and next buttons use only finish.
                finishAffinity();
            }
        }.start();

        // Cerrar Rutina
        ImageView cerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button, like the back key, opens the exit confirmation and pauses the
                // countdown.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Fin Cerrar Rutina

        // Share App
        ImageView shareButton = (ImageView) findViewById (R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser keeps the timer from reaching zero while the
                // user is in another app.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Fin Share App

        // Save Butto
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Announces the resume through text-to-speech before restarting, which also
                // happens when onStart resumes by simulating this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String SaveString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SaveString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue with the remaining time
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never drive the same label and bar
                    // at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remembered
                // time, so the bar continues from where it stopped, for example from 62 percent at
                // 6200 ms.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (Pause_4.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                            //Continuar corriendo
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Actualizar TTS
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String VozText1 = ejercicioName;
                            ttsManager.initQueue(VozText1);
                        }

                        progressBar.setProgress(0);
                        // Ir al siguiente intervalo
                        Intent nextIntervalIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(nextIntervalIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Fin Save Button

        // Pausa Button
        ImageView pausaButton = (ImageView) findViewById (R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer notices on its next tick and cancels, leaving
                // timeRemaining as the restart point.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String PausaString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PausaString);
                }
            }
        });
        // Fin Pausa Button

        // Prev Button
        ImageView prevButton = (ImageView)findViewById (R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() { //define a new Listener for the prev button

            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused makes onStop skip resumeOnStart, since this
                // screen is about to finish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String VozText2 = ejercicio0Name;
                    ttsManager.initQueue(VozText2);
                }

                Intent prevIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(prevIntent);
                overridePendingTransition(0, 0);
                // Plain finish keeps the activities below in the task, unlike the finishAffinity
                // used when the countdown ends.
                finish();
            }
        });
        // Fin Prev Button

        // Next Button
        ImageView nextButton = (ImageView) findViewById (R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() { //define a new Listener for the next button

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String VozText2 = ejercicioName;
                    ttsManager.initQueue(VozText2);
                }

                Intent nextIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Fin Next Button

        // Fullscreen
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the result of isLoaded on the next line is not
        // used.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so the next show call on this instance has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

        // Fin Fullscreen

    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        // Clearing the flag before performClick ensures each stop leads to at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after returning also speaks the continue
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume; a countdown the user
        // already paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer keeps firing ticks while the activity is stopped, so it is cancelled here
            // directly instead of waiting for a tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly; the exit dialog asks
        // first and the countdown is paused.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A wrapper whose constructor builds, wires and shows the exit confirmation; the instance
     * holds no state after that.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets a tap outside or the back key dismiss the dialog, which leaves the
            // countdown paused just like the close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show, not the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Cerrar Dialogo
            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; the user must press continue on
                    // the main screen.
                    dialog.dismiss();
                }
            });

            // Boton Salir
            salirButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Goes back to the workout overview screen, and this activity is finished
                    // below after the ad decision.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                    // As with the banner, only the monthly flag matters here: the nested lookups
                    // discard their results, and the interstitial is shown only when the monthly
                    // flag is unset.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the screen cancelled makes onStop skip resumeOnStart as the activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Fin Salir

            // Boton Continuar
            continuarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Fin Continuar

            dialog.show();
        }
    }

    // Fullscreen
    private void requestNewInterstitial() {
        // addTestDevice registers DEVICE_ID for test ads on that device; the same request is built
        // for the first load and after every close.
        final AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }
    // End Fullscreen

    // Banner AdMob
    private void setUpBottomBanner() {

        AdRequest adRequestBanner = new AdRequest
                .Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and both callbacks are empty, so load results have
        // no effect on this screen.
        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    // End Banner AdMob

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view so it can resume, pause and release
        // its work along with the screen.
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
}
