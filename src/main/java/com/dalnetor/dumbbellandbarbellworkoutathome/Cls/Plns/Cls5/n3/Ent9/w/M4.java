/*
 * Runs one timed exercise screen in a workout sequence. It shows a title and an animated GIF read
 * from the assets, counts down a fixed number of seconds with a text readout and a progress bar,
 * and then replaces itself with the next exercise screen. Pausing works through flags rather than
 * by stopping the timer directly: isPaused and isCanceled make the running timer cancel itself on
 * its next tick, and timeRemaining keeps the last live value so the continue button can build a
 * new timer from it. onStop and onStart use resumeOnStart to halt a running countdown while the
 * screen is hidden and restart it when the screen returns. Voice prompts and a whistle depend on
 * the "voz" and "pito" entries of the default shared preferences, while a banner ad is shown
 * unless a subscription flag is stored in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    //admob
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so that this device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Names the preferences file that holds the subscription flags, which is separate from the
     * default preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Title of the exercise shown here; it is also spoken when the left arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title of the following exercise, spoken when this one finishes or when the right arrow is
     * pressed.
     */
    String ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Every action that stops the countdown sets this flag; the timer checks it on each tick and
     * cancels itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine. Like isPaused, it stops the
     * timer on its next tick, and it keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button starts its
     * new timer from this value, so the value stays 0 until the first live tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the countdown in seconds; it is also the base of the divisor used for the progress
     * percentage.
     */
    private int duration;
    ImageView ejer8, ejer9, ejer10;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;


    //Begin Boolean pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemID){
        // A missing key reads as false, so a device with no stored subscription gets ads.
        return getPreferenceObject().getBoolean(itemID, false);
    }

    public void saveSubscribeItemValueToPref(String itemID, boolean value){
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }
    //END Boolean preF

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set Portrait ori
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses by flag only: the countdown stops on its next tick and
        // stays stopped until the continue button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(M4.this);
            }
        });

        // The chained assignments fill both the fields and effectively final locals; the info
        // click listener below captures the locals.
        String title = ejercicioName = this.getResources().getString(R.string.z01);
        String desc = ejercicioDesc = this.getResources().getString(R.string.Desc_z01);
        String gif = ejercicioGif = "z01.gif";
        String video = ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = this.getResources().getString(R.string.z38);

        // Five icon slots of the shared layout are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before the animation starts. If the asset cannot
        // be opened, the exception is swallowed and the view is left without an image.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Intent to DetailAct
        ((ImageView)findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //SharedPref settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown lasts 45 seconds, so millisInFuture below becomes 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Dialog to close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses the exercise; nothing in the dialog resumes the
        // countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new M4.DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Continue
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            // Resumes from timeRemaining. Both flags are cleared first so the new timer's ticks
            // are not cancelled, and any previous timer is cancelled so that only one timer drives
            // the display.
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, and shares isPaused,
                // isCanceled and timeRemaining with it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Percent of the full duration: with duration 45 the divisor is 450,
                            // so 45000 ms gives 100 and 22500 ms gives 50.
                            int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageComplete);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself when a flag is set, so a pause takes effect
                            // at the next tick, up to 100 ms after the button press.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The voice prompt is on by default when the "voz" preference has never been
                // stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        //PAUSA
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation and the flag change here; the timer keeps running until its
                // next tick sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;
            }
        });

        //ANTERIOR ejercicio
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so this screen's timer stops on its next tick,
                // instead of finishing later and opening P5 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto + texto2);
                }


                // finish removes this screen from the back stack, so going back does not return to
                // it; the zero transition makes the change of screen appear instant.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE ejercicio
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto + texto2);
                }

                // Moves to P5, the same screen that onCountdownFinish opens when the time runs
                // out.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Share app
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already set when the chooser covers this screen, so onStop does not
                // schedule an automatic resume, and the exercise stays paused afterwards.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored while its value falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The click listeners above use ttsManager. It is assigned here, still inside onCreate, so
        // it exists before any click can be handled.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // First timer, with 45000 ms ticking every 100 ms; its onFinish moves on to the next
        // exercise.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageComplete);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Only a countdown interrupted by onStop is restarted. performClick reuses the continue
        // handler, so the restart also replays the voice prompt and continues from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // A countdown that was already paused or cancelled is left alone, so it stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses, just like
        // the close button.
        new M4.DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog opened by the close button and by back; it acts on the enclosing
     * activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside it dismisses it and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting sets isCanceled, finishes this activity and those below it with the
                    // same affinity through finishAffinity, and then opens the C5N3E9 screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E9.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called from both timers' onFinish. It resets the bar, plays the whistle if "pito" is on (the
     * default), speaks the pause word followed by the next title, and replaces this screen with
     * P5.
     */
    private void onCountdownFinish() {
        // do the actions to run when the countdown finishes
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto + texto2);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner; both
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        // Create an ad request; DEVICE_ID receives test ads.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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


    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity, even when it was hidden for a
        // subscriber and never loaded.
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

        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }



}
