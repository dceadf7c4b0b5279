/*
 * Runs a 40-second countdown screen for one exercise, showing its title and animated GIF, a
 * draining progress bar and the seconds left. Pausing only sets isPaused; the running timer sees
 * it on its next tick and cancels itself, and the continue button builds a new timer from
 * timeRemaining, the last remainder a tick stored. When the countdown ends, or the forward arrow
 * is pressed, the activity moves to M12; the back arrow goes to M11, and the exit dialog returns
 * to C5N2E12. Voice and whistle cues follow the "voz" and "pito" settings, and ads appear unless
 * the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"unused", "NullableProblems", "ConstantConditions"})
public class P12 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;

    // Countdown length in seconds; it also scales the progress value, so the bar always starts at
    // 100 whatever this is set to.
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    // Set by every control that stops the countdown; a running timer checks it on each tick and
    // cancels itself.
    private boolean isPaused = false;
    // Set when leaving for another screen or exiting; unlike isPaused, it also keeps onStop from
    // scheduling a resume.
    private boolean isCanceled = false;
    // Milliseconds left as of the last processed tick; continue restarts from this value, and it
    // is still 0 if no tick ran before a pause.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set by onStop when it interrupts a running countdown, so onStart resumes it once.
    private boolean resumeOnStart = false;

    // Preference file for the subscription flags, separate from the default preferences used for
    // the sound settings.
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Both helpers open the same file in mode 0, the private mode, through the application
    // context.
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Returns false for any key never stored, so an unknown subscription counts as not subscribed.
    public boolean getSubscribeItemValueFromPref(String strValue) {

        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(strValue, false);
    }

    // Writes with commit, so the flag is stored before the call returns.
    public void saveSubscribeItemValueToPref(String strKey, boolean strValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strKey, strValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the animation and the countdown; only the
                // continue button resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(P12.this);
            }
        });

        // ejercicio0Name is only spoken when moving back to M11; ejercicioName is the title shown
        // here and the name announced on moving forward.
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        final TextView tituloE = findViewById(R.id.titulo);
        tituloE.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is ignored and the screen stays without
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);

        // Final copies let the anonymous listener below capture the values.
        final String ejercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(P12.this, DetailActCls.class);

                detail.putExtra("titulo", ejercicio);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if set, the banner is hidden, otherwise the banner
        // ad is loaded; the nested checks only hide it again.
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

        final TextView tpausa = findViewById(R.id.textPausa);
        tpausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, while subscription flags come from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar drains toward the opposite end from an unrotated one.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long TimerTime = duration * 1000;

        countDownTimer = new CountDownTimer(TimerTime, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause or cancel takes effect here, on the next tick, not at the moment the
                // flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division drops the fraction: 12345 ms left shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 400, so the value runs from 100 at 40000 ms down to 0;
                    // 12345 ms gives 30.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both cues default to on when the setting has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                // On completion the flow advances to M12 with no transition animation, and
                // finishAffinity closes this activity together with those below it in the task.
                Intent m12 = new Intent(P12.this, M12.class);
                startActivity(m12);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown; dismissing the dialog
                // leaves it paused until continue is pressed.
                new P12.DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long TimerTime = timeRemaining;
                // A fresh timer is built from the saved remainder after the earlier one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic, so a change to either
                // must be made in both.
                countDownTimer = new CountDownTimer(TimerTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent m12 = new Intent(P12.this, M12.class);
                        startActivity(m12);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the current timer ends itself on its next tick, keeping
        // timeRemaining for continue.
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from marking a resume while the next
                // screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textEjercicio = ejercicio0Name;
                    ttsManager.initQueue(textEjercicio);
                }

                // Unlike onFinish, this uses finish, so only this activity is closed.
                Intent m11 = new Intent(P12.this, M11.class);
                startActivity(m11);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to M12.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textEjercicioR = ejercicioName;
                    ttsManager.initQueue(textEjercicioR);
                }

                Intent m12 = new Intent(P12.this, M12.class);
                startActivity(m12);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded at once so the exit dialog can show it; after each close, the
        // listener loads the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // Initiate a generic request to load it with an ad
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by clicking the continue view reuses its logic, including the spoken
            // continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user already paused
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
        // Back does not leave directly; it opens the same exit confirmation as the close button.
        new P12.DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Called only when the monthly flag is not set; the request registers DEVICE_ID as a test
    // device, and both listener callbacks do nothing.
    private void setUpBottomBanner() {
        // Request a banner ad
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);

        // Prepare a banner Ad Listener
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
        // mBottomBanner is looked up in onCreate whether or not it is hidden, so these lifecycle
        // calls reach it in both cases.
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

    // Starts a fresh load with the same test-device request the banner uses.
    private void requestNewInterstitial() {

        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);
    }

    // Building an instance shows the dialog; callers keep no reference to it.
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap just closes it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Exit closes this task's activities and opens C5N2E12; the interstitial is
                    // shown only when the monthly flag is not set.
                    finishAffinity();
                    startActivity(new Intent(
                            getApplicationContext(), C5N2E12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps a later onStop from scheduling a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Dismissing here does not resume; the countdown restarts only through
                            // the continue button on the screen.
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }

}
