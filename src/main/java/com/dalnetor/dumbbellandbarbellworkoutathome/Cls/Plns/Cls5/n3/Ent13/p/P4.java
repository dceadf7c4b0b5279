/*
 * Runs one timed exercise screen. It shows the exercise title and its looping GIF, counts down 40
 * seconds with a progress bar and a seconds readout, then whistles, speaks the exercise name and
 * moves on to M4. Pause, info, share, close and back all stop the GIF and set isPaused. The
 * running timer sees that flag on its next tick and cancels itself, which leaves timeRemaining at
 * the last ticked value. Continue builds a new timer from timeRemaining, and onStop/onStart use
 * the same path to pause and resume when the screen leaves view. Subscription flags in the
 * "MyPrfDB" preferences decide whether the banner loads and whether leaving shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Reloaded by requestNewInterstitial after each close and shown by the exit dialog when the
     * monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Default app preferences, read for the "pito" and "voz" switches; separate from the PREF_FILE
     * store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * ejercicioName is spoken when the countdown finishes or on skipping forward; ejercicio0Name
     * is spoken only when going back to M3.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Countdown length in seconds and also the progress divisor: duration*10 turns remaining
     * milliseconds into hundredths of the total, so with 40 the divisor is 400, 40000 ms shows 100
     * and 10000 ms shows 25.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * These flags are the timer's stop signal: any tick that sees either one set cancels the timer
     * instead of updating the UI. isCanceled marks leaving the screen, isPaused a stop that
     * continue can undo.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last unpaused tick; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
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
     * An unset key reads as false, so a missing flag counts as not subscribed and ads load.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotation does not recreate the activity, which would rerun
        // onCreate and start a fresh 40 s timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the next tick cancel the countdown while the info dialog
                // is open; continue resumes it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno13(P4.this);
            }
        });

        // Strings for this screen come from resources; the GIF asset name and video id are passed
        // to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";

        // Only ejer11 to ejer15 are hidden; the other step icons keep their layout visibility.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole asset into memory. On IOException the view stays empty, and the
            // later startAnimation/stopAnimation calls still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape but replaces its colours with colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imagenEjer = findViewById(R.id.image);
        imagenEjer.setImageResource(R.drawable.clases_05);
        // Final copies read once here so the click listener can capture them.
        final String titu =ejercicioName;
        final String des =ejercicioDesc;
        final String g =ejercicioGif;
        final String v =ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The extra keys titulo, desc, gif and video must match the ones DetailActCls
                // reads.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false setUpBottomBanner loads it.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so millisInFuture below is 40000.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar so it drains in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int before being widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division truncates: at 25300 ms left the text shows 25 and the
                    // progress is 25300/400 = 63.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how every pause or exit takes effect, since
                    // no other code keeps the timer from ticking.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Each switch defaults to true when it is unset.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercioName = ejercicioName;
                    ttsManager.initQueue(ejercioName);
                }
                progressBar.setProgress(0);
                // overridePendingTransition(0, 0) removes the switch animation. finishAffinity
                // then closes this activity and those below it that share its affinity.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog is enough to display it, because its constructor calls show.
                final P4.DialogCerrarRutina dialogCerrarRutina = new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser for apps that accept plain text. The countdown stays paused
                // until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. Both flags are cleared first, so the new timer's
                // ticks update the UI. If the countdown is not paused, the running timer is
                // replaced and counting continues from its last tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long restartTime = timeRemaining;
                long countDownInterval = 100;
                // This is a fresh timer over the remaining time. The previous one is cancelled
                // first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(restartTime, countDownInterval) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // The parameter shadows the field, so the qualified name is needed to
                            // store the value that a later pause or continue will use.
                            P4.this.timeRemaining = timeRemaining;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer, so finishing after a resume also moves
                        // on to M4.
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercioName = ejercicioName;
                            ttsManager.initQueue(ejercioName);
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

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick; timeRemaining keeps the value from the tick
                // before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer's next tick cancels it. Plain finish closes
                // only this activity, unlike finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercioName = ejercicio0Name;
                    ttsManager.initQueue(ejercioName);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with left, the flags stop the old timer, and the next exercise's name is
                // spoken before M4 starts.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Set up the interstitial ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the listener below is attached before the first
        // load request.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener() {


            // Requesting again on close keeps an ad loading for the next time the exit dialog
            // calls show.
            public void onAdClosed() {
                // load the next interstitial once this one is closed
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch too, when resumeOnStart is false and only the GIF restarts. After
        // onStop has interrupted a running countdown, it replays the continue click, which
        // restarts the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // A countdown that is already paused or cancelled is left alone, so returning does not
        // resume it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // onCreate always assigns countDownTimer before the activity can stop, so it is
            // non-null here.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave; it pauses and shows the same exit dialog as the close button.
        final P4.DialogCerrarRutina dialogCerrarRutina= new P4.DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Loading of banner and interstitial for admob app
     */

    private void requestNewInterstitial() {
        // addTestDevice marks requests from the device with DEVICE_ID as test requests.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest1);
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called only when the monthly flag is false; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // Pausing and resuming the AdView follow the activity lifecycle, so the banner does not
        // refresh while the activity is paused.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation inside its constructor and keeps no state. Cerrar and
     * Continuar only dismiss it, which leaves isPaused true, so the countdown stays stopped until
     * continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog cerrar = new Dialog(context);

            cerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrar.setCancelable(true);
            // The transparent window background leaves only the layout's own drawing visible.
            cerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = cerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir= cerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar= cerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity runs first, but this click still starts C5N3E13. The
                    // interstitial's show is called only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The next tick then cancels the timer instead of updating the UI.
                    isCanceled=true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrar.dismiss();
                }
            });
            cerrar.show();
        }
    }

}
