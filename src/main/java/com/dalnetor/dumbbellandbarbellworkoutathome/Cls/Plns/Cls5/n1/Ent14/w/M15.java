/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from the app's assets
 * and a 35-second countdown that updates a number label and a progress bar, with optional spoken
 * cues and a whistle at the end. The info, pause, close, back and share actions set isPaused, and
 * the running timer cancels itself on its next tick. The continue button builds a new timer from
 * the last stored timeRemaining. Subscription flags, kept in a separate private preferences file,
 * decide whether the banner is loaded and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * onTick polls both flags, so setting either one stops the current timer at its next tick
     * rather than at once; isCanceled is also set when leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished written by a tick, and the continue button restarts from
     * this value; it is still 0 until a first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor used in onTick.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Default shared preferences, where the voz key gates spoken cues and pito gates the end
     * whistle, both read with a default of true.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the file that holds the subscription flags; mode 0 passed below is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the key has never been stored, so the banner and the interstitial are
     * used by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        boolean isSubscriber = getPreferenceObject().getBoolean(key, false);
        return isSubscriber;
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean isSubscriber) {
        getPreferenceEditObject().putBoolean(key, isSubscriber).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and start a fresh timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView dialoginfoclases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        dialoginfoclases.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // create a Dialog component
                        gifImageView.stopAnimation();
                        // The timer stops at its next tick and restarts only through the continue
                        // button.
                        isPaused = true;
                        new DialogInfoClases5Nivel1Entreno14(M15.this);
                    }
                });

        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView ejercicio = (TextView)this.findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array; if opening or reading fails the catch
            // ignores it and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // These final copies are what the anonymous listener below captures for the detail intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // start new intent
                        gifImageView.stopAnimation();
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                        isPaused = true;
                        Intent intent = new Intent(M15.this, DetailActCls.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                }
        );

        ImageView ejer2 = (ImageView) this.findViewById(R.id.ejer15);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner stays hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Resumes from the value the last tick stored; for example a pause at 12400 ms
                // restarts a 12400 ms timer.
                long totalMillis = timeRemaining; // Tiempo restante en milisegundos
                isCanceled = false;
                // Cancelling the previous timer keeps two timers from updating the same label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside the callback leaves the label and bar at the last
                        // values shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualiza la UI y el ProgressBar con el tiempo restante
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Calcula el progreso en base al tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same formula as the first timer: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Acciones realizadas cuando se completa el temporizador
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue is queued after the timer has already started, so speech and
                // countdown overlap.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el temporizador
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The flag is set after the cue is queued, and the timer stops at its next tick.
                isPaused = true;
            }
        });

        ImageView aleft = (ImageView) findViewById(R.id.left);
        aleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops even though this screen is about to
                // finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(pausa + ejer);
                }
                Intent intentprev = new Intent(M15.this, P15.class);
                startActivity(intentprev);
                // Passing 0 for both animations switches to P15 with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView aright = (ImageView) findViewById(R.id.right);
        // Hiding this arrow leaves the previous arrow as the only direct navigation from this
        // screen.
        aright.setVisibility(View.GONE);

        ImageView cerrar = (ImageView) this.findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(    new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create a Dialog component
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) this.findViewById(R.id.buttonShare);
        share.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser, and the timer is paused
                // while the user shares.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The bar is drawn rotated 180 degrees, so as progress falls from 100 toward 0 it empties
        // from the opposite edge.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners that use it; those only run on user clicks after
        // onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);


        // 35 * 1000 is computed in int and then widened, giving 35000 ms.
        long totalMillis = duration * 1000; // Tiempo total en milisegundos
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualiza la UI y el ProgressBar con el tiempo restante
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // Calcula el progreso en base al tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Acciones realizadas cuando se completa el temporizador
                onCountdownFinish();
            }
        };
        // Started only after textView and progressBar are bound, because every tick writes to
        // both.
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh ad each time one is closed, so the next exit has one loading or loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //load adRequest
        requestNewInterstitial();

    };

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of calling super, so pressing back alone never leaves the
     * screen; the timer is paused meanwhile.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running; the bar is set to 0 because the last
     * tick may have left it above zero.
     */
    private void onCountdownFinish() {
        // Acciones a realizar cuando se completa el temporizador
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle and the spoken end cue are each controlled by their own preference, and both
        // default to on.
        if (sharedPref.getBoolean("pito", true) == true){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true){
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Builds, wires and shows a confirm-exit dialog entirely in its constructor; it uses the outer
     * activity's fields and methods to leave the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close icon and the continue button only dismiss the dialog, leaving the timer
            // paused.
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button quedarse = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar dialog//
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close the dialog
                    dialog.dismiss();
                }
            });
            // Salir del ejercicio
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens C5N1E14 first, then shows the interstitial only when the
                    // monthly flag is false, as with the banner above.
                    Intent shareIntent = new Intent(getApplicationContext(), C5N1E14.class);
                    startActivity(shareIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // do nothing
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the running timer at its next tick; then the dialog is dismissed and
                    // this screen is finished.
                    isCanceled = true;
                    // The dialog is dismissed before finish so it does not remain attached to a
                    // finishing activity.
                    dialog.dismiss();
                    finish();
                }
            });
            // Cerrar Dialog y continuar
            quedarse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close the dialog
                    dialog.dismiss();
                }
            });

            // Shown last, after all three buttons have listeners.
            dialog.show();
        }
    }

    /**
     * Builds a new request with the test device id on every call, both at startup and after each
     * ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once, only when the monthly flag is false; the listener's two callbacks
     * only call the default behaviour.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /** Adding lifecyle methods for banner to handle app states */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity even when it was
        // hidden and never loaded.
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
        // countDownTimer is always assigned in onCreate, so this cancels whichever timer was
        // started last, stopping callbacks into a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
