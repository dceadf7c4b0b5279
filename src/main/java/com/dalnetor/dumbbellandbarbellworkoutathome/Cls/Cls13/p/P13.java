/*
 * Runs one timed exercise screen: it shows a title and an asset GIF, counts down 40 seconds on a
 * text view and progress bar, and then starts M13. Control moves through two flags, isPaused and
 * isCanceled. Buttons, dialogs and lifecycle callbacks set these flags, and the running timer
 * reads them on each tick and cancels itself. The continue button restarts a fresh timer from the
 * stored timeRemaining. The "pito" and "voz" preferences decide whether a whistle sounds and
 * whether text-to-speech announcements play. A bottom banner ad is loaded unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the whole countdown state in instance fields, so each click listener, the timers and the
 * lifecycle methods all act on the same flags.
 */
public class P13 extends AppCompatActivity {
    
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown; the timer only notices it on its next
     * onTick, then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit dialog's salir button so that a later continue or onStop
     * does not treat the exercise as still running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on a running tick; it is 0 until the first tick, so a continue
     * pressed before then starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Only passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the "MyPrfDB" preferences file with mode 0, which is private to the app; the
     * subscription flags live here, not in the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String type) {
        return getPreferenceObject().getBoolean(type, false);
    }

    public void saveSubscribeItemValueToPref(String type, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(type, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z103);
        ejercicioDesc = getResources().getString(R.string.Desc_z103);
        // Loaded from assets below; the same name goes to DetailActCls as the "gif" extra.
        ejercicioGif = "z103.gif";
        ejercicioVideo = "DILcloQLjns";

        TextView nom_ej = findViewById(R.id.titulo);
        nom_ej.setText(ejercicioName);
        
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before GifImageView gets the bytes; on
            // IOException the view stays without an animation and the screen continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ej_img = findViewById(R.id.ejer13);
        ej_img.setImageResource(R.drawable.ic_ejercicios);
        ej_img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_13);

        // These final copies are what the anonymous info listener captures for the intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout i = findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        //Banner y meta sub
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The visibility depends only on the monthlyId flag: when it is true the banner is hidden,
        // and the nested checks set the same GONE value again. When it is false, setUpBottomBanner
        // loads an ad whatever the other flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" switches, which are separate from the
        // subscription file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it draw its fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication is done in int and then widened: 40 * 1000 gives 40000 ms.
        long millisInFuture = duration * 1000;

        ImageView infob = findViewById(R.id.buttonInfoClases);
        infob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(P13.this);
            }
        });

        // The interval argument is 100 ms. Pausing never calls cancel directly; a paused or
        // canceled flag makes the next onTick call cancel on the timer itself.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0..100. With 40 s the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // On completion the whistle and spoken name are each gated by their preference, both
            // defaulting to true. finishAffinity then closes this activity and the ones below it
            // in the task after M13 starts.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                progressBar.setProgress(0);
                Intent main = new Intent(P13.this, M13.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView exi = findViewById(R.id.buttonClose);
        exi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only shows choices; the pause flag set here keeps the timer stopped
                // until continue is pressed, even if the dialog is dismissed.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shar = findViewById(R.id.buttonShare);
        shar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue speaks the resume phrase before restarting; onStart's automatic resume
                // goes through this same path.
                if (sharedPref.getBoolean("voz", true)) {
                    final String befUebung = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(befUebung);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is canceled before a new one starts from timeRemaining, so at most
                // one timer in this activity updates the views.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but the starting length is the
                // saved remainder, not the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }

                        progressBar.setProgress(0);
                        Intent main = new Intent(P13.this, M13.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause. The timer stops on its next tick, and timeRemaining keeps
                // the value from the last running tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausada = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausada);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arranging a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name (the z102 string) before opening M12, while the
                    // right button announces this exercise's own name before opening M13.
                    final String ejercicioNombre = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNombre);
                }

                Intent main = new Intent(P13.this, M12.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                Intent main = new Intent(P13.this, M13.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, so the GIF restarts after it
        // was stopped in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on continue. The countdown therefore restarts from
            // timeRemaining and, when "voz" is on, the resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity stays open behind the exit dialog and
        // the countdown is paused.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request with the test device registered and loads it into the banner; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is assigned in onCreate, and these forwarding calls pass lifecycle events to
        // the AdView only when it is present.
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
     * The constructor both builds and shows the dialog, so callers just create an instance and
     * discard it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or an outside tap also dismisses it, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks the exercise canceled so a pending tick or onStop does nothing more,
                    // then leaves for Cl13Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl13Act.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only closes the dialog; the countdown resumes only when the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
