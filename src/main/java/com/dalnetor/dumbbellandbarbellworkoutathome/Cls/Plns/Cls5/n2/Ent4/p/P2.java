/*
 * Runs a ten-second "get ready" countdown before one exercise of a workout. It shows the
 * exercise's looping GIF and title, and on finish plays a whistle and speaks the exercise name,
 * depending on the preferences. It then opens M2 and closes the task with finishAffinity. The
 * timer callbacks, the button handlers and the lifecycle methods share isPaused, isCanceled and
 * timeRemaining. Pausing cancels the running timer, and "continue" builds a new one from the last
 * remaining time. A monthly-subscription flag in a private preferences file decides whether the
 * banner and the interstitial ad are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by the pause, info, share and close buttons and by back press. Ticks do not freeze while
     * it is true; the next tick cancels the timer instead.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or the exit dialog, so that onStop does not
     * plan a resume and stray ticks cancel themselves.
     */
    private boolean isCanceled = false;
    /**
     * Millis left at the last tick that ran while not paused. The continue button starts its new
     * timer from this value, so a resume can lose up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the timer was running, and consumed in onStart to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    String ejercicio0Name;
    /**
     * Countdown length in seconds. The progress formula divides by duration * 10, so it must not
     * be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in this named file, not in the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown SKUs read as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSKU, false);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(itemSKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the countdown, which is cancelled on its next tick.
        // Nothing in this class resumes it when the dialog closes.
        ImageView image = findViewById(R.id.buttonInfoClases);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(P2.this);

            }
        });


        // ejercicio0Name is announced when going back to M1; ejercicioName is announced on finish
        // and when skipping forward to M2.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = ("z33.gif");
        ejercicioVideo = ("R4repvKqAmw");

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory for the view. If the asset cannot be opened, the
        // view is left without animation and the countdown still runs.
        try {
            AssetManager manager = getAssets();
            InputStream inputStream = manager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView image2 = findViewById(R.id.ejer2);
        image2.setImageResource(R.drawable.ic_ejercicios);
        image2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejer = findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous click listener can pass them as extras to the detail
        // screen.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(P2.this, DetailActCls.class);
                mainIntent.putExtra("titulo", finalTitulo);
                mainIntent.putExtra("desc", finalDesc);
                mainIntent.putExtra("gif", finalGif);
                mainIntent.putExtra("video", finalVideo);
                P2.this.startActivity(mainIntent);

            }
        });

        // Look up the AdView as a resource and load a request.
        mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and never
        // loaded; the nested checks only set GONE again. When it is false the banner is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }
        else
            setUpBottomBanner();


        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown is always ten seconds; the parse of "10" yields the constant.
        duration = Integer.parseInt(10 + "");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its drawing direction, so it drains from the
        // opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this gives 10000 ms, ticking every 100 ms.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer cannot be suspended, so a pause is honoured by cancelling on the first
                // tick that sees the flag. timeRemaining keeps the last value seen before that.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // millis / (duration * 10) scales to a 0–100 range: 10000 ms gives 100, 7500
                    // ms gives 75 while the text shows 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so whistle and voice are on until turned off
                // in settings.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(P2.this, M2.class);
                startActivity(mainIntent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Its "continue" button only dismisses it, so
                // the countdown stays paused until the continue button below is pressed.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button2 = findViewById(R.id.buttonShare);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store listing through the system chooser, pausing
                // the countdown first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView button3 = findViewById(R.id.continuar);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" cue plays whenever voice is on, including when onStart
                // triggers this handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick, not from the full duration. The progress formula
                // still divides by the original duration, so the bar continues from where it
                // stopped.
                long durationMillis = timeRemaining;
                // Cancels any earlier timer first, so two timers never drive the same views and
                // navigation at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(P2.this, M2.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView button4 = findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the running timer ends itself on its next
        // tick.
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView button5 = findViewById(R.id.left);
        // Going back marks the screen cancelled so onStop will not plan a resume, then opens M1.
        // finish() closes only this activity, unlike the finish path.
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (ejercicio0Name);
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(P2.this, M1.class);
                startActivity(mainIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView button6 = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to M2 without the whistle.
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = (ejercicioName);
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(P2.this, M2.class);
                startActivity(mainIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // INSTANCIA DEL OBJETO INTERSTITIAL AD:
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Aquí colocamos el Id de los AdUnits que generamos en la consola:
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads the interstitial after each close, so a later show() has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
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
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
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
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows its dialog entirely in the constructor; callers create it and discard the
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit clears the task, reopens C5N2E4 and sets isCanceled so the stopped screen does
            // not resume. The interstitial is shown only when the monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E4.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                }
            });

            // Dismisses only; the countdown resumes through the continue button, not here.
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
     * Builds a request that registers DEVICE_ID as a test device, and starts loading into the
     * shared interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag. Its listener callbacks are empty, so load
     * results have no effect.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner !=null){
            mBottomBanner.destroy();
        }

    }
}
