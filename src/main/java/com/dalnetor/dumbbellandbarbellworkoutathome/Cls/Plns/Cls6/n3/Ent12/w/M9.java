/*
 * Runs one timed exercise step of a workout: it shows the exercise image, title and looping GIF,
 * counts 45 seconds down on a progress bar and a text, then moves on to the next step screen. The
 * flags isPaused and isCanceled are shared by the buttons, the lifecycle callbacks and the timer,
 * which cancels itself on its next tick once either is set. timeRemaining keeps the last tick's
 * value, so Continue can build a replacement timer that picks up from there. Spoken cues go
 * through TTSManager and the whistle through SoundPool, each switched by a default preference.
 * Banner and interstitial ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Test device for ad requests
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the progress formula also uses it as a scale so the bar runs
     * from 100 down to 0.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    // Countdown Timer
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the exercise; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect on the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the exit dialog; like isPaused it stops the timer
     * on its next tick, and onStop does not arrange a resume when it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; Continue restarts from this value. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it. Screens that set
     * isPaused before they open (info, share, close dialog) are not resumed on return.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }
    public void saveSubscribeItemValueToPref(String item_name, boolean is_subscribed) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item_name, is_subscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused is set before the info dialog appears, so the timer stops on its next
                // tick and the exercise only restarts through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno12 dialog = new DialogInfoClases6Nivel3Entreno12(M9.this);
            }
        });

        // Datos Ejercicio
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        // Mostrar Imagen PPal
        ImageView image = (ImageView)findViewById(R.id.image);
        int fotoDetalles = R.drawable.clases_06;
        image.setImageResource(fotoDetalles);

        // Mostrar Titulo
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Mostrar Gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; if reading fails,
        // the GIF view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Boton Informacion Ejercicio

        final String titu = ejercicioName;
        // These final copies let the click listener below capture the exercise data.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView info = (ImageView)findViewById(R.id.ejer9);
        int infoDesc = R.drawable.ic_tool_8;
        info.setImageResource(infoDesc);

        LinearLayout infoDetalles = (LinearLayout)findViewById(R.id.info);
        infoDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already true when the detail screen covers this one, so onStop
                // leaves resumeOnStart false and the countdown waits for Continue on return.
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion del ejercicio (segundos)
        duration = Integer.parseInt("45");

        //LOAD TEST ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //SUBSCRIPTION CHECK
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is true the banner is hidden, and when
            // it is false the banner is loaded whatever the biyearly and yearly flags hold.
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

        // Boton para continuar
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Countdown Timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the timer is replaced, so the new one continues from the last
                // recorded tick; for example, a pause with 30400 ms left resumes at 30400 ms.
                long remaining = timeRemaining;
                // Stops the previous instance before a new one takes its place in countDownTimer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44999 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the milliseconds left to 0..100 by dividing by duration*10.
                            // With 45 s the divisor is 450, so 45000 ms gives 100, 22500 ms gives
                            // 50 and 449 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Btn Continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // Reached only when voz is on. The voz and pito keys come from the default
                    // preferences and count as true when never saved. ttsManager is set in
                    // onCreate before any click can arrive.
                    String continuar = getResources().getString(R.string.sn_weiter);
                    String full_text = continuar;
                    ttsManager.initQueue(full_text);
                }
            }
        });

        // Boton Pausa
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    String full_text = pausa;
                    ttsManager.initQueue(full_text);
                }
                // Only the flag changes here. The timer sees it on its next tick and cancels, and
                // timeRemaining keeps the last unpaused value.
                isPaused = true;
            }
        });

        // Boton Atras
        ImageView btn_left = (ImageView) findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These flags stop the running timer on its next tick; without them it could still
                // reach onFinish and open P10 after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    String full_text = pausa + nombre;
                    ttsManager.initQueue(full_text);
                }
                // Opens the previous step in place of this one.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch between steps instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Siguiente
        ImageView btn_right = (ImageView) findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same shutdown as the back button, but the voice names ejercicioNext and P10 is
                // opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String full_text = pausa + nombre;
                    ttsManager.initQueue(full_text);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is enough.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String displayMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, displayMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains toward the opposite edge from its unrotated
        // layout.
        progressBar.setRotation(180);
        // These views must be assigned before the first timer starts below, since its onTick
        // writes to them.
        textView = (TextView)findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown Timer
        long totalTime = duration * 1000;
        // The first run starts at once from the full 45 * 1000 = 45000 ms, computed as an int and
        // widened to long, in 100 ms ticks. Continue later replaces this instance.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //CALL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Loaded state is queried but not used
        if (mInterstitialAd.isLoaded()) {
        }
        // Starts a new load after each close, so a later exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Preloads now so an ad can be ready when the exit dialog's leave button calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even when the timer stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler so a resume takes the same path, including its spoken
            // cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; one already paused or cancelled
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is non-null here because onCreate starts one.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back navigation: nothing is finished; the exit dialog is shown and the
     * exercise paused.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation. Close and continue only dismiss it and leave the
     * exercise paused, while leave ends the whole task.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses it, with the same paused result.
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show without the default window
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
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
                public void onClick(View view) {
                    // finishAffinity closes this activity and the ones below it in the task, then
                    // the plan screen is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(intent);

                    //SHOW ADS
                    boolean isSubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, nothing is shown.
                    if (isSubs) {
                        boolean isSubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubs2) {
                            boolean isSubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSubs3) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the countdown on its next tick, so its onFinish cannot open P10 after
                    // leaving.
                    isCanceled = true;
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
     * Shared end for both timer instances: it resets the bar, plays the whistle when pito is on,
     * names the next exercise when voz is on, and opens P10 in place of this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String full_text = pausa + nombre;
            ttsManager.initQueue(full_text);
        }
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    ///// BANNER BOTTOM SET UP /////
    private void setUpBottomBanner() {

        //TEST ADS BOTTOM BANNER
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request is built with DEVICE_ID added as a test device. The listener attached
        // afterwards has empty callbacks.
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
        // mBottomBanner is assigned in onCreate whether or not it is hidden, so pause, resume and
        // destroy reach it for subscribers too.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Each call starts a new load on the same interstitial object. It runs once in onCreate and
     * again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
