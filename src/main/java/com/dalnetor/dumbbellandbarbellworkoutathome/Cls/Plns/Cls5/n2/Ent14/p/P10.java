/*
 * Runs one timed exercise in a chain of screens: it shows the exercise title and a looping GIF,
 * counts down 40 seconds on a label and a rotated progress bar, then whistles, speaks and opens
 * M10. A single CountDownTimer field is shared by the initial countdown, the continuar button and
 * the lifecycle methods. isPaused and isCanceled make a running timer cancel itself on its next
 * tick, and timeRemaining carries its position across a restart. Other buttons step back to M9 or
 * ahead to M10, pause, share, open the details or the info dialog, or raise a dialog that leaves
 * the routine. The banner is loaded, and the interstitial shown on leaving, only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags; sound and voice settings are read
     * from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * ejercicio0Name is spoken when stepping back to M9, and ejercicioName is spoken on the way
     * forward to M10.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran normally; continuar restarts from this value, so
     * a tick that is stopping must not overwrite it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it without undoing a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with nothing stored counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyName) {
        return getPreferenceObject().getBoolean(keyName, false);
    }

    public void saveSubscribeItemValueToPref(String keyName, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyName, flag);
        // commit() writes synchronously and returns a success flag, which is discarded here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setContentView(R.layout.activity_clase_ejercicio);

        // Setting isPaused makes the running countdown cancel itself on its next tick; only the
        // continuar button starts it again.
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (gifImageView).stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(P10.this);
            }
        });

        // z78 is also row 9 of the info dialog and z38 is row 10, matching the screens this one
        // links back to and stands for.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //Title
        TextView nombreActividadTV = findViewById(R.id.titulo);
        nombreActividadTV.setText(ejercicioName);

        (gifImageView) = findViewById(R.id.gifImageView);

        // A missing or unreadable GIF is swallowed and leaves the view empty; the countdown still
        // runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer10View = (ImageView) findViewById(R.id.ejer10);
        ejer10View.setImageResource(R.drawable.ic_ejercicios);
        ejer10View.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden whatever the biyearly and
        // yearly flags hold, and when false the banner is loaded whatever they hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; 40 gives a 40000 ms countdown ticking every 100 ms.
        int time = Integer.parseInt("40");
        duration = time;

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar empties from the opposite end as its value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Each tick shows whole seconds, truncated (39950 ms shows "39"), and progress = ms /
        // (duration*10) = ms / 400, so 40000 ms gives 100 and 20000 ms gives 50. When either flag
        // is set, the tick cancels the timer instead of updating it, which is how every pause path
        // stops the countdown.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // A missing "pito" or "voz" key counts as true. finishAffinity closes this activity
            // together with those below it in the task that share its affinity, not just this
            // screen.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sharedTitle = ejercicioName;
                    ttsManager.initQueue(sharedTitle);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new P10.DialogCerrarRutina(P10.this);
                (gifImageView).stopAnimation();
                isPaused = true;
            }
        });

        // isPaused is set first so the countdown stops while the system share chooser is in front;
        // the shared text is a fixed plain-text link.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (gifImageView).stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // Clears both flags, then replaces the timer with a new one started from timeRemaining;
        // for example, paused at 23400 ms, it resumes from 23400 ms with the bar at 58. The old
        // timer is cancelled first so two timers never write to the same views.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sharedTitle = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sharedTitle);
                }

                (gifImageView).startAnimation();
                isPaused = false;
                isCanceled = false;

                // Now start a new one with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first countdown; a change to one must be
                // copied into the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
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
                            String sharedTitle = ejercicioName;
                            ttsManager.initQueue(sharedTitle);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        P10.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Only sets the flag; the timer stops itself on its next tick and keeps timeRemaining for
        // continuar.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (gifImageView).stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sharedTitle = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sharedTitle);
                }
            }
        });

        // isCanceled is also set so the timer stops and onStop does not arm resumeOnStart;
        // finish() closes only this screen, unlike the finishAffinity used on completion.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sharedTitle = ejercicio0Name;
                    ttsManager.initQueue(sharedTitle);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping ahead speaks the same name and opens the same M10 as a finished countdown, but
        // closes only this screen.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sharedTitle = ejercicioName;
                    ttsManager.initQueue(sharedTitle);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                P10.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is requested whatever the subscription state; only showing it on
        // leaving checks the flag, and the listener reloads it after each close so another is
        // ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // This restarts the GIF. A countdown paused by onStop resumes; one the user paused stays
        // paused until continuar is pressed.
        super.onStart();
        (gifImageView).startAnimation();
        // Resuming goes through continuar's handler, so it also speaks the resume phrase when
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resuming; a paused or cancelled one stays
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        (gifImageView).stopAnimation();
    }

    /**
     * Back does not leave directly: it shows the close dialog and pauses the countdown.
     */
    public void onBackPressed() {
        new P10.DialogCerrarRutina(P10.this);
        (gifImageView).stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class so its listeners can reach the activity's flags, interstitial and
     * finishAffinity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's matching activities, opens C5N2E14, shows the
                    // interstitial only when the monthly flag is false, and sets isCanceled so the
                    // timer stays stopped.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Only dismisses; the countdown stays paused until the continuar image on the main
            // screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each call starts a new load into the same interstitial, with the DEVICE_ID device registered
     * for test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag; the listener callbacks are empty, so loading
     * has no side effects here.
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

    /**
     * Forwards the activity lifecycle to the banner, which the ads library expects so the view
     * pauses while hidden and frees its resources on destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
}
