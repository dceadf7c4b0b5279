/*
 * Runs a 25-second countdown screen for one workout step, showing an exercise's title and looping
 * GIF, then moves on to M6 when time runs out. Pausing is cooperative: each control that should
 * halt the clock sets isPaused or isCanceled, and the running timer cancels itself on its next
 * tick while timeRemaining keeps the last shown value. The continue button replaces the timer with
 * a fresh one built from timeRemaining, and onStop and onStart use resumeOnStart to pause and
 * resume when the screen leaves and returns. Whistle and spoken cues depend on the default
 * preferences "pito" and "voz", while ads appear unless the monthly subscription flag is stored in
 * MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.DialogInfoClases6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress math, where duration*10 turns
     * milliseconds left into the bar value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back actions; the timer reads it on each tick and
     * cancels itself, so a pause takes effect within one tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward M5 or M6 or exiting the routine; like isPaused it stops the timer on
     * its next tick, and onStop skips its auto-pause when it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop paused a running countdown, so onStart knows to resume it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Hidden in onCreate so they do not appear on this screen.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Preferences file holding subscription flags keyed by the SubsActivity ids; opened with mode
     * 0, the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any id never saved, so a fresh install counts as unsubscribed and sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemCode) {
        return getPreferenceObject().getBoolean(itemCode, false);
    }

    public void saveSubscribeItemValueToPref(String itemCode, boolean isSubscribed) {
        // commit writes synchronously on the calling thread; its boolean result is not used.
        getPreferenceEditObject().putBoolean(itemCode, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only, so rotating the device does not recreate the activity and start the
        // countdown again from 25 seconds in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other overlay actions, this only flags the pause; the countdown stays
                // halted after the info dialog closes until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno21(P6.this);
            }
        });

        // ejercicio0Name is announced when going back to M5; ejercicioName is shown as the title
        // and announced when advancing to M6 or when time runs out.
        ejercicio0Name = getResources().getString(R.string.z88);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name of the GIF, also passed to DetailActCls as the "gif" extra.
        ejercicioGif = "z15.gif";
        ejercicioVideo ="SzlE8B9SV6U";

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory for the GIF view; if it cannot be opened nothing is
        // shown and no animation starts, but the countdown still runs.
        String file_name = ejercicioGif;
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(file_name));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // stop loading...
        }

        ImageView barraInferior = (ImageView) findViewById(R.id.ejer6);
        barraInferior.setImageResource(R.drawable.ic_ejercicios);
        barraInferior.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener can capture them for the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens over this one without finishing it; on return the timer
                // remains paused because isPaused was set.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored true the banner is hidden, and the biyearly and yearly
        // checks inside leave it hidden; without the monthly flag a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches read below, both treated as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds, giving a starting time of 25000 ms.
        duration = Integer.parseInt("25");
        // init view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it drains in the opposite direction as the
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS

        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call in the timer or buttons.
        ttsManager.init(this);
        long time = duration * 1000;
        // First countdown: 25000 ms with 100 passed as the tick step; onTick refreshes the text
        // and bar, onFinish moves on.
        countDownTimer = new CountDownTimer(time, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how pauses reach this timer; the flags are
                // checked only here.
                if(isPaused|| isCanceled){
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                }
                else{
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With 25000 ms left the text shows 25 and progres is 25000/250 = 100; with
                    // 12500 ms left it shows 12 and 50, since both divisions truncate.
                    int max = duration*10;
                    int progres = (int)(millisUntilFinished / (max));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle plays unless "pito" is stored false.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String titulo = ejercicioName;
                    // Announces ejercicioName as the screen hands over to M6.
                    ttsManager.initQueue(titulo);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M6 cannot return here or to earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor; the timer halts on its next
                // tick.
                new DialogCerrarRutina(P6.this);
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
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter string as the resume cue when "voz" is on.
                if (sharedPref.getBoolean("voz", true)){
                    String titulo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(titulo);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isCanceled = false;
                //Resume from the previous remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from driving the same views when
                    // continue is tapped while the clock is still running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but seeded with timeRemaining;
                // paused at 9400 ms, it resumes at 9400 and the bar starts at 9400/250 = 37.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused|| isCanceled){
                            cancel();
                        }
                        else{
                            //Display the remaining seconds to app interface
                            //1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int max = duration*10;
                            int progres = (int)(millisUntilFinished / (max));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; the timer cancels itself on the next tick, so
                // timeRemaining keeps the last tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String titulo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(titulo);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the timer for good and makes onStop skip its auto-pause while
                // this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String titulo = ejercicio0Name;
                    ttsManager.initQueue(titulo);
                }
                // Back to the previous step M5 with no transition animation; finish, unlike
                // finishAffinity, leaves earlier screens on the stack.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }
                // Skips the rest of the countdown and goes straight to M6.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Fullscreen Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing an interstitial loads another, so a later show finds a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load happens here so an ad can be ready by the time the routine is exited.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground; onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it rebuilds the timer from
            // timeRemaining and speaks the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused; one paused or cancelled by the user is left as
        // it is and stays that way after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses like the close button.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog built and shown by its constructor; none of its buttons resume the
     * countdown, so after dismissing it the user taps continue.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, with the countdown still
            // paused.
            dialogCerrarRutina.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarRutina = (ImageView)dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this screen and those below it before reopening the routine screen
                    // Clase6Nivel2Entreno21.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));
                    // The interstitial is shown only when the monthly flag is not stored true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any timer still running stops on its next
                    // tick.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

    /**
     * Identifier passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //ADMOB
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // Each interstitial request is built the same way; loadAd works asynchronously, and
        // onAdClosed calls back here for the next one.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner(){

        // Called only from onCreate when the monthly flag is absent; the listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner follows the activity's lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy; the null check guards against a missing view.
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs when the banner was hidden for subscribers, releasing it all the same.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
