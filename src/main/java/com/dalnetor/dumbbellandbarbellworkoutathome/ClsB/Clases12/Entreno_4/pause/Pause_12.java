/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise name and its animated
 * GIF from assets, a shrinking progress bar, and whistle and spoken cues switched by the default
 * shared preferences "pito" and "voz". The timer is driven by shared flags: pause-style actions
 * set isPaused, the next tick cancels the running timer, and the continue view starts a fresh
 * timer from the saved timeRemaining. When the countdown ends, or the right arrow is tapped,
 * MainActivity12 opens; the left arrow opens MainActivity11. onStop pauses a running timer and
 * flags it, so that onStart resumes it by clicking the continue view. Banner and interstitial ads
 * run unless the monthly subscription flag stored in "MyPrfDB" is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; text is queued on it only when the "voz" preference is
     * true, which is the default when unset.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, close, share and back actions; the timer only sees it on its next
     * tick and cancels itself there. It is cleared only by the continue view.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so that any tick still delivered
     * cancels the timer instead of touching the views.
     */
    private boolean isCanceled = false;

    /**
     * Countdown length in seconds, also used as the progress divisor: millisUntilFinished /
     * (duration * 10) falls from 100 toward 0 over the whole countdown.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Holds the last millisUntilFinished seen while neither flag was set. It starts at 0 and is
     * the starting length of each timer built by the continue view.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise text and asset references. ejercicio0Name is spoken when going back and
     * ejercicioName when going forward or finishing; both read the same string resource here.
     */
    String ejercicio0Name,ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Separate preference file that holds the subscription flags, apart from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously; its success result is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_7);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";

        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array; on an IOException the view just stays
        // without animation and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and opens DetailActCls with the exercise's title, description, GIF
        // and video id as extras, using the final copies captured above.
        info.setOnClickListener(new View.OnClickListener() {
            // Set a click listener on that item
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Create a new intent to open the {@link DetailActCls}
                Intent detailIntent = new Intent(Pause_12.this, DetailActCls.class);

                // Pass the strings to the DetailActCls intent so it can be opened with the content for the
                // relevant exercise.
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);

                // Start the new activity
                startActivity(detailIntent);
            }

        });

        // --------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // hide ad
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // hide ad
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // hide ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }  else {
            // setup bottom banner to show on the bottom of the app.
            setUpBottomBanner();
        }

        // --------------------------------------------------------

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold "pito" (whistle) and "voz" (voice); both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "60";
        // Fixed at 60 seconds, so time below is 60 * 1000 = 60000 ms, computed in int and widened
        // to long.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar's filled part is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;

        //Parar onclick
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and builds the info dialog with this activity as context.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno11 infoClase9Entreno11 = new DialogInfoClase9Entreno11(Pause_12.this);
            }
        });

        // Ticks every 100 ms. Example: at 59950 ms the text shows 59950 / 1000 = 59, and the
        // progress is 59950 / 600 = 99 in integer division.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the first tick cancels this timer; timeRemaining keeps
                // the value from the last active tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                } else {
                    //if isPaused or isCanceled is true
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // On completion it whistles, speaks the next exercise name, empties the bar, opens
                // MainActivity12 without a transition, and finishAffinity closes this activity and
                // those below it in the task.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)){
                    String resourceName = ejercicioName;
                    ttsManager.initQueue(resourceName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Dismissing the dialog does not resume; only the
        // continue view does.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Pauses and opens a chooser to share plain text pointing to the app's store page.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        ImageView continuar = findViewById(R.id.continuar);
        // Speaks the resume cue, restarts the GIF, clears both flags, then replaces the timer. The
        // old timer is cancelled first so that two timers never update the views at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String resourceName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resourceName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the saved timeRemaining. Each press cancels
                // the earlier timer before starting another.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The divisor still uses the full duration, so the bar carries on from where it
                // stopped. Example: timeRemaining 30000 gives 30000 / 600 = 50 on the first tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        } else {
                            //if isPaused or isCanceled is true
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String resourceName = ejercicioName;
                            ttsManager.initQueue(resourceName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and speaks the pause cue; the running timer cancels itself on its
        // next tick, up to about 100 ms later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String resourceName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resourceName);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Sets both flags so a pending tick cancels the timer, speaks ejercicio0Name, and opens
        // MainActivity11. finish() closes only this activity, unlike finishAffinity on completion.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String resourceName = ejercicio0Name;
                    ttsManager.initQueue(resourceName);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity12, speaking the
        // exercise name when voice is on.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String resourceName = ejercicioName;
                    ttsManager.initQueue(resourceName);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial own ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // After each interstitial is closed the next one is requested, so one can be loaded for a
        // later show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load happens at startup; the interstitial is shown only from the exit dialog's
        // leave button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even while the timer stays
        // paused. A pending resume goes through the continue view's click, so the resume cue is
        // spoken as well.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the timer was running; a timer the user had already paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //dialogo
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside only dismisses the dialog without leaving.
            dialog.setCancelable(true);
            //para que los bordes sean transparentes
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens Clase12ActivityEntreno4, shows the interstitial unless the monthly flag is
            // true, sets isCanceled so no later tick updates the views, then closes the dialog and
            // this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                    // Same rule as the banner: only the monthly flag affects whether the
                    // interstitial is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Show interstitial ad when leaving the routine
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog; the countdown stays paused until the continue view is
            // tapped.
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
     * Builds a request carrying the test device id and starts loading into the shared interstitial
     * field.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing here.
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
        // The banner's pause, resume and destroy follow the activity's own lifecycle calls.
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
