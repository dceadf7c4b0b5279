/*
 * Runs a 60-second rest countdown for one exercise, then opens MainActivity4. The screen shows
 * that exercise's title, a looping gif from assets and a shrinking progress bar. The timer is
 * never stopped directly by the buttons: they set isPaused or isCanceled, and the running timer
 * cancels itself on its next tick. Continuing builds a fresh timer from timeRemaining, the value
 * the last tick saved. Speech and whistle follow the "voz" and "pito" flags in the default
 * preferences. Subscription flags in the separate "MyPrfDB" file decide whether the bottom banner
 * loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity{

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor for the progress percentage, so changing
     * it rescales both the timer and the bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * The second exercise field is the one shown, spoken and sent to the detail screen. The first
     * is only spoken when the left arrow goes back.
     */
    String  ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Read by every onTick; once true, the next tick cancels the current timer, so pausing takes
     * effect within one 100 ms interval.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving through the side arrows or the close dialog. A later continue clears it
     * again, since that handler resets both flags.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is written only inside onTick, so it holds the time left as of the most
     * recent tick, not the moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes automatically
     * only if the user had not already paused.
     */
    private boolean resumeOnStart = false;



    /**
     * Subscription flags live in this named file, opened in private mode (0), separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strKey) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strKey, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String strKey, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strKey, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

            // Hard-wired content for this rest screen: the exercise before it and the one after it
            // in the sequence, plus the gif asset name and video id passed to the detail screen.
            ejercicio0Name = getResources().getString((R.string.man_m7_1));

            ejercicioName = getResources().getString(R.string.man_m7_34);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
            ejercicioGif = "man_m7_34.gif";
            ejercicioVideo = "LyRT_si_a7k";

        //AL TITULO SE LE ENVIA EL NOMBRE DEL EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The gif is read whole into memory from assets before playback; GifImageView plays from a
        // byte array, not a stream.
        try {

            // Get input stream
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Convert input stream to bytes array
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Set bytes array to gif image view
            gifImageView.setBytes(bytes);
            // Start animation
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer4);

        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout buttonInfoDetail = findViewById(R.id.info);
        buttonInfoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                // Opening the detail screen pauses the countdown; it resumes only through the
                // continue button or the onStart auto-resume.
                isPaused = true;

                Intent i = new Intent(Pause_4.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. If it is true, the banner is hidden whatever the
        // other two flags are. If it is false, the banner loads even when a biyearly or yearly
        // flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Init. preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 60 seconds. At full time, millisInFuture is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt( ("60"));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated half a turn, so the bar drains in the opposite direction as percent falls.
        progressBar.setRotation(180);
        // Init. text view
        textView = (TextView) findViewById(R.id.timer);

        // Setup TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long. At 60 seconds that is 60000, far from overflow.
        long millisInFuture = duration * 1000;

        ImageView infoBottom = (ImageView) findViewById(R.id.buttonInfoClases);
        infoBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();


                // The info dialog pauses the timer the same way as the pause button, without
                // speech.
                isPaused = true;

                new DialogInfoClase9Entreno8(Pause_4.this);


            }
        });

        //Declare timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Ticks every 100 ms. The text shows whole seconds by integer division, so 59999 ms
            // shows "59".
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    //If user requested to pause or cancel the count down timer
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps milliseconds to 0–100: millis / (10 * 60) = millis / 600. For example,
                    // 60000 gives 100 and 30000 gives 50.
                    int percent = (int) (millisUntilFinished / (10 * duration));

                    progressBar.setProgress(percent);

                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if no tick saw a pause flag first. It speaks the exercise that starts
            // next, then replaces the whole task with MainActivity4.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                progressBar.setProgress(0);

                final Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task below this one too, unlike the
                // side arrows, which only call finish().
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens first; the timer is then paused. The dialog's own close paths
                // do not restart it.
                new Pause_4.DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        //BOTTOM COMPARTIR
        ImageView share2 = (ImageView) findViewById(R.id.buttonShare);
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");

                startActivity(shareIntent);
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the continue phrase before the new timer starts, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String continu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continu);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starts from the value saved by the last tick, not from the full duration. On
                // finish this timer follows the "pito" and "voz" settings, like the first one.
                if (countDownTimer != null) {
                    // The old timer may still be alive if no tick has run since the pause;
                    // cancelling it keeps two timers from both driving the bar and both reaching
                    // onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            //If user requested to pause or cancel the count down timer
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int percent = (int) (millisUntilFinished / (10 * duration));

                            progressBar.setProgress(percent);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextExercise = ejercicioName;
                           ttsManager.initQueue(nextExercise);
                        }

                        progressBar.setProgress(0);

                        final Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSE BUTTON
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pausing keeps timeRemaining. It only flags the running timer to cancel itself and
        // optionally speaks the pause phrase.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });


//------------------------------------- BOTONES LATERALES ---------------------------------------------------------------------------------|

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so a tick that arrives before this activity is gone cancels
                // the timer, and its onFinish cannot launch MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                final Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to the next exercise screen, speaking
        // its name.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                final Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so the close dialog can show it immediately. A new
        // one is requested after each close, so one is ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // run the request for interstitial ads
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Start animation
        gifImageView.startAnimation();
        // Resuming goes through the continue button's handler, so it also restarts the gif, clears
        // both flags and speaks the continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is stopped here. If the user had paused or left, resumeOnStart
        // stays false and the screen stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop animation
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It pauses and asks through the same dialog as the
     * close button.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor; creating an instance is all callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it like the two dismiss-only buttons.
            // The countdown stays paused in all three cases until continue is pressed.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonNOSee = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonClose = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOK = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonNOSee.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's overview screen and then finishes this one, leaving the
                    // sequence.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));

                    // Same rule as the banner: only the monthly flag suppresses the interstitial.
                    // The inner checks hold no statements.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }

                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the countdown as ended so any pending tick cancels it and onStop does
                    // not schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Despite the button name, this only closes the dialog; the countdown still needs the
            // continue button.
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Every request carries the constant test-device id defined above.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
    /**
     * Called only when the monthly flag is false. The listener's two callbacks add no behavior
     * beyond the base class.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * The banner follows the activity lifecycle. The null checks cover the case where the view
     * lookup found nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The banner is destroyed after the superclass call, in every case where the view exists,
        // including when it was hidden and never loaded.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
