/*
 * Runs a 60-second rest screen before an exercise. It shows that exercise's title, an animated GIF
 * read from assets and a description link, then counts down on a text view and a progress bar.
 * When the count reaches zero it plays a whistle and speaks the exercise name, if each is enabled,
 * and then opens MainActivity10. The timer callbacks, the button handlers and the lifecycle
 * methods share the isPaused, isCanceled and timeRemaining fields. A running timer stops itself on
 * its next tick once either flag is set, and "continue" starts a new timer from the saved
 * remainder. Banner and interstitial ads run only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Loaded in onCreate and loaded again after each close, so a fresh ad is ready for the exit
     * dialog's "exit" button.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Spoken by the "left" button. It holds the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Speaks the whistle-time exercise name and the pause and continue phrases. It is initialised
     * once in onCreate and shared by every timer instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the rest in seconds. It also scales the progress bar, so a resumed timer still
     * shows progress against the full 60 s.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Once set, the running timer's next onTick calls cancel() on itself. Info, share, close,
     * pause, back and onStop all set it, and only "continue" clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or exit. Any later tick then stops, and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. "Continue" uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only while the countdown was running, so that onStart restarts it. A countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    //Preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. This is the app's own MyPrfDB file, separate from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemIndex) {
        return getPreferenceObject().getBoolean(subscribeItemIndex, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemIndex, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(subscribeItemIndex, value).commit();
    }

    //Adds
    private AdView mBottomBanner;
    /**
     * Registered as a test device in every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotating the device never recreates the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m2_14);
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        // The asset file name is the resource key plus ".gif". It is read byte for byte below.
        ejercicioGif = "barra_m2_14" + ".gif";
        ejercicioVideo = "UGyjDScpfEQ";

        final TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView. If the file is missing, the
            // IOException is caught and the screen carries on with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colour.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutinfo = findViewById(R.id.info);
        // Stops the animation and pauses the countdown before opening the detail screen. The
        // title, description, GIF name and video id are passed as extras.
        layoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent desc = new Intent(Pause_10.this, DetailActCls.class);
                desc.putExtra("titulo", titu);
                desc.putExtra("desc", des);
                desc.putExtra("gif", gif);
                desc.putExtra("video", video);
                startActivity(desc);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again. The banner is loaded only when that flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //this will set the view gone so that blank space won't be left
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

        final String preparate = getString(R.string.preparate);
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end as the count falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // 60 * 1000 = 60000 ms, which fits easily in int arithmetic before widening to long.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog helper shows it. The countdown stays paused until
                // "continue" is pressed.
                final DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_10.this);
            }
        });

        // Ticks every 100 ms. The same body is rebuilt by the "continue" handler, so a change here
        // must be made in both places.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors the value. For example, 59999 ms displays "59" and
                    // 999 ms displays "0".
                    long second = (millisUntilFinished / 1000);

                    textView.setText(String.valueOf(second));
                    // The divisor is 60 * 10 = 600. 60000 ms gives 100, 30000 ms gives 50 and 599
                    // ms gives 0, so the bar runs from 100 down to 0 over the rest.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel set since the last tick stops this timer. timeRemaining
                    // then keeps the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice are independent. Either, both or neither may play
                // before the next screen opens.
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                if (playWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // Back from MainActivity10 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit-confirmation dialog and pauses the countdown behind it.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing leaves the screen, so the countdown is paused first and needs "continue"
                // to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue phrase first, so a resume triggered by onStart is also
                // announced.
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The last remainder recorded by an unpaused tick. For example, pausing at 42.3 s
                // left restarts a 42300 ms timer.
                long millisInFuture = timeRemaining;
                // Cancels the old timer before replacing it, so only one timer updates the views
                // and only one onFinish opens MainActivity10.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started with the saved remainder
                // instead of the full duration.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            long second = (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(second));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean playWhistle = sharedPref.getBoolean("pito", true);
                        if (playWhistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        boolean playVoice = sharedPref.getBoolean("voz", true);
                        if (playVoice) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer notices this flag on its next tick, at most 100 ms later, and
                // stops there.
                isPaused = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer so that it never reaches onFinish after this
                // screen is replaced.
                isPaused = true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Opens MainActivity9 and announces ejercicio0Name. finish() closes only this
                // screen, unlike the finishAffinity call on timer completion.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause straight to MainActivity10, with the same voice
                // announcement that timer completion gives.
                isPaused = true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The result of isLoaded is discarded, so this line does not affect when ads load.
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so the next exit can show an ad again.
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
        // The GIF animation restarts on every start. The countdown restarts only if onStop stopped
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continue" handler, which rebuilds the timer from timeRemaining and
            // clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that is running is stopped and marked for resume. One the user paused
        // or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks for confirmation through
        // the exit dialog.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor, and callers keep no reference to it.
     * "Close" and "continue" only dismiss it and leave the countdown paused. "Exit" returns to
     * Clase2ActivityNivel_1.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or tapping outside dismisses it just like the close button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class list, then shows the interstitial only when the monthly flag
                    // is false. Setting isCanceled stops any timer that is still running before
                    // this activity finishes.
                    Intent i = new Intent(getApplicationContext(), Clase2ActivityNivel_1.class);
                    startActivity(i);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Builds a fresh request each time, because the interstitial is reloaded after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. Its listener callbacks are empty, so loading and
     * closing have no further effect.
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
        // Forwards resume, pause and destroy to the banner, so it tracks the activity's lifecycle.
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
