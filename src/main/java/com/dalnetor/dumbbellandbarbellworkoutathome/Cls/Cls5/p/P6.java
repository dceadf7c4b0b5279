/*
 * Runs one timed exercise screen: it shows an animated GIF from the app assets with the exercise
 * title, counts 25 seconds down on a text view and a progress bar, then whistles, speaks the
 * exercise name and opens M6. Every control that interrupts the workout sets the shared isPaused
 * or isCanceled flag, and the active CountDownTimer checks those flags on each 100 ms tick and
 * cancels itself. Resuming builds a new timer from timeRemaining, the value saved by the last
 * unpaused tick. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and resume it on return. The bottom banner and the exit interstitial are
 * skipped when the monthly subscription flag in the MyPrfDB preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.Cl5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.DialogInfoClases5NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Name of the preference file that holds the subscription flags; both helper methods below
     * open it in mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added to both AdRequest builders below as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, and also the divisor that maps remaining milliseconds to
     * progress, so it must stay non-zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting control, so the next tick of the active timer cancels it; the
     * continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left through the arrows or the exit dialog; onStop then does not arm
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String  ejercicioName, ejercicio0Name,ejercicioDesc,ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }
    /**
     * Returns false for any key never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Spoken by the left arrow before it opens M5; ejercicioName is the title and is spoken on
        // finish and by the right arrow.
        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        // Asset file name read below for the animation and also passed on to the detail screen.
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";
        // Hides the thumbnail views ejer9 through ejer15 of the shared layout.
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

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

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array; an
        // IOException is ignored, so the timer and controls still work without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // The ejer6 view is given the exercises icon tinted with colorRojo.
        ImageView buttonLibreria = (ImageView) findViewById(R.id.ejer6);
        buttonLibreria.setImageResource(R.drawable.ic_ejercicios);
        buttonLibreria.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView icono = (ImageView) findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;

        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout l = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown; since isPaused is already true when onStop
        // runs, resumeOnStart stays false and the user must press continue on return.
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(P6.this, DetailActCls.class);
                detail.putExtra("titulo", titulo2);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gifName);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });
        // LLamado al metodo que establecerá el banner adMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is false the banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("25");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before any timer or button can queue speech.
        ttsManager.init(this);

        // 25 * 1000 = 25000 ms for the first timer.
        long total_time = duration * 1000;
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before opening the info dialog; nothing here resumes it, so
                // continue must be pressed.
                new DialogInfoClases5NoEquip(P6.this);
            }
        });

        countDownTimer = new CountDownTimer(total_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button or leaving only sets a flag, and the timer cancels itself on its
                // next tick, within 100 ms.
                if (!isPaused && !isCanceled) {
                    // Example: at 24950 ms left the text shows 24 and progress is 24950 / 250 =
                    // 99; a full 25000 ms gives 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished /(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so whistle and voice play until turned
                // off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M6 does not return to this countdown.
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                // Clearing both flags lets the new timer's ticks update the display instead of
                // cancelling at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming always builds a new timer from the saved remaining time. The paused
                // timer is cancelled first.
                long t = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress still divides by
                // duration * 10, so at 12500 ms left the bar shows 50 on the full 25-second scale.
                countDownTimer = new CountDownTimer(t, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished /(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String rep = ejercicioName;
                            ttsManager.initQueue(rep);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P6.this, M6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last unpaused value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not arm
                // resumeOnStart while leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String name = ejercicio0Name;

                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(P6.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this screen closes.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }

                // Skips the rest of the countdown and opens M6, the same screen the finished
                // countdown opens.
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is loaded whatever the subscription flags hold; only its showing in the
        // exit dialog depends on the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so a later exit has a fresh ad to show.
            @Override
            public void onAdClosed() {
                // Call ad request here
                requestNewInterstitial();

            }
        });
// Call ad request here
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too, so the animation begins here as well as after a return.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which also speaks the resume prompt when voice
            // is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is remembered; one already paused by the user or
        // cancelled by navigation stays stopped after the return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate before the activity can stop, so it is
            // non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     *  Implement on back pressed to launch the dialog
     */

    @Override
    public void onBackPressed()
    {
        // Back never closes the screen directly; it opens the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows an exit confirmation dialog from its constructor; every caller pauses the
     * countdown when creating it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch just dismisses it and leaves the countdown
            // paused.
            builder.setCancelable(true);
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            builder.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) builder.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) builder.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) builder.findViewById(R.id.buttonContinuar);

            // Dismissing does not resume; the user resumes with the continue button on the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cl5Act is started before the ad is shown and this activity finished.
                    Intent intent = new Intent( getApplicationContext(), Cl5Act.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters; the interstitial is shown
                    // when it is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The flag stops this activity's timer on the next tick, and the activity is
                    // then finished.
                    isCanceled = true;

                    builder.dismiss();
                    finish();
                }
            });
            // Like the close icon, this only dismisses, and the countdown stays paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            builder.show();
        }

    }
    private void requestNewInterstitial() {
        AdRequest adIRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adIRequest);
    }
    /**
     * Called from onCreate only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner resume, pause and destroy follow the activity lifecycle so the ad view stops and
        // releases its work with the screen.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
