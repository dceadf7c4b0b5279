/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown with a progress bar, spoken cues and a whistle at the end. The
 * isPaused and isCanceled flags are shared by the buttons, the dialogs and both countdown timers.
 * A running timer checks these flags on each tick and cancels itself when either is set; otherwise
 * it records timeRemaining, so the continue button can build a new timer from that point.
 * Subscription flags in a private preference file decide whether the bottom banner loads and
 * whether exiting shows an interstitial. The screen leaves either to P15 or, through the exit
 * dialog, to Clase6Nivel1Entreno11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Exercise data set in onCreate. The click listeners copy it into final locals, and it is
     * passed to the detail screen as intent extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the set in seconds. It is the timer's starting length and the divisor base for the
     * progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches.
     * Both count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by every control that leaves or covers the exercise. The running timer stops on its next
     * tick once this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;

    // Variable per tenir si el cronòmetre està cancel·lat
    private boolean isCanceled = false;

    // Variable per tenir el temps restant del cronòmetre
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Subscription state lives in its own file, opened with mode 0 (private), not in the default
     * preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the GIF and the countdown. Nothing here restarts
        // them when the dialog closes, so the user must press continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno11(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //nom ejercicio
        TextView textTitulo = this.findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        //imatge descans
        ImageView image = findViewById(R.id.image);
        // Fixed image for this screen, set independently of the exercise GIF.
        image.setImageResource(R.drawable.clases_06);
        //gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because GifImageView takes raw bytes. If the
        // asset cannot be opened, the exception is swallowed and the view just shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //box info+desc+gif+video
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);

        // Opens the detail screen with the four exercise values under the keys "titulo", "desc",
        // "gif" and "video". The countdown is paused first, so it does not run out while the user
        // reads.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }});


        ImageView ejercicio15 = this.findViewById(R.id.ejer15);
        ejercicio15.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //BACK PAUSA CONTINUAR END
        // Aquest és el temps que tarda en fer la serie en segons (s)
        duration = Integer.parseInt("35"); // Canvia d'acord amb les teves necessitats.

        // AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: if it is true the banner is hidden, and if it
        // is false setUpBottomBanner runs whatever the biyearly and yearly flags hold. The nested
        // checks only repeat the hide.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Configurar el botó de continuar
        ImageView boton1 = findViewById(R.id.continuar);
        // Continue is the only path that clears both flags and restarts the countdown after a
        // pause, an info view, a share or an exit dialog.
        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Retornar el comptador a l'últim temps restant
                long time = timeRemaining;
                // Resumes from the last remaining time saved by whichever timer was running. The
                // old timer is cancelled and a fresh one is built rather than restarting it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer uses the same 100 ms tick and the same progress formula as
                // the first one. With duration 35 and 20000 ms left, it shows 20 and sets progress
                // to 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el temps restant
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();  // Crida el metode onCountdownFinish quan el comptador acabi
                    }
                };
                countDownTimer.start();
                // ttsManager is assigned later in onCreate. By the time any button can be clicked
                // it has already been created.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
            }
        });

        // Configurar el botó de pausa
        ImageView boton2 = findViewById(R.id.pausa);
        // Pause does not cancel the timer here. The tick handler sees isPaused on its next tick
        // and cancels itself, leaving timeRemaining at the last value shown.
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });

        // Stops the countdown for good by setting both flags, then opens P15 with no transition
        // animation. finish removes this screen from the back stack.
        ImageView boton3 = findViewById(R.id.left);
        boton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelar els comptadors
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String speak = getResources().getString(R.string.pausa);
                String ejercicioNameSpeak = ejercicioName;
                // The spoken line is the "pausa" string immediately followed by the exercise name,
                // with no separator added here.
                ttsManager.initQueue(speak + ejercicioNameSpeak);
                }

                // Anar a l'activitat P15
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView boton4 = findViewById(R.id.right);
        // The forward arrow is hidden, so no next-step button is offered from this screen.
        boton4.setVisibility(View.GONE);

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Same effect as the back key: it pauses and shows the exit dialog instead of leaving
        // straight away.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the GIF and the countdown before the chooser opens. The user must press
        // continue when they return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Al teu onCreate o on tu defineixis el teu ProgressBar:
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so a progress that falls toward 0 shrinks from the
        // rotated side.
        progressBar.setRotation(180);

        // Obtenim referència al TextView
        textView = findViewById(R.id.timer);

        // Created after all listeners are registered. The listeners reach it only when clicked,
        // and by then it has been initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crea un CountDownTimer amb el teu temps de descans
        long time = duration * 1000; // Conversió a mil·lisegons
        // The countdown starts as soon as the screen is created. The 100 ms interval refreshes the
        // seconds label and progress often, and timeRemaining ends up within one tick of the true
        // value.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Mostra el temps restant al teu TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualitza el progress bar amb el nou valor
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el temps restant
                } else {
                    // Cancel·la el comptador si està en pausa o cancel·lat
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();  // Crida el metode onCountdownFinish quan el comptador acabi
            }
        };
        countDownTimer.start();

//---------------------------- AD ----------------------------------------------------------------

        // AddMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The GIF animates only while the screen is visible. The countdown is not tied to onStart and
     * onStop.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It opens the exit dialog and pauses, so the timer
        // stays stopped even if the dialog is dismissed.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It resets the bar, shows the "end" text and stops
     * the GIF, then plays the whistle and speaks "end" only if their switches are on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}
        if(sharedPref.getBoolean("voz", true)) {
            String speak = getResources().getString(R.string.end);
            ttsManager.initQueue(speak);}
    }
//---------------------------- MY DIALOG ---------------------------------------------------------
// Salir
private class DialogCerrarRutina {
    private DialogCerrarRutina(final Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
        Button resume = (Button) dialog.findViewById(R.id.buttonContinuar);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tornar a la pantalla de l'entrenament
                Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                startActivity(intent);
                // As with the banner, the monthly flag alone decides: a monthly subscriber sees no
                // interstitial, and anyone else gets show() called. The inner calls only read the
                // other flags and discard the results.
                if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                }else{mInterstitialAd.show();}
                // Setting isCanceled makes the running timer cancel itself on its next tick even
                // before onDestroy runs.
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
        });
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
    //---------------------------- AdMob -------------------------------------------------------------------
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the banner triggers nothing in
        // this screen.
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
        // mBottomBanner is normally set in onCreate, but the null checks keep these lifecycle
        // calls from failing if it is not.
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
        // Cancelling here stops any further ticks or onFinish from updating views after the screen
        // is gone. This works only on the timer instance currently held in countDownTimer.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
