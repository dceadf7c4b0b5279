/*
 * Runs a timed preparation countdown before one exercise in a workout sequence, then moves on to
 * the next exercise screen. onCreate shows the exercise's name, its animated GIF and links to a
 * detail screen, then starts a 10-second timer that ticks every 100 ms and updates a text counter
 * and a progress bar. The fields isPaused, isCanceled and timeRemaining are shared by every click
 * handler and both timers: handlers set the flags, and the running timer cancels itself on its
 * next tick. Continuing builds a fresh timer from timeRemaining. Banner and interstitial ads are
 * skipped or shown depending on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in this private preferences file (mode 0 is MODE_PRIVATE), separate
     * from the default preferences that hold the "pito" and "voz" settings.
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
     * Reads a subscription flag by item id; a key that was never saved reads as false, so ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref (String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes to storage synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Name of the previous exercise, spoken when the user steps back to it.
     */
    String ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the progress formulas in both timers divide by duration * 10.
     */
    private int duration;

    private TTSManager ttsManager = null;


    /**
     * When either flag is true, the next timer tick cancels the timer, so a pause takes effect
     * within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; the continue handler restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it pauses a running countdown, so that onStart resumes only a countdown
     * the user did not pause.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Opening the info dialog pauses the GIF and the countdown; only the continue button
        // starts them again.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // GIF asset file name, read from the app's assets folder below.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView tv5 = findViewById(R.id.titulo);
        tv5.setText(ejercicioName);


        // If the asset can't be read, the IOException is caught and the view is left without an
        // animation.
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView series4 = findViewById(R.id.ejer4);
        series4.setImageResource(R.drawable.ic_ejercicios);
        series4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Opening the detail screen pauses this one first, so the countdown does not finish in the
        // background.
        LinearLayout detailL = findViewById(R.id.info);
        detailL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent edit = new Intent(P4.this, DetailActCls.class);
                edit.putExtra("titulo", titulo);
                edit.putExtra("desc", desc);
                edit.putExtra("gif", gif);
                edit.putExtra("video", video);
                startActivity(edit);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the first flag decides: if the monthly flag is set the banner is hidden, otherwise
        // it is loaded, whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timeStr = "10";
        duration = Integer.parseInt(timeStr);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it draw as emptying from the other side as the
        // countdown runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // Start the initial countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); //100 units
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Paused or canceled: stop this timer
                    cancel();
                }
            }

            // The whistle and spoken name default to on when the settings are missing.
            // finishAffinity closes this activity and those below it in the task, so the next
            // screen replaces the sequence.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String textoAleman = ejercicioName;
                    ttsManager.initQueue(textoAleman);
                }
                progressBar.setProgress(0);
                Intent next_page = new Intent(P4.this, M4.class);
                startActivity(next_page);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Opens the quit confirmation and pauses; the dialog's own continue button only dismisses
        // it, so the countdown stays paused until the continue button is pressed.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Pauses before launching the system share chooser with a plain-text store link.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        
        // Cancels any running timer and starts a new one from timeRemaining. Progress still
        // divides by the full duration, so the bar resumes at the same fraction: 4300 ms left
        // restarts at 43.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAleman = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAleman);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start a new timer with the remaining time when continuing
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // 100 units
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save remaining time
                        } else {
                            // Paused or canceled: stop this timer
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAleman = ejercicioName;
                            ttsManager.initQueue(textoAleman);
                        }
                        progressBar.setProgress(0);
                        Intent next_page = new Intent(P4.this, M4.class);
                        startActivity(next_page);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick and keeps
        // the last timeRemaining for continuing.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAleman = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAleman);
                }
            }
        });

        // Both flags are set so a timer still pending stops on its next tick after this activity
        // finishes. Unlike the timers' finish, this uses finish(), which leaves activities below
        // in place.
        ImageView prevPage = findViewById(R.id.left);
        prevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoEjercicio = ejercicio0Name;
                    ttsManager.initQueue(textoEjercicio);
                }

                Intent next_page = new Intent(P4.this, M3.class);
                startActivity(next_page);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        // Skips the rest of the countdown and goes straight to the same screen the timer opens
        // when it finishes.
        ImageView nextPage = findViewById(R.id.right);
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoEjercicio = ejercicioName;
                    ttsManager.initQueue(textoEjercicio);
                }

                Intent next_page = new Intent(P4.this, M4.class);
                startActivity(next_page);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        // An interstitial is loaded now and reloaded each time one is closed, so one can be ready
        // when the user quits.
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

    /**
     * Resuming through performClick reuses the continue handler, so the spoken continue prompt
     * also plays if the "voz" setting is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that is actually running is paused and marked for resume. A countdown the
     * user paused stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly; it pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {

       new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the quit confirmation in its constructor; callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The X button and the continue button only dismiss the dialog; neither restarts the
            // countdown.
            ImageView buttonX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonX.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Quitting closes the workout activities, opens the plan's start screen, and shows the
            // interstitial when the monthly subscription flag is not set. isCanceled stops any
            // remaining timer ticks.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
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
    //Banner
    private void setUpBottomBanner() {

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(DEVICE_ID);
        AdRequest request = builder.build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * The banner is forwarded lifecycle calls; the null check guards the case where the view is
     * not in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //Interstitial
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a fresh request each time; called once from onCreate and again after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(DEVICE_ID);
        AdRequest request = builder.build();
        mInterstitialAd.loadAd(request);
    }


}
