/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and a shortcut to its details, then opens MainActivity6 when time runs out. One
 * CountDownTimer at a time drives the seconds text and progress bar. Pausing works through the
 * shared isPaused and isCanceled flags: each tick checks them and cancels its own timer.
 * timeRemaining keeps the last running value, so the continue button can start a fresh timer from
 * there. Lifecycle callbacks pause on stop and resume on start, and a subscription flag in
 * preferences decides whether ads load and show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressLint("DefaultLocale")
public class Pause_6 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action. A tick that sees it true cancels its timer, and only the
     * continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a pending tick cancels
     * instead of writing to views being left.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    /**
     * Updated only by ticks that run while not paused or canceled, so it holds the milliseconds
     * left at the last live tick and becomes the start value of a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart uses it to resume once and
     * then clears it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this private preference file, apart from the default preferences
     * that hold the sound and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context keeps the file shared across
     * activities.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return  getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is what the left arrow speaks, while ejercicioName is spoken on finish
        // and by the right arrow; here both come from the same string resource.
        ejercicio0Name = getResources().getString(R.string.man_m7_4);
        ejercicioName = getResources().getString(R.string.man_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4);
        ejercicioGif = "man_m7_4.gif";
        ejercicioVideo = "X-YRKOOHBUw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the screen shows
        // no animation but still runs the countdown.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icono = (ImageView) findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_b_04);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo_ejer = ejercicioName;
        final String desc_ejer = ejercicioDesc;
        final String gif_ejer = ejercicioGif;
        final String video_ejer = ejercicioVideo;
        LinearLayout texto = (LinearLayout) findViewById(R.id.info);
        texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before leaving means the timer cancels on its next tick, and onStop then
                // sees isPaused already true, so returning from the detail screen does not resume
                // automatically; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_ejer);
                intent.putExtra("desc", desc_ejer );
                intent.putExtra("gif", gif_ejer );
                intent.putExtra("video", video_ejer );
                startActivity(intent);
            }
        });

        // BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and otherwise the banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds gives 60000 ms below, counted down in 100 ms ticks.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeCountInMilliSeconds = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_6.this);
            }
        });

        // The first timer starts as soon as the screen is created. Every later start comes from
        // the continue button, which replaces this instance.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilTerminated) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 59999 ms left displays 59.
                    textView.setText(String.valueOf(millisUntilTerminated / 1000));
                    // Divides by duration*10 to give hundredths of the full rest: with duration
                    // 60, 30000 ms left gives 30000/600 = 50.
                    int progress = (int) (millisUntilTerminated / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilTerminated;
                } else {
                    // Pausing does not stop the timer directly; the first tick after the flag is
                    // set cancels it, so up to one more 100 ms interval passes first.
                    cancel();
                }
            }
            // Whistle and spoken exercise name are on by default and play only while their
            // preference is not set to false.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String contentTTS;
                    contentTTS = ejercicioName;
                    ttsManager.initQueue(contentTTS);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown. Dismissing the dialog leaves
                // it paused until continue is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses like the other overlays and sends a fixed plain-text message through the
                // system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with" ));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting, which is also heard when onStart
                // resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String contentTTS;
                    contentTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contentTTS);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a new timer because a cancelled one is not restarted. Its length
                // is the remaining time from the last live tick, e.g. 42300 ms if paused with 42.3
                // s left.
                long timeInFutureMillis = timeRemaining;

                // Cancelling any existing timer first keeps two timers from ticking the same views
                // when continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInFutureMillis, 100) {
                    @SuppressLint("DefaultLocale")
                    public void onTick(long millisUntilTerminated) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilTerminated / 1000));
                            int progress = (int) (millisUntilTerminated / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilTerminated;
                        } else {
                            cancel();
                        }
                    }
                    // Same end-of-rest sequence as the first timer, so finishing after a resume
                    // behaves identically.
                    public void onFinish() {
                        final String contentTTS;
                        contentTTS = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(contentTTS);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick and
                // timeRemaining keeps the last shown value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String contentTTS;
                    contentTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contentTTS);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels its timer before the
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String contentTTS;
                    contentTTS = ejercicio0Name;
                    ttsManager.initQueue(contentTTS);
                }
                // Unlike onFinish, the arrows call plain finish, so only this activity is closed.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String contentTTS;
                    contentTTS = ejercicioName;
                    ttsManager.initQueue(contentTTS);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INTERSTIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a fresh ad after each close so one can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF always restarts when visible, even if the countdown itself stays paused.
        gifImageView.startAnimation();
        // Resuming by clicking the continue view reuses its whole restart path, including the
        // spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resumption; one paused by the user stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same exit dialog as the close button and pauses
        // the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is the
     * whole use; it reaches the outer activity's fields and methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context vista) {

            final Dialog dialog = new Dialog(vista);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses the dialog the same way as the
            // close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_1.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, otherwise nothing is.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so a pending tick stops it as the activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the screen's own
            // continue button restarts it.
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
     * Called once from onCreate and again after each interstitial close, each time loading a new
     * ad into the same InterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so the listener has no effect on the banner's behaviour.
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
        // The null check covers a layout without the banner view; when present, the ad view's
        // lifecycle follows the activity's.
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
