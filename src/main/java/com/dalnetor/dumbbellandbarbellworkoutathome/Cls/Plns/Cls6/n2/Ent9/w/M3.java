/*
 * An Android screen that runs one timed exercise, showing its title, an animated GIF read from the
 * app's assets, a countdown with a progress bar, and optional whistle and spoken prompts. onCreate
 * wires every button and starts the first CountDownTimer. Pausing, navigating or opening a dialog
 * never stops the timer directly: each one sets the shared isPaused or isCanceled flag, and the
 * timer cancels itself on its next tick, while the continue button builds a fresh timer from
 * timeRemaining. onStop and onStart pause and later resume a running countdown. Subscription flags
 * in the PREF_FILE preferences decide whether the bottom banner is loaded and whether the
 * interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity{

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Image slots in the shared exercise layout; only ejer11 to ejer15 are looked up, and onCreate
     * hides them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Countdown length in seconds, parsed in onCreate; it also sets the progress divisor used in
     * both onTick bodies.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * isPaused marks a user pause, and isCanceled marks leaving the screen. Either flag makes the
     * next tick of the running timer cancel it, and onStop only schedules a resume when neither is
     * set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left, copied on every running tick; the continue button restarts from this
     * value, so a pause keeps the last ticked time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart can resume it once
     * and then clear it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Test device ID added to both banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * Name of the private preferences file holding subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";



    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the file does not depend
     * on this activity's lifetime.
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
     * A SKU that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        return getPreferenceObject().getBoolean(skuId, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so the activity is not recreated on rotation, which
        // would restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //forzar vertical
        setContentView(R.layout.activity_clase_ejercicio);

        // The timer is paused and the GIF stopped before the class info dialog is built; the
        // countdown stays paused until continue is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno9 dialog = new DialogInfoClases6Nivel2Entreno9(M3.this);
            }
        });

        // Hard-wired data for this exercise; ejercicioNext holds the name of the following
        // exercise and is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // read, the view stays empty and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies fix the current values for the detail screen's extras inside the listener
        // below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer3);
        tool.setImageResource(R.drawable.ic_tool_8);

        // Pausing before the detail activity starts means onStop sees isPaused and sets no resume,
        // so on return the countdown waits for continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" voice flag and the "pito" whistle flag; each defaults
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // "40" gives a 40 s countdown, so durationInMillis becomes 40000 and the progress divisor
        // becomes 400.
        String s = "40";
        duration = Integer.parseInt(s);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the banner. When it is true the banner is hidden, and
        // the nested biyearly and yearly checks just hide it again; when it is false, an ad is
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
            // NO subscribed user
            setUpBottomBanner();
        }

        ImageView ImageView = findViewById(R.id.continuar);
        ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume handler: it clears both flags and starts a new timer from timeRemaining,
                // with the same tick logic as the first timer. onStart also calls it through
                // performClick.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long durationInMillis = timeRemaining; //previous countdown time
                long tickInterval = 100;

                // Any earlier timer is cancelled first so that two timers never update the view or
                // timeRemaining at the same moment.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, tickInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 40, 30000 ms left gives 30000 / 400 = 75, and
                            // 40000 gives 100, so the bar falls from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancel path: pause and navigation only set flags, and the timer
                            // stops here on the first tick after that.
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume prompt is spoken only when the "voz" setting is on or was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    String fullSpeech = pausa;
                    ttsManager.initQueue(fullSpeech);
                }
            }
        });

        // Pause only stops the animation and sets isPaused. The timer stops on its next tick and
        // timeRemaining keeps the last ticked value.
        ImageView ImageView1 = findViewById(R.id.pausa);
        ImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    String fullSpeech = pausa;
                    ttsManager.initQueue(fullSpeech);
                }
                isPaused = true;
            }
        });

        // Left goes back to P3, right goes on to P4. Both set isCanceled so the old timer stops
        // and onStop does not schedule a resume, then finish this activity with no transition
        // animation.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces this screen's own exercise name, while right and the
                    // timer's end announce ejercicioNext.
                    String fullSpeech = pausa + ejercicioName;
                    ttsManager.initQueue(fullSpeech);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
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
                    String pausa = getResources().getString(R.string.pausa);
                    String fullSpeech = pausa + ejercicioNext;
                    ttsManager.initQueue(fullSpeech);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The close button and the back key both open the exit dialog and pause the timer.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses first, so returning from the chooser leaves the countdown paused.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                String title = "Share with";
                Intent chooser = Intent.createChooser(sendIntent, title);

                startActivity(chooser);
            }
        });

        // The progress bar, text view and ttsManager must be assigned before the timer below
        // starts, because its ticks write to the bar and text. The listeners above only use them
        // later, when clicked.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A rotation of 180 turns the bar around, so the remaining time drains from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000; //40 seconds
        long tickInterval = 100;

        // First countdown: 40000 ms with 100 ms ticks. The text shows whole seconds rounded down,
        // so 39950 ms shows "39".
        countDownTimer = new CountDownTimer(durationInMillis, tickInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources()
                .getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Every closed interstitial triggers a new load, so an ad can be ready the next time the
        // exit dialog is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested at creation, well before the exit dialog can call
        // show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes by clicking continue, which restarts from timeRemaining and speaks the resume
        // prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; one already paused or
        // cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the screen directly; the exit dialog
     * decides.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish: it zeroes the bar, plays the whistle and speaks the
     * next-exercise prompt when those settings allow, then replaces this screen with P4.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String fullSpeech = pausa + ejercicioNext;
            ttsManager.initQueue(fullSpeech);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner; it is only called when the monthlyId flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test device
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is paused, resumed and destroyed together with the activity; the null check skips
     * this if the view was not found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown waits for the main continue button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout screen, then shows the interstitial only when the monthlyId
                    // flag is false; isCanceled stops its timer, and the dialog is dismissed and
                    // this activity finished.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each call builds a new request tagged with the test device and starts loading the
     * interstitial again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test device
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
