/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 40-second countdown, and when time runs out it starts M4. Pause, info, timing
 * info, share, close and back all set isPaused, which makes the running timer cancel itself on its
 * next tick, while timeRemaining keeps the last remaining time. Continue then builds a new timer
 * from that value. onStop and onStart use pausedByStop so that only a countdown that was actually
 * running is halted and later resumed. Voice prompts and the whistle depend on the "voz" and
 * "pito" default preferences, and the bottom banner and the exit interstitial are skipped when the
 * monthly subscription flag is stored true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Name of the preference file that holds subscription flags; mode 0 in the getters below is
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
     * A key that was never saved reads as false, so a missing flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when moving back with the left button; it comes from R.string.z15, while
     * ejercicioName comes from z19.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops ticks for a pause that Continue can undo; isCanceled marks a screen that is
     * being left. Either one makes the next onTick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Holds the millisecond count of the last running tick, and Continue restarts from it. It is 0
     * until the first tick, so a Continue before then passes 0 to the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, and cleared by onStart when it resumes
     * that countdown.
     */
    private boolean pausedByStop = false;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Registered as a test device on every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

//  EJERCICIOS NOMBRES
        ejercicio0Name=this.getResources().getString(R.string.z15);
        ejercicioName=this.getResources().getString(R.string.z19);
        ejercicioDesc=this.getResources().getString(R.string.Desc_z19);
        // Asset file name that is read below into the GIF view and also passed to the detail
        // screen.
        ejercicioGif=("z19.gif");
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo="huQF5U68EGE";

//IMAGEVIEW OCULTOS
        ejer11 =(ImageView) findViewById(R.id.ejer11);
        // ejer11 to ejer15 are set to GONE on this screen, so they take no space in the layout.
        ejer11.setVisibility(View.GONE);

        ejer12 =(ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 =(ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 =(ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 =(ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView body =(TextView) findViewById(R.id.titulo);
        body.setText(ejercicioName);


//GIF
        gifImageView=findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to GifImageView as bytes. If the asset
        // cannot be opened or read, the exception is dropped and the view stays without an
        // animation, while the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

//IMAGENES
        ImageView ejer4 =(ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces all of its pixel colors with colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_10);

// DETALLES
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;
        LinearLayout info=(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {@Override
        public void onClick(View v) {
            // Setting isPaused makes the timer cancel on its next tick. onStop then finds isPaused
            // already set and leaves pausedByStop false, so after returning from the detail screen
            // the countdown stays stopped until Continue is pressed.
            gifImageView.stopAnimation();
            isPaused=true;
            Intent i = new Intent(P4.this, DetailActCls.class);
            i.putExtra("titulo", title);
            i.putExtra("desc", desc);
            i.putExtra("gif", gif);
            i.putExtra("video", video);
            startActivity(i);
        }});

//DIALOG TIEMPOS

        ImageView DialogTime =(ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses in the same way as the info button, then constructs DialogInfoClases10NoEquip
        // with this activity.
        DialogTime.setOnClickListener(new View.OnClickListener()
        {@Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused=true;
            new DialogInfoClases10NoEquip(P4.this);


        }});

// BANNERS
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true, whatever the other flags
        // hold; otherwise an ad is requested for it.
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

//T.O.U.T.
        final TextView t=(TextView) findViewById(R.id.textPausa);
        t.setText(R.string.preparate);


//PROGRESS BAR

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds and also scales the progress formula in every timer below.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so as the progress value falls the fill shrinks
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is initialised before any timer or button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration seconds, 40 × 1000 = 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer((long) duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                  if (!isPaused  && !isCanceled) {
                    // Integer division truncates the value, so 39950 ms shows 39 and 999 ms shows
                    // 0.
                    textView.setText("" + (millisUntilFinished /1000 ));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and the value falls toward 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops this timer. timeRemaining is not updated
                    // here, so it keeps the value from the last running tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Whistle and voice are on by default when these preferences have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, whereas the previous and next buttons call only finish().
                finishAffinity();
            }
        };
        countDownTimer.start();
//CERRAR
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Closing the dialog does not clear isPaused, so the
        // countdown stays stopped until Continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
//COMPARTIR
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Pauses like the other buttons, then sends a fixed plain-text message through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

//CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String texto = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled, and a fresh one is built from the saved remainder.
                // It uses the same tick rate and progress formula as the first timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new total is timeRemaining, but progress is still divided by duration * 10,
                // so the bar carries on from where it stopped; for example, 18000 ms left gives
                // 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished /1000 ));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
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
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });
//PAUSAR
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            // This only sets isPaused. The timer cancels itself on its next tick, at most 100 ms
            // later, and timeRemaining keeps the last value that was shown.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String texto = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });
//PREVIOUS
        ImageView buttonLeft = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused stops the timer and keeps onStop from marking it
        // for resuming. M3 is started and only this activity is finished.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//NEXT
        ImageView buttonRight = findViewById(R.id.right);
        // Jumps ahead to M4 without waiting for the countdown and speaks ejercicioName, as
        // onFinish does.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                    }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//INTERSTITIALS

        mInterstitialAd = new InterstitialAd(P4.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(P4.this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an ad is closed another one is requested, so a fresh ad is loading for a later
        // show().
        mInterstitialAd.setAdListener(new AdListener(){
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

        // A countdown paused by onStop resumes here; one the user paused waits for Continue.
        gifImageView.startAnimation();
        if (pausedByStop) {
            pausedByStop = false;
            // performClick runs the Continue listener, which also speaks the resume prompt when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
        // Only a countdown that is still running is halted and flagged. A screen that is already
        // paused or being left keeps pausedByStop false, so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            isPaused = true;
            pausedByStop = true;
            // The timer is cancelled here at once rather than on its next tick.
            countDownTimer.cancel();
        }
    } @Override
    public void onBackPressed() {

        // Back does not leave the screen directly: it opens the same exit dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Constructing this class builds and shows the exit dialog, and callers keep no reference to
     * the instance. The close icon and the Continue button only dismiss the dialog and leave the
     * countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key also dismisses it, with the same
            // paused result as the close icon.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cl10Act is started and this activity is finished. isCanceled below stops the
                    // countdown on its next tick.
                    startActivity(new Intent(getApplicationContext(), Cl10Act.class));
                    // The interstitial is shown only when the monthly flag is not stored true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial;
     * it runs at the end of onCreate and after each ad is closed.
     */
    private void requestNewInterstitial() {

      AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is not stored true. It loads the banner and sets a
     * listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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
        // The banner is resumed, paused and destroyed along with the activity; the null checks
        // cover findViewById returning no view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner here is separate from the countdown, which onStop handles.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases it together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
