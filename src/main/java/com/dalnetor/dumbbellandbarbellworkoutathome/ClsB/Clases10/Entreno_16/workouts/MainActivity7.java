/*
 * Runs one timed exercise step of a workout routine: it shows the exercise's title, animated GIF
 * and equipment icon, then counts down 35 seconds with a text readout and a progress bar. Each
 * countdown tick checks the shared isPaused and isCanceled flags, so the pause, navigation, close
 * and share buttons stop the timer by setting those flags rather than cancelling it directly. The
 * continue button and onStart rebuild the timer from timeRemaining. When time runs out, or the
 * user moves back or forward, it optionally speaks a cue and replaces itself with the Pause_7 or
 * Pause_8 screen. Banner and interstitial ads are loaded unless the stored monthlyId subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Spoken after the "pausa" string when this step ends or the user skips forward.
     */
    String ejercicioNext;
    private SharedPreferences sharedPref;

    private int duration;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last unpaused tick; it starts at 0 and is the starting length of
     * every timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes that countdown
     * automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;


    //  Reklama
    private AdView mBottomBanner;

    /**
     * Private preferences file holding the subscription flags; the voice and whistle settings live
     * in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // ---------------------------  shranjevanje vrednosti na podlagi ključevnih nizov
    public boolean getSubscribeItemValueFromPref(String sub_val) {
        // A flag that was never saved reads as false, so an unknown id counts as not subscribed.
        return getPreferenceObject().getBoolean(sub_val, false);
    }

    public void saveSubscribeItemValueToPref(String sub_id, boolean sub_val) {
        // commit() writes synchronously, so the value is on disk before the caller continues.
        getPreferenceEditObject().putBoolean(sub_id, sub_val).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);


        // Ejercicio datos
        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";
        ejercicioNext = getResources().getString(R.string.man_m8_9);


        ImageView fotoweider = findViewById(R.id.image);
        fotoweider.setImageResource(R.drawable.clases_b_05);

        TextView tituloweider = findViewById(R.id.titulo);
        tituloweider.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view; a read failure is
            // ignored, so the rest of the setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous info listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView equip = findViewById(R.id.ejer7);
        equip.setImageResource(R.drawable.ic_tool_8);


        LinearLayout infoejer = findViewById(R.id.info);
        infoejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Setting isPaused makes the next tick cancel the timer, and onStop then sees the
                // timer as paused and does not mark it for resuming, so the user must press
                // continue after returning.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds, used both for the total timer length and for the progress
        // scale.
        duration = Integer.parseInt("35");


        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                new DialogInfoWeider(MainActivity7.this);
            }
        });


        // Predvajanje reklam
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is set up only when the monthlyId flag is false; when it is true the banner
        // is hidden, and the nested biyearly and yearly checks only hide it again.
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



        // Gumb za nadaljevanje ---------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from the last recorded remaining time because a cancelled
                // timer is not restarted here; the old one is cancelled first so two timers never
                // tick at once.
                long remainingDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: with 35 s, one
                            // percent is 35000 / 100 = 350 ms, so 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / ((duration * 1000) / 100));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops this timer on its next tick,
                            // within about 100 ms, leaving timeRemaining at its last unpaused
                            // value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                if (sharedPref.getBoolean("voz", true)) {
                    String textt = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate has returned, so it is set by then.
                    ttsManager.initQueue(textt);
                }

            }
        });

        // Gumb pavze ---------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textt);
                }

                // Only the flag changes here; the running timer cancels itself on its next tick.
                isPaused = true;

            }
        });


        // Gumb za prejšnjo vajo ---------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // isCanceled keeps any pending tick from updating the views or recording time
                // while this screen finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String textt = ejercicioName;
                    ttsManager.initQueue(text + textt);
                }
                // Going back opens Pause_7 and going forward opens Pause_8;
                // overridePendingTransition(0, 0) makes the switch instant, and finish() removes
                // this step from the back stack.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();

            }
        });


        // Gumb za naslednjo vajo ---------------------------------------------------
        ImageView nextejer = findViewById(R.id.right);
        nextejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String textt = ejercicioNext;
                    ttsManager.initQueue(text + textt);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        // Gumb za zapiranje vadbe ---------------------------------------------------
        ImageView cerrar_rutina = findViewById(R.id.buttonClose);
        cerrar_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();

                isPaused = true;


            }
        });


        // Gumb za skupno rabo ---------------------------------------------------
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it fills from the opposite end as progress
        // drops from 100 towards 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms, with a tick every 100 ms.
        long totalDuration = (duration) * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds shown: 17500 ms displays as 17.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration * 1000) / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //  vmesna reklama

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so one is loading again for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First interstitial load; until it completes, show() on exit has nothing to display.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start the flag is false, so only a return after onStop interrupted the
        // countdown triggers the simulated continue click.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resuming; a countdown the user had already
        // paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving directly, and pauses the
        // countdown while it is shown.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();


        isPaused = true;
    }


    // končana časovna razporeditev
    private void onCountdownFinish() {
        // The last tick may leave the bar above zero, so it is cleared explicitly before moving
        // on.
        progressBar.setProgress(0);
        // Both the whistle ("pito") and the voice cue ("voz") default to on when the user has
        // never changed those settings.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String textt = ejercicioNext;
            ttsManager.initQueue(text + textt);
        }

        // The natural end of the countdown always leads to the same Pause_8 screen as the forward
        // button.
        startActivity(new Intent(this, Pause_8.class));
        MainActivity7.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Add a test device to show test ads


        AdRequest adRequest = new AdRequest.Builder().

                addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Poslušalec dogodkov reklame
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
        // The banner is looked up in onCreate, so these lifecycle calls forward pause, resume and
        // destroy to it whenever the layout provides it.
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


    //  nalaganje nove vmesne reklame
    private void requestNewInterstitial() {


        // Uses the same test device marking as the banner request.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }


    // dialogno okno cerrar rutina ------------------------------------------------------------
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which leaves
            // isPaused set, so the countdown stays stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrardialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button quedarse = dialog.findViewById(R.id.buttonContinuar);


            cerrardialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            // Izhod iz vaje ------------------------------------------------------------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The routine's overview screen is started before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }

                        }

                    } else {

                        // The interstitial is shown only when the monthlyId flag is false, the
                        // same rule that decides whether the banner is shown.
                        mInterstitialAd.show();

                    }


                    // Cancelling before finish() means any tick still pending cannot trigger
                    // onCountdownFinish's navigation after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Nadaljuj vaja -----------------------------------------------------------------
            quedarse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Staying only closes the dialog; the countdown remains paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }


}
