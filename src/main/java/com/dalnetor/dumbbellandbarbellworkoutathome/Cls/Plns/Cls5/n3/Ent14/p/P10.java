/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and a looping
 * GIF, counts down 40 seconds on a label and a progress bar, then moves on to M10. The countdown
 * state is shared: isPaused and isCanceled are set by the pause, info, share, close, back and
 * navigation controls, and each running timer cancels itself on its next tick once either flag is
 * set. timeRemaining keeps the last tick's value so that the continue button can start a fresh
 * timer from there. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and resume it afterwards. Subscription flags decide whether ads show, and the
 * default preferences "pito" and "voz" switch the whistle and the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Subscription flags live in this separate preference file, opened in private mode (0), apart
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchasekey) {
        return getPreferenceObject().getBoolean(purchasekey, false);
    }
    public void saveSubscribeItemValueToPref(String purchasekey, boolean value) {
        getPreferenceEditObject().putBoolean(purchasekey, value).commit();
    }

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown on its next tick and is cleared only by continue. isCanceled
     * marks that the user left the step.
     */
    private  boolean isPaused = false;
    private  boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes only that case and not a
     * countdown the user had paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog pauses the GIF and the countdown. The timer stays paused after
        // the dialog closes, until continue is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(P10.this);
            }
        });



        // ejercicio0Name is spoken when going back to M9, and ejercicioName when moving on to M10.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // The GIF is read fully from assets. A missing file is silently skipped, and the later
        // stop and start calls still run on the empty view.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageViewEjer = findViewById(R.id.ejer10);
        imageViewEjer.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewClase = findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_05);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout linLayoutInfo = findViewById(R.id.info);
        linLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // The banner is hidden whenever the monthlyId flag is true, whatever the other two flags
        // hold; only when it is false is an ad requested.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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



        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);



        // Sound settings are read at each cue with true as the default, so the whistle and voice
        // stay on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds. A value of 40 gives millisInFuture 40000, and it also sets the
        // divisor used for the progress percentage.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn from the opposite direction as progress
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = ((long) duration * 1000);

        // The timer ticks every 100 ms. The label shows whole seconds by integer division, so
        // 39950 ms left shows "39".
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the exercise time still left
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                    // gives 50. The resumed timer below uses the same divisor, so the bar carries
                    // on from where it stopped instead of refilling.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    // Instead of skipping the update, a paused or canceled timer cancels itself,
                    // which leaves timeRemaining at the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {



                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                   ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                // Moves to M10 without a transition. finishAffinity() then closes this activity
                // along with those below it in the task, so back from M10 cannot return to this
                // step.
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        };
        countDownTimer.start();




        ImageView closeClases = findViewById(R.id.buttonClose);
        closeClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P10.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Continue starts a new timer covering only timeRemaining. onStart also fires it through
        // performClick after the screen was hidden.
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;

                // The previous timer is canceled first so that two timers never update the label,
                // bar and timeRemaining at once, for example when continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }

                    // Ends the step the same way as the first timer: cues, an empty bar, then M10
                    // with finishAffinity().
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();


            }

        });



        // Pause only sets the flag and stops the GIF; the running timer notices on its next tick,
        // within 100 ms, and cancels itself.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }

        });




        // Goes back to M9 and speaks the previous exercise name. finish() closes only this
        // activity, unlike the finishAffinity() used when the countdown ends.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }

        });


        // Goes to M10 as if the countdown had ended, but without the whistle and with finish()
        // instead of finishAffinity().
        final ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });




            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            // Every close requests a new ad, so one can be ready for the next exit.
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
        // onStart also runs on first launch, where resumeOnStart is still false, so only the GIF
        // is restarted.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue listener, so it also speaks the continue cue when
            // voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume here; one the user had already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the GIF and countdown.
        new P10.DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Each request names the DEVICE_ID test device; the loaded ad is shown later from the exit
     * dialog.
     */
    private void requestNewInterstitial()
    {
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
        if (mBottomBanner !=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner !=null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * An inner class, so its listeners can reach this activity's finishAffinity, startActivity,
     * subscription lookup and isCanceled directly. As with the info dialog, constructing it shows
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and "continuar" only dismiss the dialog; the countdown stays paused until the
            // screen's own continue button is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit closes this task's stack, starts C5N3E14, and shows the interstitial
                    // unless monthlyId is set. isCanceled is then set but keeps onStop from
                    // scheduling a resume only together with isPaused, which the caller already
                    // set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

}
