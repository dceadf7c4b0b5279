/*
 * An activity that runs one timed exercise step of a workout sequence. It shows the exercise GIF
 * from assets and a 40-second countdown in a text view and a progress bar, then whistles and
 * speaks the exercise name (each if its setting allows) and moves on to M2. The timer and the
 * buttons share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and
 * the running timer cancels itself on its next tick. Continuing, or coming back to the foreground,
 * builds a new timer from timeRemaining. The left and right buttons jump to M1 or M2, and ads are
 * shown unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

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
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Loaded in onCreate and loaded again after each close. It is shown only from the exit dialog,
     * and only when the monthly subscription flag is not set.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to each ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It also scales the progress bar value in onTick.
     */
    private int duration;

    private GifImageView gifImageView;
    /**
     * Name of the step before this one, spoken when the left button goes back to M1.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by every button that interrupts the step. A running timer checks it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Stays true after leaving through left, right or the exit dialog, so any timer still ticking
     * stops instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this file, not in the default
     * preferences used for the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);return pref.edit();}
    /**
     * A key that was never saved reads as false, which counts as not subscribed and lets the ads
     * show.
     */
    public boolean getSubscribeItemValueFromPref(String key) {return getPreferenceObject().getBoolean(key, false);}
    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {SharedPreferences.Editor editor = getPreferenceEditObject();editor.putBoolean(key, value);editor.commit();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info dialog pauses the step the same way the pause button does, but without
                // the spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno13 dialogInfoClases5Nivel2Entreno13 = new DialogInfoClases5Nivel2Entreno13(P2.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z11);

        //EJERCICIO 2
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name that the GIF loader below reads and that is passed to the detail screen.
        ejercicioGif = "z15" + ".gif";
        ejercicioVideo = "SzlE8B9SV6U";


        //ejercicios
        ImageView ejercicio1 = findViewById(R.id.ejer11);
        // All five of these step indicators are hidden on this screen.
        ejercicio1.setVisibility(View.GONE);
        ImageView ejercicio2 = findViewById(R.id.ejer12);
        ejercicio2.setVisibility(View.GONE);
        ImageView ejercicio3 = findViewById(R.id.ejer13);
        ejercicio3.setVisibility(View.GONE);
        ImageView ejercicio4 = findViewById(R.id.ejer14);
        ejercicio4.setVisibility(View.GONE);
        ImageView ejercicio5 = findViewById(R.id.ejer15);
        ejercicio5.setVisibility(View.GONE);

        //nombre ejercicio
        final TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory. If it is missing, the IOException is swallowed
            // and the GIF view stays empty while the timer still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // no te hago drama
        }

        ImageView ejercicio6 = findViewById(R.id.ejer2);
        ejercicio6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red color.
        ejercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Local copies of the exercise fields for the anonymous listener. They go to the detail
        // screen under the keys "titulo", "desc", "gif" and "video".
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: if it is true the banner is hidden, whatever
        // the other two flags hold, and if it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                }
            } else {
            }
        } else {
            setUpBottomBanner();
        }

        //TEXTO volver a reanudar fase
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //contador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar drains in the flipped direction as the count falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        ttsManager.init(this);

        //duration= tiempo en segundos
        long realDuration = duration * 1000;
        // Ticks every 100 ms over 40 000 ms.
        countDownTimer = new CountDownTimer(realDuration, 100) {

            @Override
            public void onTick(long millisUntilFinish) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39 999 ms shows as 39 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinish / 1000));

                    // ms / (40 * 10) = ms / 400, so 40 000 ms gives 100, 20 000 gives 50 and 399
                    // gives 0.
                    int count = (int) (millisUntilFinish / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = millisUntilFinish;
                } else {
                    // This is how a pause takes effect: within about one tick after the flag is
                    // set. timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                // omitir animacion
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the next step starts without this sequence behind it.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Closing it leaves the step paused,
                // so the user must press continue to resume.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The continue cue is spoken before the timer restarts.
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Restarts the GIF stopped by pause, info, share or the dialog.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // A new timer is needed because the old one cancelled itself when paused. The
                // progress math still divides by the full duration, so the bar resumes at the
                // right place.
                long realDuration = timeRemaining;
                if (countDownTimer != null) {
                    // Without this cancel, pressing continue while running would leave two timers
                    // writing to the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(realDuration, 100) {

                    @Override
                    public void onTick(long millisUntilFinish) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinish / 1000));

                            int count = (int) (millisUntilFinish / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = millisUntilFinish;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        // omitir animacion
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops only the animation and sets the flag. The timer notices the flag on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the current timer cancels itself on its next tick and
                // does not fire onFinish into another screen.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Speaks the name of the step being returned to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                // omitir animacion
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), which closes only this activity.
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Speaks this step's name while skipping forward to M2, the same as a normal
                    // finish.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                // omitir animacion
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Built with the application context and given a listener that requests a fresh ad
        // whenever one is closed, so the next show has one ready.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        gifImageView.startAnimation();

        // False on the first start, so the timer started in onCreate is not duplicated.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, which speaks the continue cue when voice is on and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running step is marked for auto-resume. One the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, because the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the step and asks through the same dialog as the
        // close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog entirely within the constructor, so creating an
         * instance is enough to display it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it and leaves the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this sequence's activities, then opens C5N2E13.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E13.class));
                    // As with the banner, only the monthly flag matters here. The interstitial is
                    // shown when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                            }
                        } else {
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the timer if it is still ticking after the activity has been asked to
                    // finish.
                    isCanceled = true;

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

    private void requestNewInterstitial() {
        // Each load uses a new request that includes the test device id.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        { mInterstitialAd.loadAd(adRequest); }
    }

    private void setUpBottomBanner() {
        { com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            { mBottomBanner.loadAd(adRequest);
                // Both callbacks only defer to the default behaviour.
                mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner, which has to be resumed, paused and
        // destroyed along with the activity.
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
