/*
 * Runs a 60-second rest screen between two workout exercises. It shows the next exercise's title
 * and looping GIF and counts down with a text and a progress bar. When time runs out it plays a
 * whistle and speaks the exercise name, depending on the "pito" and "voz" settings, and then opens
 * MainActivity15. Pausing works through the shared isPaused and isCanceled flags: any action that
 * sets them makes the running timer call cancel() on its next tick, and the last remaining time
 * stays in timeRemaining. The continue button builds a fresh timer from that time, and onStop and
 * onStart reuse that path to suspend and resume while the screen is hidden. Back and next buttons
 * jump to MainActivity14 or MainActivity15, a close dialog returns to Clase10ActivityEntreno20,
 * and a bottom ad banner is loaded unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Private preference file holding the subscription booleans read by
     * getSubscribeItemValueFromPref; the "pito" and "voz" switches live separately in the default
     * preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the AdRequest builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Interval length in seconds; it sets the timer length and is also the divisor that scales the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * isPaused marks a temporary stop that only the continue button (or onStart via it) clears;
     * isCanceled is set when leaving the screen via back, next or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running timer's tick, used as the length of the resumed
     * timer; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // A missing key reads as false, so a user with no stored flag counts as unsubscribed and
        // gets the banner.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {

        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        // Both names resolve to the same string; ejercicio0Name is the one spoken when going back,
        // ejercicioName when moving on.
        ejercicio0Name = getResources().getString(R.string.man_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";

        //TextView
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GifImageView to show Gifs
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Openning Gif from assets
        byte[] bytes = null;
        try {
            // The whole GIF asset is read into memory before the view is given the bytes; on an
            // IOException the view simply stays without animation and setup continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        //Ejercicios Image
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer15);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //Informarcion de ejercicio Layout
        //Values for layout infoEjercicio
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen only sets the flag, so the timer stops itself on
                // its next tick; because isPaused is already true when onStop runs, resumeOnStart
                // is not set and the countdown stays paused after returning until the continue
                // button is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Initialize ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and when it is
        // false the banner is loaded whatever the biyearly and yearly flags hold.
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

        //TextView Pause
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Gets interval
        String time = "60";
        // duration becomes 60, so the rest lasts 60 seconds.
        duration = Integer.parseInt(time);
        //Initialize
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees turns the bar upside down, so it fills and drains from the
        // opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // 60 * 1000 gives 60000 ms; the product is computed as an int and then widened to long.
        final long delay = duration * 1000;

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_15.this);
            }
        });
        //Timer
        countDownTimer = new CountDownTimer(delay, 100) {
            public void onTick(long millisUntilFinished) {
                // Checks if it is paused
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 600 maps the interval to 100..0, e.g. 60000 /
                    // 600 = 100 and 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualiza el tiempo restante cada 100ms
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is never cancelled directly by the pause buttons; this branch does
                    // it on the first tick after either flag is set, and timeRemaining keeps the
                    // value from the tick before.
                    cancel();
                }
            }
            public void onFinish() {
                //Assigns the sound for the whistle
                if(sharedPref.getBoolean("pito",true)) {
                    //Uses SoundPool for the whistle
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Assigns the tts voice
                if (sharedPref.getBoolean("voz", true)) {
                    String sets = ejercicioName;
                    //tts for set
                    ttsManager.initQueue(sets);
                }

                progressBar.setProgress(0);

                //Abrir una nueva pagina y cerrar esta
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the same task affinity, so pressing back in MainActivity15 does not return into
                // this rest chain.
                finishAffinity();
            }
        }.start();

        //Dialog Window to Exit
        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Dialog exit to menu
                DialogCerrarRutina dialogcerrar= new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                // Pausing here means dismissing the dialog leaves the countdown stopped until the
                // continue button is pressed.
                isPaused = true;
            }
        });

        //Share app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareApp = new Intent(Intent.ACTION_SEND);
                shareApp.setType("text/plain");
                shareApp.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareApp, "Share with"));
            }
        });

        //Paginación de pausa
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume path, shared by the continue button and onStart through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Assigns the tts voice
                if (sharedPref.getBoolean("voz", true)) {
                    String sets = getResources().getString(R.string.sn_weiter);
                    //tts for set
                    ttsManager.initQueue(sets);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;

                isCanceled = false;

                // Resumes from the last ticked value, so up to one 100 ms tick of time that had
                // already passed before the pause is counted again.
                long newDelay = timeRemaining;

                //Timer
                if (countDownTimer != null) {
                    // Cancels any earlier timer first so that only one timer drives the text and
                    // progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDelay, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Checks if it is paused
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: still divides by the full interval,
                            // so the bar continues from where it stopped rather than restarting at
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante cada 100ms
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, this resumed timer follows the pito and voz settings
                    // and moves on.
                    public void onFinish() {
                        String sets = ejercicioName;
                        //tts for set
                        if(sharedPref.getBoolean("pito",true)) {
                            //Uses SoundPool for the whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(sets);
                        }

                        progressBar.setProgress(0);

                        //Abrir una nueva pagina y cerrar esta
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: the rest chain below this activity is
                        // closed as well.
                        finishAffinity();
                    }
                }.start();
            }
        });
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;
                //Assigns the tts voice
                if (sharedPref.getBoolean("voz", true)) {
                    String sets = getResources().getString(R.string.sn_pause);
                    //tts for set
                    ttsManager.initQueue(sets);
                }

            }
        });

        //Boton Atras
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;

                // Setting isCanceled as well stops the timer on its next tick and keeps onStop
                // from arming resumeOnStart while this activity goes away.
                isCanceled = true;
                //Assigns the tts voice
                if (sharedPref.getBoolean("voz", true)) {
                    String sets = ejercicio0Name;
                    //tts for set
                    ttsManager.initQueue(sets);
                }

                //Abrir una nueva pagina y cerrar esta
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, plain finish closes only this activity.
                finish();
            }
        });

        //Boton Siguiente
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;

                // Same flag pair as the back button, so the running countdown cannot later open
                // MainActivity15 a second time from this screen.
                isCanceled = true;
                //Assigns the tts voice
                if (sharedPref.getBoolean("voz", true)) {
                    String sets = ejercicioName;
                    //tts for set
                    ttsManager.initQueue(sets);
                }

                //Abrir una nueva pagina y cerrar esta
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes only this activity before the next exercise appears.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so the GIF restarts every time the screen
        // becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming also speaks its voice prompt when
            // "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one already paused by the user stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick; countDownTimer is always
            // set by onCreate before any onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Dialog exit to menu
        DialogCerrarRutina dialogcerrar= new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd; its callbacks take no action.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls made when the banner field was never assigned.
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

    /**Dialog Cerrar cuadro_dialogo_cerrar_rutina**/
    private class DialogCerrarRutina {
        /**
         * The constructor both builds and shows the dialog; callers create it only for that side
         * effect.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch can dismiss it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the timer; isPaused stays true until the continue
                    // button is used.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before finishing so that a timer still running stops on
                    // its next tick instead of later opening the next exercise.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno20.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is only shown after all three buttons have their listeners.
            dialog.show();
        }
    }
}
