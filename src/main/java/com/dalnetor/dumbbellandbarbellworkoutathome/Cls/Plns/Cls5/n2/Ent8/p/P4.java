/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 30 seconds on a text view and a progress bar. When the countdown ends
 * it plays a whistle and speaks the exercise name, each if its preference allows, then opens M4
 * and finishes the task's activities. Pause, info, share, close and back only set flags that make
 * the running timer cancel itself on its next tick, and the continue button rebuilds a timer from
 * the last remainder. onStop and onStart use the same flags to pause and auto-resume, and ads are
 * shown only to users without a stored subscription.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose timer, GIF view, speech and ad objects are all created in onCreate; every later
 * callback assumes onCreate has run.
 */
public class P4 extends AppCompatActivity {

    /**
     * Marks the device as a test device in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // region - Ads
    private AdView mBottomBanner;
    /**
     * Created in onCreate with the application context and reloaded after every close, so exiting
     * through the dialog can show it.
     */
    private InterstitialAd mInterstitialAd;

    // endregion

    private int duration;
    /**
     * Driven from each tick; its value is the remaining time scaled against the full duration.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every handler that should stop the countdown; a tick that sees it cancels the timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, exit); unlike a plain pause, it also stops
     * onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Last remainder seen by a running tick. It stays 0 until the first such tick, so pressing
     * continue before then builds a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was really running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Subscription flags live in this private file (mode 0), separate from the default preferences
     * that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored flags counts as a non-subscriber and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity and resets the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno8 mostrarExplicacion = new DialogInfoClases5Nivel2Entreno8(P4.this);
            }
        });

        // Name that the left button speaks before opening M3.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        TextView nameEjer = this.findViewById(R.id.titulo);
        String titulo = ejercicioName;
        nameEjer.setText(ejercicioName);
        // pass in an InputStream, byte array or String URL
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before the view starts animating it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = this.findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjercicio = findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_05);

        LinearLayout info = this.findViewById(R.id.info);
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(P4.this, DetailActCls.class);
                info.putExtra("titulo", titulo);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info);
            }
        });

        // This screen hides the exercise icons from ejer9 to ejer15.
        ImageView ejer9 = this.findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = this.findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold "pito" (whistle) and "voz" (speech); both count as on when the
        // key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; the progress scale and the millisecond total below both
        // derive from it.
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees mirrors the bar, so its fill shrinks toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, computed in int and then widened to long.
        long durationMilli = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(durationMilli, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Any handler that sets isPaused or isCanceled makes it cancel itself on its next
                // tick, within about 100 ms, and onFinish then never runs.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 300, so 30000 ms gives 100, 15000 ms gives 50 and
                    // anything under 300 ms gives 0. The text above truncates the same way,
                    // showing 29 at 29999 ms.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Runs only if no tick saw a flag set, because a cancelled timer never reaches
                // onFinish.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                //reproduce el siguiente ejercicio
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity. The left and right buttons use finish() instead and close only
                // this screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it at once; the timer is paused at the same
                // moment so it stops behind the dialog.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the countdown before the share chooser covers the screen, and nothing restarts it
        // on return until continue is pressed.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also reaches this handler through performClick, so an automatic resume
                // after onStop speaks the same announcement.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and makes a new one from the last ticked
                // remainder. The progress scale still uses the full duration, so the bar carries on
                // from where it stopped.
                long timeMax = timeRemaining;

                // Cancels the old timer so two timers can never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; any change to one must also be
                // made in the other.
                countDownTimer = new CountDownTimer(timeMax, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag; the timer cancels itself on its next tick and timeRemaining keeps
        // the last ticked value for continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so a tick still queued cancels the timer
                // and onStop does not arm a resume for a screen being closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //reproducir el anterior ejercicio
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for M4 without waiting for the countdown and without the whistle; the
                // name spoken is this screen's exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //reproducir el siguiente ejercicio
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Preparar anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a fresh ad as soon as one is closed, so a later show has one ready.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate, because onStop
        // always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler so the timer rebuild and speech follow the same
            // path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer already paused or cancelled by the user is left alone, so returning to the app
        // keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, because ticks can still arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // No call to super, so back never leaves directly; it pauses the countdown and asks for
        // confirmation.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation whose constructor builds and shows the dialog; the object itself is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog like the close button; in every such
            // case the timer stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this task's activities with this affinity, then opens C5N2E8, and
                    // shows the interstitial only if the user has none of the three subscriptions.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E8.class));

                    // Subscribers see no interstitial
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so onStop does not arm an automatic resume.
                    isCanceled = true;
                }
            });

            // Only dismisses; the countdown resumes only when continue is pressed.
            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * GoogleLocalAdMob Ads
     */
    private void setUpBottomBanner() {
        // Called only for non-subscribers; subscribers have the banner set to GONE and no request
        // is made.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            // Code to be executed when an ad finishes loading.
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            // Code to be executed when the ad is closed.
                                        }
                                    }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Banner lifecycle calls are forwarded even when the banner is hidden for subscribers.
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

    // Preparar anuncio
    private void requestNewInterstitial() {
        // Same test-device request as the banner, issued at startup and after each closed
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

}
