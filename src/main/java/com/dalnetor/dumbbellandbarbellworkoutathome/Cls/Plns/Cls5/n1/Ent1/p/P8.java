/*
 * Runs one timed exercise screen: onCreate loads the exercise strings and GIF asset, then starts a
 * 45-second countdown that refreshes a number and a progress bar every 100 ms and, when it ends,
 * can whistle and speak before opening M8. Every button, the close dialog and the lifecycle
 * callbacks share the isPaused and isCanceled flags; once either is set, the running timer cancels
 * itself on its next tick. timeRemaining keeps the last ticked value so the continuar button can
 * build a new timer from it. onStop and onStart use resumeOnStart to pause and resume while the
 * screen is hidden. Subscription flags in the MyPrfDB preferences decide whether the banner loads
 * and whether leaving shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Names the preference file that holds the subscription flags. The pito and voz settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The progress formula also uses it as its base.
     */
    private int duration;

    // AdMob test device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    /**
     * While true, each tick cancels the timer instead of updating the views. Only the continuar
     * handler clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through a button or the exit dialog, so that onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    // Tts variables
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Using the application context keeps the lookup independent
     * of this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here makes the countdown stop on its next tick, and it stays stopped
                // until continuar is pressed.
                isPaused = true;
                DialogInfoClases5Nivel1Entreno1 infoClass = new DialogInfoClases5Nivel1Entreno1(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
         ejercicioVideo = "rOmAC7jScvU";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Load exercise detail
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the APK assets into memory, because GifImageView takes raw
            // bytes. If reading fails, the view stays empty but the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView num = findViewById(R.id.ejer8);
        num.setImageResource(R.drawable.ic_ejercicios);
        num.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Exercise info
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // The listener captures the final copies made above, so it sends the values fixed at this
        // point in onCreate.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent show = new Intent(P8.this, DetailActCls.class);
                show.putExtra("titulo", titulo0);
                show.putExtra("desc", desc);
                show.putExtra("gif", gif);
                show.putExtra("video", video);
                startActivity(show);
            }
        });

        // AdMob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // With the monthly flag set, the banner is hidden. Without it, setUpBottomBanner loads an
        // ad.
        boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedBiYearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView descr = findViewById(R.id.textPausa);
        descr.setText(R.string.preparate);


        // The sound and voice switches come from the default shared preferences, not from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it empties toward the opposite end from its
        // normal fill direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds gives 45000 ms. The multiplication is done in int before widening, which is
        // harmless at this size.
        long d = (duration * 1000);
        // timer

        countDownTimer = new CountDownTimer(d, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / 450 here: 45000 gives 100, 22500 gives 50 and 449 gives
                    // 0. The text shows whole seconds rounded down, so 44999 ms shows 44.
                    int j = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(j);
                    // This is recorded only on unpaused ticks, so after a pause it holds the time
                    // at the last visible update.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops itself from inside its own tick
                    // instead of being stopped by the button handlers.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both announcements default to on when the setting has never been saved.
                boolean sound = sharedPref.getBoolean("pito", true);
                if (sound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean audio = sharedPref.getBoolean("voz", true);
                if (audio) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                progressBar.setProgress(0);

                Intent intent1 = new Intent(P8.this, M8.class);
                startActivity(intent1);
                P8.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so M8
                // starts on a cleared stack.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new P8.DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resumes by replacing the timer instead of restarting it. onStart also triggers this
        // handler through performClick.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean audio = sharedPref.getBoolean("voz", true);
                if (audio) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only the time left, for example 20000 ms after a pause at
                // that point.
                long d = timeRemaining;

                // If the old timer were still running, both would update the same views and both
                // could reach onFinish and start M8 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(d, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a timer resumed at
                            // 20000 ms shows 44. That matches the bar position before the pause.
                            int j = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(j);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This path announces the next exercise. Like the first timer, it follows
                        // the "pito" and "voz" settings.
                        boolean sound = sharedPref.getBoolean("pito", true);
                        if (sound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);

                        Intent intent1 = new Intent(P8.this, M8.class);
                        startActivity(intent1);
                        P8.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is canceled on its next tick, and timeRemaining keeps the value for
                // continuar.
                isPaused = true;
                boolean audio = sharedPref.getBoolean("voz", true);
                if (audio) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop, which runs after finish, from arranging
                // a resume on a screen that is closing.
                isCanceled = true;
                boolean audio = sharedPref.getBoolean("voz", true);
                if (audio) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent1 = new Intent(P8.this, M7.class);
                startActivity(intent1);
                P8.this.overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, finish() closes only this activity and leaves the
                // rest of the task in place.
                finish();
            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean audio = sharedPref.getBoolean("voz", true);
                if (audio) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent1 = new Intent(P8.this, M8.class);
                startActivity(intent1);
                P8.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one is closed, so the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first load, so an ad can be ready before the exit dialog is used.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Resume playback
        gifImageView.startAnimation();
        // The flag is cleared before performClick, so a resume happens once for each stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Running the continuar handler rebuilds the timer from timeRemaining and, with voz
            // on, speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the timer was running. A screen paused by the user stays paused when it
        // comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pause playback
        gifImageView.stopAnimation();
    }


    /**
     * super is not called, so the back key never leaves directly. It pauses the countdown and asks
     * through the dialog instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new P8.DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests a banner with the test-device setting from DEVICE_ID. The listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed even when it is hidden. The null checks
        // guard calls made before onCreate assigns it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time. The ad listener and onCreate both call this to keep an
     * interstitial loading.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * All of its work happens in the constructor, which builds and shows the dialog. Callers
     * discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key dismisses it the same way as the
            // close and continue buttons.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses the dialog. The countdown stays paused until the continuar
            // button on the screen is pressed.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task and opens C5N1E1, so the workout is abandoned instead of
                    // paused.
                    finishAffinity();
                    Intent intent1 = new Intent(getApplicationContext(), C5N1E1.class);
                    startActivity(intent1);

                    boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribedMonthly) {
                        boolean isSubscribedBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribedBiYearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Only users without the monthly flag see the interstitial. It is shown on
                        // top of the newly started activity.
                        mInterstitialAd.show();
                    }
                    // Keeps onStop, which runs as the screen is left, from arranging a resume.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
