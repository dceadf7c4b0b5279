/*
 * Runs a 10-second "get ready" countdown before the next giant-set exercise: it shows that
 * exercise's title and looping GIF, counts down on a text label and a progress bar, and then opens
 * the next workout screen. The countdown is driven by a CountDownTimer whose onTick checks the
 * shared isPaused and isCanceled flags. Pausing only sets a flag; the timer cancels itself on its
 * next tick, and resuming builds a fresh timer from timeRemaining. onStop and onStart reuse the
 * same resume path through the continue button. Saved subscription flags decide whether the banner
 * and the exit interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * The title, description, asset file name and video id are set once in onCreate;
     * ejercicio0Name is only spoken when moving back to the previous exercise.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; it is also the divisor in the progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that should stop the countdown; the running timer only notices it on
     * its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that should not be resumed, such as after leaving via next, previous or
     * exit; onStop checks it so no resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by an active tick, used as the starting length when the continue
     * button rebuilds the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in their own private preference file, separate from the default
     * preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no saved purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Titulos-------------------------------------------
        ejercicio0Name = getResources().getString(R.string.man_m7_7);
        ejercicioName = getResources().getString(R.string.man_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_22);
        ejercicioGif = "man_m7_22.gif";
        ejercicioVideo = "CoQBvYXcNzs";

        TextView ejerTitulo = findViewById(R.id.titulo);
        ejerTitulo.setText(ejercicioName);

        //Play Gif------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable GIF asset is ignored, and the screen works without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //-clic ejercicios---------------------------------
        ImageView buttonEjercicios=findViewById(R.id.ejer6);
        buttonEjercicios.setImageResource(R.drawable.ic_ejercicios);
        buttonEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //-clic info-----------------------------------------
        ImageView imageClase=findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it stays paused on return
                // until the user taps continue, because onStop skips scheduling a resume when
                // isPaused is already true.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Set up bottom Banner---------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; otherwise the banner ad is
        // requested and shown.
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

        //Temporizador-------------------------------------------------
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 10, so millisInFuture below is 10 * 1000 = 10000 ms, computed as an int and
        // widened to long.
        int Entreno_4_Duracion_PrepareExercise = Integer.parseInt("10");
        duration = Entreno_4_Duracion_PrepareExercise;

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millisInFuture = duration * 1000;


        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_6.this);
            }
        });

        // The first countdown, started straight away with a tick interval of 100.
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that arrives after a pause or cancel cancels the timer instead of
                // updating, so the label, bar and timeRemaining keep their values from the last
                // active tick.
                if (!isPaused && !isCanceled) {
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    // Maps remaining time to a 0 to 100 scale: with duration 10 the divisor is
                    // 100, so 7500 ms left gives 75. The label shows whole seconds, so 7500 ms
                    // reads "7".
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both switches default to true, so the whistle and the spoken exercise name play
                // unless turned off in settings.
                boolean onPitoButton = sharedPref.getBoolean("pito", true);
                if (onPitoButton) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean onVozButton = sharedPref.getBoolean("voz", true);
                if (onVozButton) {
                    String voiceBefehl = ejercicioName;
                    ttsManager.initQueue(voiceBefehl);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this,MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next workout screen does not return here.
                finishAffinity();

            }
        }.start();

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the flag is set, but the timer stops either way at
                // its next tick. Dismissing the dialog leaves the countdown paused until continue
                // is tapped.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running out while the share chooser is on
                // top.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Also called from onStart through performClick, so an automatic resume announces
                // itself too.
                boolean onVozButton = sharedPref.getBoolean("voz", true);
                if (onVozButton) {
                    String voiceBefehl = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceBefehl);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled. The new timer starts from the last value
                // an active tick saved, so a countdown paused at 4300 ms restarts with 4300 ms.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels whichever timer is still running, so tapping continue during an
                    // active countdown does not leave two timers updating the views.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, running on the time that was
                // left.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {

                            // Same self-cancel rule as the first timer, so a later pause or cancel
                            // stops this replacement as well.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean onPitoButton = sharedPref.getBoolean("pito", true);
                        if (onPitoButton) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceBefehl = ejercicioName;
                            ttsManager.initQueue(voiceBefehl);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this,MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa2=findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the label and bar freeze at their last tick until continue
                // rebuilds the timer.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean onVozButton = sharedPref.getBoolean("voz", true);
                if (onVozButton) {
                    String voiceBefehl = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceBefehl);
                }
            }
        });

        ImageView anterior=findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the current timer at its next tick and keeps onStop
                // from scheduling a resume after navigating away.
                isCanceled = true;

                boolean onVozButton = sharedPref.getBoolean("voz", true);
                if (onVozButton) {
                    String voiceBefehl = ejercicio0Name;
                    ttsManager.initQueue(voiceBefehl);
                }

                Intent intent = new Intent(Pause_6.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this screen is closed when
                // stepping back to the previous exercise.
                finish();
            }
        });

        ImageView siguiente=findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean onVozButton = sharedPref.getBoolean("voz", true);
                if (onVozButton) {
                    String voiceBefehl = ejercicioName;
                    ttsManager.initQueue(voiceBefehl);
                }

                Intent intent = new Intent(Pause_6.this,MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Skips the rest of the countdown and goes straight to the same screen that
                // onFinish opens.
                finish();
            }
        });

        //SetUp Interstitial Ad ----------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is not used.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining, which
            // onStop left at its last ticked value.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume; one the user
        // paused stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away instead of waiting for the next tick, since isPaused is set on
            // the line above.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so back never closes the screen directly; it asks for confirmation
        // and pauses the countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Instantiated only for its side effect: the constructor builds, wires and shows the
     * confirmation dialog, and the object is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes the dialog just like its
            // close and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine's activity before this one finishes, so the user lands
                    // there after exiting.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                    // Unsubscribed users, whose monthly flag is false, see the interstitial; when
                    // the flag is true, no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Display interstitial ads if no subscription purchased
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so a tick that arrives before the activity
                    // is gone stops the timer instead of updating it.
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

    private void requestNewInterstitial() {
        // The test device id is added to every request, both here and for the banner.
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
        // The listener is attached after the load request; both callbacks are empty.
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
        // The banner is forwarded the activity's pause, resume and destroy calls so it suspends
        // and releases its work along with the activity.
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
