/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets
 * and a 40-second countdown that updates a text timer and a progress bar, and can speak cues by
 * text-to-speech. The shared flags isPaused and isCanceled are checked on every timer tick, so
 * each button pauses the countdown by setting them and letting the timer cancel itself. Continue
 * builds a new timer from timeRemaining. When the countdown ends, or Next is pressed, the screen
 * moves on to P2. Banner and interstitial ads are loaded only when the stored monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Test device id added to every AdRequest built here, for the banner and the interstitial
     * alike.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set in onCreate. ejercicioNext is the name spoken when moving on to P2, and the other four
     * values are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When either flag is true, the next onTick cancels the running timer, so setting a flag stops
     * the countdown about one interval later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by onTick; the Continue button starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it by clicking
     * Continue.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this file, apart from the default preferences that hold the "voz"
     * and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, which counts as not subscribed and lets ads
        // load.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so a later read on this thread sees the new value.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Asegúrate de que tu layout XML tenga un GIFImageView con el id gifImageView
        setContentView(R.layout.activity_clase_ejercicio);
        // Opening the info dialog stops the GIF and marks the countdown paused; it resumes only
        // through the Continue button.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno17(M1.this);

            }
        });

        // Configuración del ejercicio y sus detalles
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "diViHOkOZyg";//colocar el id del video cuyo titulo este en ejercicioVideo


        //Este es el siguiente ejercicio:

        ejercicioNext = getResources().getString(R.string.z15);

        // Only the first equipment slot (ejer1) is used on this screen, so the other five icons
        // are removed from the layout.
        ImageView ejercicio2 = findViewById(R.id.ejer11);
        ImageView ejercicio3 = findViewById(R.id.ejer12);
        ImageView ejercicio4 = findViewById(R.id.ejer13);
        ImageView ejercicio5 = findViewById(R.id.ejer14);
        ImageView ejercicio6 = findViewById(R.id.ejer15);

        ejercicio2.setVisibility(View.GONE);
        ejercicio3.setVisibility(View.GONE);
        ejercicio4.setVisibility(View.GONE);
        ejercicio5.setVisibility(View.GONE);
        ejercicio6.setVisibility(View.GONE);

        // Cargar la imagen de la clase
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Establecer el texto
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        // Aquí deberías de proporcionar la secuencia de bytes del archivo GIF
        // Asegúrate de que el archivo GIF esté en la carpeta assets y ajusta el nombre si es necesario
        gifImageView = findViewById(R.id.gifImageView);



        // The GIF is read fully into memory from assets. If the asset cannot be opened, the
        // exception is swallowed and the view simply shows no animation.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Manejar el error en caso de que no se pueda encontrar o cargar el archivo
        }


        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;


        // Cargar el icono del utensilio
        ImageView utencilio1 = findViewById(R.id.ejer1);
        utencilio1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF asset name and video id as
                // string extras; the countdown is paused first.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, also used as the divisor in the progress formula.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: if it is true, the banner is hidden whatever
        // the other two flags hold; if it is false, the banner is loaded.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled before a new one is made, so two timers never update
                // the same views.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Self-cancelling here is how every pause, skip and exit actually stops
                        // the countdown.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division shows whole seconds, e.g. 39,950 ms shows "39".
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000 ms
                        // gives 50 and 399 ms gives 0, a 0–100 scale.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" key has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz1);
                }
                isPaused = true;
            }
        });

        // The exit dialog opens, and isCanceled is also set, so the timer stops. If the dialog's
        // continue option is chosen, the countdown stays stopped until the Continue button clears
        // both flags.
        ImageView Prev = findViewById(R.id.left);
        Prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView Nex = findViewById(R.id.right);
        Nex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer on its next tick before P2 starts; this
                // activity is not finished here, unlike onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioNext;
                    ttsManager.initQueue(voz1 + voz2);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // Unlike the left arrow, this sets only isPaused.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the system share chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees draws it flipped, so it shrinks from the other side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any button can be pressed, because the Continue, Pause and Next handlers
        // use ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40,000 ms for the first timer, which starts as soon as onCreate runs.
        long millisInFuture = duration * 1000;

        // Same tick and finish logic as the Continue timer, but starting from the full duration
        // instead of timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //inicio admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //fin admob


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; on first launch onCreate has
        // already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Continue reuses its handler to clear the flags and start a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled stays stopped. Only a running one is
        // marked for automatic resume, and it is cancelled at once instead of waiting for the next
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // The last tick can leave a non-zero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" setting has been turned off; the default is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz1 = getResources().getString(R.string.pausa);
            String voz2 = ejercicioNext;
            // The pause phrase and the next exercise name are joined into a single queued
            // utterance.
            ttsManager.initQueue(voz1 + voz2);
        }
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // This activity is finished after P2 starts, so Back from P2 does not return to a
        // completed countdown.
        finish();
    }



    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both callbacks are empty.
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


    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the banner, which is only non-null once onCreate has
        // found it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Uses the same test-device request shape as the banner.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is all a
     * caller does. Being an inner class, its listeners reach the activity's flags, interstitial
     * and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Tapping outside or pressing back dismisses the dialog like the close icon; the
            // countdown stays paused either way.
            dialog.setCancelable(true);

            // A transparent window background lets only the shape of the dialog_cerrar_rutina
            // layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen; this activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false, and the inner checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }

                   // Stops any timer still running so that onCountdownFinish cannot start P2 after
                   // the user has left for the overview screen.
                   isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Only closes the dialog; the countdown resumes only when the Continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }


}
