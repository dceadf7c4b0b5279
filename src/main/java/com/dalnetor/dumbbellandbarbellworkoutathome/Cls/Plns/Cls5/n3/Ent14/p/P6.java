/*
 * Runs one timed exercise screen that counts down 40 seconds while a looping GIF plays, then
 * whistles, speaks the exercise name and moves on to M6. The countdown, pause and continue buttons
 * and the lifecycle callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart
 * fields. Any running timer sees them on its next tick and cancels itself, and a resume builds a
 * new timer from timeRemaining. Subscription flags in a private preferences file decide whether
 * the bottom banner and the exit interstitial are used, while the sound and voice switches come
 * from the default preferences.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager=null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * True once the user or the lifecycle has stopped the countdown; a running timer sees it on
     * its next tick and cancels itself, and only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrow buttons or the exit dialog, so any timer still ticking
     * stops instead of updating views of a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; continue restarts from this value, so after
     * a pause the count resumes where it stopped rather than from 40.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it; a timer the
     * user had paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request built here as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode; the subscription flags live in this named file, apart from the
     * default preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the id has never been stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }
    /**
     * commit writes synchronously and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z45);

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView= (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // missing asset: the view stays empty
        }
        ImageView indicadores = (ImageView)findViewById(R.id.ejer6);
        indicadores.setImageResource(R.drawable.ic_ejercicios);
        indicadores.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // Final copies fix the exercise data as it stands at the end of onCreate, and the info
        // listener sends these to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(P6.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner stays hidden
        // whatever the other two flags hold, otherwise an ad is requested.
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


        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; both the timer length and the progress scale derive from
        // it.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn reversed as the progress value shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The voice prompts below go through this manager and only play if this init call has
        // readied it.
        ttsManager.init(this);
        long durationInMillis = (long) duration * 1000L;

        // First timer, started at once with the full 40000 ms and 100 as its interval argument;
        // every later run is a new timer built by the continue button.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12999 ms shows 12 and the last second shows
                    // 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales remaining time to 0..100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 gives 50 and 12500 gives 31.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping here, inside the tick, is how a pause takes effect: the flag is set
                    // elsewhere and the timer ends itself at the next tick while timeRemaining
                    // keeps the last value.
                    cancel();
                }
            }
            public void onFinish() {
                // Both switches default to true, so whistle and voice play until the user turns
                // them off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String ttsvoz = ejercicioName;
                    ttsManager.initQueue(ttsvoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from M6 does not return here.
                finishAffinity();
            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Building the dialog shows it; the reference is not used again, and the countdown
                // stays paused after the dialog is closed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Announces the resume before restarting; onStart triggers this same click, so
                // coming back to the app also plays this prompt.
                if(sharedPref.getBoolean("voz", true)){
                    String pref = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(pref);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, so the new one starts from the last
                // tick's value; if no tick ever ran it is 0.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from driving the same views and both
                    // calling onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by duration * 10, so the bar keeps the full 40 second
                            // scale rather than restarting at 100 on resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String ttsvoz = ejercicioName;
                            ttsManager.initQueue(ttsvoz);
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

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the live timer cancels itself on its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pref = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(pref);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both flags stop the live timer before this activity finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // The previous screen is announced with ejercicio0Name, while the right arrow
                    // announces ejercicioName.
                    String ttsvoz = ejercicio0Name;
                    ttsManager.initQueue(ttsvoz);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish, unlike the timer's finishAffinity, leaves earlier activities on
                // the stack.
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ttsvoz = ejercicioName;
                    ttsManager.initQueue(ttsvoz);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad on close keeps one loaded for the next time the exit button shows
        // it.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens at screen start, so an ad can be ready by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the timer restarts from timeRemaining
            // exactly as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running timer is stopped and marked for restart; pauses made by the user are left
        // as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves at once; it pauses and asks through the same dialog as the close
        // button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor does all the work: it builds the dialog, wires its three buttons and shows
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close and continue buttons only dismiss; the countdown stays paused
                    // until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities, then opens C5N3E14.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and when true nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // If no ad has finished loading, show has nothing to display.
                        mInterstitialAd.show();
                    }
                    // Stops any timer that might still be ticking while the activity closes.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Replaces any earlier request; the listener set in onCreate reloads after each close.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only for users without the monthly flag; otherwise the banner is hidden and never
        // loads.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner exists whenever onCreate found it, and resume, pause and destroy are
        // forwarded so it follows the activity's lifecycle.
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
