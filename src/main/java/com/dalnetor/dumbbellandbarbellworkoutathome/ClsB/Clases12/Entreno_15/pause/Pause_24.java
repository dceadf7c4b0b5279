/*
 * Runs a 60-second rest screen before an exercise. It shows that exercise's title and animated
 * GIF, and counts down with a text label and a reversed progress bar. When the count ends it
 * whistles, speaks the exercise name, opens MainActivity24 and closes the task's stack. Pause,
 * info, share, close and back each set isPaused, so the running timer cancels itself on its next
 * tick; Continuar builds a new timer from timeRemaining, the last value a tick stored, and
 * onStop/onStart use the same path to pause a running count and restart it on return. Left and
 * right jump to MainActivity23 or MainActivity24 after setting isCanceled, and a bottom banner ad
 * loads unless the monthly subscription flag in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timer state lives in the isPaused, isCanceled and timeRemaining fields, which every listener and
 * lifecycle callback reads and writes on the UI thread.
 */
public class Pause_24 extends AppCompatActivity {

    /**
     * Name of the private preference file (mode 0 is MODE_PRIVATE) that holds one boolean per
     * subscription id, separate from the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored subscription is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemNameValue) {

        return getPreferenceObject().getBoolean(SubscribeItemNameValue, false);
    }
    /**
     * commit() writes synchronously and blocks the caller until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean subscribeItemValue) {
        getPreferenceEditObject().putBoolean(subscribeItemName, subscribeItemValue).commit();
    }

    /**
     * Spoken when the left button jumps back. It is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private GifImageView gifImageView;


    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    /**
     * Created and initialised in onCreate, then used by tick-finish and button handlers to queue
     * spoken text when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled marks that the
     * screen is being left. Either one being true keeps onStop from scheduling an automatic
     * resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on each visible tick, this is the only record of progress, so Continuar restarts
     * from here rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown from 60.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";


        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array for GifImageView. If the asset cannot be
        // opened, the IOException is swallowed and the screen simply has no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException ex) {
        }

        final ImageView info45_35 = (ImageView) findViewById(R.id.ejer24);
        info45_35.setImageResource(R.drawable.ic_ejercicios);
        info45_35.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView info45_25 = (ImageView) findViewById(R.id.image);
        info45_25.setImageResource(R.drawable.clases_b_09);


        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoClick = (LinearLayout) findViewById(R.id.info);
        infoClick.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Opening the exercise detail pauses the countdown. Returning from it does not
                // resume the countdown, because isPaused stays true through onStop, so the user
                // must tap Continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // BOTTOM BANNER ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // With the monthly flag set the banner is hidden; otherwise setUpBottomBanner requests an
        // ad.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get a shared preferences instance to access the timer sound preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds. Every progress calculation divides by duration*10, so
        // changing it here keeps the bar scaled correctly.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds gives 60000 ms. The product is computed in int before widening to long, which
        // is fine for small durations.
        long timeInMilliseconds = duration * 1000;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClase9Entreno7 dialogInfoClase9Entreno7 = new DialogInfoClase9Entreno7(Pause_24.this);
            }
        });

        // Ticks every 100 ms so the label and bar stay smooth. Pausing is done by cancelling this
        // instance and later replacing it, not by suspending it.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause request takes effect on the next tick. The label, bar and timeRemaining
                // are left at their last values, which become the resume point.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Converts remaining ms to a 0–100 value. For example, 30000 / (60*10) = 50,
                    // so the bar is half full at the midpoint, and it reads 100 at the 60000
                    // start.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            // The "pito" and "voz" preferences both default to true when unset, so a fresh install
            // gets both the whistle and the spoken name.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so back
                // from MainActivity24 does not return to this rest screen.
                finishAffinity();


            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resume handler, also triggered programmatically from onStart after the app returns from
        // the background.
        final ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This local copy shadows the field, so the new timer's tick must write through
                // Pause_24.this.timeRemaining to keep the field current.
                long timeRemaining = Pause_24.this.timeRemaining;

                // Cancels any previous instance before replacing it, so two timers never tick and
                // finish at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh countdown over only the time left. The bar stays scaled to the
                // full duration, so a resume at 45000 ms shows 75, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            Pause_24.this.timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                };
                countDownTimer.start();

            }
        });

        // Pausing only sets the flag. The timer stops on its next tick, at most 100 ms later.
        final ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Goes back to the previous exercise screen (MainActivity23). finish() closes only this
        // activity, unlike the finishAffinity used when the count ends.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the old timer on its next tick and keeps onStop from
                // scheduling a resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and goes straight to MainActivity24, speaking the upcoming
        // exercise name first.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }
    /**
     * The GIF restarts on every start. The countdown restarts only when onStop interrupted it, by
     * reusing Continuar's click handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is paused here and flagged for automatic resume.
     * A countdown already paused by the user stays paused after the app returns.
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


    /**
     * Builds and shows the leave-routine dialog as a side effect of construction. The caller keeps
     * no reference, and the dialog's buttons act on the outer activity's fields.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled before finishing, so onStop does not schedule
                    // a resume, then opens the routine's main screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase12ActivityEntreno15.class));
                }
            });


            // Only dismisses the dialog. isPaused, already set by the caller, stays true, so the
            // countdown stays stopped until the screen's own Continuar is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }


    /**
     * Replaces the default back behaviour with the leave-routine dialog and pauses the countdown
     * while the user decides.
     */
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the ad request with the DEVICE_ID test device registered and loads it into the bottom
     * banner. The listener callbacks do nothing.
     */
    private void setUpBottomBanner()
    {
        // Add a test device
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner so its loading
     * and refresh follow the screen's visibility.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }


}
