/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 40 seconds with a progress bar and a seconds label, and when time runs out
 * plays a whistle and a spoken cue before replacing itself with P8. A single CountDownTimer holds
 * the running state. Pause buttons and dialogs only set flags, and the timer's own onTick cancels
 * it, leaving the last remaining time in timeRemaining so the continue button can build a new
 * timer from there. onStop and onStart reuse that same path to halt and resume when the screen
 * leaves and returns to the foreground. Boolean subscription flags kept in a private preferences
 * file decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Created in onCreate and reloaded after every close; it is shown only from the exit dialog,
     * when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Every pause path sets this flag. The timer is not stopped at the click itself: onTick sees
     * the flag on its next 100 ms tick and cancels.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false; // Flag, um zu überprüfen, ob der Countdown abgebrochen wurde
    private long timeRemaining = 0;     // Variable, um die verbleibende Zeit zu speichern
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halts a running countdown, so onStart knows to restart it
     * automatically.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //DETALLE DE ACTIVIDADES
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Holds the subscription flags, separately from the default preferences that store the sound
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemSubscribe) {
        // A flag that was never saved reads as false, so the app behaves as unsubscribed until one
        // is stored.
        return getPreferenceObject().getBoolean(itemSubscribe, false);
    }
    public void saveSubscribeItemValueToPref(String itemSubscribe, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(itemSubscribe, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown, but nothing here resumes
        // it; the user must press continue.
        ImageView btn2 = (ImageView) findViewById(R.id.buttonInfoClases);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(M7.this);
            }
        });

        // These values define the exercise. The first four are passed to the detail screen, and
        // ejercicioNext is spoken whenever the screen moves forward to P8.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z74);

        // The layout is shared between screens, so image slots 11 to 15 are hidden here.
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

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //INICIO GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before the animation starts. On IOException the
        // view stays empty, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        //FIN GIF

        final String titu = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses first, so the onStop that follows does not schedule an
        // automatic resume; on return the user presses continue.
        LinearLayout btn = (LinearLayout) findViewById(R.id.info);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // COMPORTAMIENTO CUANDO PRESIONAN EL BOTON
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds. It sets the timer length (40 * 1000 ms) and the
        // progress divisor (40 * 10 = 400).
        duration = Integer.parseInt("40");

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. If it is true the banner is hidden, and the
        // nested checks hide it again. If it is false the banner loads, whatever the other flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //FIN BANNER

        //TEXTOS Y SONIDOS
        ImageView iv = ((ImageView) findViewById(R.id.continuar));
        // Resumes from the last ticked value. For example, a pause at 23400 ms starts a fresh
        // timer of 23400 ms, because the platform timer cannot be restarted after cancel.
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar el estado de cancelación

                // Cancels any existing timer before replacing it, so two timers never update the
                // views or call onCountdownFinish at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si está pausado o cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100: 40000 / 400 = 100 at the start,
                            // 20000 / 400 = 50 halfway.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself from inside the callback. The last tick
                            // before the pause has already stored timeRemaining, so up to one tick
                            // of time is lost on resume.
                            cancel(); // Cancela el CountDownTimer si está pausado o cancelado
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }
            }
        });

        ImageView iv2 = ((ImageView) findViewById(R.id.pausa));
        // Stops the GIF and speaks a pause cue. The countdown itself halts on its next tick, once
        // it sees isPaused.
        iv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //GIF PAUSE
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
                isPaused = true;
            }
        });

        //BOTONES LEFT RIGHT
        ImageView ivLeft = ((ImageView) findViewById(R.id.left));
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick rather than firing
                // onCountdownFinish after this screen has moved on to P7.
                isPaused = true; // Pausar el CountDownTimer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next_ejercicioName = ejercicioName;
                    // The spoken cue joins the pause text with the current exercise name, with no
                    // separator between them.
                    ttsManager.initQueue(pausa+next_ejercicioName);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, and finish takes this screen off
                // the back stack, so going back does not return here.
                overridePendingTransition(0, 0);
                finish();
            } });

        ImageView ivRight = ((ImageView) findViewById(R.id.right));
        // Jumps straight to P8, the same target as a finished countdown, but without the whistle.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar el CountDownTimer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next_ejercicioName = ejercicioNext;
                    ttsManager.initQueue(pausa+next_ejercicioName);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });

        //BOTON CERRAR Y COMPARTIR ACTIVIDAD
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown as soon as it is constructed, and the countdown pauses behind it.
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // COMPORTAMIENTO CUANDO PRESIONAN EL BOTON
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            // Pauses the workout, then offers a fixed plain-text share message through the system
            // chooser.
            public void onClick(View v) {
                // COMPORTAMIENTO CUANDO PRESIONAN EL BOTON
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so as the value drops it empties from the opposite
        // end to the layout default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //SONIDOS Y TEXTOS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TIMER
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si está pausado o cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancela el CountDownTimer si está pausado o cancelado
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded= mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so the next exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //INTERSTITIAL END
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the continue handler runs once per stop and
        // start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A screen the user already paused stays paused when it
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish, which runs only when the timer was not cancelled by a
     * pause or leave flag.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next_ejercicioName = ejercicioNext;
            ttsManager.initQueue(pausa+next_ejercicioName);
        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //BANNER
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so loading and closing the banner trigger nothing here.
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

    //Interstitial Ad
    private void requestNewInterstitial() {
        // Uses the same test-device setup as the banner, and is called both at startup and after
        // each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //************************************************************************** DIALOG CERRAR
    private class DialogCerrarRutina {
        /**
         * Building the dialog shows it, and no reference is kept. Because it is cancelable, back
         * or a tap outside dismisses it like the close icon does.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Starts C5N2E7 first, then may show the interstitial, then finishes this screen. As
            // with the banner, only the monthly flag decides, and the nested checks do nothing.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity( new Intent(getApplicationContext(), C5N2E7.class));

                    // SUBSCRIPTION AUTHORIZATION
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled, so any pending tick stops it and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses. The countdown paused when the dialog opened stays paused until the
            // continue button is pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
