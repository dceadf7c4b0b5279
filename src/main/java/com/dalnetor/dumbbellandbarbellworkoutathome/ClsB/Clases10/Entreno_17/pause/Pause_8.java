/*
 * Runs a ten-second rest countdown before a superset exercise: it shows the next exercise's GIF
 * from assets, a reversed progress bar and the seconds left, then plays a whistle and speaks the
 * exercise name (as preferences allow) and opens the next workout screen. The pause, continue,
 * skip, info, share and close controls all work through the shared isPaused and isCanceled flags
 * and timeRemaining. A flagged timer cancels itself on its next tick, and continue builds a fresh
 * timer from the last recorded remaining time. onStop and onStart carry a running countdown across
 * the screen going out of view. Banner and interstitial ads are shown only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * ejercicioName is the title, the text spoken when the countdown ends or the user skips
     * forward, and the info screen's title; ejercicio0Name is spoken only when the user steps
     * back.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it is also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager =null;
    /**
     * Set by every control that stops the countdown; the running timer checks it on each tick
     * rather than being cancelled directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled=false;
    /**
     * Last millisecond value seen by a running tick; the continue button uses it as the length of
     * the rebuilt timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE="MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored flag is treated as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref=getPreferenceObject();
        return pref.getBoolean(key,false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(key,value);
        editor.commit();
    }



    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in every banner and interstitial request built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids rotation recreating the activity, which would rerun onCreate
        // and start the countdown again from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m9_8);
        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed and the GIF view stays empty
        // while the rest of setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray((this).getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ((ImageView)findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_ejercicios);
        ((ImageView)findViewById(R.id.ejer8)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous click listener capture the exercise details.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the timer stops on its next tick. Because onStop sees
                // isPaused already true, returning from the detail screen leaves the countdown
                // stopped until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_8.this.startActivity(intent);
            }
        });

        mBottomBanner=((AdView)findViewById(R.id.av_bottom_banner));

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and otherwise the banner is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        duration= Integer.parseInt("10");

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Progress falls from full to zero as time runs out; turning the bar 180 degrees flips the
        // side it drains towards.
        progressBar.setRotation(180);

        textView=(TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // With duration 10 this is 10000 ms, ticked every 100 ms below.
        final long in_millis = duration * 1000;


        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Like the info row, this leaves the countdown stopped after the dialog closes;
                // only continue restarts it.
                isPaused=true;

                DialogInfoSuperSet cdg=new DialogInfoSuperSet(Pause_8.this);

            }
        });

        countDownTimer = new CountDownTimer(in_millis,100) {

            public void onTick(long millisUntilFinished) {

                // Flags are noticed only here, so the timer stops at most one 100 ms tick after a
                // control sets them. That final tick does not update timeRemaining, so the last
                // running value is kept.
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    // Integer division truncates, so 9999 ms shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Gives the share of the full duration left, in hundredths: the divisor is
                    // 10*10=100, so 10000 ms gives 100 and 5400 ms gives 54.
                    int progress=(int)(millisUntilFinished/(duration*10));

                    progressBar.setProgress(progress);
                    timeRemaining= millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both switches default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech=ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);

                Intent intent=new Intent(Pause_8.this,MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so the
                // workout screen becomes the only one left, unlike the skip buttons, which finish
                // only this screen.
                finishAffinity();
            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building the object shows the exit dialog; the countdown pauses behind it.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_8.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String urlApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlApp);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the continue phrase before restarting.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();
                isPaused=false;
                // Clearing both flags lets the new timer tick even after an earlier pause.
                isCanceled=false;

                final long in_millis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers cannot tick together and both
                    // open the next screen.
                    countDownTimer.cancel();
                }
                // The rebuilt timer repeats the original tick and finish logic, but its length is
                // timeRemaining. Progress still divides by the full duration, so a pause at 5400
                // ms resumes the bar at 54, not at full.
                countDownTimer = new CountDownTimer(in_millis,100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress=(int)(millisUntilFinished/(duration*10));

                            progressBar.setProgress(progress);


                            timeRemaining= millisUntilFinished;
                        }
                    }


                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech=ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);

                        Intent intent=new Intent(Pause_8.this,MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops itself on its next tick and timeRemaining
                // keeps the paused point.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                // Setting both flags stops the running timer and stops onStop from scheduling a
                // resume. The previous exercise's name is then spoken and its workout screen
                // opened.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech=ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent=new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                // Skips the rest of the pause and goes straight to the next exercise screen,
                // speaking its name as the countdown's end would.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech=ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent=new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //admob full screen
        mInterstitialAd=new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and reloaded after each close, so the exit dialog can
        // show one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Runs on first start too, restarting a GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which rebuilds the timer from timeRemaining and
            // announces the resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a pause chosen by the
        // user stays paused after return. The timer is cancelled at once because the screen is no
        // longer shown.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx){

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by an outside tap only closes the dialog; the countdown stays
            // paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the routine screen, shows the interstitial only for users
                    // without the monthly flag, and marks the countdown cancelled before
                    // finishing.
                    Pause_8.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from arming a resume while this activity is
                    // finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Builds a request tagged with the test device and loads it into the same interstitial object
     * each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with a test-device request and attaches a listener whose callbacks do
     * nothing.
     */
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
        // Forwards the lifecycle to the banner so its ad refresh pauses while the screen is in the
        // background; the null check covers a banner view that was not found.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
