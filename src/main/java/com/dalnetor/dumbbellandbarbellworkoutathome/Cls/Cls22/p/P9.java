/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 50 seconds on a text view and progress bar, and when the count ends plays a whistle,
 * speaks the exercise name and starts M9. The flags isPaused and isCanceled are shared by every
 * button handler, the lifecycle callbacks and the timer, which checks them on each tick and
 * cancels itself once either is set. Pausing keeps the last remaining time in timeRemaining, and
 * the continue button builds a fresh timer from it. Subscription flags in a private preference
 * file decide whether the bottom ad banner loads, while the whistle and voice switches come from
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Exercise title shown on screen, spoken when the timer ends or the right arrow is tapped, and
     * passed to the detail screen.
     */
    String ejercicioName ;
    /**
     * Name spoken when the left arrow is tapped, just before M8 is started.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;

    String  ejercicioVideo;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; it is also the base of the progress formula, so changing it
     * rescales the bar without further edits.
     */
    private int duration;

    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share, close and back; the running timer reads it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit button; like isPaused it stops the timer,
     * and with it set onStop does not schedule a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts the new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can resume it by clicking the continue
     * button.
     */
    private boolean resumeOnStart = false;

    // Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;


    /**
     * Private preference file holding subscription flags, separate from the default preferences
     * used for the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(P9.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P9.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so without a saved subscription the ad banner
     * is set up.
     */
    public boolean getSubscribeItemValueFromPref(final String KEY_NAME){

        return getPreferenceObject().getBoolean(KEY_NAME, false);
    }

    public void saveSubscribeItemValueToPref(final String KEY_NAME, final boolean VALUE){

        // commit writes synchronously before returning, so a read straight after sees the new
        // value.
        getPreferenceEditObject().putBoolean(KEY_NAME, VALUE).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z68);
        ejercicioName = this.getResources().getString(R.string.z69);
        ejercicioDesc =this.getResources().getString(R.string.Desc_z69);

        // Asset file name; read as raw bytes below and also passed to the detail screen.
        ejercicioGif = "z69.gif";
        ejercicioVideo ="KgbXYG50FC0";


        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF view takes the whole file as a byte array, so the asset is read completely with
        // IOUtils before the animation starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej9= findViewById(R.id.ejer9);
        ej9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with red.
        ej9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_22);

    // Final copies so the anonymous click listener below can capture them.
    final String    title1 =ejercicioName;
    final String    desc1 =ejercicioDesc;
    final String    gif1 =ejercicioGif;
    final String    video1 =ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening details stops the animation and sets isPaused, so the countdown halts on
                // its next tick and waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent1 = new Intent(P9.this, DetailActCls.class);
                intent1.putExtra("titulo",title1);
                intent1.putExtra("desc",desc1);
                intent1.putExtra("gif",gif1);
                intent1.putExtra("video",video1);
                startActivity(intent1);

            }
        });

        ImageView buttonInfoClas = findViewById(R.id.buttonInfoClases);
        buttonInfoClas.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is what shows it; the countdown stays paused after it
                // closes.
                DialogInfoClases22NoEquip dialogInfoClases22NoEquip = new DialogInfoClases22NoEquip(P9.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only set the same visibility again; when the monthly flag is false the ad
        // is loaded, whatever the other two flags hold.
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

        TextView pausa =findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences carry the "pito" whistle and "voz" voice switches; both count as on
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50-second exercise; with 100 ms ticks the bar and text update ten times a second.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // init needs this activity context before any initQueue call below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress is millis divided by duration times 10, i.e. percent of time left:
                    // 50000 / 500 = 100 at the start, 25000 gives 50. The text shows whole
                    // seconds, so 49900 ms shows 49.
                    int progress = (int) ((millisUntilFinished) / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause and cancel never stop the timer directly; the first tick that sees
                    // either flag stops it here, leaving timeRemaining at the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                    // Whistle and voice each play only when their switch is on.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(P9.this, M9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those beneath it in the task with
                    // the same affinity, so going back from M9 does not return here.
                    finishAffinity();


            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the countdown resumes only through the
                // continue button.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text link through the system chooser; the countdown stays paused
                // afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces resuming before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement starts from timeRemaining but keeps the full-duration progress
                // formula, so the bar continues where it stopped: 30000 ms left gives 30000 / 500
                // = 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);}
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop schedules no resume; finish,
                // not finishAffinity, closes only this screen.
                isPaused = true;
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, except it speaks this exercise's name and starts M9.
                isPaused = true;
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation stopped by onStop; on the first start resumeOnStart is false, so
        // only the GIF starts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining, including its
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown while it is
        // open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
       // The request names a test device, so that device receives test ads.
       AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }
    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed, so callers keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A back press or outside tap also dismisses it, leaving the countdown paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView close = dialog.findViewById(R.id.buttonCerrar);
        Button salir = dialog.findViewById(R.id.buttonSalir);
        Button continuar = dialog.findViewById(R.id.buttonContinuar);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the timer and blocks the onStop resume path before this screen
                // finishes and Cl22Act starts.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Cl22Act.class));

            }
        });

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing leaves isPaused set, so the countdown restarts only from the screen's
                // continue button.
                dialog.dismiss();


                }
        });

        dialog.show();
        }
    }

    /**
     * Found in onCreate and loaded only when the monthly subscription flag is false.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {

        super.onResume();

        // The banner is resumed, paused and destroyed along with the activity; the null checks
        // guard a layout without the banner view.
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
