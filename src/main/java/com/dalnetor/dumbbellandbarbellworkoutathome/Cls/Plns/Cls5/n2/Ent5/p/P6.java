/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, counts down 55 seconds on a text view and a progress bar, then whistles or
 * speaks according to user settings and moves on to M6. Pausing works by setting isPaused or
 * isCanceled, which makes the next tick cancel the timer. Resuming builds a fresh timer from
 * timeRemaining, the last value a tick saved. The arrows jump to M5 or M6 at once, the close
 * dialog leaves for C5N2E5, and a banner and an interstitial ad appear only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Name of the private preferences store that holds the subscription flags; the whistle and
     * voice settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB"; //preference file name

    /**
     * Every tick reads both flags, and once either is true the running timer cancels itself on its
     * next tick, within about 100 ms. isCanceled marks a stop caused by leaving the screen, while
     * isPaused marks one that the continue button can undo.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor for the progress percentage, so it
     * must stay the full length even after a resume.
     */
    private int duration;

    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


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
     * A key that was never saved reads as false, so a user with no stored flag is treated as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener that covers or leaves the screen stops the GIF and sets isPaused,
                // so the countdown halts on its next tick while the other view is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(P6.this);
            }
        });

        // ejercicio0Name is spoken when going back to the previous step. ejercicioName is the
        // title, is spoken on moving forward, and is passed with the other fields to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from the assets folder. If opening or reading it
        // throws, the exception is swallowed, the view keeps no image, and the timer still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Tints the ejer6 indicator red with SRC_IN, so only the icon's opaque pixels take the
        // color.
        ImageView check6 = findViewById(R.id.ejer6);
        check6.setImageResource(R.drawable.ic_ejercicios);
        check6.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN
        );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies that the anonymous click listener can capture.
        final String titulo3 = ejercicioName;
        final String desc3 = ejercicioDesc;
        final String gif3 = ejercicioGif;
        final String video3 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent exercise = new Intent(P6.this, DetailActCls.class);
                exercise.putExtra("titulo", titulo3);
                exercise.putExtra("desc", desc3);
                exercise.putExtra("gif", gif3);
                exercise.putExtra("video", video3);
                P6.this.startActivity(exercise);
            }
        });


        //AD BOTTOM
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only repeat the same GONE. With the monthly flag false, the banner loads
        // whatever the other two flags hold.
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


        //TEXTPAUSA
        TextView textPausa= findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TIEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so it drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration * 1000 = 55000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 54999 ms shows "54".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor duration * 10 = 550 turns the remaining time into a percentage:
                    // 55000 ms gives 100, 27500 gives 50, and 549 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly. This branch stops it from inside
                    // the tick, leaving timeRemaining at the last unpaused value.
                    cancel();
                }
            }

            // When the countdown completes, the whistle and spoken name play, then M6 opens
            // without animation. finishAffinity closes this activity together with those below it
            // in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent exercise33 = new Intent(P6.this, M6.class);
                P6.this.startActivity(exercise33);
                P6.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR -------------------------------------------------------------
                //DIALOG CERRAR RUTINA
                ImageView buttonClose = findViewById(R.id.buttonClose);

                // Opens the confirm dialog and pauses; the dialog's buttons decide whether to
                // leave.
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(P6.this); gifImageView.stopAnimation(); isPaused = true;
                    }
                });


        //COMPARTIR
        ImageView s = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store link as plain text through the system chooser.
        s.setOnClickListener(new View.OnClickListener() {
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


//BOTON CONTINUAR -------------------------------------------------------------
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // onStart also triggers this via performClick after onStop halted a running timer, so the
        // resume path speaks the resume phrase too.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any timer still running, so a press during counting cannot leave two
                    // timers updating the views.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved timeRemaining. Its progress still divides
                // by the full duration's 550, so the bar continues where it stopped: 30000 ms left
                // resumes at 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent exercise3 = new Intent(P6.this, M6.class);
                        P6.this.startActivity(exercise3);
                        P6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


//BOTON PAUSA -------------------------------------------------------------
        ImageView p = (ImageView) findViewById(R.id.pausa);
        // Pause leaves timeRemaining as the last tick saved it; only the continue button restarts
        // counting.
        p.setOnClickListener(new View.OnClickListener() {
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


//FLECHA IZQUIERDA-------------------------------------------------------------
        ImageView past = (ImageView) findViewById(R.id.left);
        // Goes back to M5 and speaks that step's name. It calls finish, not finishAffinity, so
        // only this activity closes.
        past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps onStop, which runs as this screen
                // leaves, from arming a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent exercise5 = new Intent(P6.this, M5.class);
                P6.this.startActivity(exercise5);
                P6.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        //FLECHA DERECHA----------------------------------------------------------------
        ImageView next = (ImageView) findViewById(R.id.right);
        // Skips straight to M6 like a natural finish, but without the whistle, and closes only
        // this activity.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent exercise7 = new Intent(P6.this, M6.class);
                P6.this.startActivity(exercise7);
                P6.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        //AD INTERSTITIAL /////////////////////////////////////////////////////////////////////////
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
        ////////////////////////////////////////////////////////////////////////////////////////////

    }

    /**
     * Also runs right after onCreate, when resumeOnStart is false, so then only the animation
     * starts.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is running gets remembered for resuming. One already paused by the
     * user or cancelled by navigation stays stopped when the screen returns.
     */
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back action: instead of closing, the activity opens the confirm
        // dialog and pauses the countdown.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the dialog as soon as it is constructed, and the instance is not kept
     * anywhere.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or an outside tap dismisses it. Like the close and
            // continue buttons, dismissing leaves the countdown paused until the screen's continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting closes this activity and those below it with the same affinity, opens
            // C5N2E5, and shows the interstitial only when the monthly flag is false. The empty
            // nested checks change nothing.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so that onStop, once the screen is gone, does not arm a resume.
                    isCanceled = true;
                }
            });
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
     * The banner request adds DEVICE_ID as a test device, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * The banner is paused, resumed and destroyed along with the activity, each call guarded by a
     * null check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Each call builds a fresh request with the same test device. It runs once from onCreate and
     * again after every interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
