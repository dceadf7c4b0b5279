/*
 * Runs one timed exercise step of a workout sequence: it shows an animated GIF from assets, counts
 * down 35 seconds on a progress bar and a seconds label, then moves on to the next step screen.
 * The shared flags isPaused and isCanceled control all timers: each tick checks them, and if
 * either is set the timer cancels itself. Continuing builds a fresh timer from the saved
 * timeRemaining. Subscription flags decide whether a bottom ad banner loads, and two
 * default-preference flags decide whether a whistle plays and whether a voice speaks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should halt the countdown; a running timer sees it on its next 100
     * ms tick and cancels itself, so the countdown stops within one tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving this step; onStop then leaves the timer alone, so the screen
     * is not resumed when it comes back.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so that onStart can resume it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds; it sets the first timer length and the divisor that maps
     * remaining milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicio0Name, ejercicioVideo, ejercicioDesc, ejercicioGif;
    private AdView mBottomBanner;
    /**
     * Holds the subscription flags; kept apart from the default preferences, which hold the
     * whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test

    /**
     * Return SharedPreference.
     *
     * @return PreferenceObject
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Return SharedPreference Editor.
     *
     * @return PreferenceObject
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Return Preference value for Subscribe item.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {

        SharedPreferences pref = getPreferenceObject();
        // A product id that was never saved reads as false, meaning not subscribed.
        return pref.getBoolean(sku, false);
    }

    /**
     * Save Preference value for Subscribe item.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes to disk synchronously on the calling thread before returning.
        editor.putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog only sets the pause flag, so the timer stays halted after the
                // dialog closes until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno11 dialog = new DialogInfoClases5Nivel3Entreno11(P13.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        TextView textEjercicioName = (TextView) findViewById(R.id.titulo);
        textEjercicioName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is dropped and the GIF view stays
        // blank while the rest of the screen keeps working.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image13 = findViewById(R.id.image);
        image13.setImageResource(R.drawable.clases_05);

        // Final copies that the info listener captures and passes as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        /*admob*/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check subscribe purchase
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags being true hides the banner and skips
            // loading an ad.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer runs for 35000 ms and ticks every 100 ms.
        duration = Integer.parseInt("35");



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar half a turn so that it draws mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P13.this);

        countDownTimer = new CountDownTimer(duration * 1000, 100)
        {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing works only through this check: the tick that sees a flag cancels the
                // timer and does not update timeRemaining, so the saved value is the last shown
                // one.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With a duration of 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives
                    // 50 and 349 ms gives 0, so progress falls from 100 toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish()
            {

                // Both the whistle and voice settings default to on when the user has never set
                // them.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){

                    String TextToSpeak = ejercicioName;
                    // Announces ejercicioName before opening M13.
                    ttsManager.initQueue(TextToSpeak);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears this activity and the ones below it with the same affinity, so after a
                // finished step the back button does not return to earlier steps; the skip buttons
                // use finish() instead.
                finishAffinity();

            }
        };


        countDownTimer.start();

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating the object builds and shows the dialog; the reference is not used after
                // that.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system share chooser with the store listing text; the countdown stays
                // paused afterward.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");//colocar aqui tienda
                startActivity(Intent.createChooser(i,"Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken word is queued before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeak = getResources().getString(R.string.sn_weiter); //Weiter SIGUIENTE
                    ttsManager.initQueue(TextToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer that is still live, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time but keeps the progress divisor based on
                // the full duration, so the bar picks up where it stopped. If timeRemaining is
                // still 0 because no tick has run, the new timer finishes almost at once and moves
                // to M13.
                countDownTimer = new CountDownTimer(timeRemaining , 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: 350 ms of remaining time per
                            // progress unit.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String TextToSpeak = ejercicioName;
                            ttsManager.initQueue(TextToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // The same exit steps as the first timer's onFinish, so the screen leaves
                        // the same way whether or not it was paused.
                        finishAffinity();

                    }
                };

                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Unlike closing or the info dialog, pausing can also speak a cue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextToSpeak);
                }
            }
        });

        ImageView skipleft = (ImageView) findViewById(R.id.left);
        skipleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels itself and onStop does not
                // mark the screen for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name before opening the previous step screen M12.
                    String TextToSpeak = ejercicio0Name;
                    ttsManager.initQueue(TextToSpeak);
                }

                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity().
                finish();
            }
        });

        ImageView skipright = (ImageView) findViewById(R.id.right);
        skipright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeak = ejercicioName;
                    ttsManager.initQueue(TextToSpeak);
                }

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs after onCreate, which has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a continue tap, which restarts the countdown from timeRemaining and, if
            // voice is on, speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {

        // Back opens the same close dialog as the close button instead of leaving, and it halts
        // the countdown while the dialog is open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class, so its listeners can set isCanceled and call finish() on the enclosing
     * activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside touch only dismisses the dialog; the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog; neither
                    // restarts the timer.
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before finish() so that onStop, which runs as the activity stops, does
                    // not mark the countdown for resuming.
                    isCanceled = true;
                    finish();
                    // Returns to the C5N3E11 screen; it is started after finish(), and the finish
                    // takes effect once this handler returns.
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            // Shown from the constructor; no caller needs to call show().
            dialog.show();

        }
    }

    /*admob*/

    /**
     * Load bottom Banner.
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        //set AdListener
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so loading or closing an ad changes nothing on this
            // screen.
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
        // mBottomBanner is assigned in onCreate before any lifecycle callback runs; the check
        // keeps these calls from failing if the view is missing from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground; it is resumed in
        // onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // The banner is destroyed here whether or not an ad was ever loaded.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
