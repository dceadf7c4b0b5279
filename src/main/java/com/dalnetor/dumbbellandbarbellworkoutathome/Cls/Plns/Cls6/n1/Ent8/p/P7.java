/*
 * Runs one timed step of a guided workout: it shows the exercise name and an animated GIF from the
 * assets, then counts down 35 seconds on a text label and a progress bar, and on finish plays a
 * whistle and speaks the next name if enabled, then jumps to M7. Pausing never suspends a timer:
 * click handlers set isPaused or isCanceled, the next tick cancels the timer, and the remaining
 * milliseconds kept in TiempoRestante seed a fresh timer when the user continues. The left and
 * right arrows leave early for M6 or M7. The bottom ad banner loads only when no monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before any timer starts, so every onFinish and click
     * handler can queue speech on it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; the running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or closing the routine, so no timer left running can
     * finish and open M7 a second time.
     */
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when a countdown was running, so onStart resumes just the countdowns that
     * the system interrupted and not those the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Last remaining time in milliseconds, written on every tick that is not paused, and used as
     * the length of the timer built on continue.
     */
    private long TiempoRestante = 0;
    public static final String PREF_FILE= "MyPrfDB" ;
    /**
     * Subscription flags live in this named file in private mode (0), apart from the default
     * preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a fresh install counts as unsubscribed and shows
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

            new DialogInfoClases6Nivel1Entreno8(P7.this);
            }
        });
        // ejercicio0Name is spoken when the user steps back to M6; ejercicioName is spoken when
        // moving on to M7 and is also the title here.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView txtDescription = findViewById(R.id.titulo);
        txtDescription.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view simply
        // stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Marks this step in the row of exercise icons by tinting it red; the icons from ejer9
        // onward are hidden below, so the row ends at ejer8.
        ImageView Ejercicio7 = (ImageView) findViewById(R.id.ejer7);
        Ejercicio7.setImageResource(R.drawable.ic_ejercicios);
        Ejercicio7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView Ejercicio9 = (ImageView) findViewById(R.id.ejer9);
        Ejercicio9.setVisibility(View.GONE);
        ImageView Ejercicio10 = (ImageView) findViewById(R.id.ejer10);
        Ejercicio10.setVisibility(View.GONE);
        ImageView Ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        Ejercicio11.setVisibility(View.GONE);
        ImageView Ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        Ejercicio12.setVisibility(View.GONE);
        ImageView Ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        Ejercicio13.setVisibility(View.GONE);
        ImageView Ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        Ejercicio14.setVisibility(View.GONE);
        ImageView Ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        Ejercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the biyearly
        // and yearly flags are read only inside that branch and lead to the same GONE state.
        boolean monthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();

        }
        TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) switches are read from the default preferences
        // and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar visibly shrinks from the other side as the value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 gives 35000 ms; the int product cannot overflow at this size.
        long milliseconds = duration*1000;

        // Ticks every 100 ms. The first timer is started here, while later runs are new objects
        // built by the continue handler, because a cancelled timer is never restarted.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisecondsUntilDone) {
                // The flags are checked on the tick instead of cancelling in each click handler,
                // so a pause takes effect within about 100 ms.
                if (isPaused ||isCanceled){
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisecondsUntilDone / 1000));
                    // Scales the remaining time to 0..100: the divisor is 35 * 10 = 350, so 35000
                    // ms gives 100 and 17500 ms gives 50, while the label above shows 17500 / 1000
                    // = 17 seconds.
                    int i = (int) (millisecondsUntilDone / (duration * 10));
                    progressBar.setProgress(i);
                    TiempoRestante = millisecondsUntilDone ;

                }
            }
            @Override
            public void onFinish() {
                // Whistle and speech are started before the activity switch, so they go on playing
                // over the next screen.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String tts=ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent (P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones under it in the task with the
                // same affinity, so pressing back from M7 does not come back to a finished
                // countdown.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P7 activity = P7.this;
                // The dialog shows itself from its constructor; the countdown is paused at the
                // same moment and stays paused if the dialog is just dismissed, until the user
                // presses continue.
                new DialogCerrarRutina(P7.this);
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
                // Opening the share chooser pauses the countdown, and it is not resumed by itself
                // when the user returns.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // Handles both a user tap and the synthetic click from onStart, so both
                        // paths speak the continue phrase when the voice is on.
                        if(sharedPref.getBoolean("voz",true)){
                            String tts=getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(tts);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // The old timer is cancelled first, so two timers never tick at once and
                        // onFinish cannot open M7 twice.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Starts from TiempoRestante and not from 35 s, so the countdown goes on
                        // from its last tick; the bar keeps the same 350 divisor, so it carries on
                        // from where it stopped.
                        countDownTimer = new CountDownTimer(TiempoRestante, 100) {
                            @Override
                            public void onTick(long millisecondsUntilDone) {
                                if (isPaused ||isCanceled){
                                    cancel();
                                }else {
                                    textView.setText(String.valueOf(millisecondsUntilDone / 1000));
                                    int i = (int) (millisecondsUntilDone / (duration * 10));
                                    progressBar.setProgress(i);
                                    TiempoRestante = millisecondsUntilDone ;

                                }
                            }
                            @Override
                            public void onFinish() {
                                if(sharedPref.getBoolean("pito",true)){
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String tts=ejercicioName;
                                    ttsManager.initQueue(tts);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent (P7.this, M7.class);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finishAffinity();
                            }
                        }.start();
                    }


        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and stops the GIF; the timer cancels itself on the next
                // tick and TiempoRestante keeps the last value recorded.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);

                }
            }
        });
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick instead of finishing in the background.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                // finish() and not finishAffinity(), so only this screen is replaced by the
                // earlier step.
                Intent intent = new Intent (P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                // Skipping ahead opens the same screen the countdown would open on finish, but
                // speaks the name without the whistle.
                Intent intent = new Intent (P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the activity becomes visible, even when the countdown
        // itself stays paused.
        gifImageView.startAnimation();
        // Reset before performClick, so the resume runs once for each stop that set it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one the user had already paused or cancelled
        // is left alone and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave at once: it pauses the countdown and asks through the dialog whether
        // to quit the routine.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called only for users without the monthly flag; the request marks DEVICE_ID as a test
     * device, and the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // Null checks guard the lifecycle calls in case onCreate did not get far enough to assign
        // the banner.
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
 * Inner class, so its handlers can set the activity's isCanceled and call finish and startActivity
 * directly; building an instance is enough to show the dialog.
 */
private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);
        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        final Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
        final Button button=dialog.findViewById(R.id.buttonContinuar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled keeps any timer from reaching onFinish after this screen closes, and
                // the routine's overview screen, Clase6Nivel1Entreno8, is opened in its place.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
            }
        });
        // Continue only closes the dialog; the countdown stays paused until the activity's own
        // continue button is pressed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
}
