/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF from assets, counts
 * down 40 seconds on a text view and a rotated progress bar, then whistles and speaks according to
 * user preferences and opens M13. The flags isPaused, isCanceled and resumeOnStart, together with
 * timeRemaining, tie the countdown to the buttons and the lifecycle. Any pausing action sets
 * isPaused, the running timer cancels itself on its next 100 ms tick, and the continue button
 * builds a fresh timer from the last recorded remaining time. onStop and onStart reuse that
 * continue path to resume a countdown that was running when the screen left the foreground.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Title and description come from string resources in onCreate; the GIF name is an asset file
     * and the video value is passed on unchanged to DetailActCls.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    /**
     * Default shared preferences holding the "pito" (whistle) and "voz" (voice) switches, which
     * are read with a default of true; the subscription flags live in a separate file, PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the start time and is the divisor in the progress
     * formula.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer timer;
    /**
     * Set only in onStop when a running countdown is interrupted, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the boolean is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is shown in portrait only, so the activity is not recreated by rotation and
        // the countdown is not restarted from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources ().getString(R.string.z40);

        ejercicioName = getResources ().getString(R.string.z91);
        ejercicioDesc = getResources ().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be opened the exception is ignored and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView imageView = findViewById(R.id.ejer13);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_01);

        // Final copies of the fields are made so the anonymous click listener can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String  gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel on its next tick, and because
                // onStop then sees the timer as paused, the countdown stays stopped after
                // returning from DetailActCls until continue is pressed.
                isPaused = true;
                Intent i = new Intent(P13.this, DetailActCls.class);
                i.putExtra("titulo",titulo0);
                i.putExtra("desc",desc0);
                i.putExtra("gif",gif0);
                i.putExtra("video",video0);
                startActivity(i);
            }
        });

        ImageView imgInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog helper is built with this activity after the countdown is paused.
                DC1ActM7 DC1ActM7 = new DC1ActM7(P13.this);
            }
        });

        //---------------------------------Mostrar Banner si no hay suscripcion
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys stored as true hides the banner; the ad is
        // requested only when all three are false or absent.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else
        {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerNumber = "40";
        duration = Integer.parseInt(timerNumber);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that its shrinking progress value appears to drain
        // from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //start timer
        long millisInFuture = duration*1000;
        timer = new CountDownTimer(millisInFuture,100){
            public void onTick(long millisUntilFinished) {
                // Pause is polled here rather than acted on directly, so the timer stops up to 100
                // ms after a pausing action.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is recorded only on ticks that were not paused, so the value survives
                    // the cancel for the continue button to read.
                    timeRemaining = millisUntilFinished;
                }
            }
            // The same finish steps are repeated in the timer that the continue button builds.
            public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicioName1 = ejercicioName;
                        ttsManager.initQueue(ejercicioName1);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P13.this, M13.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // back from M13 does not return to this workout sequence.
                    finishAffinity();
            }};
        timer.start();

        ImageView c = (ImageView) findViewById(R.id.buttonClose);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView s = (ImageView) findViewById(R.id.buttonShare);
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before sharing keeps the countdown from running out behind the chooser.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText1);
                }
                // The current timer is cancelled before it is replaced, so two timers never tick
                // against the same text view and progress bar.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, timeRemaining is still 0 and the new timer starts from
                // zero.
                long millisInFuture = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(millisInFuture,100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });
        // Pause speaks the localized pause phrase when voice is on; the timer itself stops on its
        // next tick.
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText1);
                }
            }
        });
        ImageView imgleft = (ImageView) findViewById(R.id.left);
        imgleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled also marks the countdown as deliberately ended, so onStop will not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, whose name is loaded from z40 at
                    // startup, before M12 opens.
                    String ttsText1 = ejercicio0Name;
                    ttsManager.initQueue(ttsText1);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView imgright = (ImageView) findViewById(R.id.right);
        imgright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces this exercise's own name and opens M13, the same
                    // target as a finished countdown.
                    String ttsText1 = ejercicioName;
                    ttsManager.initQueue(ttsText1);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped each time the screen comes back to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click so that the resume happens once; performClick
            // also plays the spoken continue phrase.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one the
        // user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            timer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses the
        // countdown.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener overrides only delegate to the base class and add no behavior.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner reference is set in onCreate, so these checks cover callbacks that run before
        // it is assigned.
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
    /**
     * Its constructor builds and shows the dialog, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context contextt) {
            Context context = contextt;
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed by back or an outside touch, which leaves the
            // countdown paused just like its close buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            );
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that the onStop that follows does not set
                    // resumeOnStart or cancel the timer again.
                    isCanceled = true;
                    finish();
                    // Exiting opens C1ActM7 as a new activity; this workout screen has already
                    // been asked to finish.
                    startActivity(new Intent(getApplicationContext(),C1ActM7.class));
                }
            }
            );
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            );
            dialog.show();
        }
    }
}
