/*
 * Runs one timed step of a class workout: it shows an exercise title, an animated GIF loaded from
 * the app's assets and a 30-second countdown with a seconds label and a progress bar. When the
 * countdown runs out it opens M3; the left and right arrows jump to M2 or M3 straight away. Pause,
 * close, detail and share only set the shared isPaused flag, and the running timer cancels itself
 * on its next tick. The continuar button builds a new timer from timeRemaining. onStop and onStart
 * reuse that pause and continue path. The bottom banner ad is loaded only when none of the three
 * subscription flags in the private preference store is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (speech) switches, which
     * default to on. They are separate from the PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * These eight image views are looked up only to be hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicio0Name;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds. It also scales the progress bar: duration * 10 is the number of
     * milliseconds per percent.
     */
    private int duration;
    /**
     * The timers never stop on their own; each onTick reads these two flags and cancels the timer
     * once either is true, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. This is where continuar
     * restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Name of the app-private preference file used by the subscription helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing flag counts as no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        boolean result = pref.getBoolean(item, false);
        return result;
    }

    /**
     * commit() writes to disk synchronously before returning; its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Resource strings for the previous step's title (spoken by the left arrow) and for this
        // step's name and description.
        ejercicio0Name = getResources().getString(R.string.est_71);
        ejercicioName = getResources().getString(R.string.est_52);
        ejercicioDesc = getResources().getString(R.string.Desc_est_52);
        ejercicioGif = "est_52.gif";
        ejercicioVideo = "1IJZq3W32Dw";

        // The shared exercise layout carries more step indicators than this step uses, so these
        // are hidden.
        ejer8=(ImageView)findViewById(R.id.ejer8);ejer8.setVisibility(View.GONE);

        ejer9=(ImageView)findViewById(R.id.ejer9);ejer9.setVisibility(View.GONE);
        ejer10=(ImageView)findViewById(R.id.ejer10);ejer10.setVisibility(View.GONE);
        ejer11=(ImageView)findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12=(ImageView)findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13=(ImageView)findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14=(ImageView)findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15=(ImageView)findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. If the asset cannot be opened, the
        // exception is swallowed and the view stays empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but paints every opaque pixel in the red color
        // resource.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_04);

        // Final copies of the fields so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown at its next tick. Because isPaused is already
                // true when onStop runs, it does not set resumeOnStart, so after returning the
                // user must press continue.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the literal to 30, giving a countdown of 30 × 1000 = 30000 ms in 100 ms steps.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the falling progress value shrink from the opposite
        // end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P3.this);

        long length = duration * 1000;
        countDownTimer = new CountDownTimer(length, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining milliseconds to a 0 to 100 value. With duration 30 the
                    // divisor is 300, so 30000 ms gives 100, 15000 ms gives 50 and 299 ms gives 0.
                    // The seconds label truncates, so 29999 ms shows 29.
                    int resume = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(resume);

                    // Only ticks that run while not paused update this value, so it keeps the last
                    // time that was actually shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping from inside the callback is what turns the isPaused and isCanceled
                    // flags into a real stop.
                    cancel();
                }
            }

            public void onFinish() {

                //Ejercicio
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Siguiente es M3
                progressBar.setProgress(0);

                // At the natural end M3 starts with no transition. finishAffinity then closes this
                // activity and the activities below it in the task that share its affinity, unlike
                // the arrow buttons, which close only this one.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown. Neither dismiss button in the
                // dialog resumes it, so the timer stays stopped until continuar is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent carrying the store link, shown through a chooser. The
                // countdown is paused first so it does not run out while the share sheet is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz_text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last shown value. For example, pausing at 12345 ms restarts a
                // new timer of 12345 ms and not of the full 30000.
                long length = timeRemaining;
                // The old timer is cancelled so two timers can never tick, or both reach onFinish
                // and open M3 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(length, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, not the restart length, so
                            // the bar carries on from where it stopped: 12000 ms left gives 40.
                            int resume = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(resume);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        //Ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //Siguiente es M3
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing changes only the flag and the GIF. The timer stops on its next tick,
                // leaving timeRemaining at that tick's last value.
                isPaused = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz_text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well so the current timer stops at its next tick, even
                // though this activity is about to finish.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, so the activities below it in the task remain.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the visible lifecycle. onStop pauses a running countdown and onStart
        // resumes it; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continuar button's click handler restarts the timer from
            // timeRemaining. It also plays the spoken resume cue when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; one
        // that is paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, instead of waiting for the next tick, stops the countdown right
            // away while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists only for its constructor, which builds and shows the close-routine dialog; the
     * created object is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays paused after the
                    // dialog closes.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so no later tick runs, then finishes this
                    // screen and opens C4Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4Act.class));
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
     * Builds a request that marks DEVICE_ID as a test device and starts loading it into the
     * banner. The listener registered afterwards has empty closed and loaded callbacks.
     */
    private void setUpBottomBanner() {
        //Building the requests that are used to load the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Loading the ad. This method initiates a request to load an ad.
        mBottomBanner.loadAd(adRequest);

        // Defining the AdListener.
        // AdListener is used to configure actions to take at different event stages.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner so its ad work pauses, resumes and is released
     * along with the screen.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
