/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's title, GIF and an info link, then opening the next exercise screen when time runs
 * out. A CountDownTimer ticking every 100 ms updates a seconds label and a progress bar. The flags
 * isPaused and isCanceled are shared by every click handler and lifecycle method: setting either
 * makes the running timer cancel itself on its next tick, and timeRemaining lets Continue build a
 * fresh timer from where the old one stopped. onStop and onStart pause and resume a running
 * countdown through resumeOnStart, while Back, Next and an exit dialog leave the screen.
 * Subscription flags in a private preferences file decide whether the banner loads and whether the
 * interstitial is shown on exit; whistle and voice cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences read for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device to both AdRequest builders in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Spoken by text-to-speech when the countdown ends or Next is pressed; ejercicio0Name is
     * spoken on Back, and both are read from the same string resource.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * True stops the current timer at its next tick; Continue and onStart are the only paths that
     * clear it.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so a timer that is still ticking cancels instead of
     * opening the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that one and
     * not one the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String str) {
        // An absent key reads as false, so a user with no stored subscription sees ads.
        return getPreferenceObject().getBoolean(str, false);
    }

    public void saveSubscribeItemValueToPref(String str,boolean val) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(str,val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = this.getResources().getString(R.string.barra_m9_2);
        ejercicioName = this.getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m9_2);
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";

        TextView myTextViewTitulo = (TextView) findViewById(R.id.titulo);
        myTextViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset can't be
            // opened, the catch swallows the error and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView myImageViewEjer8 = (ImageView) findViewById(R.id.ejer8);
        myImageViewEjer8.setImageResource(R.drawable.ic_ejercicios);
        myImageViewEjer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView myImageViewImage = (ImageView) findViewById(R.id.image);
        myImageViewImage.setImageResource(R.drawable.clases_b_06);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout myLinearLayoutInfo8 = (LinearLayout) findViewById(R.id.info);
        // Pausing before opening the detail screen means onStop finds isPaused already true, does
        // not set resumeOnStart, and the countdown stays paused after returning until Continue is
        // pressed.
        myLinearLayoutInfo8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading it; the nested
        // checks hide it again without changing the outcome.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = 60;

        duration = Integer.parseInt(String.valueOf(duration));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds gives 60000 ms for the first timer.
        final long timer = (duration * 1000);

        ImageView myImageViewButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        myImageViewButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases8 cdd=new DialogInfoClases8(Pause_8.this);
            }
        });

        // Texto timer
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause does not stop the timer directly: the next tick, at most about 100 ms
                // later, sees a flag and cancels, leaving timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 59950 ms shows 59. Progress divides by duration*10
                    // = 600, so 60000 ms gives 100 and 30000 ms gives 50, falling to 0 at the end.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate Progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update remaining time
                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancel the timer if isPaused or if the user navigates back or forward
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Plays the whistle and speaks the exercise name before switching screens, so the
                // cue plays as the next exercise opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(myIntent); // call next activity
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities under this one in the task that share
                // its affinity, so back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        // Close pause
        ImageView myImageViewButtonClose = (ImageView) findViewById(R.id.buttonClose);
        myImageViewButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; dismissing it does not resume, so
                // the user must press Continue.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView myImageViewButtonShare = (ImageView) findViewById(R.id.buttonShare);
        myImageViewButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser keeps the countdown from finishing while the
                // chooser covers the screen.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar
        ImageView myImageViewBContinuar = (ImageView) findViewById(R.id.continuar);
        myImageViewBContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This voice cue also plays when onStart resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last ticked value, e.g. paused at 31400 ms the new
                // one runs 31.4 s; the flags are cleared first so its first tick is not cancelled.
                long remainingTime = timeRemaining;
                // Cancelling the previous timer avoids two timers updating the same views and both
                // opening the next exercise.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Progress still divides by the full duration, so a resumed timer keeps
                        // the bar on the same scale, e.g. 31400 ms maps to 52.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate Progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update remaining time
                            timeRemaining = millisUntilFinished;

                        }else {
                            //Cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(myIntent); // call next activity
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView myImageViewPausa = (ImageView) findViewById(R.id.pausa);
        myImageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag and stops the GIF; the running timer cancels on its next
                // tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });


        // Back
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent7 = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent7);
                overridePendingTransition(0, 0);
                // Unlike the countdown's finish, plain finish closes only this screen.
                finish();
            }
        });

        // Next
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent9 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent9);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Crear el anuncio intersticial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Cargue el anuncio intersticial
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next show call on exit.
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
        // The animation restarts on returning, and a countdown onStop paused resumes; one the user
        // paused stays paused until Continue is pressed.
        gifImageView.startAnimation();
        // Resuming goes through the Continue handler so the same timer rebuild, flag reset and
        // voice cue apply.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active countdown is paused here and marked for resume; an already paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back action is never called, so back only opens the exit dialog and pauses
        // the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a fresh request each time; called once from onCreate and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        // The banner is forwarded the activity's resume, pause and destroy so its ad refresh
        // follows the screen's lifecycle.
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

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or back closes it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView myImageViewButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            myImageViewButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the class screen, shows the interstitial unless the monthly
                    // flag is set, then marks the countdown cancelled before finishing.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any running countdown so it cannot open the next exercise after
                    // leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Continuing only closes the dialog; the countdown resumes only when the Continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
