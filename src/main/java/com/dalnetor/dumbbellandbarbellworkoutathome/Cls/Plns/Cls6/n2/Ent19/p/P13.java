/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a text view and a progress bar, and at the end plays a whistle
 * and/or speaks the exercise name before opening M13 and finishing the task's activities. Pause,
 * info, share, close and back all set isPaused, so the running timer cancels itself on its next
 * tick; Continue then builds a new timer from timeRemaining. onStop and onStart pair through
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it on return.
 * An ad banner is hidden when the monthly subscription flag is stored in the "MyPrfDB"
 * preferences, and otherwise is loaded and follows the activity's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags; the sound settings "pito" and "voz"
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the display updates and makes the running timer cancel itself; only Continue
     * clears it. isCanceled is set when leaving the screen and keeps onStop from scheduling a
     * resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond value shown by a tick and stays 0 until one runs, so it is the
     * length Continue uses for the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed once by onStart to replay a
     * Continue click.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String name, desc, gif, video;
    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any item that was never saved, which makes the banner show by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) { return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) { getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info
        ImageView buttonInfo0Clases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo0Clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the countdown; it restarts only through
                // Continue, not when the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(P13.this);
            }
        });

        // ejercicio0Name is spoken when going back to M12, while name is spoken both when the
        // timer ends and when skipping ahead to M13.
        ejercicio0Name = getResources().getString(R.string.z78);

        name = getResources().getString(R.string.z83);
        desc = getResources().getString(R.string.Desc_z83);
        gif = "z83.gif";
        // Sent unchanged as the "video" extra to DetailActCls.
        video = "gRpViqO-H6M";
        //NombreEjercicio
        TextView txnombre=(TextView)findViewById(R.id.titulo);
        txnombre.setText(name);

        //GIF
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // On IOException the GIF is simply not shown; the countdown below still starts.
        try {
            inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //EjercicioPuntoRojo
        ImageView imageRed11 = (ImageView) findViewById(R.id.ejer13);
        imageRed11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the marker icon with colorRojo.
        imageRed11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //NumeroClase
        ImageView imgNumClase = (ImageView)findViewById(R.id.image);
        imgNumClase.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below send the values set above.
        final String finalName = name;
        final String finalDesc = desc;
        final String finalGif = gif;
        final String finalVideo = video;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the texts and file names through the keys "titulo",
                // "desc", "gif" and "video".
                Intent myIntent = new Intent(P13.this, DetailActCls.class);
                myIntent.putExtra("titulo", finalName);
                myIntent.putExtra("desc", finalDesc);
                myIntent.putExtra("gif", finalGif);
                myIntent.putExtra("video", finalVideo);
                startActivity(myIntent);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set the banner is hidden, and the nested
        // biyearly and yearly checks hide it again; when it is not set the banner is loaded
        // whatever the other two flags hold.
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

        TextView textInicio = (TextView) findViewById(R.id.textPausa);
        textInicio.setText(R.string.preparate);

        // Default preferences, read with true as the fallback for both "pito" and "voz", so sound
        // and voice are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds, giving millisInitial = 40 * 1000 = 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        long millisInitial = (duration * 1000);

        // Pause and leave only set flags, and the next tick (at most 100 ms later) cancels the
        // timer before it can reach onFinish. timeRemaining keeps the last ticked value so Continue
        // can start a fresh timer from it.
        countDownTimer = new CountDownTimer(millisInitial, 100) {
            // Runs about every 100 ms while the state is neither paused nor canceled; otherwise it
            // cancels this timer, so onFinish is never reached after a pause.
            public void onTick(long millisUntilFinished) {
                // Verificar si el estado es Pausa o Reiniciar
                if (!isPaused && !isCanceled) {
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, mapping the remaining time onto 0 to 100:
                    // 40000 ms gives 100 and 25300 ms gives 63, while the text truncates 25300 to
                    // 25 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    // Detener el temporizador si el estado es "Pausa" o "Detener"
                    cancel();
                }
            }
            // Reached only if no tick saw a pause or cancel flag before the time ran out.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = name;
                    ttsManager.initQueue(myString);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and those below it in the task, unlike the
                // plain finish used by the previous and next buttons.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //cerrar actividad
        ImageView btnCerrar = (ImageView)findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; closing it without
                // choosing to exit leaves the countdown paused until Continue.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share Main Activity
        ImageView btnShare= (ImageView)findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store link as plain text through the system chooser, pausing the
                // countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView btnContinuar = (ImageView)findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume with the sn_weiter string when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
                // Reanudar el movimiento del GIF al continuar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked value: a pause at 25300 ms builds a 25300 ms
                // timer, so the text continues from 25 and the bar from 63.
                long millis = timeRemaining;
                // This cancels the old timer and builds a new one for the remaining time. Like the
                // first timer, its finish path follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // Cancelling first keeps a single timer writing timeRemaining and reaching
                    // onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    // Same tick logic as the first timer, so a later pause stops this timer in the
                    // same way.
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el estado es Pausa o Restablecer
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Detener el temporizador si el estado es "Pausa" o "Detener"
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: whistle and name by preference, bar
                    // reset, M13 opened and the task's activities finished.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String myString = name;
                            ttsManager.initQueue(myString);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Breack
        ImageView btnBreak = (ImageView)findViewById(R.id.pausa);
        btnBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick and
                // timeRemaining keeps the value Continue resumes from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
            }
        });

        //Previo
        ImageView btnAnt = (ImageView)findViewById(R.id.left);
        btnAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arranging a resume while M12 opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = ejercicio0Name;
                    ttsManager.initQueue(myString);
                }
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView btnSig = (ImageView)findViewById(R.id.right);
        btnSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the countdown the same way and opens M13, the same target the timer
                // reaches on finish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = name;
                    ttsManager.initQueue(myString);
                }
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, including the first start after onCreate, so the GIF
        // moves even while the timer is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue listener, which also speaks sn_weiter when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or canceled is left alone, so a screen paused by the user
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // the countdown instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Holds no state of its own; its constructor builds, wires and shows the dialog, and its
     * buttons act on the enclosing activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, like its close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume for this activity, which
                    // finishes as Clase6Nivel2Entreno19 opens.
                    isCanceled = true;
                    // finish the activity
                    finish();
                    Intent myIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(myIntent);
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

    //Banner
    private AdView mBottomBanner;
    /** * Sets up the banner at the bottom of the screen. */
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Pausing and resuming the banner with the activity stops ad activity while the screen
            // is not in front.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        // destroy releases the banner when the activity ends, whichever path ended it.
        super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

}
