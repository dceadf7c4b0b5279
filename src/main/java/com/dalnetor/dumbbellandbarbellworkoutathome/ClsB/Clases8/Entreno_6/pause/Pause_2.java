/*
 * A portrait countdown screen that shows one exercise's GIF and title, counts down ten seconds in
 * 100 ms ticks, and then opens MainActivity2. Every control, dialog, the back key and onStop act
 * through two flags, isPaused and isCanceled, which the timer checks on each tick. timeRemaining
 * records the last tick so that the continue button can start a fresh timer from that point.
 * onStop and onStart use resumeOnStart to resume only a countdown the app itself interrupted. Ads
 * are shown unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second "get ready" countdown before the exercise shown by MainActivity2. It can be paused
 * and resumed, or skipped back to MainActivity1 or forward to MainActivity2. Pausing and
 * skipping only set isPaused/isCanceled, and the running timer cancels itself on its next
 * tick.
 */
public class Pause_2 extends AppCompatActivity {
    private GifImageView gImg;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It sets the timer start (duration * 1000 ms) and the progress
     * divisor (duration * 10).
     */
    private int duration;

    /**
     * Set by any control that stops the countdown. The running timer reads it on each tick and
     * cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity. It keeps onStop from arranging a
     * resume that would replay the continue click.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick. The continue button starts its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently running. The continue button replaces it, and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown. onStart consumes it once by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioName is the shown and spoken exercise. ejercicio0Name is spoken when the left
     * button goes back to MainActivity1.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    /**
     * Name of the private preference file that holds subscription flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {

        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean subscribeValue) {

        // commit() writes synchronously and returns its success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(productId, subscribeValue).commit();
    }

    /**
     * Loaded in onCreate, reloaded after each close, and shown only when leaving through the close
     * dialog's exit button.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Exercise data comes from fixed string resources, an asset file name and a video id.
        // Nothing is read from the launching intent.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        String title = ejercicioName;
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(title);

        gImg = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. On
            // IOException the catch leaves the view unset.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gImg.setBytes(bytes);
            gImg.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout adduratiuon = findViewById(R.id.info);
        // Opens the detail screen with the four values as extras. It pauses first, so the
        // countdown is still paused on return.
        adduratiuon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gImg.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. Otherwise it is loaded. The
        // inner checks only repeat the GONE setting.
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

         // Default preferences hold the sound switches: "pito" for the whistle and "voz" for
         // speech, both on unless stored as false.
         sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);

        String sec = "10";
        // Gives 10, so the first timer runs for 10000 ms.
        duration = Integer.parseInt(sec);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Initialised here, before any timer or button can queue speech through it.
        ttsManager.init(this);


        ImageView InfoMode = findViewById(R.id.buttonInfoClases);
        // Shows the giant-set info dialog with the countdown paused. Nothing here resumes it, so
        // the user must press continue.
        InfoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gImg.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_2.this);
            }
        });

        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. Pausing only flags the state, so the countdown stops at the next
        // tick, not at once.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling skips the display update, so timeRemaining keeps the last live value
                // for a later resume.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, so 7350 ms displays as 7.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 7350 ms gives
                    // 73: a percentage of the time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick cancelled the timer. It whistles and speaks the exercise name
            // according to the preferences, then leaves for MainActivity2.
            public void onFinish() {

                //pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar, because the last tick may have stopped above 0.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, not only this screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        // Builds and shows the exit dialog, which starts itself in its constructor, and pauses the
        // countdown while it is open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Pause_2.DialogCerrarRutina dialogCerrarRutina = new Pause_2.DialogCerrarRutina(Pause_2.this);
                gImg.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Compartir = findViewById(R.id.buttonShare);
        // Pauses before opening the share chooser. The countdown stays paused after returning from
        // it.
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gImg.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown. onStart also calls this through performClick, which is why a
        // return from the background speaks the resume phrase.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gImg.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer continues from the last ticked value. The old one is cancelled
                // first.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copy differs from the first timer only in its start value, so a change to
                // tick or finish behaviour must be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish sequence as the first timer: whistle, spoken name, empty bar,
                    // then MainActivity2 via finishAffinity.
                    public void onFinish() {

                        //voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF. The timer cancels itself on its next tick and
        // leaves timeRemaining for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gImg.stopAnimation();
                isPaused = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the timer stops and onStop does not
                // arrange a resume.
                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses plain finish(), so only this screen is
                // closed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown. The behaviour matches the timer finishing, but
                // without the whistle and with finish() instead of finishAffinity().
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource. An ad is requested at the end of onCreate
        // and again after every close, so the exit button can show a loaded ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Also runs on first launch, when resumeOnStart is false, so it only restarts the GIF there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown onStop paused. The countdown stays paused if a
        // dialog or another screen paused it.
        gImg.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is paused here and marked for resume. One already paused by the
        // user, a dialog or another screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gImg.stopAnimation();
    }

    /**
     * Its constructor builds and shows the dialog at once, so callers keep the instance unused.
     * Every option closes the dialog. Only exit leaves this screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The countdown
            // remains paused until the main continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens Clase8ActivityEntreno6 and shows the interstitial unless the monthly flag is
            // true. It sets isCanceled so that onStop leaves the countdown stopped, then closes
            // the dialog and this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                    if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Does not call super, so back never leaves directly. It opens the exit dialog and pauses like
     * the close button.
     */
    @Override
    public void onBackPressed() {
        final Pause_2.DialogCerrarRutina dialogCerrarRutina = new Pause_2.DialogCerrarRutina(Pause_2.this);
        gImg.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a new request with the test device id. A fresh load is needed because a
     * shown interstitial is not shown again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;
        // Request for Ads
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. The listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner. The null
     * checks cover the view lookup in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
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
}
