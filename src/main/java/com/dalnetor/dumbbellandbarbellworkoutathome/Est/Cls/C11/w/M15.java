/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from assets and
 * a 25-second countdown that drives a timer label and a progress bar, with optional spoken cues
 * and a closing whistle. The isPaused, isCanceled and timeRemaining fields are shared between the
 * timers and the click handlers. Pausing only raises a flag, and the running timer cancels itself
 * on its next tick. Resuming builds a new timer from the last ticked remaining time. Banner and
 * interstitial ads load unless the stored monthly subscription flag is true, and leaving goes
 * either back to P15 or out to C11Act through a confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Exercise data shown here and handed to DetailActCls as extras; ejercicioGif is also the
     * asset file name loaded into the GIF view.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Extra slots in the shared layout that this screen hides in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12,ejer13,ejer14,ejer15;

    private GifImageView gifImageView;
    /**
     * Set to 25 in onCreate and used both for the initial timer length and as the progress divisor
     * in every onTick.
     */
    private int duration; // Duração em segundos do contador regressivo
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Read on every tick; when true the running timer cancels itself, and only the continue button
     * sets it back to false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a tick while not paused, so the continue button
     * can restart from that point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;

    /**
     * Test device ID added to both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and each call reads the same named preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_46);
        ejercicioDesc = getResources().getString(R.string.Desc_est_46);
        ejercicioGif = "est_46.gif";
        ejercicioVideo = "yuGOh58qSu0";

        ejer8 =  findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9  =  findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10  =  findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11  =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12  =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13  =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14  =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15  =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_12);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory first because GifImageView takes a byte array; if
        // the asset cannot be opened, the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Variable auxiliar
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses the round and opens the detail screen with the four captured values; the
        // countdown stays stopped after returning until the continue button is pressed.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Context context = M15.this;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // The default preferences hold the "voz" and "pito" switches used by the handlers and
        // onCountdownFinish.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when the monthly flag is false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) { // ad is free
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) { // ad is free
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) { // ad is free
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        // The listeners below use ttsManager, progressBar and textView, which are only assigned
        // later in onCreate; clicks cannot arrive before onCreate returns, so they are set by
        // then.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Reinicie o indicador de retenção, reinicie o contador regressivo e continue a rodada
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers never tick at once and write
                // to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, for example 12300 ms if the last tick
                // before the pause saw 12300; the tick body repeats the one in the initial timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is on unless "voz" is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        // butão de parada
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause a rodada
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The timer is not cancelled here; its next tick, at most about 100 ms later, sees
                // the flag and cancels itself, and timeRemaining keeps the last running value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any running timer cancels itself instead of reaching
                // onFinish after this screen moves on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(text + ejercicio );
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0 for both animations switches to P15 with no transition, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Hidden, so this screen offers only the backward arrow.
        right.setVisibility(View.GONE);

        ImageView cerrar_clase = findViewById(R.id.buttonClose);
        cerrar_clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the dialog; the dialog's continue button just dismisses it, so the
                // round stays paused until the continue icon is pressed.
                new DialogCerrarRutina(M15.this);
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
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Inicializar o contador regressivo
        int durationMillis = duration * 1000;    // Convert duration to milliseconds
        // Ticks every 100 ms; a tick that finds isPaused or isCanceled set cancels the timer, so
        // onFinish runs only if the full time elapses unpaused.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 24999 ms shows 24.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 250, so 25000 ms gives 100 and 12500 ms gives
                    // 50, the remaining share as a percentage.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Inicializar o anúncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close means a fresh interstitial is requested after each one is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Solicite um novo anúncio quando o atual for fechado
                requestNewInterstitial();
            }
        });

        // The first load starts here, so an ad can be ready by the time the exit dialog calls
        // show.
        requestNewInterstitial();
    }

    @Override
// Ao iniciar.
    protected void onStart() {
        super.onStart();
        // Renderizar animação GIF.
        gifImageView.startAnimation();
    }
    @Override
// Ao parar.
    protected void onStop() {
        super.onStop();
        // Invalidar a animação GIF.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the round and asks for confirmation, just as the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish, so it runs once a timer has counted down to zero without being
     * paused or cancelled.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Definir a barra de progresso para o valor mínimo
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle plays unless "pito" is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the dialog in its constructor; callers create an instance and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, which, like the continue
            // button, leaves the round paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next screen is started before this one finishes; the interstitial is
                    // shown only when the monthly flag is false, matching the banner rule in
                    // onCreate.
                    startActivity(new Intent(M15.this.getApplicationContext(), C11Act.class));
                    if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)) { // ad is free
                        if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)) { // ad is free
                            if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)) { // ad is free
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the round cancelled so a tick that arrives before destruction stops
                    // the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Called only when the monthly flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // Forwards the activity lifecycle to the banner so it resumes with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate; cancelling it here stops ticks from
        // updating views after the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
