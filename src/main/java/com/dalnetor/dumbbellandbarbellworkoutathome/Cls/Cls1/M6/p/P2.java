/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF from assets, counts down
 * 40 seconds on a text view and a progress bar, then plays a whistle and speaks a name depending
 * on preferences before moving on to M2. Pausing works through flags: buttons and lifecycle
 * callbacks set isPaused or isCanceled, and each running timer cancels itself on its next tick
 * when it sees those flags or a newer timerId. The continue button starts a fresh timer from the
 * last recorded timeRemaining, and onStop and onStart use resumeOnStart to pause and resume the
 * workout when the screen is hidden. A bottom banner and an interstitial shown on exit depend on a
 * subscription flag stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The fields below are shared between the anonymous timers and the listeners created in onCreate,
 * which read and write them directly.
 */
public class P2 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left as of the most recent tick of the valid timer; continue restarts from this
     * value.
     */
    private long timeRemaining;
    /**
     * Length of the countdown in seconds; it is also the base of the progress formula in the tick
     * handlers.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it by simulating
     * a continue press.
     */
    private boolean resumeOnStart = false;
    /**
     * Timer generation counter: the first timer is valid only while this is 0, and each continue
     * press increments it and captures the new value, so only the timer holding the current value
     * updates the view or finishes.
     */
    private int timerId = 0;
    private TTSManager ttsManager = null;

    /**
     * Preferences file holding the subscription flags; mode 0 keeps it private to the app.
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
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously before returning; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }


    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z03);
        ejercicioDesc = getResources().getString(R.string.Desc_z03);
        ejercicioGif = ("z03.gif");
        ejercicioVideo = ("x08sjIS7Q-Y");

        final TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
             // The asset is read fully into memory because the view takes raw bytes; if opening or
             // reading fails, the exception is swallowed and no bytes are set.
             try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {
    }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_01);

        // Final copies let the anonymous listener below capture the values it passes to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing before leaving lets the running timer cancel itself on its next tick;
                // only continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set, whatever the other two flags
        // hold; only when the monthly flag is unset is the banner loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The sound and speech switches come from the default preferences, not from MyPrfDB; both
        // count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed duration parsed from a string; timerDuration below becomes 40 * 1000 = 40000 ms.
        String durationStr = "40";
        duration = Integer.parseInt(durationStr);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the reverse of its default direction.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timerDuration = duration * 1000;
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses, then opens the DC1ActM6 dialog; the timer stays stopped until continue is
        // pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM6(P2.this);
            }});
        // Initial countdown with 100 ms ticks, valid only while timerId is still 0.
        new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timerId == 0 && !isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress as a percentage of the full duration: duration * 10 is 400 ms per
                    // percent, so 40000 ms left gives 100 and 20000 ms gives 50. Continued timers
                    // use the same formula, so the bar stays relative to the full 40 s.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling instead of skipping the update means a paused timer never comes
                    // back; continue must create a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A superseded timer must not run the transition, otherwise the next screen could
                // be started twice.
                if (timerId != 0) {
                    return;
                }
                // The whistle and the spoken name are each played unless the user switched them
                // off.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent nextScreenIntent = new Intent(P2.this, M2.class);
                startActivity(nextScreenIntent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from M2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close icon shows the exit confirmation and pauses; dismissing the dialog leaves the
        // workout paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the workout, then offers a plain-text store link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }});

        ImageView reiniciarButton = findViewById(R.id.continuar);
        reiniciarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Spoken cue for continuing; the timer itself restarts from timeRemaining below.
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured at press time; as the new timer ticks, it updates the field, not this
                // local copy.
                long timeRemaining = P2.this.timeRemaining;
                final int id = ++timerId;
                // Each press of continue starts a new timer. Any earlier one cancels itself on its
                // next tick, as it is no longer the latest.
                new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Besides the shared pause and cancel flags, the captured id must still be
                        // the latest, so a double press leaves only one live timer.
                        if (id == timerId && !isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            P2.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's finish: only the newest timer triggers
                        // the transition.
                        if (id != timerId) {
                            return;
                        }
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent nextScreenIntent = new Intent(P2.this, M2.class);
                        startActivity(nextScreenIntent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausarButton = findViewById(R.id.pausa);

        // Pause only sets the flag; the timer stops on its next tick and keeps timeRemaining for
        // continue.
        pausarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }}});
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops whichever timer is running before the user moves back
                // to M1; finish, unlike finishAffinity, removes only this screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}
                Intent nextScreenIntent = new Intent(P2.this, M1.class);
                startActivity(nextScreenIntent);
                overridePendingTransition( 0, 0);
                finish();
            }});

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips ahead to M2 without waiting for the countdown; unlike the timer finish, it
                // plays no whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                Intent nextScreenIntent = new Intent(P2.this, M2.class);
                startActivity(nextScreenIntent);
                overridePendingTransition( 0, 0);
                finish();
            }});



        //Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // The listener reloads after each close so that a new ad is requested for the next time
        // the exit dialog is confirmed.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }});
        // The first load happens here regardless of the subscription flags.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is false, so no extra timer
        // starts. After onStop has paused a running timer, clicking continue restarts it from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resuming; a timer the user paused stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back is intercepted: instead of leaving, it asks for confirmation and pauses the workout.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Ads
    private AdView mBottomBanner;

    /**
     * Identifier passed to addTestDevice in both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Called only when the monthly flag is unset; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // BANNER
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * The lifecycle methods below forward the activity's state to the banner so that it resumes,
     * pauses and is released along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();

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

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation, built and shown entirely from its constructor; each caller also pauses
     * the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; neither restarts the timer, which
            // waits for the continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving starts C1ActM6 and shows the interstitial only when the monthly flag is
            // unset.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        mInterstitialAd.show();
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                    // Cancelling makes any running timer stop on its next tick, so it cannot
                    // launch M2 after this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }}}
