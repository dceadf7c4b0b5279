/*
 * Rest screen shown between two exercises of a workout. It displays the next exercise's title and
 * looping GIF, runs a 60-second countdown with a progress bar, then opens the next exercise
 * screen. The countdown callbacks and the click listeners share isPaused, isCanceled and
 * timeRemaining: pausing only sets a flag so that the timer cancels itself on its next tick, and
 * continuing builds a new timer from the last stored remaining time. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and replay the continue
 * button when it comes back. Whether the banner is requested and the exit interstitial is shown
 * depends only on the monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every control that overlays or leaves the screen sets isPaused, and the controls that leave it
 * also set isCanceled; the countdown reads both flags on each tick.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * ejercicioName is spoken when moving forward and ejercicio0Name when moving back; both are
     * read from the same string resource in onCreate.
     */
    String
            ejercicioName,
            ejercicio0Name,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;

    private SharedPreferences sharedPref;

    /**
     * Name of the private preferences file that holds the subscription booleans keyed by the
     * SubsActivity ids. The sound and voice switches live in the default preferences instead.
     */
    public static final String PREF_FILE            = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID            = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Length of the rest in seconds; it sets the timer's total and is also the divisor base for
     * the progress value.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close, back and navigation; the next timer tick sees it and
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen, so onStop does not schedule an automatic resume
     * for a countdown that is being abandoned.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick handled while running; the continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running at the time, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so each call reopens the same app-private file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so a user with no stored purchase is treated as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean bValue){
        getPreferenceEditObject().putBoolean(itemName, bValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        // Asset file name read by the GIF loader below and forwarded to the detail screen under
        // the "gif" extra.
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes. If it cannot
        // be opened, the view stays empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ej = findViewById(R.id.ejer14);
        ej.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource.
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Final local copies captured by the info listener, holding the values the fields have at
        // this point.
        final String finalTitulo = ejercicioName;
        final String finalDescripcion = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the rest. Because isPaused is already true,
                // onStop will not mark it for resume, so the user must press continue on
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDescripcion);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads. The nested bi-yearly and yearly
        // checks only hide the banner again, so without the monthly flag the banner is requested
        // whatever the other flags hold.
        boolean isSubscribedForMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribedForMonthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedForBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribedForBiYearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedForYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribedForYearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed rest of 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before any timer or click can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and then widened to long.
        long milliseconds = duration * 1000;

        ImageView info_woche = findViewById(R.id.buttonInfoClases);
        info_woche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_14.this);
            }
        });

        // Ticks every 100 ms, so a flag set by a click stops the countdown within about one tick.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Nothing stops the timer directly. The first tick after a flag is set lands in
                // the else branch and cancels it, so timeRemaining keeps the value from the last
                // running tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the display, so 59950 ms shows 59. With duration
                    // 60 the progress divisor is 600, so 45000 ms left gives 75 and 30000 ms gives
                    // 50.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Both switches default to true when never set. The next exercise's name is announced
            // before that screen opens.
            public void onFinish() {
                boolean isSoundOn = sharedPref.getBoolean("pito", true);
                if (isSoundOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so pressing back on the next exercise does not land on this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog is not modal to the code, so isPaused is set right after it appears,
                // and the countdown stops on the next tick whether the dialog is kept or
                // dismissed.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the rest
                // while the chooser is open.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    // Spoken prompt confirming the resume, only when voice is enabled.
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Read once here so the new timer starts from the stopped value while its own
                // ticks go on updating the field.
                final long remaining = timeRemaining;

                // Cancels the live timer and starts a fresh one from the last stored tick, as a
                // cancelled timer cannot be reused. Both flags are cleared just above, so this
                // timer's ticks are not cancelled straight away.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original tick and finish logic. Progress is still divided by the
                // full duration, so a resume at 30000 ms shows the bar at 50, where it stopped.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        boolean isSoundOn = sharedPref.getBoolean("pito", true);
                        if (isSoundOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                        if (isVoiceOn) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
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
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only raises the flag; the displayed seconds freeze on the next tick,
                // when the timer cancels itself.
                isPaused = true;

                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arrange a resume after this screen is gone.
                isPaused = true;
                isCanceled = true;

                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen. finish() ends only this activity,
                // unlike the finishAffinity used when the rest runs out.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and moves straight on to the next exercise,
                // announcing its name first.
                isPaused = true;
                isCanceled = true;

                boolean isVoiceOn = sharedPref.getBoolean("voz", true);
                if (isVoiceOn) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so the same object holds a
        // fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can be ready by the time the exit dialog tries to
        // show it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler: the voice prompt, the GIF and a new timer from
            // timeRemaining, exactly as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume, so one the user paused
        // stays paused when the screen returns. Here the timer is cancelled directly instead of
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly, since super is not called. It opens the same confirmation
        // dialog as the close button and pauses the rest.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit confirmation, and the instance itself is not kept.
     * The close icon and "continue" only dismiss the dialog, leaving the countdown paused until
     * the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses the dialog, again with the timer left paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the drawn shape of the dialog layout is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarImageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The exit target is started before the interstitial is shown, so the ad
                    // appears over the workout list screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
                    boolean isSubscribedForMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isSubscribedForMonthly){
                        boolean isSubscribedForBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscribedForBiYearly){
                            boolean isSubscribedForYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(isSubscribedForYearly){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned, so its next tick cancels it and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request with the test device registered and loads it into the single interstitial
     * object. It is called at creation and after each close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. The listener callbacks do nothing, so loading
     * and closing have no further effect on the screen.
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
        // Forwards the activity's resume to the banner; the null check guards a banner view
        // missing from the layout.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner along with the activity, matching the resume call above.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
