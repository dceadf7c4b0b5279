/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's animated GIF,
 * counts down 20 seconds with a seconds label and a progress bar, and speaks cues through
 * TTSManager. When the countdown ends it moves on to P5. The buttons can also jump back to P4,
 * skip ahead to P5, pause, resume, or leave the routine. The countdown is controlled by the shared
 * flags isPaused and isCanceled, and timeRemaining holds the time left. A bottom ad banner is
 * shown unless a subscription flag stored in the MyPrfDB preferences file hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Every timer tick reads both flags. If either one is true, the running CountDownTimer cancels
     * itself on its next tick rather than at once, so setting a flag stops the countdown within
     * about one 100 ms interval.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set on each active tick to the milliseconds left. The start button builds a new timer from
     * this value, so a resumed countdown continues from the last tick that was shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a countdown that is still running, so onStart can
     * restart it by clicking the start button.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It is multiplied by 1000 for the first timer and by 10 as the
     * progress divisor.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * This file holds the subscription flags and is separate from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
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
        // commit writes to storage synchronously before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown through the flag. Nothing here
                // resumes it, so the user must press start again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno3 dialogInfoClases4Nivel2Entreno5 = new DialogInfoClases5Nivel2Entreno3(M4.this);
            }
        });

        // ejercicioNext is the name spoken when leaving toward P5, whether by the next button or
        // by the countdown ending.
        ejercicioName =getResources().getString(R.string.z01);
        ejercicioDesc =getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z38);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_05);

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF bytes from the app assets and starts the animation right away. onStart
        // starts the animation again on every return to the foreground.
        try {
            InputStream inputStream;
            byte[] bytes;
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        int img = R.drawable.ic_tool_8;
        String titu = ejercicioName;
        String des = ejercicioDesc ;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView equipo = findViewById(R.id.ejer4);
        equipo.setImageResource(img);
        LinearLayout instruccion = findViewById(R.id.info);
        instruccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF asset name and video id as string
                // extras under these four keys.
                Intent intent= new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des );
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold "voz" (spoken cues) and "pito" (whistle). Both are read with a
        // default of true, so cues play until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration =Integer.parseInt("20");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. When that flag is false,
        // setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility( View.GONE );

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility( View.GONE );

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility( View.GONE );
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Initialize countdown timer
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so that two timers never tick at once. The new
                // timer runs for timeRemaining ms, so 12,300 ms left gives a new 12,300 ms
                // countdown.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update TextView with remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress bar value
                            int progress = (int) (millisUntilFinished / (M4.this.duration * 10));

                            // Update progress bar
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            // Cancel the timer if paused
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume phrase when voice is on. ttsManager is already set, because
                // clicks can only arrive after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz1);
                }
            }
        });

        // Pausing only stops the animation, speaks, and sets the flag. The timer cancels itself on
        // its next tick, and timeRemaining keeps the last value shown.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String voz1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz1);
                }
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
            prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick, so it cannot
                // fire onCountdownFinish after this screen has gone to P4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(voz1 + name);
                }
                // Passing zero to overridePendingTransition removes the switch animation. finish
                // removes this screen, so back does not return to it.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
            next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;

                    ttsManager.initQueue(voz1 + name);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown while the countdown is paused. Dismissing it leaves
                // the pause in place.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown, so time does not run while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are assigned before the first timer starts at the end of onCreate. Every
        // onTick writes to them, so the assignments must stay ahead of that start.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the other side as the value drops.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The TTS engine starts here. Click handlers and onCountdownFinish use it, and they can
        // only run after this point.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize countdown timer
        long duration = this.duration * 1000;

        // First countdown: 20 × 1000 = 20,000 ms with a tick every 100 ms. Example: at 15,000 ms
        // left, the label shows 15000 / 1000 = 15 and the progress is 15000 / (20 × 10) = 75. At
        // 10,000 ms left the progress is 50.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update TextView with remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress bar value
                    int progress = (int) (millisUntilFinished / (M4.this.duration * 10));

                    // Update progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancel the timer if paused
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop stopped it.
        gifImageView.startAnimation();
        // Resumes a countdown that onStop interrupted. performClick goes through the start
        // handler, so the timer is rebuilt from timeRemaining and the resume phrase is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is marked for resume. A countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen directly. It pauses the countdown and asks through
        // DialogCerrarRutina.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by the timer's onFinish when the countdown reaches zero. It sets the bar to zero,
     * plays the whistle and speaks the next exercise if those settings allow, then replaces this
     * screen with P5 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz2 = getResources().getString(R.string.pausa);
            String name2 = ejercicioNext;
            ttsManager.initQueue(voz2 + name2);
        }
        // Start the activity
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the dialog as soon as it is constructed, so callers create it only for this
     * side effect and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as cancelled, closes every activity in this task with
                    // finishAffinity, then starts C5N2E3 from the application context.
                    isCanceled = true;
                    finishAffinity();
                    startActivity( new Intent(getApplicationContext(), C5N2E3.class) );
                }
            });
            // Continue only dismisses the dialog. The countdown stays paused until the start
            // button is pressed.
            continuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner stays null only if the view lookup failed, so these lifecycle calls check it
        // before forwarding.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner together with the activity stops ad work while the screen is not in
        // front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed when the activity is destroyed, so it is not used after that.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
