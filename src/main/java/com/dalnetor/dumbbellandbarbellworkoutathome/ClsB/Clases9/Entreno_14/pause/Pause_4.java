/*
 * A 60-second rest screen that sits between two exercises. It shows the next exercise's title and
 * looping GIF, counts down on a progress bar and a seconds label, then whistles or speaks and
 * opens the next exercise screen. The click listeners and the lifecycle callbacks share the
 * isPaused, isCanceled and timeRemaining fields. Each timer reads the two flags on every tick and
 * cancels itself once either is set. Only the Continuar button builds a fresh timer from
 * timeRemaining, and onStop/onStart reuse that button through resumeOnStart. Banner and
 * interstitial ads load only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Locked to portrait; when the countdown ends, this activity and those beneath it in the task are
 * closed.
 */
public class Pause_4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also divides each tick's milliseconds to give the bar's progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;

    /**
     * When true, the running timer cancels itself at its next tick, leaving timeRemaining at the
     * last value it wrote.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving the screen, so no timer goes on to run onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick; Continuar starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags are visible only to this app.
     */
    public static final String PREF_FILE = "MyPrfDB";


    //Referencia a Shared PreferenceObject
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Uso para acceder propiedades de Shared Preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }

    /*Uso para solicitar el valor del artículo de suscripción de las Preferencias compartidas.
     Volvera por defecto falso */
    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    //Uso para guardar el valor del artículo de suscripción en las Preferencias compartidas
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the
        // title, and it is spoken when the timer ends or on the right arrow.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";

        // Final copies are needed because the anonymous detail listener captures them.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the GIF view stays empty
        // with no message.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        //----------------- Icon aprte Arriba
        ImageView imageView6 = findViewById(R.id.ejer4);
        imageView6.setImageResource(R.drawable.ic_ejercicios);
        imageView6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView7 = findViewById(R.id.image);
        imageView7.setImageResource(R.drawable.clases_b_09);

        // ----- Ir a Detalle del ejercicio
        LinearLayout buttonDetail = findViewById(R.id.info);
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here makes the timer cancel at its next tick; coming back from the
                // detail screen does not resume it, only Continuar does.
                isPaused = true;

                Intent startIntent = new Intent(Pause_4.this,
                        DetailActCls.class);
                startIntent.putExtra("titulo", titulo);
                startIntent.putExtra("desc", desc);
                startIntent.putExtra("gif", gif);
                startIntent.putExtra("video", video);
                startActivity(startIntent);

            }

        });



        //Anuncios debajo, no hay para la cuenta premium.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether ads load: when it is false the banner is set up,
        // and when it is true the banner is hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            //Enable ads
            setUpBottomBanner();
        }


        TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String planDuration = "60";
        // Parsing the constant gives a 60-second rest.
        duration = Integer.parseInt(planDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60,000 ms; the int product fits easily before it is widened to long.
        long millisInFuture = duration * 1000;

        // --------- Update progress bar every 1/10 second.
        long countDownInterval = 100;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno14(Pause_4.this);
            }
        });

        // ----------------- Temporizador
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer is cancelled from inside its own tick, so pausing never reaches
                // onFinish.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 59,950 ms shows "59" and the final partial
                    // second shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 = 600 maps 60,000 ms to 100 and 30,000 ms to 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            //------------------ Despues del Temporizador

            @Override
            public void onFinish() {

                // Both the "pito" and "voz" preferences default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                progressBar.setProgress(0);

                Intent startIntent = new Intent(Pause_4.this,
                        MainActivity4.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);

                // finishAffinity also closes the activities beneath this one with the same
                // affinity, so pressing back from MainActivity4 does not return to this rest
                // screen.
                finishAffinity();

            }
        }.start();

        // ----------    Cerrar - Boton
        ImageView imageView5 = findViewById(R.id.buttonClose);
        imageView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's own Continuar only dismisses it, so the countdown stays paused
                // until the on-screen Continuar is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // -----------  Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing keeps the countdown from ending while the share chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareTitle = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        //------------- Continuar
        ImageView continuar3 = findViewById(R.id.continuar);
        continuar3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The resume phrase is spoken only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }

                //Reanudar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the remaining time. For example, paused at 42,300 ms, the new timer
                // runs for 42,300 ms and the bar resumes at 70.
                long timeRemaining1 = timeRemaining;


                // The old timer is cancelled first, so two timers cannot tick at once and both
                // open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but sized to the remaining time;
                // duration stays 60, so the progress scale does not change.
                countDownTimer = new CountDownTimer(timeRemaining1, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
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
                            final String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }

                        progressBar.setProgress(0);

                        Intent startIntent = new Intent(Pause_4.this,
                                MainActivity4.class);
                        startActivity(startIntent);
                        overridePendingTransition(0, 0);

                        // Same exit as the first timer: open MainActivity4 and close this activity
                        // and those beneath it.
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops at its next tick, 100 ms at most.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving, so the timer cancels instead of firing
                // onFinish, and onStop does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }

                Intent startIntent = new Intent(Pause_4.this,
                        MainActivity3.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, only this activity is finished here.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                Intent startIntent = new Intent(Pause_4.this,
                        MainActivity4.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        //Anuncios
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        // Clicking Continuar programmatically rebuilds the timer from timeRemaining, and it speaks
        // the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused is left paused; only a running one is stopped and
        // marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it pauses and asks through the close dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    //------------Anuncios Intersticiales
    private void requestNewInterstitial() {
        // DEVICE_ID marks one device as a test device in each ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    // --------------------   Anuncios debajo, no hay para la cuenta premium.
    private void setUpBottomBanner() {
        // Same test-device request, used for the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so banner events change nothing on this screen.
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
        // Forwards the activity's resume to the ad view so it can restart its work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view stops its background work while the screen is not in the
            // foreground.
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


    //----------------------------------------Cuadro de dialogo si le Das al Boton Cerrar------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the cross, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cross = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnBgolbal = dialog.findViewById(R.id.buttonContinuar);

            //Boton Cross
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton Salir
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Salir opens the workout overview, shows the interstitial only when the
                    // monthly flag is false, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled ensures that no later tick or onStop restarts the countdown while
                    // the screen closes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            //Boton Continuar
            btnBgolbal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the dialog closes; resuming the countdown still needs the on-screen
                    // Continuar.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

}
