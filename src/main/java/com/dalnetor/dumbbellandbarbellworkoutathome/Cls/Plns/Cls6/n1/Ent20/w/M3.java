/*
 * Runs one 35-second timed exercise screen. It shows the exercise title, a looping GIF read from
 * assets, a seconds counter and a draining progress bar, then moves to P4 when the count reaches
 * zero. Pause, continue, previous (P3), next (P4), info, share and exit controls all work through
 * the shared isPaused and isCanceled flags, which the running timer checks on each tick. Pausing
 * leaves timeRemaining at the last ticked value, so continuing can start a fresh timer from that
 * point. Spoken cues and a whistle are switched by default-preference flags, while ads depend on
 * subscription booleans kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * File for the subscription booleans, opened in mode 0 (private); the voice and whistle
     * switches come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the timer is not stopped directly but
     * cancels itself on its next tick that sees this flag true.
     */
    private boolean isPaused = false;

    private InterstitialAd mInterstitialAd;
    /**
     * Updated by each active tick with millisUntilFinished; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0; //in millisecond
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so that onStart can restart it by simulating
     * a continue press.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Set when the user leaves through previous, next or exit; like isPaused it makes the next
     * tick cancel the timer, and continue clears it again.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView activityClaseInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown; the timer stays stopped
        // until continue is pressed.
        activityClaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(M3.this);
            }
        });
        // ejercicioNext is the name spoken when this step ends or the next button is used.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z55);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before display; if the asset can't be read, no
        // animation appears and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // These copies are captured by the listener below: desc holds the exercise name, sent as
        // "titulo", and title holds the description, sent as "desc".
        final String desc = ejercicioName;
        final String title = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView info = (ImageView) findViewById(R.id.ejer3);
        info.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the exercise first, so the countdown does not run while
        // that screen is on top.
        linearInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent descripcion = new Intent(M3.this, DetailActCls.class);
                descripcion.putExtra("titulo", desc);
                descripcion.putExtra("desc", title);
                descripcion.putExtra("gif", gifName);
                descripcion.putExtra("video", videoId);
                startActivity(descripcion);
            }
        });

        // Holds the "voz" and "pito" switches, both read with a default of true, so speech and
        // whistle are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds gives millisInFuture = 35000 below and a progress divisor of 350.
        duration = Integer.parseInt("35");

        //Verified Subscriptions
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks set the same visibility again), and when it is false the banner ad is
        // loaded.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue clears both flags before building the new timer; otherwise its first
                // tick would see them set and cancel itself at once.
                gifImageView.startAnimation();

                // Code here executes on main thread after user presses button
                isPaused = false;
                isCanceled = false;

                // Cancels the existing timer so the old and new timers don't both update the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the time left at the last tick, with 100 ms ticks like the first
                // timer.
                countDownTimer = new CountDownTimer(timeRemaining , 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining ms to 100 down to 0: with duration 35, 35000 / 350 =
                            // 100, 17500 / 350 = 50, and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10)) ;
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // On this path timeRemaining is left unchanged, so a later continue
                            // resumes from the last shown value.
                            cancel();
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is assigned later in onCreate, but this runs only on a click, after
                // setup has finished.
                if(sharedPref.getBoolean("voz", true) ) {
                    String sn_resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_resume);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true) ) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // The timer keeps running until its next tick, at most about 100 ms later, and
                // then cancels itself.
                isPaused = true;
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer cancels on its next tick
                // instead of reaching onCountdownFinish and opening P4.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) ) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pause phrase followed by this exercise's own name.
                    ttsManager.initQueue(sn_pause + next);
                }

                Intent activity = new Intent(M3.this, P3.class);
                startActivity(activity);
                // Disables the transition animation so the switch to P3 looks like an in-place
                // change of step.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stop-and-leave sequence as the previous button, but this one announces the
                // next exercise and opens P4.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) ) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(sn_pause + next);
                }

                Intent activity = new Intent(M3.this, P4.class);
                startActivity(activity);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button

                DialogCerrarRutina dialogSingleProcess = new DialogCerrarRutina (M3.this);
                // Constructing DialogCerrarRutina builds and shows the dialog, so the instance
                // needs no further use.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the exercise is
                // paused first.
                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                whatsAppIntent.setType("text/plain");
                String facebookAppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareMessage = facebookAppLink;
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(whatsAppIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the filled part from the opposite end, so the bar drains
        // from that side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must exist before the timer can finish or any voice-enabled button is pressed, because
        // those paths call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, counted down in 100 ms ticks.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // The first run starts right here in onCreate; every later run comes from the continue
        // button.
        countDownTimer = new CountDownTimer(millisInFuture , countDownInterval) {

            // Same tick logic as the continue timer, so pausing and resuming behave the same way
            // whichever timer is active.
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)) ;
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }

            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Loaded now and again after each close, so an ad can be ready when the user exits through
        // the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every return to the foreground, even if the exercise is paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears the flags, creates a timer from
            // timeRemaining and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; if the user had already paused,
        // resumeOnStart stays false and returning does not auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super.onBackPressed(), so the activity is
        // only left through the dialog's exit button.
        DialogCerrarRutina dialogSingleProcess = new DialogCerrarRutina (M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer reaches zero; it ends the step the same way the
     * next button does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays unless "pito" was stored as false.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true) ) {
            String descanso = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            // Speaks the rest phrase followed by the next exercise's name.
            ttsManager.initQueue(descanso + siguiente);
        }

        Intent activity = new Intent(M3.this, P4.class);
        startActivity(activity);

        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * All of the dialog's work happens in its constructor: it builds the window, wires three
     * buttons and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, like the close and continue buttons;
            // isPaused stays true, so the timer remains stopped until the continue control on the
            // screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Exit returns to Clase6Nivel1Entreno20 and shows the interstitial only when
                    // the monthly flag is false; the nested reads don't change the outcome.
                    Intent activity = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(activity);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as cancelled before finishing, so a timer that is still
                    // active stops on its next tick.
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
        }

    }

    private void setUpBottomBanner() {
        // Each banner request is tagged with DEVICE_ID as a test device; the listener callbacks do
        // nothing.
        AdRequest testAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(testAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the AdView so it can resume its refresh.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pauses banner activity while the screen is not in the foreground.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a new request each time it is called, which happens at startup and after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest testAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(testAdRequest);
    }

}
