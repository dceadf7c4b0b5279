/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, plays its GIF from the
 * app assets, counts down fifty seconds on a text timer and progress bar, and then starts M14. The
 * flags isPaused and isCanceled and the value timeRemaining are shared by the countdown, the
 * buttons and the lifecycle callbacks. Pausing only sets a flag, and the running timer cancels
 * itself on its next tick. Continuing builds a fresh timer from the last remaining time. Voice and
 * whistle cues follow the "voz" and "pito" flags in the default preferences, while ads depend on
 * subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {
    /**
     * Filled in onCreate. ejercicioName is spoken when moving forward, and ejercicioName0 when
     * going back to M13.
     */
    String ejercicioName, ejercicioName0, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Setting either flag stops the active timer on its next tick. isCanceled also marks that the
     * screen is being left, so onStop will not arrange an automatic resume.
     */
    private boolean isPaused=false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and used once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It is also the scale for the progress bar when a resumed
     * timer starts from less than the full time.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Sent as a test device with every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown keeps running until its next tick sees this flag and cancels
                // itself.
                isPaused=true;
                new DialogInfoClases7Nivel3(P14.this);
            }
        });

        ejercicioName0 = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name. It is loaded below and also passed on to the detail screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed. The GIF view stays empty and
        // the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource((R.drawable.ic_ejercicios));
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // These are final copies so the anonymous click listener below can capture them.
        final String titulo0= ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The detail screen receives the title, description, GIF name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo",titulo0);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden. Otherwise an
        // ad is requested into it.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Both "pito" and "voz" default to true, so the whistle and voice cues play unless they
        // were turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("50");
        progressBar =findViewById(R.id.progressBar);
        // Turned half a circle, so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation( 180 );
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P14.this);

        // The product is computed in int arithmetic: 50 * 1000 = 50000 ms, with a tick every 100
        // ms.
        long milis= duration *1000;
        countDownTimer = new CountDownTimer(milis, 100) {
            @Override
            public void onTick(long l) {
                // The timer stops from inside its own tick. A pause therefore takes effect up to
                // 100 ms late, and the displayed value and timeRemaining keep the previous tick's
                // value.
                if(isPaused||isCanceled){
                    this.cancel();
                }
                else{
                    // Integer division truncates, so 49,900 ms left shows as "49".
                    textView.setText(String.valueOf(l/1000));
                    // The result is the percentage of the full duration that remains. With
                    // duration 50 the divisor is 500, so 50000 ms gives 100 and 12500 ms gives 25.
                    int prog= (int)(l/(duration *10));
                    progressBar.setProgress(prog);
                    timeRemaining=l;
                }
            }
            @Override
            public void onFinish() {
                // When the time runs out, the whistle plays and the exercise name is spoken before
                // the screen changes.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // Back from M14 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the confirm-exit dialog right away. The animation and
                // countdown are paused while it is open.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the system chooser to share a fixed plain-text message.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes after a pause, a dialog, the detail screen or an automatic restart from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // resume the countdown from where it was paused
                long milis = timeRemaining;
                // Cancels the old timer so two timers cannot tick at once and both write
                // timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Has the same tick and finish behaviour as the first timer. Progress is still
                // measured against the full duration: resuming with 20000 ms left puts the bar at
                // 40.
                countDownTimer = new CountDownTimer(milis, 100) {
                    @Override
                    public void onTick(long l) {
                        if(isPaused||isCanceled){
                            this.cancel();
                        }
                        else{
                            textView.setText(String.valueOf(l/1000));
                            int prog= (int)(l/(duration *10));
                            progressBar.setProgress(prog);
                            timeRemaining=l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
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
                // Pauses without cancelling, so pressing continue resumes from timeRemaining.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the timer stops and onStop does not arrange a resume for this
                // closing screen.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName0;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is shown only when the user leaves through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can be ready before the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the same resume logic as a tap on continue, including the spoken cue, starting
            // from the stored timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. If the user had paused it, it
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm-exit dialog instead of closing the screen.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Called only when the monthly subscription flag is false.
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
        // Guards against a null banner before forwarding the lifecycle event to the ad view.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    @SuppressLint("SetTextI18n")
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(P14.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with Back or a touch outside it. The countdown stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The paused state set by the caller stays in place.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities and then opens C7ActN3.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C7ActN3.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as cancelled so onStop does not set it to resume.
                    isCanceled=true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // Closes the dialog but does not restart the countdown; the user must press
                    // continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a new request on every call, marking the same test device as the banner request does.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
