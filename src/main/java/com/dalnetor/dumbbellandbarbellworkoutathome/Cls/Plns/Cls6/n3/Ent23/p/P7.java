/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, then counts down 40 seconds on a text view and a progress bar. When
 * the countdown ends it plays a whistle, speaks the exercise name or does both, as the default
 * preferences allow, then opens M7 and calls finishAffinity. The countdown and the click handlers
 * share isPaused, isCanceled and timeRemaining: handlers set the flags, the next tick stops the
 * timer, and continuar builds a new timer from timeRemaining. onStop and onStart use resumeOnStart
 * to halt and restart a running countdown while the screen is out of view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Used only in setUpBottomBanner, where it is passed to AdRequest.Builder.addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default preferences; the "pito" key turns the whistle on or off and the "voz" key turns
     * speech on or off, and both count as true when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the progress scale, since each percent is
     * duration*10 ms.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close, back, left, right and onStop, and cleared only by the
     * continuar handler.
     */
    private boolean isPaused =false;
    /**
     * Set by left, right and the dialog's exit button, and cleared only by continuar; either flag
     * makes the next tick cancel its timer.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Holds the millisUntilFinished of the last tick that ran with both flags clear; continuar
     * starts its new timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that onStop interrupted is waiting to be restarted by onStart.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * A separate preference file for the subscription booleans, apart from the default preferences
     * held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the banner is shown by default.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno23(P7.this);
            }
        });

        // DEFINICION Y VISIBILIDAD EJERCICIOS:
        ejercicio0Name= getResources().getString(R.string.z43);
        // ejercicio0Name is spoken when going back to M6. ejercicioName is the title and is spoken
        // on finish and when going forward. The GIF name is an asset path, and the description,
        // GIF and video values are only passed on to DetailActCls.
        ejercicioName= getResources().getString(R.string.z49);
        ejercicioDesc= getResources().getString(R.string.Desc_z49);
        ejercicioGif= "z49.gif";
        ejercicioVideo= "P7nsub4t6AE";

        // Hides the indicator views ejer11 to ejer15 in the shared layout.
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

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. On IOException the view gets no bytes and its
            // animation is not started.
            byte[] bytes  = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses first, so the countdown stops on its next tick. When DetailActCls covers this
        // screen, onStop sees isPaused already set and does not set resumeOnStart, so the
        // countdown stays paused on return until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(P7.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                P7.this.startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when true the banner is hidden (the nested
        // checks also hide it), otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
           setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction it fills and drains.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The 40 s countdown ticks every 100 ms. The pause button never cancels it directly: the
        // next tick sees isPaused or isCanceled and cancels the timer itself, so timeRemaining
        // keeps the last value from a running tick.
        countDownTimer = new CountDownTimer (duration*1000, 100) {
            // The text shows whole seconds, rounded down: 39999 ms shows 39, and 999 ms shows 0.
            public void onTick(long millisUntilFinished) {

                if ((!isPaused)&&(!isCanceled)){
                    textView.setText("" + millisUntilFinished/1000);
                    // The divisor is 400 for 40 s, so 40000 ms gives 100, 23400 ms gives 58 and
                    // anything under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }  else {
                    this.cancel();
                }
            }

            // Runs only if the timer was never cancelled. The bar is set to 0 because the last
            // tick can leave it above 0. finishAffinity ends this activity and those below it that
            // share its affinity, not just this screen.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true) == true) {
                    String ejerc = ejercicioName;
                    ttsManager.initQueue(ejerc);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(P7.this, M7.class);
                P7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it; the instance is not kept.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then sends fixed plain text through the system chooser. Because isPaused is
        // already set when onStop runs, the countdown stays paused when the user returns.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Restarts animation and clears both flags, then swaps in a new timer built from
        // timeRemaining. Example: paused at 23400 ms, the new timer runs for 23400 ms and the bar
        // goes on from 58. The old timer is cancelled first so two timers never update the views
        // together.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(sharedPref.getBoolean("voz",true) == true) {
                    String sig = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sig);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =false;
                // Recuperar la posición del temporizador al reanudar
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. Progress is still
                // divided by the full duration, so the bar continues from where it stopped rather
                // than starting again from 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if ((!isPaused)&&(!isCanceled)){
                            textView.setText("" + millisUntilFinished/1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }  else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                      if(sharedPref.getBoolean("pito",true) == true) {
                          SoundPool.playWhistle(getApplicationContext());
                      }
                      if (sharedPref.getBoolean("voz", true)) {
                          String ejerc = ejercicioName;
                            ttsManager.initQueue(ejerc);
                      }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P7.this, M7.class);
                        P7.this.startActivity(myIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and speaks the pause phrase; the timer is left for the tick to
        // cancel.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true) == true) {
                    String pausad = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausad);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set so any pending tick cancels the timer. Then the previous exercise
        // name is spoken, M6 opens, and only this activity finishes, unlike onFinish's
        // finishAffinity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                isPaused = true;
                isCanceled =true;
                if(sharedPref.getBoolean("voz",true) == true) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent myIntent = new Intent(P7.this, M6.class);
                P7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as left, but it speaks ejercicioName, the name onFinish also speaks, and opens M7.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                isPaused = true;
                isCanceled =true;
                if(sharedPref.getBoolean("voz",true) == true) {
                    String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent myIntent = new Intent(P7.this, M7.class);
                P7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation and resumes a countdown paused by onStop. A countdown the user
        // paused stays stopped until continuar is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the whole continuar handler. That includes speaking the resume
            // phrase when voz is on and starting a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for restart. Cancelling here stops it at once
        // instead of waiting for a tick, and timeRemaining keeps the last running tick's value.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog. Both the close icon and the continue button
     * only dismiss it, so the countdown stays paused until the screen's continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
// Setting isCanceled makes any tick still pending cancel the timer, so onFinish cannot also open
// M7 after the exit.
isCanceled =true;
                    P7.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class));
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
    private void setUpBottomBanner() {
        // Passes DEVICE_ID as a test device, and the listener's callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // mBottomBanner is always assigned in onCreate, even when hidden, so resume, pause and
        // destroy reach it whatever the subscription state.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // The banner's pause runs here, while the countdown is halted separately in onStop.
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
