/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 45 seconds on a text view and a progress bar, then plays a
 * whistle and speech, depending on preferences, and opens M9. Pause, info, detail, share and exit
 * set isPaused, and the running timer sees that flag on its next tick and cancels itself. The last
 * remaining time stays in timeRemaining, and the continue button builds a fresh timer from that
 * value. onStop and onStart use resumeOnStart to halt a running countdown while the screen is
 * hidden and resume it on return. Subscription flags in a private preferences file decide whether
 * the bottom ad banner is loaded, and the banner follows the activity's resume, pause and destroy
 * calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All mutable timer state lives in fields, so the click listeners, both timer instances and the
 * lifecycle callbacks share it.
 */
public class P9 extends AppCompatActivity {

    /**
     * The banner is loaded only when no monthly subscription flag is stored, and onResume, onPause
     * and onDestroy forward their lifecycle calls to it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the PREF_FILE preferences in private mode (0), separate from the default preferences
     * that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call, so every put has to be committed on the same returned
     * object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is spoken when going back to M8, while ejercicioName is the title and is also
     * spoken on finishing or moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are the only link from the buttons to the running timer, which
     * checks them on every tick and cancels itself when either is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the remaining milliseconds from the last unpaused tick, so a restart from it can lag
     * the real remaining time by up to one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before the info dialog opens, and nothing here resumes the countdown, so
                // the user has to press continue afterwards.
                new DialogInfoClases6Nivel3Entreno2(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        byte[] decode;
        try {
            // Reads the whole GIF asset into memory; if opening or reading throws IOException, the
            // view gets no bytes and the screen runs without animation.
            decode = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes (decode);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in colorRojo.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView miniatura = findViewById(R.id.image);
        miniatura.setImageResource(R.drawable.clases_06);

        // These final copies let the anonymous listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout inf = findViewById(R.id.info);
        inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent toDetail = new Intent(P9.this, DetailActCls.class);
                toDetail.putExtra("titulo",titulo);
                toDetail.putExtra("desc",desc);
                toDetail.putExtra("gif",gif);
                toDetail.putExtra("video",video);
                startActivity(toDetail);
            }
        });

        // The shared layout's slots ejer11 to ejer15 are hidden on this screen.
        ImageView ejercicio11 =  findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 =  findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 =  findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 =  findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 =  findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only set the same GONE state, so an ad is requested exactly when the
        // monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else {
            setUpBottomBanner();
        }

        final TextView preparar = findViewById(R.id.textPausa);
        preparar.setText(R.string.preparate);

        // The default preferences hold the keys "pito", which gates the whistle, and "voz", which
        // gates speech, and both read as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds, used for both the timer length and the progress scale.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its progress falls from 100 to
        // 0.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, with a tick requested every 100 ms.
        long durationInMilliSeconds = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMilliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isCanceled && !isPaused) {
                    // Integer division shows whole seconds, so 44950 ms displays as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time to 0..100: with 45 s,
                    // 45000 / 450 = 100 at the start and 22500 / 450 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The listeners only set flags, so the first tick after a flag is set cancels
                    // this timer, and timeRemaining keeps the previous tick's value.
                    cancel();
                }
            }

            // Reached only when the countdown gets to zero without being cancelled.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    final String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);

                Intent iFin = new Intent(P9.this, M9.class);
                startActivity(iFin);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, unlike the
                // arrow buttons, which finish only this one.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the exit dialog and pauses through isPaused; the dialog's continue button
                // does not clear the flag.
                new P9.DialogCerrarRutina(P9.this);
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

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The countdown is paused before the chooser opens, so onStop leaves resumeOnStart
                // false and the user resumes manually.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoP = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonidoP);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer is built, so its first tick passes
                // the check.
                isCanceled = false;
                if (countDownTimer != null) {
                    // Stops any timer still running, so two countdowns never update the views at
                    // once.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from
                // timeRemaining instead of 45000 ms, and progress still scales against the full
                // duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isCanceled && !isPaused) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }

                        progressBar.setProgress(0);

                        Intent iFin = new Intent(P9.this, M9.class);
                        startActivity(iFin);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String sonidoP = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonidoP);
                }
            }
        });

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the current timer cancel on its next tick, so it cannot
                // reach onFinish and open M9 after the screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    // Going back announces ejercicio0Name, while the forward arrow announces
                    // ejercicioName.
                    final String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }

                Intent iEjer = new Intent(P9.this, M8.class);
                startActivity(iEjer);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works like the left arrow but opens M9 at once, skipping the rest of the
                // countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                Intent iEjer = new Intent(P9.this, M9.class);
                startActivity(iEjer);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first start, after onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's handler, which speaks, restarts the GIF and builds a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption, so one the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @SuppressWarnings("deprecation")
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog the same way the close and
            // continue buttons do, and the countdown stays paused.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarButton = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button continuarButton = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);
            Button cerrarrButton = (Button) dialogCerrar.findViewById(R.id.buttonSalir);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });

            cerrarrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving, so a pending tick stops it
                    // instead of it finishing into M9.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }

    @Override
    public void onBackPressed(){
        new P9.DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing ads changes nothing on this
        // screen.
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
        if (mBottomBanner != null) {
            // Forwarded whether or not an ad was requested, since the banner view exists in both
            // cases.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
