/*
 * Runs a ten-second get-ready countdown before an exercise, showing the exercise's animated GIF,
 * title and a progress bar, then moves on to the M4 screen when time runs out. A CountDownTimer
 * drives the number and the bar. The pause, info, share and close actions only set isPaused; the
 * next tick sees that flag and cancels the timer, so timeRemaining keeps the last running value.
 * The play button builds a new timer from timeRemaining, and onStop and onStart reuse that path to
 * halt and resume the countdown when the screen goes out of view. Subscription flags in a private
 * preferences file decide whether ads load or show, while the default preferences switch the
 * whistle and the spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity{

    /**
     * Name of the private file that holds the subscription flags, kept apart from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both ad request builders below to register that device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every action that should halt the countdown; a running timer checks it on each tick
     * rather than being stopped at once.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown abandoned by back, next or exit, so onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the play button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, telling the next onStart to resume it
     * once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE; each call looks up the same named file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String _subscribe_item_id) {
        return getPreferenceObject().getBoolean(_subscribe_item_id, false);
    }

    public void saveSubscribeItemValueToPref(String _subscribe_item_id,
                                             boolean status) {
        // commit writes to storage synchronously before returning.
        getPreferenceEditObject().putBoolean(_subscribe_item_id, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags the pause before the info dialog opens, so the
                // countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel2Entreno3(P4.this);
            }
        });

        // The z78 name is spoken by the back button, while the z01 name, description and GIF
        // describe the exercise shown here and announced on moving forward.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        // Final copies so the click listeners below can capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(title);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset can't be opened,
            // the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagenId = (ImageView) findViewById(R.id.image);
        imagenId.setImageResource(R.drawable.clases_05);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //pausar todo
                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vid);
                startActivity(intent);
            }
        });



        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner and no ad is loaded; the inner checks set the same
        // GONE state. Any other case loads the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it also sets the divisor in the progress formula below.
        String durationStr = "10";
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating half a turn draws the bar mirrored, so it drains from the other side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Spoken cues below are queued through this manager, set up before the timer starts.
        ttsManager.init(P4.this);

        // 10 seconds becomes 10000 ms, with a tick requested every 100 ms.
        long startTime = duration*1000;
        long interval = 100;


        countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled screen makes the tick call cancel instead of updating,
                // which leaves timeRemaining at its last running value.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time to 0 to 100: with 10 s, 4500
                    // ms left gives 4500 / 100 = 45, while the label shows 4500 / 1000 = 4.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); //Progreso del tiempo!
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }
            public void onFinish() {
                // Both sound settings count as on when their keys are missing.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P4.this.getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = ejercicioName;
                    ttsManager.initQueue(pause);
                }
                progressBar.setProgress(0);

                // M4 is started before finishAffinity, which then closes this activity and those
                // beneath it in the task; the zero transition removes the screen-change animation.
                Intent cuenta = new Intent(P4.this, M4.class);
                startActivity(cuenta);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog handles leaving; pausing here halts the countdown while it is open.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser lets the user pick which app receives the plain-text share.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached through performClick from onStart, so the "continue" cue plays on
                // an automatic resume too.
                if(sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused=false;
                isCanceled=false;
                // Restarts from the saved remainder: a pause at 4500 ms resumes with 4500 ms left
                // and the bar continues from 45.
                long startTime = timeRemaining;
                long interval = 100;


                // Any earlier timer is cancelled first so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, interval) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, keeping the bar
                            // proportional to the original 10 seconds instead of the shorter
                            // restart.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String elemento = ejercicioName;
                            ttsManager.initQueue(elemento);
                        }
                        progressBar.setProgress(0);

                        Intent cuenta = new Intent(P4.this, M4.class);
                        startActivity(cuenta);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; timeRemaining is kept so the play button can resume from
                // it.
                gifImageView.stopAnimation();
                isPaused=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pauseS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseS);
                }
            }
        });
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from arranging a resume while the next
                // screen opens.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String elem = ejercicio0Name;
                    ttsManager.initQueue(elem);
                }

                // Unlike the timer's end, finish closes only this activity.
                Intent cuenta = new Intent(P4.this, M3.class);
                startActivity(cuenta);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String elemNext = ejercicioName;
                    ttsManager.initQueue(elemNext);
                }
                // Skips the rest of the countdown and opens M4 directly, closing only this
                // activity.
                Intent cuenta = new Intent(P4.this, M4.class);
                startActivity(cuenta);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is shown only from the exit dialog; it is loaded here so one can be
        // ready by then.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load so another ad is available afterward.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap reuses the play handler, which resumes from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; one already paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it opens the exit dialog and
     * pauses the countdown.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Creating an instance builds and shows the exit confirmation at once. Neither the close icon
     * nor the continue button restarts the timer, so the user resumes with the play button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Closes this screen and those beneath it in the task, then opens C5N2E3.
                    finishAffinity();
                    Intent principal = new Intent(getApplicationContext(),C5N2E3.class);
                    startActivity(principal);

                    // show interstitial ad only for users without the monthly subscription
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        // A monthly subscriber sees no interstitial; these inner reads have no
                        // effect on what is shown.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        // Reached only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from arranging a resume as the screen goes away.
                    isCanceled=true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });
            dialog.show();


        }
    }


    private void setUpBottomBanner() {

        // Only reached when the monthly flag is false; the request is built with the test device
        // registered.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing events do nothing here.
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
        // The banner's lifecycle follows the activity even when it was hidden and never loaded.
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
    private void requestNewInterstitial() {
        // Each call builds a fresh request and starts a new load into the same InterstitialAd.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
