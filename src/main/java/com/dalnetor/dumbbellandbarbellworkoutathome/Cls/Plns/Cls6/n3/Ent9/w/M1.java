/*
 * Runs one timed exercise screen. It shows the exercise's title, its GIF from the assets folder,
 * and a 40-second countdown in a text view and a progress bar. When the countdown ends it plays a
 * whistle, speaks the next exercise's name, opens P2 and closes itself. The buttons, the lifecycle
 * callbacks and both timer callbacks all share the isPaused and isCanceled flags. A timer stops
 * itself on its next tick once either flag is set, and a new timer resumes from timeRemaining. Ads
 * appear only when the monthly subscription flag in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.DialogInfoClases6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags. The voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It sets the starting time (duration*1000 ms) and the divisor
     * that turns milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise. Each timer checks it on every tick and
     * cancels itself, so pausing only needs to set this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the routine is being left (close, skip or exit). Like isPaused, it makes a running
     * timer cancel itself, and it stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran. The continue button uses it as the length of a
     * new timer, so a resumed countdown picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. onStart then clears it and restarts the
     * timer.
     */
    private boolean resumeOnStart = false;
    /**
     * Filled in onCreate. The name, description, GIF file and video id are passed to DetailActCls,
     * and ejercicioNext is spoken when this exercise ends or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every AdRequest built here, both banner and interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Both helpers open the same private PREF_FILE store through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts on its
        // next tick.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v2) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(M1.this);
            }
        });

        // Hides the five exercise thumbnails in the shared layout, which this screen does not use.
        ImageView ejer1 = (ImageView)findViewById(R.id.ejer11);
        ejer1.setVisibility(View.GONE);
        ImageView ejer2 = (ImageView)findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);
        ImageView ejer3 = (ImageView)findViewById(R.id.ejer13);
        ejer3.setVisibility(View.GONE);
        ImageView ejer4 = (ImageView)findViewById(R.id.ejer14);
        ejer4.setVisibility(View.GONE);
        ImageView ejer5 = (ImageView)findViewById(R.id.ejer15);
        ejer5.setVisibility(View.GONE);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        ejercicioName = getResources().getString(R.string.z11);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ejercicioDesc = getResources().getString(R.string.Desc_z11);

        // The GIF is read whole from assets into a byte array and given to the view. If the file
        // cannot be read, the IOException is caught and the view shows no animation.
        ejercicioGif = "z11.gif";
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ejercicioVideo = "FgA3zq0ygXE";

        // The name of the exercise that follows, spoken when the countdown ends or the exercise is
        // skipped.
        ejercicioNext = getResources().getString(R.string.z15);

        // Final copies so the anonymous click listener below can pass the values to DetailActCls
        // as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer1);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v2) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent cls_deta = new Intent(M1.this, DetailActCls.class);
                cls_deta.putExtra("titulo",titu);
                cls_deta.putExtra("desc",des);
                cls_deta.putExtra("gif",g);
                cls_deta.putExtra("video",v);
                startActivity(cls_deta);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40") ;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner is hidden and no ad is requested; the nested
        // checks only hide it again. Only when that flag is false does setUpBottomBanner load an
        // ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Continue button. It restarts the GIF, clears both flags and starts a fresh timer from
        // the saved timeRemaining. onStart also uses this button to resume after the activity
        // returns to the foreground.
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The saved value is copied before any timer starts, because the new timer's ticks
                // overwrite timeRemaining.
                long timeRemaining1 = timeRemaining;
                // Any previous timer is cancelled first, so two timers cannot update the views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns milliseconds left into a percentage. For example, with
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "continue" phrase is spoken only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pause button. It speaks the pause phrase when voice is on and sets isPaused;
        // timeRemaining keeps the last ticked value for the continue button.
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Back-arrow button. It opens the exit dialog and sets both flags, so the countdown will
        // not resume automatically in onStart, unlike the close button below.
        ImageView buttonCerrar1 = (ImageView)findViewById(R.id.left);
        buttonCerrar1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });
        // Skip button. It stops the countdown through both flags, speaks the rest phrase with the
        // next exercise's name, and opens P2 with no transition animation. This activity is not
        // finished here.
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(texto+ejercicioNext);
                }

                Intent cls_act = new Intent(M1.this, P2.class);
                startActivity(cls_act);
                overridePendingTransition(0,0);
            }
        });

        // Close button. It opens the same exit dialog but sets only isPaused, so the continue
        // button can still resume the countdown.
        ImageView buttonCerrar3 = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button. It pauses the exercise and offers a plain-text link through the system
        // chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById (R.id.progressBar);
        // The bar is turned 180 degrees, so it empties from the other end as the progress value
        // falls.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners, but before any user click can reach them, since
        // onCreate finishes before input is handled.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run length: 40 s becomes 40000 ms, with a tick every 100 ms. The text shows whole
        // seconds, so 39999 ms displays "39".
        long timeRemain = duration*1000;

        // The starting timer, with the same tick and finish logic as the one the continue button
        // creates.
        countDownTimer = new CountDownTimer(timeRemain, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so one is ready for the
        // next exit. The first request follows right after.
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
        // Resumes only when onStop interrupted a running countdown. Clicking the continue button
        // reuses its whole restart path.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is paused here and marked for resuming. A
        // countdown already paused or cancelled by the user stays stopped when the activity
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /* Classes ***********************************************************/
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background. Its close icon and
         * "continue" button only dismiss it, and the exercise stays paused until the user presses
         * continue on the main screen.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView button1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button3 = (Button) dialog.findViewById(R.id.buttonContinuar);

            button1.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v2) { dialog.dismiss(); }
            });
            // Exit choice. It opens Clase6Nivel3Entreno9, shows the interstitial only when the
            // monthly flag is false, marks the routine cancelled and finishes this activity.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v2) {
                    Intent act_rom = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(act_rom);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else { mInterstitialAd.show(); }
                    // Marking the routine cancelled keeps onStop from arranging a resume while the
                    // activity is finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            button3.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v2) { dialog.dismiss(); }
            });

            dialog.show();
        }
    }

    /**
     * Runs when a timer completes. It clears the bar, plays the whistle and speaks the rest phrase
     * with the next name (each only if its setting is on), then replaces this activity with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            ttsManager.initQueue(texto+ejercicioNext);
        }

        Intent cls_act = new Intent(this, P2.class);
        startActivity(cls_act);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads a banner ad with the test device registered. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    /**
     * Back press does not leave at once. It opens the exit dialog and pauses, and only the
     * dialog's exit choice finishes the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * These three callbacks pass the activity lifecycle on to the banner, and each checks for null
     * before using it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    /**
     * Loads a new interstitial into the same InterstitialAd object, with the test device
     * registered. It is called once from onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
