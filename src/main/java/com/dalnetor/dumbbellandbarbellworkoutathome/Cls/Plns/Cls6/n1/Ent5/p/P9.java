/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise's name,
 * description and animated GIF, shows a banner ad unless a subscription flag is stored, and starts
 * a 60-second countdown that updates a text timer and a progress bar every 100 ms. Every button,
 * the close dialog and onStop stop the countdown the same way: they set the shared flags isPaused
 * or isCanceled, and the running timer sees them on its next tick and cancels itself. The continue
 * button builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to
 * pause and restart it. When a timer finishes, or an arrow is tapped, the screen may whistle or
 * speak and then moves to another screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private TextView textView;
    /**
     * Countdown length in seconds, fixed to 60 in onCreate. It is also the base of the progress
     * divisor in both onTick methods.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered with the ad request in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Set by every control that interrupts the exercise. Only the continue button clears it, so
     * the countdown stays stopped until that button is tapped.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a timer that is still ticking cancels instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with neither flag set. The continue button
     * restarts from this value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it. A pause the
     * user chose is left as it is.
     */
    private boolean resumeOnStart = false;

    //Get Preference Object.
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is the private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get Editor Object.
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Value of item from preference.
    public boolean getSubscribeItemValueFromPref(String key)
    {
        SharedPreferences pref = getPreferenceObject();
        // A key with no stored entry reads as false, so a device with no saved purchase shows the
        // banner.
        return pref.getBoolean(key, false);
    }

    //Save value into preference.
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously, which blocks the calling thread. Its success result
        // is ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the timer within one 100 ms tick. The timer resumes only when
                // continue is tapped after the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(P9.this);
            }
        });

        // Name of the exercise before this one, spoken when the left arrow returns to it.
        ejercicio0Name = getResources().getString(R.string.z37);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = ("z32.gif");
        ejercicioVideo = ("PCZJbQdYpsI");
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets as raw bytes. If opening or reading fails, the
        // exception is swallowed and the view stays empty with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView badge = findViewById(R.id.ejer9);
        badge.setImageResource(R.drawable.ic_ejercicios);
        badge.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout llinfo = findViewById(R.id.info);
        llinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen covers this one, onStop
                // does not set resumeOnStart. The countdown therefore stays paused after returning
                // from that screen.
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        //******************************* Ads ********************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner. The ad is requested
        // only when none is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // any subscription purchased
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView e29NameText = findViewById(R.id.textPausa);
        e29NameText.setText(R.string.preparate);

        // The default preferences hold the sound settings "pito" (whistle) and "voz" (voice). Both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String secondsPref = "60";
        // Parsing "60" gives 60 seconds, so initialTime below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(secondsPref);
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn in the opposite direction as it drains.
        progressBar.setRotation(0 + 180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init is called here, before any click or timer callback can queue speech through
        // initQueue.
        ttsManager.init(this);

        long initialTime = duration * 1000;

        countDownTimer = new CountDownTimer(initialTime, 100) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 600 maps 60000 ms to 100 and 45000 ms to 75. The
                    // bar scales from 100 down to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel flag makes the timer stop itself on the next tick. The
                    // last good value stays in timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {

                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);

                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, while the left and right arrows use plain finish.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown. Dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded remaining time. After a pause at 42.3 s left,
                // the new timer runs from about 42300 ms, and the bar resumes near 70.
                long initialTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the earlier timer before replacing the reference, so two timers are
                    // never ticking against the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTime, 100) { // adjust the milli seconds here
                    public void onTick(long millisUntilFinished) {

                        // This timer repeats the first timer's tick logic, so a pause or cancel
                        // stops this restarted countdown the same way.
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this path checks "voz" before speaking the name and
                    // "pito" before the whistle.
                    public void onFinish() {

                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);

                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The right arrow skips the rest of the countdown. It speaks this exercise's name
                // and opens the same screen that onFinish opens.
                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the restart happens only once per stop. The
        // simulated click goes through the continue path, including its spoken cue when "voz" is
        // on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is paused and marked for resume. A countdown the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick runs while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It opens the same confirm dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the dialog. The instance is not kept by its callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap, which leaves
            // the countdown paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marks the exercise canceled before finishing, so the stopped timer cannot
                    // restart from onStop or onStart. Then it opens the Clase6Nivel1Entreno5
                    // screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the banner calls if the view lookup in onCreate found none. The
        // banner's pause and resume follow this activity's lifecycle.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }}

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is released when the activity is destroyed, including after the finish and
        // finishAffinity calls above.
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }}
}
