/*
 * Runs a ten-second get-ready countdown before one exercise, showing its animated GIF from the
 * assets, a draining progress bar and the seconds left, then moving on to M2 when time runs out.
 * The countdown is a chain of CountDownTimer objects that share the isPaused, isCanceled and
 * timeRemaining fields. Pausing actions set a flag, the running timer cancels itself on its next
 * tick, and the continue button starts a fresh timer from timeRemaining. onStop and onStart reuse
 * that same path to freeze and resume the countdown while the screen is hidden. Subscription flags
 * in a private preferences file decide whether ads show, while the default preferences switch the
 * whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Hosts the countdown screen, the close-confirmation dialog and the ad setup; every button
 * listener is wired in onCreate.
 */
public class P2 extends AppCompatActivity {


    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private GifImageView gifImageView;

    /**
     * Length of the countdown in seconds; also used as the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;


    private TextView textView;

    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by every action that should stop the countdown; the running timer checks it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or closing the routine, so onStop does not arm a resume
     * for a countdown that was abandoned.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time reported by a tick, in milliseconds; continuar starts the next timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when it interrupts a running countdown, and consumed by the next
     * onStart.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the default
     * preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that was never stored reads as false, so with no saved purchase the ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(item, false);
    }


    /**
     * commit writes to disk synchronously before returning, so a read made right after sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);

        editor.commit();
    }

    /**
     * Assigned in onCreate and read later by the listeners and timer callbacks.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing here leaves the countdown stopped after the dialog closes; it resumes
                // only through the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno3(P2.this);

            }
        });

        {
            // ejercicio0Name is the text spoken when the left button goes back to M1.
            ejercicio0Name = getResources().getString(R.string.z11);

            ejercicioName = getResources().getString(R.string.z15);

            ejercicioDesc = getResources().getString(R.string.Desc_z15);

            ejercicioGif = "z15.gif";

            ejercicioVideo = "SzlE8B9SV6U";


            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            InputStream stream;
            try {
                // The whole GIF is read into a byte array before it is handed to the view; if the
                // asset cannot be read, no animation is set and setup continues.
                stream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(stream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }

            ImageView image2 = findViewById(R.id.ejer2);
            image2.setImageResource(R.drawable.ic_ejercicios);
            image2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_05);


        }


        // Final copies are taken after the block above assigns the fields, and the detail listener
        // below captures these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoejerc = (LinearLayout) findViewById(R.id.info);
        infoejerc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P2.this, DetailActCls.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });


        //banner inferior ---------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch: true hides the banner and false loads it, while
        // the nested checks repeat the same hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        }


        {
            TextView text = findViewById(R.id.textPausa);
            text.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // With duration 10, the first timer runs for 10 * 1000 = 10000 ms and ticks every 100
            // ms.
            String checkString = "10";
            duration = Integer.parseInt(checkString);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating the bar 180 degrees flips it, so it empties from the opposite side as the
            // progress value falls.
            progressBar.setRotation(180);

            textView = (TextView) findViewById(R.id.timer);


            ttsManager = new TTSManager();
            ttsManager.init(this);

            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // After a flag is set, the next tick cancels instead of updating, so
                    // timeRemaining keeps the last value shown.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // The progress value is millis / (duration * 10), which is millis / 100
                        // for a 10-second countdown. For example, 10000 ms gives 100, and 4500 ms
                        // gives 45 with the text showing 4.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }

                }

                @Override
                public void onFinish() {
                    // Both settings default to true when they are unset, so the whistle and the
                    // voice are on by default.
                    if (sharedPref.getBoolean("pito", true) == true) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true) == true) {
                        final String voiceText = ejercicioName;
                        ttsManager.initQueue(voiceText);
                    }
                    progressBar.setProgress(0);

                    // finishAffinity closes this activity together with those below it in the task
                    // that share its affinity, so the next screen starts without a back stack of
                    // earlier ones.
                    Intent siguiente = new Intent(P2.this, M2.class);
                    startActivity(siguiente);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button opens the confirmation dialog and pauses the countdown; the
                // dialog's own buttons decide what happens next.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The store link is shared as plain text through the system chooser, and the
                // countdown stays paused afterwards.
                String texto = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, texto);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Share with"));


            }
        });
        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the new one starts, so two timers do not both
                // drive the same views. The divisor still uses the full duration, so the bar
                // resumes on the same scale: 4500 ms left continues from 45.
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        {
                            if (sharedPref.getBoolean("pito", true) == true) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                final String voiceText = ejercicioName;
                                ttsManager.initQueue(voiceText);
                            }
                        }


                        progressBar.setProgress(0);


                        Intent siguiente = new Intent(P2.this, M2.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer itself stops on its next tick, up to 100
                // ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }

            }
        });

        //left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well, so onStop will not arm a resume. finish() closes only
                // this activity, unlike the finishAffinity used when the timer ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    final String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);
                }
                Intent anterior = new Intent(P2.this, M1.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips ahead to M2, the same screen the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }
                Intent anterior = new Intent(P2.this, M2.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloading after each close keeps a fresh ad requested for the next time the routine
            // is closed.
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }


    /**
     * Constructing this class builds and shows the dialog; no reference to the object is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ok = dialog.findViewById(R.id.buttonCerrar);
            Button close = dialog.findViewById(R.id.buttonSalir);
            Button next = dialog.findViewById(R.id.buttonContinuar);


            // The ok and next buttons only dismiss the dialog. isPaused stays true, so the
            // countdown resumes only when continuar is tapped.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closing ends the task's activities and opens C5N2E3. The interstitial is
                    // shown only when the monthly flag is false, and isCanceled keeps onStop from
                    // arming a resume.
                    finishAffinity();

                    Intent i = new Intent(getApplicationContext(), C5N2E3.class);
                    startActivity(i);


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }

                        }

                    } else {

                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs at first launch; resumeOnStart is false then, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar programmatically rebuilds the timer from timeRemaining, and it
            // also speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen here; one already paused or cancelled by the user
        // stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of the default behaviour; super is not called, so
        // pressing back never finishes the activity by itself.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Each banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls are forwarded only when a banner view exists.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Called once during creation and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
