/*
 * Runs one timed exercise screen in a workout sequence. It shows a fixed exercise (title, image
 * and an animated GIF read from assets) and counts down 30 seconds with a progress bar and
 * optional spoken prompts. When the countdown ends, it opens P6. The left and right arrows open P5
 * or P6 straight away. Each timer tick reads the shared isPaused and isCanceled flags and stops
 * itself when either is set. timeRemaining carries the position into the next timer when the user
 * continues, and onStop and onStart pause and resume a running countdown. Banner and interstitial
 * ads run unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, close, share and back. Only the continue button clears it. A tick that
     * sees it true cancels its own timer, so the countdown stops at the first tick after it is
     * set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit dialog) so that a running timer cancels on
     * its next tick. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * This file holds only the subscription flags. The voice and whistle switches live in the
     * default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An absent key reads as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String type) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(type, false);
    }

    /**
     * commit writes synchronously before returning. Its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String type, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(type, value);
        editor.commit();
    }

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog pauses the countdown, and nothing in this listener
                // resumes it. The user has to press continue.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases6Nivel3Entreno8(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // cargar el título del ejercicio

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // cargar gif del ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. If opening or reading fails, the view is left
            // without an animation and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // cargar info del ejercicio

        String titu = ejercicioName;
        // These locals are captured by the info listener below and sent as extras to the detail
        // screen.
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // under these four keys.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // Exercise slots 9 to 15 are hidden on this screen.
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // detener anuncios

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(M5.this);
        // The "voz" and "pito" keys are read from here with a default of true, so voice and
        // whistle are on unless a stored false turns them off.
        sharedPref = prefs;

        String ejer8 = "30";
        // Duration is in seconds. With 30, the first timer runs 30000 ms and the progress divisor
        // is 300.
        duration = Integer.parseInt(ejer8);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks only set the same GONE again. When it is false the banner loads even if the
        // biyearly or yearly flag is set.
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

        // botón de continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;

                // Reinicie el cronómetro si se ha cancelado
                isCanceled = false;

                // Comenzar la cuenta regresiva desde el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from updating the text and
                    // progress at once.
                    countDownTimer.cancel();
                }
                // The timer restarts from the saved position. For example, paused at 12400 ms, it
                // resumes showing 12 seconds with progress 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the share of the full duration still left. With duration 30,
                            // 30000 ms gives 100, 15000 ms gives 50, and 12400 ms gives 41 by
                            // integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            // The timer cancels itself from inside the tick. timeRemaining keeps
                            // the value from the previous unpaused tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Llame a una función separada para manejar la finalización
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    // Speaks the continue prompt only when voice is enabled.
                    ttsManager.initQueue(next);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }

                // The flag is set after the prompt is queued. The timer keeps counting until its
                // next tick sees the flag.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set so the old timer cancels on its next tick instead of reaching
                // onFinish and opening P6 after this screen has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    next += ejercicioName;
                    // The spoken text is the pausa string followed by this exercise's name.
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // A zero transition makes the switch to P5 instant. finish removes this screen so
                // it does not stay on the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Same pattern as the left arrow, but it goes forward to P6 and announces the next
                // exercise's name.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    next += ejercicioNext;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // botón de cerrar rutina

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows the dialog itself, and the returned object is not
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // botón de compartir rutina

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so as progress falls it empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered. The listeners use it only when clicked, and
        // the first timer below may reach it through onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int (30000) and then widened to long.
        long timerDuration = duration * 1000;
        // This first countdown runs the full duration. Later countdowns are built by continue from
        // timeRemaining.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Comprueba si está pausado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancela la cuenta regresiva si está pausado
                }
            }

            public void onFinish() {
                // Llame a una función separada para manejar la finalización
                onCountdownFinish();
            }
        }.start();

        // requestNewInterstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built on the application context. Its listener reloads it after
        // every close, so a fresh ad is requested for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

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

        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the countdown restarts from
            // timeRemaining, the flags are cleared and the continue prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resume. A user pause stays
        // paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // botón para cerrar rutina en el dispositivo

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It opens the exit dialog
        // and pauses the countdown instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    // Método para manejar la finalización de la cuenta regresiva
    private void onCountdownFinish() {

        // Clears the bar, because the last tick can leave a small non-zero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            next += ejercicioNext;
            ttsManager.initQueue(next);
        }

        // Finishing always continues to P6, the same destination as the right arrow.
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    // cuadro de diálogo para confirmar el cierre de la rutina

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The dialog has no title bar and a transparent window background, so only the
            // layout's own drawing shows. setCancelable lets the back key dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable((true));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown resumes only through the screen's continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity. Clase6Nivel3Entreno8 is then started as a new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));

                    // As with the banner, only the monthly flag matters. When it is false, the
                    // interstitial is shown on exit.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

// Detener cualquier cuenta regresiva en curso
                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Banner lifecycle calls are forwarded even when the banner is hidden and no ad was
        // requested.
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
     * Called only when the monthly flag is false. Its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            public void onAdLoaded() {

            }
        });
    }

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a new request on each call. It is called once at creation and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // progressbar

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The exercise length in seconds, set in onCreate. It scales both the first timer's length and
     * the progress divisor used by every tick.
     */
    private int duration;

    private SharedPreferences sharedPref;

}
