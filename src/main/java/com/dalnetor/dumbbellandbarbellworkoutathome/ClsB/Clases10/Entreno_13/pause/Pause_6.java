/*
 * Runs a ten-second countdown before the next exercise of a superset routine, showing that
 * exercise's title, asset GIF and image beside a draining progress bar. When the countdown ends it
 * can whistle and speak the exercise name, then opens MainActivity6 and calls finishAffinity. The
 * flags isPaused and isCanceled are shared state: the click handlers, back press and onStop set
 * them, and every timer tick reads them. The continuar handler, also fired from onStart, starts a
 * new timer from timeRemaining. Subscription flags in the MyPrfDB preferences decide whether the
 * banner is loaded and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Data for the upcoming exercise, shown on screen, passed to DetailActCls and spoken when the
     * countdown ends or the right button is pressed; ejercicio0Name is spoken only when going back
     * with the left button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Countdown length in seconds; it sets the first timer's length and also scales every progress
     * value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;


    private TTSManager ttsManager = null;

    /**
     * isPaused is set by the pause, info, share, close and back actions and by onStop, and only
     * the continuar handler clears it; isCanceled is set when leaving the screen (left, right,
     * Salir), so a tick then cancels the timer instead of letting onFinish open MainActivity6.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while neither flag was set.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it; a
     * pause chosen by the user is not undone by leaving and returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Named preferences file that holds the subscription flags; the whistle and voice settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Obtiene el objeto de preferencias compartidas
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Obtiene el objeto Editor de preferencias compartidas
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any sku that has never been stored, so ads are the default.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    /**
     * commit() writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //bloqueo ori verticalscreen
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the exercise before this pause, spoken when the left button goes back to
        // MainActivity5.
        ejercicio0Name = getResources().getString(R.string.man_m2_2);

        ejercicioName = getResources().getString(R.string.barra_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_8);
        ejercicioGif = "barra_m2_8.gif";
        ejercicioVideo = "4O2HCJJOR-8";

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The whole GIF is read into a byte array before being handed to the view; if the asset
        // cannot be opened or read, the exception is swallowed and the screen runs without an
        // animation.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }



        ImageView imImage1 = (ImageView) findViewById(R.id.ejer6);
        imImage1.setImageResource(R.drawable.ic_ejercicios);
        imImage1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imImage2 = (ImageView) findViewById(R.id.image);
        imImage2.setImageResource(R.drawable.clases_b_02);


        // Pauses the GIF and the timer before opening the detail screen; the final copies let the
        // listener pass the four values as extras.
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); //para el gif
                isPaused = true;	//para el timer
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Subs o normal Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden and the
        // nested checks just hide it again; when it is false the banner is loaded whatever the
        // biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // BOTTOM BANNER AD SETUP
            setUpBottomBanner();
        }


        //Timer
        TextView info = (TextView) findViewById(R.id.textPausa);
        info.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, which gives durationInMillis 10,000 and a progress divisor of 100.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turned half a circle so the bar visibly empties from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Ttsmanager
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        long durationInMillis = duration * 1000;

        // INFO BUTTON CLICK
        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and timer, then creates DialogInfoSuperSet with this activity; the
        // created object is not kept.
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); //anim
                isPaused = true;
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(Pause_6.this);
            }
        });


        // Each tick checks the flags and cancels itself, so a pause takes effect on the next
        // tick, up to 100 ms later. timeRemaining keeps the last value seen, for the continuar
        // button to restart from.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 9,950 ms shows 9 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time to 100 down to 0 for a ten-second duration; for
                    // example 7,500 ms / (10 × 10) gives 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Both the whistle and the voice default to on when their keys are absent;
            // finishAffinity also closes the activities below this one in the task that share its
            // affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerc = ejercicioName;
                    ttsManager.initQueue(ejerc);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //boton close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Creating DialogCerrarRutina shows the dialog at once from its constructor; the timer is
        // paused while it is open.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //boton share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses first, then offers the store link as plain text through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView boton5 = (ImageView) findViewById(R.id.continuar);
        // Resuming cancels the old timer and starts a fresh one from timeRemaining.
        // timeRemaining stays 0 until a tick has recorded a value.
        boton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Spoken confirmation of resuming, played only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerc = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejerc);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A timer paused with 6,300 ms recorded restarts as a 6,300 ms timer, so the
                // display resumes at 6 and the bar at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration rather than the new timer's
                            // length, so the bar carries on from where it stopped instead of
                            // refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, then
                    // MainActivity6 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerc = ejercicioName;
                            ttsManager.initQueue(ejerc);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView boton6 = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF and sets the flag; the running timer cancels itself on its next tick,
        // and timeRemaining keeps the value for continuar.
        boton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerc = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejerc);
                }
            }
        });


        // Setting both flags makes the old timer's next tick cancel it instead of reaching
        // onFinish; unlike the finished countdown, this path uses finish(), closing only this
        // activity.
        ImageView boton3 = (ImageView) findViewById(R.id.left);
        boton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerc = ejercicio0Name;
                    ttsManager.initQueue(ejerc);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips the rest of the countdown and goes straight to MainActivity6, speaking the next
        // exercise's name when voice is enabled.
        ImageView boton2 = (ImageView) findViewById(R.id.right);
        boton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerc = ejercicioName;
                    ttsManager.initQueue(ejerc);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // INTERSTITIAL AD SETUP (mInterstitialAd)
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // INTERSTITIAL AD LISTENER
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // REQUEST NEW AD (ONCE AD GETS CLOSED)
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so one stop leads to one resume; the click runs
        // the full continuar handler, including the spoken confirmation when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown, so a screen that was already paused or left stays that
        // way when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the same exit dialog as the close button instead of leaving straight away.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog entirely in its constructor, with no state kept on the
     * object; its handlers use the enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by back, by tapping outside, by buttonCerrar or by
            // buttonContinuar leaves isPaused set, so the countdown stays stopped until the
            // on-screen continuar button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Starts the routine's main screen, shows the interstitial only when the monthly flag
            // is false, and sets isCanceled so the stopped timer can never finish into
            // MainActivity6.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno13.class);
                    startActivity(intent);

                    // INTERSTITIAL AD SHOWN
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    // INTERSTITIAL AD REQUEST
    private void requestNewInterstitial() {
        // Used both for the first load in onCreate and for each reload after an interstitial
        // closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // LOAD INTERSTITIAL AD (mInterstitialAd)
        mInterstitialAd.loadAd(adRequest);
    }


    // BOTTOM BANNER AD REQUEST
    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false; the listener is attached after
        // loadAd, and both of its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // LOAD BOTTOM BANNER AD (mBottomBanner)
        mBottomBanner.loadAd(adRequest);

        // AD LISTENER (mBottomBanner)
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the banner so it resumes, pauses and is destroyed
        // along with this screen.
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
     * Passed to addTestDevice in both the interstitial and banner requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

}
