/*
 * Runs one timed exercise screen. It shows an animated GIF from the app's assets and counts down
 * 30 seconds, then moves on to the M3 screen. onCreate loads the exercise texts, hides eight
 * unused thumbnail views and starts the GIF. It shows a bottom banner ad unless a stored
 * subscription flag is set, and it creates the first countdown. The isPaused and isCanceled flags
 * are shared by every button, the lifecycle methods and each timer: a timer that sees either flag
 * on its next tick cancels itself. timeRemaining keeps the last ticked value, so the continue
 * button can rebuild a timer from that point. onStop and onStart use resumeOnStart to pause and
 * then resume a timer that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {


    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Countdown length in seconds. It is also the base of the progress formula, so a timer resumed
     * from a shorter remaining time still shows its progress against the full span.
     */
    private int duration;

    /**
     * Default preferences holding the user's "pito" (whistle) and "voz" (voice) switches, both
     * read with a default of true.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * True once the user pauses, closes, opens details, shares or navigates away. Running timers
     * only notice it on their next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting, so any timer still ticking cancels itself.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. The continue button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * These thumbnail views exist in the shared layout but are hidden on this screen.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Exercise texts loaded from resources in onCreate. ejercicio0Name is spoken when going back
     * and ejercicioName when moving forward or finishing.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preference file (mode 0) where the subscription flags are stored under their product
     * ids.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any product id that was never saved, so an unknown subscription counts as
     * not owned.
     */
    public boolean getSubscribeItemValueFromPref(String proudctID) {
        return getPreferenceObject().getBoolean(proudctID, false);
    }
    public void saveSubscribeItemValueToPref(String productId,boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_41);
        ejercicioName = getResources().getString(R.string.est_42);
        ejercicioDesc = getResources().getString(R.string.Desc_est_42);
        ejercicioGif = "est_42.gif";
        ejercicioVideo = "-5gda_AtYeU";

        ejer8 = findViewById(R.id.ejer8);
        // Hides the eighth to fifteenth thumbnails in the shared layout.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the GIF view. If the asset cannot be read,
            // the IOException is swallowed, the view stays empty and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_11);

        // Final copies of the fields so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. When the user comes back,
                // onStart restarts only the GIF: resumeOnStart stays false because isPaused was
                // already true, so the timer waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif1);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; only when all three are
        // false is an ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String inicioTiempo = "30";
        // Fixed 30-second countdown, parsed from a string constant.
        duration = Integer.parseInt(inicioTiempo);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses the direction in which it fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Crear TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer
        long duration1 = duration * 1000;
        // Ticks every 100 ms. A tick that sees isPaused or isCanceled cancels this timer instead
        // of updating the display.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 29950 ms shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100 of the full span. With duration 30 the
                    // divisor is 300, so 30000 ms gives 100 and 15000 ms gives 50.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Stored on every active tick so that a resume starts from the last shown
                    // value.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //pito
                boolean sound = sharedPref.getBoolean("pito", true);
                if (sound) {
                    // Whistle and spoken name follow the user's preference switches, each
                    // defaulting to on.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz ajuste
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and those beneath it in the task that share its affinity,
                // so back navigation does not return to earlier exercise screens.
                finishAffinity();
            }
        }.start();


        // Button Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog helper shows the dialog right away; the reference is not
                // kept. The countdown pauses through isPaused.
                DialogCerrarRutina Dialogcerrar = new P3.DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Botón Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it resumes only through the continue button.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                String link =  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // Botón Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Voz ajuste
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Announces resuming before the timer restarts, when voice is enabled.
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Restarts from the last active tick rather than from the full 30 seconds.
                long duration2 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any existing timer before a new one is created, so two timers never
                    // tick at once from this path.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish follows the pito and voz preferences.
                        boolean sound = sharedPref.getBoolean("pito", true);
                        if (sound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voice = ejercicioName;
                            ttsManager.initQueue(voice);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag: the running timer cancels itself on its next tick,
                // at most 100 ms later, and timeRemaining keeps the last shown value.
                isPaused = true;
                //Voz ajuste
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
            }
        });


        // Botón Atrás
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule an automatic resume.
                isCanceled = true;
                //Voz ajuste
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String voice = ejercicio0Name;
                    ttsManager.initQueue(voice);
                }
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses finish(), so only this activity is closed.
                finish();
            }
        });


        // Botón Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same stop-and-leave sequence as the back button, but it moves forward to M3 and
                // speaks ejercicioName.
                isCanceled = true;
                //Voz ajuste
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. The timer resumes only if onStop
        // recorded that it was running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulated tap on continue, so the resume goes through the same path, including the
            // spoken resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for automatic resume. An already
        // paused or canceled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, because ticks should not run
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // The back key opens the quit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina Dialogcerrar = new P3.DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Dialogo personalizado
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back key or a tap outside also dismisses the dialog.
            dialog.setCancelable(true);
            // A fully transparent background, so only the custom layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown as canceled before this activity finishes, so any
                    // pending tick stops its timer.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C12Act.class));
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
        // Forwards the activity lifecycle to the banner. The null check protects against a layout
        // without the banner view.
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

    private void setUpBottomBanner() {
        // Requests a banner ad, with DEVICE_ID registered to receive test ads. Both listener
        // callbacks are empty, so loading and closing change nothing on this screen.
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
}
