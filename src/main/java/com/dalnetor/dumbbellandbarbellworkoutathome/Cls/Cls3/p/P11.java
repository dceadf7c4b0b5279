/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets,
 * then counts down 40 seconds with a text readout and a progress bar. When the count ends it plays
 * a whistle and speech as the default preferences allow, then moves on to M11. The controls share
 * two flags, isPaused and isCanceled, and each running timer cancels itself on its next tick once
 * either is set. Resuming builds a new timer from timeRemaining, and onStop and onStart pause and
 * resume a running countdown, while a banner ad appears unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. Progress divides by it too, so the bar runs from 100 at
     * the start down to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should halt the countdown. Timers are not stopped directly; each
     * checks this flag on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise. Either flag keeps onStop from arming an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The resume handler starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart restarts it. It is cleared
     * before use so a later start does not resume a second time.
     */
    private boolean resumeOnStart = false;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Subscripcion
    private AdView mBottomBanner;
    /**
     * Name of the preference file that holds the subscription flags. It is opened on the
     * application context with mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    /***
     * Get the values
     ***/
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a missing subscription entry counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /***
     * Set the value
     ***/
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait. A recreation would run onCreate again and start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z72);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView. If opening or reading fails, the
        // exception is swallowed and the view stays empty while the rest of the screen still
        // loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes =IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        // The listener below can only capture final locals, so the four values are copied here.
        final String titu, des, gif, video;

        titu = ejercicioName;
        des = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout i = findViewById(R.id.info);
        // Opens the detail screen with four extras and pauses the timer. Nothing resumes it on
        // return, because onStop sees isPaused and leaves resumeOnStart false; the user must press
        // continue.
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three stored subscription flags hides the banner. An ad is requested only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView Txtpausa = findViewById(R.id.textPausa);
        Txtpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length of 40 seconds; multiplied by 1000 below, it gives a 40000 ms timer.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any timer or listener, so every speech call below finds an initialised
        // manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = (long) duration * 1000;

        ImageView infoC = findViewById(R.id.buttonInfoClases);
        infoC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3NoEquip dialogo= new DialogInfoClases3NoEquip(P11.this);
            }
        });

        // First countdown, ticking every 100 ms. Its body matches the timer built in the continue
        // handler, so both must be edited together.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                // Pausing is cooperative: the flag is checked here and the timer cancels itself.
                // timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled ) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 12999 ms displays 12.
                    textView.setText(String.valueOf(l / 1000));
                    // Maps remaining milliseconds onto 0..100. With duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // Both the whistle and the speech default to on when their key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);

                startActivity(intent);
                P11.this.overridePendingTransition(0, 0);

                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back from M11 does not return here.
                P11.this.finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The object is built only for its constructor, which shows the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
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
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String rtt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rtt);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Each resume starts a fresh timer from timeRemaining. The earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but progress still divides by the full duration. So
                // the bar continues where it stopped: 15000 ms left gives 37, not a refilled bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled ) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);

                        startActivity(intent);
                        P11.this.overridePendingTransition(0, 0);

                        P11.this.finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing announces itself only when the "voz" preference is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String ptt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ptt);
                }
            }
        });

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags, so the running timer stops on its next tick and onStop arms no
                // resume. It then speaks ejercicio0Name, opens M10 and finishes only this
                // activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P11.this, M10.class);

                startActivity(intent);
                P11.this.overridePendingTransition(0, 0);

                P11.this.finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M11, as the timer's end would, but with no whistle and with
                // finish() in place of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P11.this, M11.class);

                startActivity(intent);
                P11.this.overridePendingTransition(0, 0);

                P11.this.finish();
            }
        });
    }

    // Empiece el video GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks and rebuilds the
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Detenga el video GIF
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. One the user already paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it pauses and asks through the exit dialog instead
        // of leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*-----------------------------------------------------------------------*/
    /*                              DIALOGS
    /*-----------------------------------------------------------------------*/

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog. Its close and continue buttons only dismiss it, so the
         * countdown stays paused until the screen's own continue button is pressed.
         */
        private DialogCerrarRutina(final Context context) {
            //Crear Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Clears the window background, leaving only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            //Encalzar el Dialog a un Layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Buttons
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            //eventos de los Buttons
            //Boton Cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Boton Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so onStop will not arm an automatic resume.
                    // Cl3Act is then opened.
                    isCanceled = true;
                    finish();
                    //Cambia de pantalla
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                }
            });
            //Boton Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*-----------------------------------------------------------------------*/
    /*                           SUBSCRIPCION
    /*-----------------------------------------------------------------------*/
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. Both listener callbacks are empty, so load
        // and close events change nothing.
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

        // Forwarded even for subscribers, whose banner is hidden and was never asked to load.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is in the background, mirroring the resume
            // call.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed; it is not used again after this.
            mBottomBanner.destroy();
        }
    }
}
