/*
 * Runs one timed exercise screen. It shows a GIF from assets and counts down 40 seconds with a
 * seconds label and a progress bar, then whistles and/or speaks and opens M14. The pause, info,
 * detail, share, close and back actions set isPaused. The running timer then cancels itself on its
 * next tick, and the continue button builds a new timer from timeRemaining. onStop and onStart use
 * the same path, so a countdown that was running when the screen left view carries on when it
 * returns. Subscription flags in a private preference file decide whether banner and interstitial
 * ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the divisor in the
     * progress formula.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every action that stops the countdown. Each timer checks it on every tick and cancels
     * itself once it is true, so setting it only takes effect at the next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is leaving for another one (left, right or exit). It stops ticks just
     * like isPaused, and it also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds as of the last tick that ran. The continue button uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running. onStart clears it and resumes, so
     * a timer the user paused on purpose stays paused after the app comes back.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Checks Subscription Items.
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is the private mode, so only this app reads this subscription file. It is a different
     * file from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A SKU that was never saved reads as false, so with an empty file the user counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit writes to storage before it returns, so a read straight after this call already
        // sees the new value.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait, so a rotation does not recreate the activity and restart the timer from
        // 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z83);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        final TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the exception is swallowed and the screen runs without an
        // animation. The timer and all buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer = findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them and pass them to
        // DetailActCls as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout botonDetail = findViewById(R.id.info);
        botonDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true value for any one of the monthly, biyearly or yearly SKUs hides the banner. The
        // banner is loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Changing this number changes the countdown length and the progress scale together, since
        // both read duration.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes a bar that shrinks as time runs out fill from the
        // other side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech calls made before the engine finishes setting up depend on how TTSManager handles
        // its queue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //  Count Down Timer
        long millisInFuture= (long)duration *1000;
        // Ticks come every 100 ms, so the label and bar update about ten times a second. This also
        // caps how long a pause takes to stop the timer.
        long countDownInterval=100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // duration*10 scales the bar to 0–100. For 40 s the divisor is 400, so 40000
                    // ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only on ticks that ran, so after a pause this holds the time just
                    // before the pause, not the time at which the timer cancelled.
                    timeRemaining = millisUntilFinished;

                }
            }
            public void onFinish() {

                // "pito" and "voz" are read from default preferences and count as on when they
                // were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so M14 becomes the base of the back stack.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

//                Start Weiter TTS Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //  Count Down Timer
                long millisInFuture= timeRemaining;
                long countDownInterval=100;

                // Cancels any earlier timer first, so two timers never run at once and call
                // onFinish twice. This matters when continue is pressed while a timer is still
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. A change to one of them needs the
                // same change in the other.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // The whistle is checked before the speech here, but text is built before
                    // both. The result matches the first timer's onFinish.
                    public void onFinish() {
//                        Start Entreno Name Voice
                        String text = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pause only sets the flag and stops the animation. The timer stops itself on its next
        // tick, and continue restarts it.
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView leftIV = findViewById(R.id.left);
        leftIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving. The timer then cancels on its next tick, and
                // onStop does not schedule a resume for a screen that is going away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks ejercicio0Name, the previous exercise, while going forward
                    // speaks this screen's ejercicioName.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });
        ImageView RightIV = findViewById(R.id.right);
        RightIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is not used. The listener below plus the call after it load the
        // first ad and reload after each one is closed.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    // View Alerta
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so callers create an instance and
         * keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Since the dialog can be cancelled, dismissing it by a tap outside or by back leaves
            // isPaused true. The countdown then stays stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Closing with the icon or with the continue button only dismisses the dialog. Neither
            // button resumes the timer.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The routine screen is started, and this one is finished at the end.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    // The routine screen is started before the interstitial is shown, so the ad,
                    // if loaded, appears above it.
                    startActivity(intent);

                    // Show Interstitial Ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            } else {
                                // Reached only when all three subscription SKUs read false.
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Set before finish so that onStop on the way out does not mark the timer for
                    // resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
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
        // The animation restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so it also speaks the resume prompt
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is stopped here and marked for resuming. It is
        // cancelled directly instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back shows the close dialog instead of leaving, and it pauses the countdown the same way the
     * close button does.
     */
    public void onBackPressed() {
        new P14.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Interstitial Ads
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // Each request adds the test device ID from DEVICE_ID. The same builder is used for the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    // Bottom Banner
    private AdView mBottomBanner;
    /**
     * Called only when no subscription flag is set. Otherwise the banner stays hidden and never
     * loads.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener methods are empty, so banner events cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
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
