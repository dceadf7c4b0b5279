/*
 * Runs one timed exercise step of a guided routine, with a looping GIF, a 40-second countdown,
 * spoken cues and ads that are hidden for subscribers. The countdown is driven by a CountDownTimer
 * whose onTick checks the shared isPaused and isCanceled flags, so every control that stops the
 * exercise only sets those flags. Continue rebuilds the timer from timeRemaining, and onStop and
 * onStart use resumeOnStart to pause and resume across visibility changes. When the countdown
 * ends, or the right arrow is pressed, the screen moves to P14; the left arrow goes to P13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"ALL", "FieldCanBeLocal"})
public class M13 extends AppCompatActivity {

    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    // Created in onCreate only after all click listeners are registered, so spoken cues work only
    // once onCreate has returned.
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    // Set by pause, info, close, share and back; the running timer stops at its next tick, and
    // only the continue button clears it.
    private boolean isPaused = false;
    // Set when the screen is being left, through either arrow or the exit button, so no later tick
    // can update views or reach onCountdownFinish.
    private boolean isCanceled = false;
    private int duration;
    // Last milliseconds-until-finish seen by a live tick; continue restarts from this value. It
    // stays 0 until the first tick runs.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set by onStop only when a running countdown was halted by the screen leaving view; onStart
    // consumes it once to resume.
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    //suscription
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the subscription flags live in this named file, not in the
        // default preferences read into sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Returns false for any key never saved, so an unknown subscription counts as not subscribed
    // and ads are shown.
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    //suscription

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation does not recreate the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z80);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_02);

        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the GIF view empty; the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies let the anonymous listeners below capture the exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgTool = findViewById(R.id.ejer13);
        imgTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The info screen pauses both animation and countdown; the user resumes with the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M13.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Voice ("voz") and whistle ("pito") switches come from the default preferences and both
        // default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String speedSetting =  "40";
        // The step length in seconds; the first timer runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt(speedSetting);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2NoEquip(M13.this);
            }
        });

         mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);
    // Only the monthly flag decides: when it is true the banner is hidden and no ad is requested,
    // otherwise a banner ad is loaded.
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

        ImageView linearLayoutCronoContinue = findViewById(R.id.continuar);
        linearLayoutCronoContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field, so the new timer runs only for the remaining
                // milliseconds, while progress below still uses the full 40-second length.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling any earlier timer first keeps two timers from both driving the
                    // text, progress and finish navigation.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, close, share and the arrows only set these flags, and the next
                        // tick (at most 100 ms later) cancels it.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Progress is a percentage of the full step: with 40 s, 40000 ms gives
                            // 40000 / 400 = 100, and resuming at 20000 ms gives 50.
                            int progress = (int)(millisUntilFinished/(M13.this.duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }


                }.start();
                // Announced only when voice cues are on; ttsManager must already exist, which
                // holds once onCreate has returned.
                if (sharedPref.getBoolean("voz", true)){
                    String Sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Sn_weiter);
                }
            }


        });

        ImageView linearLayoutCronoPause = findViewById(R.id.pausa);
        linearLayoutCronoPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String Sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Sn_pause);
                }
                // Only the flag is set here, so the countdown keeps its timeRemaining and stops at
                // the next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cannot fire
                // onCountdownFinish and open P14 after P13 has been started.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String Pausa = getResources().getString(R.string.pausa);
                    String EjercicioName = ejercicioName;
                    ttsManager.initQueue(Pausa + EjercicioName);
                }
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Zero transitions swap exercise screens without animation; finish() removes this
                // step from the back stack.
                overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String Pausa = getResources().getString(R.string.pausa);
                    String EjercicioNext = ejercicioNext;
                    ttsManager.initQueue(Pausa + EjercicioNext);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens while the countdown stops at its next tick; dismissing it
                // leaves the exercise paused until continue is pressed.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser; the countdown stays paused
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored while its value drops from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds to milliseconds: 40 × 1000 = 40000.
        long duration = this.duration* 1000;
        // Starts counting as soon as the screen is created, with the same tick logic as the timer
        // built by continue.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int)(millisUntilFinished/(M13.this.duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is tied to the application context and is reloaded after each close, so
        // one can be ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String InterstitialManager = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(InterstitialManager);
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Preloads the first interstitial, which is shown only when the user exits through the
        // close dialog without the monthly flag.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes through the continue button's own handler, so the timer is rebuilt from
        // timeRemaining and the resume cue is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is still running; one the user paused or canceled stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the exercise and asks for confirmation through
        // the same dialog as the close button.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Reached only from a timer that finished without being paused or canceled; it whistles,
    // speaks the next exercise and goes to P14.
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle is skipped only when "pito" is stored as false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String Pausa = getResources().getString(R.string.pausa);
            String EjercicioNext = ejercicioNext;
            ttsManager.initQueue(Pausa + EjercicioNext);
        }
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        M13.this.finish();
    }

    // Inner class, so its buttons can reach the activity's flags, preferences, interstitial and
    // finish().
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog alert = new Dialog(context);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or back dismisses the dialog like the two close buttons, leaving the
            // exercise paused.
            alert.setCancelable(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alert.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = alert.findViewById(R.id.buttonCerrar);
            Button btnSalir = alert.findViewById(R.id.buttonSalir);
            Button btnContinuar = alert.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl2Act before this screen finishes, so the user lands there rather
                    // than on the previous step.
                    startActivity(new Intent(getApplicationContext(), Cl2Act.class));
                    // The interstitial is shown only when the monthly flag is false; it is not
                    // checked whether an ad has finished loading.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Canceling keeps a still-running timer from reaching onCountdownFinish and
                    // opening the next step after exit.
                    isCanceled = true;
                    alert.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            alert.show();

        }
    }

    private void setUpBottomBanner() {

        // The request marks one device as a test device; other devices get normal ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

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
        // Banner pause, resume and destroy follow the activity lifecycle and are guarded against a
        // null view.
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

    // Called at startup and after each close, so a shown interstitial is replaced by a fresh load.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
