/*
 * Runs one timed exercise screen. It loads the exercise name, description and an animated GIF from
 * assets, then starts a 40-second countdown that updates a text view and a progress bar. When the
 * countdown ends, it plays a whistle and speaks the next exercise, then replaces itself with P12.
 * The pause, navigation and dialog actions set the shared isPaused and isCanceled flags, and the
 * timer reads them on each tick to cancel itself. Resuming builds a new timer from the saved
 * timeRemaining. Banner and interstitial ads are set up only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both treated as on when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; the timer only notices it on its next
     * tick, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer still ticking cancels itself instead of updating
     * views of a finishing activity.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left, written on every running tick and read by the resume button to start a
     * new timer where the old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it paused a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in their own named file, separate
     * from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id that was never saved, so an unknown subscription counts as not
     * owned.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, flag);
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses the countdown; nothing here unpauses it, so the
                // user must press the resume button afterwards.
                new DialogInfoClases4Nivel2Entreno1(M11.this);

            }

        });



        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        // Name of the following exercise, spoken when moving forward by the right arrow or by the
        // timer finishing.
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // Reads the whole GIF asset into memory because GifImageView takes raw bytes; on
        // IOException the view simply shows no animation and setup carries on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copies the current field values into finals for the detail intent below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ac = new Intent(M11.this, DetailActCls.class);
                ac.putExtra("titulo", titu);
                ac.putExtra("desc", des);
                ac.putExtra("gif", gif);
                ac.putExtra("video", video);
                startActivity(ac);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the progress formula further down depends on this value.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden (the nested
        // checks just hide it again); when it is false the banner ad is loaded.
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


        ImageView continuar;
        continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the saved remaining time, taken before the old timer is cancelled,
                // so the new timer continues from the last tick instead of the full duration.
                final long timeRemaining = M11.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate; both must change together if the
                // display or flag handling changes.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 gives a 0 to 100 scale: with 40 seconds
                            // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int percentageRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageRemaining);
                            M11.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick stops further ticks, leaving
                            // timeRemaining at the last running value for a later resume.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        M11.this.onCountdownFinish();

                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = M11.this.getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, before any click can reach
                    // this line.
                    ttsManager.initQueue(message);
                }

            }

        });

        ImageView pausa;
        pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = M11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }

        });

        ImageView left;
        left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flags are set before navigating so any pending tick cancels the timer rather
                // than touching this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = M11.this.getResources().getString(R.string.pausa);
                    String ejercicio = M11.this.ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(message + ejercicio);
                }

                Intent ac = new Intent(M11.this, P11.class);
                startActivity(ac);
                overridePendingTransition(0, 0);
                // finish removes this screen so going back does not return to a stale countdown;
                // overridePendingTransition(0, 0) suppresses the switch animation.
                finish();
            }

        });

        ImageView rigth;
        rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = M11.this.getResources().getString(R.string.pausa);
                    String ejercicio = M11.this.ejercicioNext;
                    ttsManager.initQueue(message + ejercicio);
                }


                Intent ac = new Intent(M11.this, P12.class);
                startActivity(ac);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose;
        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused even if the user picks continue in it.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes its filled part shrink from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must be initialised before the resume, pause and arrow buttons speak.
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, counted down in 100 ms ticks.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentageRemaining = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageRemaining);
                    M11.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                M11.this.onCountdownFinish();

            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a fresh load, so another ad is ready for the next
        // exit.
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
        // The GIF restarts on every start, even when the user had paused the countdown before
        // leaving.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler so the restored timer and spoken cue follow the
            // same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; a user pause
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit confirmation dialog and pauses the
        // countdown while it is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // The final tick may leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = M11.this.getResources().getString(R.string.pausa);
            String ejercicio = M11.this.ejercicioNext;
            ttsManager.initQueue(message + ejercicio);
        }

        Intent ac = new Intent(M11.this, P12.class);
        startActivity(ac);
        overridePendingTransition(0, 0);
        // Closing this screen after starting P12 makes the timer's end behave like pressing the
        // right arrow, plus the whistle.
        finish();

    }


    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device for the ad library.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so load results and closes have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }


    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity goes away; the banner field stays
            // null-guarded in case layout lookup failed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses banner refresh while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Resumes banner refresh paused in onPause.
            mBottomBanner.resume();
        }
    }

    private void requestNewInterstitial() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads asynchronously; show in the exit dialog only displays an ad if this load has
        // completed.
        mInterstitialAd.loadAd(request);

    }


    /**
     * Holds no state of its own; creating an instance builds, wires and shows the exit
     * confirmation dialog for the given context.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap also dismisses it, with the same effect as
            // the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);


            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it in the task, then the
                    // routine's overview screen C4N2E1 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E1.class));

                    // As with the banner, only the monthly flag matters: a true value skips the
                    // interstitial, and the inner lookups have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so any timer still ticking stops at its
                    // next tick.
                    isCanceled = true;
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown resumes only through
                    // the resume button.
                    dialog.dismiss();

                }
            });


            dialog.show();


        }


    }


}
