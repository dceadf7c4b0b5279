/*
 * Runs a 40-second countdown screen before the next exercise: it shows the exercise title and a
 * looping GIF from assets, and animates a ring-style progress bar and a seconds counter. A custom
 * CountDownTimer ticking every 100 ms drives the countdown. Every button talks to it only through
 * the shared isPaused and isCanceled flags, which make the running timer cancel itself on its next
 * tick, while timeRemaining lets the continue button rebuild a timer from where it stopped. When
 * the countdown ends, the activity whistles and speaks the exercise name according to the default
 * preferences, then replaces itself with M8. Subscription flags stored in a private preference
 * file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {


    /**
     * Name of the private preference file that holds the subscription booleans; it is separate
     * from the default preferences read for the sound and voice settings.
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
     * A key that was never stored reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress, since millis / (duration * 10)
     * turns the remaining time into a 0–100 value.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer but allows a resume, while isCanceled marks the screen as left.
     * Both are checked only inside onTick, so a running timer stops at its next 100 ms tick rather
     * than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a live tick; the continue button restarts the countdown
     * from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only what the
     * system interrupted, not what the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to every ad request as the test device.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";


        // Of the exercise icons, five are hidden here, ejer8 is tinted red below, and the rest
        // stay as the layout defines them.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView text1 = findViewById(R.id.titulo);
        text1.setText(ejercicioName);


        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, leaving the GIF view empty while the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView4 = (ImageView) findViewById(R.id.ejer8);
        imageView4.setImageResource(R.drawable.ic_ejercicios);
        imageView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView5 = (ImageView) findViewById(R.id.image);
        imageView5.setImageResource(R.drawable.clases_08);


        //BOTON INFO

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Copies of the fields are captured as finals for the listener. Setting isPaused lets the
        // running timer cancel itself. Because the flag is already set when onStop runs, returning
        // from the detail screen leaves the countdown paused until continue is pressed.
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.info);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        ImageView imageViewInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is expected to open from its constructor; pausing first keeps the
                // countdown frozen while it is shown.
                new DialogInfoClases8NoEquip(P8.this);
            }
        });



        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only
        // repeat that. With monthly false the banner loads even if the biyearly or yearly flags
        // are true.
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


        final TextView textTitle = findViewById(R.id.textPausa);
        textTitle.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed text, so duration is always 40 here.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TIMER
        long starttime = duration * 1000;
        // Example: 40 * 1000 = 40000 ms. At 30000 ms left the counter shows 30 and the progress is
        // 30000 / 400 = 75. Integer division means the counter shows 0 during the last second.
        countDownTimer = new CountDownTimer(starttime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how every pause, close, share or navigation
                    // request actually stops this timer, and timeRemaining keeps the value from
                    // the last live tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true, so a fresh install whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity, so Back from M8 does not return into this countdown
                // sequence.
                finishAffinity();
            }
        }.start();


        //BOTON CERRAR
        ImageView imageViewCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog also pauses the countdown. Its continue button only
                // dismisses the dialog, so the timer stays stopped until the screen's own continue
                // button is pressed.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //BOTON COMPARTIR
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop will not mark the timer for an
                // automatic resume, so the user must press continue after sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //BOTON SIGUIENTE(VOLVER A EMPEZAR)
        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also triggers this handler through performClick, so an automatic resume
                // speaks the same phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
//Rerrollear Codigo del Timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long starttime = timeRemaining; // Obtener el tiempo restante actual


                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly because it may still be alive between
                    // ticks, and two timers running at once would both update the view and both
                    // fire onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining.
                // The progress divisor still uses the full duration, so a resume at 12000 ms shows
                // 30, not 100.
                countDownTimer = new CountDownTimer(starttime, 100) {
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
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


//BOTON PAUSA
        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it at its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });


//BOTON PASAR ATRAS
        ImageView imageViewBack = (ImageView) findViewById(R.id.left);
        imageViewBack.setOnClickListener (new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer, and onStop will then not
                // schedule a resume for an activity that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Goes back to M7 with no animation and finishes only this activity, unlike the
                // timer's finishAffinity.
                Intent intent = new Intent(P8.this, M7.class);
                startActivity (intent);
                overridePendingTransition(0, 0);
                finish();

            }

        } );


//BOTON PASAR ADELANTE
        ImageView imageViewForward = (ImageView) findViewById(R.id.right);
        imageViewForward .setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead speaks the exercise name and opens M8 immediately, without
                    // the whistle that a normal finish plays.
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity (intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested so the next exit from the close
        // dialog can show an ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // Loaded up front so an ad can be ready by the time the user leaves through the close
        // dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF animation; a countdown paused by onStop resumes, one the user paused
        // stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before the click, because the continue handler resets isPaused and a
        // later onStop sets the flag again on its own.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for resume. The timer is cancelled here
        // directly, since ticks may not arrive while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Each call builds a fresh request; the ad listener calls this again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The listener is attached after loadAd and its callbacks do nothing, so loading affects only
     * the banner itself.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // mBottomBanner is assigned in onCreate even when the banner is hidden, so these lifecycle
        // calls still reach it.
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
     * Works only through its constructor: it builds, wires and shows the close dialog, and reads
     * the outer activity's state for the exit path.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonAlternativa = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cl8Act is started before the ad check, so any interstitial is shown over the
                    // new screen while this one finishes.
                    startActivity(new Intent(getApplicationContext(), Cl8Act.class)); // Immer zurückgehen

                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown, and the inner lookups do not change the outcome.
                    // show() is called whether or not an ad has finished loading.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // Schaue, ob das Abo aktiv ist (in unserem Fall 1 Monat)
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the countdown cancelled keeps the stopped timer from restarting
                    // before finish() ends the activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonAlternativa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown, paused when the dialog opened, stays
                    // paused until continue is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }





}
