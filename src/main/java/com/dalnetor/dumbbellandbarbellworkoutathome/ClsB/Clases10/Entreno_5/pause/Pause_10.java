/*
 * Runs a 60-second countdown before the next exercise, showing that exercise's name and GIF, then
 * moves on to MainActivity10 when time runs out. A CountDownTimer updates a timer label and a
 * progress bar every 100 ms and stores what is left in timeRemaining. Buttons pause it by setting
 * isPaused, or leave by also setting isCanceled, and the tick callback cancels the timer once
 * either flag is set. Resuming builds a fresh timer from timeRemaining, both from the continuar
 * button and from onStart after onStop halted a running countdown. Voice prompts and the whistle
 * follow the "voz" and "pito" default preferences, while subscription flags in a separate
 * preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also forms the progress divisor duration * 10, so it must
     * stay nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Setting this flag is how the countdown is stopped: the running timer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away through left, right or the exit dialog. continuar clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick, and is the starting length of the
     * replacement timer built in continuar.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by onStart to resume it
     * once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;


    /**
     * Subscription flags live in the private file PREF_FILE (mode 0 is MODE_PRIVATE). The voice
     * and whistle settings are read from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so with no stored flag the user counts as unsubscribed and ads
     * are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation cannot recreate the activity, which would rerun
        // onCreate and start a new countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicios
        ejercicio0Name = getResources().getString(R.string.man_m1_5);
        // ejercicioName and the description, GIF and video below all describe the upcoming
        // exercise. ejercicio0Name is only spoken when the left arrow goes back.
        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        ejercicioVideo = "92NOG_GGx1Y";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // A missing asset just leaves the GIF empty
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // These local copies are what the info listener captures and sends as extras to
        // DetailActCls.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown first. Because isPaused is already true
                // when onStop runs, coming back from DetailActCls does not auto-resume, and the
                // user must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent act = new Intent(Pause_10.this, DetailActCls.class);
                act.putExtra("titulo", titulo2);
                act.putExtra("desc", desc2);
                act.putExtra("gif", gif2);
                act.putExtra("video", video2);
                startActivity(act);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Banner visibility rests on the monthly flag alone. When it is true the banner ends GONE
        // whatever the other two flags hold, and when it is false the banner is loaded.
        boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_10.this);
        // duration is 60, which gives millisInFuture = 60 * 1000 = 60000 ms, with a tick every 100
        // ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the side from which its shrinking fill drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is enough to show it, and the countdown stays paused
                // behind it.
                DialogInfoClase9Entreno1 cuadro = new DialogInfoClase9Entreno1(Pause_10.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Either flag stops this timer from inside its own tick, within one 100 ms
                // interval. timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a 0–100 scale. The divisor is 60 * 10 = 600, so 60000
                    // ms gives 100 and 30000 ms gives 50; the label shows whole seconds, so 35400
                    // ms shows "35".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistles and announces the upcoming exercise, then opens MainActivity10 without a
            // transition. finishAffinity also finishes the activities below this one with the same
            // affinity, so back cannot return to this countdown.
            public void onFinish() {

                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ttsIntroduce = ejercicioName;
                    ttsManager.initQueue(ttsIntroduce);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Closing pauses the countdown and asks for confirmation. Dismissing the dialog leaves the
        // countdown paused until continuar is pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown before the chooser opens, so onStop will not
                // schedule an automatic resume.
                gifImageView.stopAnimation();
                isPaused = true;
                String app_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ttsIntroduce = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsIntroduce);
                }
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see isPaused and cancel at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from timeRemaining with a fresh timer, after the old one is cancelled.
                // Its onFinish follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 60, so the same formula carries on from the bar's
                            // last position; for example, 20000 ms left gives 33.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Same ending as the first timer's onFinish; the two copies have to be changed
                    // together.
                    public void onFinish() {
                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String ttsIntroduce = ejercicioName;
                            ttsManager.initQueue(ttsIntroduce);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the next tick cancels the timer, and timeRemaining
                // keeps the last value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ttsIntroduce = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsIntroduce);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and stops onStop from scheduling a resume.
                // The screen then goes back to MainActivity9 and closes with finish(), not
                // finishAffinity as at the end of the countdown.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ttsIntroduce = ejercicio0Name;
                    ttsManager.initQueue(ttsIntroduce);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown with no whistle, going to the same
                // MainActivity10 the countdown's end opens.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ttsIntroduce = ejercicioName;
                    ttsManager.initQueue(ttsIntroduce);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is requested here and requested again after each close through
        // onAdClosed, so the exit dialog has a fresh ad to show.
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
        // onStart and onStop drive the GIF. Coming back to the screen resumes a countdown paused
        // by onStop, not one the user paused.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click, so a later onStart cannot resume twice.
        // performClick runs continuar's whole handler, including its spoken "sn_weiter" prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted and flagged here. The current timer is
        // cancelled directly, and timeRemaining keeps the last tick's value.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses and opens the exit dialog, whose salir button is the
     * way out.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Being an inner class lets the dialog's handlers reach the activity's flags, preferences and
     * interstitial, and its constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continuar button below only dismiss the dialog. The countdown
            // stays paused until the activity's own continuar is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Clase10ActivityEntreno5. isCanceled then stops the timer on its next
                    // tick, and the dialog is dismissed and this activity finished.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks for the other flags take no action.
                    boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthly) {
                        boolean isBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiYearly) {
                            boolean isYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isYearly) {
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
     * Builds a request with addTestDevice(DEVICE_ID) and starts loading. It is called once from
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestFull = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestFull);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so banner events trigger nothing here.
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {}
                    @Override
                    public void onAdClosed() {}
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, pause and destroy are passed on to the banner, so its ad refresh follows the
        // activity's lifecycle.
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
