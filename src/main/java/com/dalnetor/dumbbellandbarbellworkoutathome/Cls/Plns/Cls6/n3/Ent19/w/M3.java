/*
 * Runs one timed exercise step: it shows the exercise's GIF and title, counts down 35 seconds with
 * a number and a progress bar, and then opens P4. Pause, previous (P3), next (P4), exit, info,
 * detail and share controls all stop the countdown through the shared isPaused and isCanceled
 * flags, which each timer tick checks before it cancels itself. timeRemaining keeps the last
 * ticked value, so a resume builds a new timer from it, and onStop/onStart use resumeOnStart to
 * resume only a countdown the user had not paused. Spoken cues and a whistle follow the "voz" and
 * "pito" settings, and ads appear only when the monthly subscription flag stored in PREF_FILE is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    // test device id used for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Exercise data
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is spoken after the "pausa" text when the user skips
     * forward or when the countdown ends, right before P4 is opened.
     */
    String ejercicioNext;

    // text to speech and settings
    private TTSManager ttsManager = null;
    /**
     * Default preferences that hold the "voz" and "pito" switches. These are kept apart from the
     * PREF_FILE store used for subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Set by pause and by every control that covers or leaves the screen. The next timer tick
     * reads it and cancels the timer, so the countdown stops within one 100 ms tick, and the value
     * shown is the last tick before the flag was set.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left or the routine is exited. Only the continuar handler
     * clears it again.
     */
    private boolean isCanceled = false;

    //timer
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It gives the start time (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused. A resume starts its new timer from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart restarts only what
     * the system paused and not what the user paused.
     */
    private boolean resumeOnStart = false;

    //Gif view
    private GifImageView gifImageView;

    //adds
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //subscription
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags are private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String KEY) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written reads as false, so a user with no stored flag is treated as
        // not subscribed.
        return pref.getBoolean(KEY, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean isPurchased) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit() writes to disk synchronously on the calling thread before it returns.
        prefEditor.putBoolean(itemSku, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //lock device on portrait mode
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and raises isPaused, so the timer cancels
                // itself on its next tick. The countdown resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 dialogInfoClases6Nivel3Entreno19 = new DialogInfoClases6Nivel3Entreno19(M3.this);
            }
        });

        // Fixed data for this step: the name, description, GIF asset file, video id and the next
        // exercise's name.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);
        ImageView ejercicioImagen = findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_06);
        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // to load gifs into gif image view
        try {
            // The whole GIF asset is read into a byte array because GifImageView is fed raw bytes.
            // An IOException leaves the view without an animation while the rest of onCreate still
            // runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // intent for go to activity detail of exercise
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extra keys "titulo", "desc", "gif" and "video" are the names DetailActCls
                // must read to get these values.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // exercise duration in seconds
        int time = Integer.parseInt("35");
        // 35 seconds gives 35,000 ms of countdown and a progress divisor of 350.
        duration = time;

        //add bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //check subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Whether an ad loads depends only on the monthly flag. When it is true the banner is
            // set to GONE and no ad request is made; when it is false setUpBottomBanner requests
            // one.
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
        ImageView pausa = findViewById(R.id.pausa);
        ImageView continuar = findViewById(R.id.continuar);
        ImageView left = findViewById(R.id.left);
        ImageView right = findViewById(R.id.right);
        // Resume: both flags are cleared and any old timer is cancelled first, so two timers never
        // tick at once. A new timer is then built from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 20,400 ms left, the new timer starts at 20,400. Its ticks
                // then show 20 and a progress of 58 (20400 / 350), and it keeps counting down from
                // there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 at the start down toward 0. With duration 35,
                            // 35,000 / 350 = 100 and 17,500 / 350 = 50, and integer division drops
                            // the fractions.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here and does not update
                            // timeRemaining, so that value keeps the last running tick for a later
                            // resume.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so spoken cues play unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Pause only sets the flag, and the timer keeps running until its next tick sees the flag
        // and cancels itself. The spoken cue is queued before the flag is set.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        // To hande the back button and code to skipe to the previous activity
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are raised before leaving, so the running timer cancels itself on its
                // next tick instead of counting on after this screen is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(text + texto);
                }
                // overridePendingTransition(0, 0) removes the screen-change animation. finish()
                // drops this screen so the steps do not pile up on the back stack.
                Intent intent = new Intent(getApplicationContext(), P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // To hande the forward button and code to skipe to the next activity
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The forward path mirrors the back path, but it announces ejercicioNext and opens
                // P4, the same screen the countdown opens when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(text + texto);
                }
                Intent intent = new Intent(getApplicationContext(), P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog's continue and close buttons only dismiss it, so after they are
                // used the countdown stays paused until continuar is pressed.
                new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share1 = findViewById(R.id.buttonShare);
        share1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the step and offers a plain-text share of the app's store page through
                // the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // PROGRESSBAR
        // sets the combnation to the progress bar view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so its fill shrinks from the reversed side as the
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // creates a new tts manager
        ttsManager = new TTSManager();
        // calss to intialize it
        ttsManager.init(this);
        //converts the time from seconds to milliseconds
        int seconds = 1000;
        // The multiplication is done in int and then widened. 35 * 1000 = 35,000 fits easily in an
        // int.
        long total_time = duration * seconds;
        // This is the first timer of the step. It ticks every 100 ms and calls onCountdownFinish
        // when it runs out, and it is the timer that onStop and the pause controls cancel.
        countDownTimer = new CountDownTimer(total_time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //interstial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The listener below loads a fresh ad each time one
        // is closed, so a later show() has a new ad to use.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load, so an ad can be ready by the time the user exits through
        // the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here. A countdown paused by onStop resumes; one the user paused stays
        // paused until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an automatic resume also rebuilds the timer from
            // timeRemaining and plays the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. A countdown the user paused, or one
        // cancelled by navigation, stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses the step, the same
        // as the close button.
        M3.DialogCerrarRutina dialogCerrarRutina = new M3.DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog in one go, and callers do not need to
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses the dialog, and the step stays
            // paused afterwards.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to Clase6Nivel3Entreno19 and shows the interstitial only when
                    // the monthly flag is false. It then sets isCanceled so the timer cannot
                    // resume, and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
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
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // event to end counter
    private void onCountdownFinish() {
        // End of the countdown: the bar is cleared, the whistle and spoken cue play if they are
        // enabled, and P4 replaces this screen without an animation.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(text + texto);
        }
        Intent intent = new Intent(getApplicationContext(), P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Adds bottom banner
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID through addTestDevice.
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
        // Forwards the activity's resume, pause and destroy to the banner, so its ad work follows
        // this screen's lifecycle.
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
    //Interstitial add
    private void requestNewInterstitial() {
        // Builds an interstitial request in the same way as the banner. It is called once in
        // onCreate and again after each ad is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
