/*
 * A 60-second rest countdown shown before an exercise. It shows the exercise's title and an
 * animated GIF loaded from assets, and counts down with a number and a progress bar. When the
 * count reaches zero it can whistle and speak the exercise name, then opens MainActivity6 and
 * clears the task. Every control that interrupts the count sets isPaused or isCanceled, so the
 * running timer cancels itself. Continue starts a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and resume around the screen being hidden. Banner and
 * interstitial ads are shown unless the subscription flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose single onCreate wires every control to the shared pause flags and timer fields
 * declared below.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Spoken when the user jumps back to MainActivity5; it holds the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, and also the base of the progress divisor used in each onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager =  null;
    /**
     * A running timer checks these flags on each 100 ms tick and cancels itself, so it stops within
     * one tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; it stays 0 until the first tick and seeds the timer that
     * continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running timer was interrupted, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    //preferences booleans
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the private PREF_FILE store, apart from the default preferences
     * that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }
    /**
     * commit writes synchronously, so the flag can be read back right after this returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and its running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        TextView titulo = findViewById (R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the countdown still runs
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing
        }

        ImageView ejer6 = findViewById (R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById (R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only continue clears this flag, so the countdown stays halted after the user
                // returns from the detail screen. Because isPaused is already true, onStop also
                // won't arrange an automatic resume.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Non-subscribers get a loaded banner; subscribers have the banner view removed from the
        // layout.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
        }

        TextView textPausa = findViewById (R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle and voice settings come from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "60";
        // The duration is fixed at 60 seconds because the parsed string is a literal.
        duration = Integer.parseInt(dur);

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it shrinks from the opposite side as its value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        long seconds = duration;
        // For example, 60 s gives 60,000 ms for the first timer.
        long millis = seconds * 1000;

        ImageView editInfoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        editInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoWeider cdd = new DialogInfoWeider(Pause_6.this);
            }
        });

        // Ticks every 100 ms. A pause cannot be resumed on this object, so it cancels itself on
        // the next tick and continue builds a replacement.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    // metodo en cada tick de la cuenta atras
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10, which is 600 for 60 s. So 60,000 ms gives 100,
                    // 30,000 ms gives 50 and 599 ms gives 0: a percentage of time left.
                    int tiempo = (int) ( millisUntilFinished / (duration * 10));
                    progressBar.setProgress(tiempo);

                    // Saved only on live ticks, so after a pause it holds the last value shown,
                    // and continue restarts from there.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // metodo al terminar la cuenta atras: pasa al siguiente ejercicio
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity6 does not return into this countdown sequence.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer halts at the
                // next tick because isPaused is set right after.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // A plain-text share of the store listing; the timer is halted first, so the
                // countdown waits while the chooser is open.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView next = (ImageView) findViewById (R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue first announces itself, then clears both flags so the new timer's ticks
                // are not cancelled right away.
                if(sharedPref.getBoolean("voz",true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is read before the old timer is cancelled. For example, a
                // pause at 42,300 ms restarts a 42,300 ms timer, showing 42 and progress 70.
                long l = timeRemaining;
                // This is a fresh timer rather than a restart of the old one, which is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement repeats the first timer's tick and finish logic, so any change
                // to one must be made to both.
                countDownTimer = new CountDownTimer(l, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            // metodo en cada tick de la cuenta atras
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int tiempo = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(tiempo);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // metodo al terminar la cuenta atras: pasa al siguiente ejercicio
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageView2 = (ImageView) findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag; the timer keeps timeRemaining at its last tick and
                // cancels itself on the next one.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    final String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent1 = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // Unlike the natural finish, this uses finish, so only this activity closes and
                // earlier ones in the task remain.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Crear el object InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Definir con ID de la unidad de anucnios del anuncio interstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Once an interstitial is closed, a new one is requested so a later exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // cargar el anuncio interstitial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start even if the countdown itself is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming is done by clicking continue, so it also speaks its announcement and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is auto-resumed; a countdown the user paused stays paused on
        // return, and a cancelled one is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since the activity may not tick
            // again while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it halts the countdown and asks for confirmation through
        // the same dialog as the close button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touch or back only closes the dialog, leaving the countdown paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mBtnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mBtnCancelar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mBtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The workout menu is started before the interstitial is shown, and this
                    // activity then finishes.
                    Intent intents = new Intent(getApplicationContext(), Clase11ActivityEntreno4.class);
                    startActivity(intents);

                    // Only non-subscribers see the interstitial, which was requested in onCreate
                    // and again after each close.
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        mInterstitialAd.show();
                    }
                    // Marked cancelled so onStop, which runs as the activity finishes, does not
                    // set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mBtnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Solicitar interstitial ad
    private void requestNewInterstitial() {
        // The same test-device id is added here as for the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading replaces any ad already held, which is why onAdClosed calls this for the next
        // show.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Cargar el bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd; its callbacks are empty, so loading success or
        // failure changes nothing on screen.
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
        // The banner's pause, resume and destroy follow this activity's lifecycle; the null checks
        // guard against the view being missing from the layout.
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
}
