/*
 * Runs a 60-second rest countdown before an exercise in a workout sequence, showing the exercise
 * title, an animated GIF and a progress bar, then opens the next workout screen when time runs
 * out. The buttons never stop a timer directly: they set the shared flags isPaused and isCanceled,
 * and the running timer cancels itself on its next tick. Before stopping, the timer keeps the last
 * remaining time in timeRemaining, so the continue button can start a fresh timer from that point.
 * onStop and onStart use resumeOnStart to pause a timer and later resume it, but only if it was
 * running when the screen was left. Subscription flags in a private preferences file decide
 * whether ads are shown, while the default preferences hold the whistle and voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Both names read the same string resource here. The first is spoken when going back to the
     * previous exercise, and the second when moving on or when the pause ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE. This file holds the subscription booleans, keyed by the SubsActivity
     * ids, and is separate from the default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device id to both ad request builders in this class.
     */
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as unsubscribed and is shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the pause in seconds. It also sets the scale of the progress value in both timers.
     */
    private int duration;
    /**
     * isPaused means the countdown can still be continued; isCanceled means the screen is being
     * left. Either one makes the next tick cancel the timer.
     */
    private boolean isPaused = false;

    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a tick while the timer was running. It stays 0 until
     * the first tick, and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes that countdown.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName= getResources().getString(R.string.barra_m2_10);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";

        TextView tvHead = (TextView) findViewById(R.id.titulo);
        tvHead.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read fully from assets into memory and handed to the view as bytes. If the
        // asset can't be opened, the screen goes on without animation and the countdown still
        // runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer8=(ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView bg=(ImageView) findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous listener can pass them as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details sets isPaused, so the timer stops on its next tick and
                // onStop won't mark it for auto-resume. The user must tap continue after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides this branch. When it is true, the banner stays hidden
        // whatever the other two flags hold; when it is false, the banner is loaded regardless of
        // them.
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

        TextView textPause=(TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) switches are read here with a default of true, so
        // sound stays on unless it was switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it drains in the opposite visual direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms for the first timer.
        long millisTotal = duration*1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno14(Pause_8.this);
            }
        });

        // Ticks every 100 ms. For example, at l = 30000 the text shows 30 and the progress is
        // 30000 / 600 = 50, so the value falls from 100 at the start toward 0.
        countDownTimer = new CountDownTimer(millisTotal, 100){
            @Override
            public void onTick(long l) {

                // Each tick checks the flags and cancels the timer itself, so a pause takes effect
                // within about 100 ms. timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int prg = (int) (l / (duration * 10));
                    progressBar.setProgress(prg);
                    timeRemaining = l;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays first, then the upcoming exercise name is queued for speech.
                // Each is skipped when its preference is off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String helloWorld = ejercicioName;
                    ttsManager.initQueue(helloWorld);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from the next exercise screen won't return to this
                // pause.
                finishAffinity();
            }
        }.start();

        ImageView close=findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog pauses the countdown. Its continue button only dismisses the
                // dialog, so the timer resumes only through the on-screen continue button.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share=(ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses first, because the chooser covers the screen and this flag keeps
                // onStop from scheduling an auto-resume.
                isPaused=true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)){
                    String helloWorld = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(helloWorld);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last recorded remaining time. For example, pausing at 42300 ms
                // gives a new 42.3 s timer whose first tick shows 42 and progress 70.
                long millisTotal = timeRemaining;

                // The previous timer is cancelled first, so two timers never update the same
                // views. Without this, tapping continue while the countdown is still running would
                // leave both ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisTotal, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // duration stays 60, so the progress keeps the scale of the full pause
                            // rather than the remaining time.
                            int prg = (int) (l / (duration * 10));
                            progressBar.setProgress(prg);
                            timeRemaining = l;
                        }else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's onFinish, this one reads the pito and voz settings
                        // before the whistle and the name.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String helloWorld = ejercicioName;
                            ttsManager.initQueue(helloWorld);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Finishes the same way as the first timer, so a resumed pause leaves the
                        // task in the same state.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer sees it and cancels itself on its next
                // tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String helloWorld = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(helloWorld);
                }

            }
        });

        ImageView backEjer = findViewById(R.id.left);
        backEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags cancels the timer on its next tick and stops onStop from
                // scheduling a resume. finish() then closes only this screen, not the ones below
                // it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String helloWorld = ejercicio0Name;
                    ttsManager.initQueue(helloWorld);
                }

                {
                    Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });

        ImageView nextEjer = findViewById(R.id.right);
        nextEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping ahead works like going back, but it opens the next workout screen and
                // speaks the upcoming exercise name.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String helloWorld = ejercicioName;
                    ttsManager.initQueue(helloWorld);
                }

                {
                    Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });



        // One interstitial is created per screen. Its listener requests a fresh ad after each
        // close, so another can be loaded for a later show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Also runs on the first start, when resumeOnStart is false and only the GIF starts. After
        // an interrupted countdown, the programmatic click reuses the continue logic, including
        // the spoken resume phrase when voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; a countdown the user paused
        // stays paused on return. The timer is cancelled here directly instead of waiting for a
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Request new interstitial ad
     */
    private void requestNewInterstitial() {
        // Called once during creation and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_8.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Set Google Banner Ad at the bottom
     */
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false. The listener callbacks attached below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_8.DEVICE_ID)
                .build();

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
        // Forwards the lifecycle to the banner, so the ad resumes, pauses and is destroyed along
        // with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * The constructor builds and shows the dialog; the object itself is not kept anywhere.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mCtx) {
            final Dialog dialog = new Dialog(mCtx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exiting returns to the routine screen, shows the interstitial to
                    // non-subscribers, and sets isCanceled. The flag makes a still-running timer
                    // cancel itself and keeps onStop from scheduling a resume.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno7.class);
                    startActivity(intent);

                    // As with the banner, the monthly flag alone decides; the inner reads don't
                    // change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The dialog can be dismissed by tapping outside it or pressing back, and that leaves
            // the countdown paused.
            dialog.show();
        }
    }


}
