/*
 * Runs one timed exercise screen. It shows a title, a still image and an animated GIF read from
 * assets, and counts down 35 seconds on a ring progress bar and a seconds label. Pause, resume,
 * back and the close dialog all act through the shared isPaused and isCanceled flags, which each
 * timer tick reads, and through timeRemaining, from which resume builds a fresh timer. When the
 * count ends, onCountdownFinish plays a whistle and speaks the end text if the default preferences
 * allow. Subscription flags in a private preference file decide whether the bottom banner loads
 * and whether an interstitial shows on exit, while the left arrow replaces this screen with P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * onCreate wires every button before it creates ttsManager and starts the first timer. This order
 * works because no click can be delivered until onCreate has returned.
 */
public class M15 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Set once in onCreate and copied into final locals so the info click handler can pass them on
     * as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, 35 here. Both timers and the progress formula use it, so it must
     * be set before the first timer is built, and it must not be zero because the progress step
     * divides by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused keeps ticks from updating the views and makes the running timer cancel itself on
     * its next tick. isCanceled does the same and is set when the screen is being left. Resume
     * clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Resume starts its new timer from
     * this value, which stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Passed to every ad request built in requestNewInterstitial and setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default preferences holding the voz and pito switches, each read with true as the default.
     * They are separate from the PREF_FILE store that holds the subscription flags.
     */
    private android.content.SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode, so only this app reads the subscription flags stored under
     * PREF_FILE.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean status) {
        getPreferenceEditObject().putBoolean(itemId, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity and restarting its
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ============================================================
        // 7. BOTON ABRIR EL DIALOG INFORMATIVO
        // ============================================================
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the screen. The GIF stops now, and the timer cancels
        // itself on its next tick, leaving timeRemaining for resume.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(M15.this);
            }
        });

        // ============================================================
        // 1. TITULO
        // ============================================================
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // The GIF name is an asset path opened below and also sent to the detail screen. The video
        // value is only passed on as an extra.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // 2. OCULTAMOS LOS ICONOS QUE NO PERTENECEN AL PLAN DE ENTRENAMIENTO
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Icons 11 to 15 are set to GONE, so they take no space in the indicator row.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // 3. DIBUJO CON IMAGEN ESTATICO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // 4. DIBUJO CON GIF EN MOVIMIENTO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // 5. ENVIAR DATOS AL INFORMATIVO
        final String titu = ejercicioName;
        // Final copies let the anonymous click listener capture these values.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                // The detail screen opens over this one, which stays paused until the user presses
                // resume.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // 6. INDICADOR DE EJERCICIOS
        ImageView Ejer10 = (ImageView) findViewById(R.id.ejer10);
        Ejer10.setImageResource(R.drawable.ic_tool_8);

        // ============================================================
        // 9. TIEMPO DE EJERCICIO EN SEGUNDOS
        // ============================================================
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text to 35, so the first timer runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true, the banner is hidden whatever biyearly
        // and yearly hold. When it is false, the banner is loaded even if another flag is true.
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

        // ============================================================
        // 10. CONTINUAR EL CRONOMETRO
        // ============================================================
        final ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        // Resume cancels any timer still held, then builds a new one from timeRemaining. For
        // example, if paused at 20400 ms, the new timer counts 20400 ms down in 100 ms ticks, and
        // the label restarts at 20400 / 1000 = 20.
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long sec = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(sec));
                            // Dividing the remaining time by duration * 10 gives a 0 to 100 scale.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 at the
                            // start and 17500 ms gives 50 at half time.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The flags are checked only here. A paused timer therefore stops on
                            // its first tick after the flag is set, about 100 ms later at most,
                            // and timeRemaining keeps its last value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ============================================================
                // - VOZ EL EJERCICIO
                // ============================================================
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase only when the voz preference is on, which it is by
                    // default.
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
            }
        });

        // ============================================================
        // 11. BOTON PAUSA (Cronometro y ejercicio)
        // ============================================================
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pause only stops the GIF and sets the flag, and the timer cancels itself on its next
        // tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
                isPaused = true;
            }
        });

        // ============================================================
        // 12. VER EJERCICIO ANTERIOR
        // ============================================================
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first, so any tick arriving before onDestroy cancels the
                // timer instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String previous = ejercicioName;
                    // The spoken text is the pausa string followed directly by this exercise's
                    // name.
                    ttsManager.initQueue(voice + previous);
                }

                // P15 opens with no transition animation, and finish removes this screen from the
                // back stack, so back from P15 does not return here.
                Intent Pausa = new Intent(M15.this, P15.class);
                startActivity(Pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ============================================================
        // 13. VER EJERCICIO SIGUIENTE
        // ============================================================
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // The right arrow is hidden, so this screen offers no next-exercise navigation.
        buttonRight.setVisibility(View.GONE);

        // ============================================================
        // 14. CERRAR LA RUTINA
        // ============================================================
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog is shown and the count is paused. Whether to leave or stay is
                // decided by the dialog's buttons.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ============================================================
        // 15. COMPARTIR LA RUTINA
        // ============================================================
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text send intent goes through the system chooser so the user picks the
                // target app. The shared text is fixed.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // ============================================================
        // 16. PROGEESO-ANIMACION DEL CIRCULO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the ring half a turn moves the point where its fill starts and ends.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // ============================================================
        // 17. VOZ T2F LA ORDEN LEIDA
        ttsManager = new TTSManager();
        // Must exist before any resume, pause, left or finish handler speaks, since they call
        // initQueue on this instance. All of them run only after onCreate returns.
        ttsManager.init(this);

        // ============================================================
        // 18. INICIAR CRONOMETRO
        long millisInFuture = duration * 1000;
        // Same tick logic as the resume timer, but counting from the full duration. At 7000 ms
        // left, the label shows 7 and the progress is 7000 / 350 = 20.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long sec = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(sec));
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

        // ============================================================
        // ANUNCIO INTERSTICIAL
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here, and later loads come from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates while the activity is visible, and onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses, and only the
        // dialog's exit button finishes the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It zeroes the ring, shows the end text and stops the
     * GIF, then plays the whistle if pito is on and speaks the end text if voz is on. It does not
     * leave the screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            // play sound to let user know the countdown is finished
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voice = getResources().getString(R.string.end);
            ttsManager.initQueue(voice);
        }
    }

    /**
     * Each call builds a new request carrying DEVICE_ID and loads it into the same interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Requests the banner with the same kind of request as the interstitial. It runs only when
        // the monthly flag is false.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Forwards the activity lifecycle to the banner view: it resumes here, pauses in onPause
        // and is released in onDestroy, even when hidden.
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
        // onCreate always assigns countDownTimer before returning, so it is non-null here.
        // Cancelling it stops ticks that would otherwise touch views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ============================================================
    // FIN EL CIRCUITO VUELVE A LA CLASE
    // ============================================================
    private class DialogCerrarRutina {

        /**
         * A non-static inner class, so its handlers can reach the activity's flags, preferences
         * and ad. The constructor builds and shows the dialog at once, and callers keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog_cerrar_rutina layout draw its own
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X button only dismisses. The timer stays paused until the user presses resume.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started before this activity finishes, so it is what the
                    // user lands on.
                    Intent Main = new Intent(M15.this.getApplicationContext(), Clase6Nivel1Entreno14.class);
                    startActivity(Main);
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The cancel flag is set before dismiss and finish, so any remaining tick
                    // cancels the timer. Dismissing before finish keeps the dialog window from
                    // outliving the activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue behaves like the X button, closing the dialog while leaving isPaused true.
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
