/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a number and a progress bar, then
 * opens M6. The isPaused and isCanceled flags are shared by every button handler and both timers:
 * a handler sets them, and the running timer sees them on its next 100 ms tick and cancels itself.
 * timeRemaining keeps the last unpaused tick, so the continue button can build a new timer from
 * it. onStop and onStart use resumeOnStart to freeze a running countdown and restart it later.
 * Whistle and voice cues follow the "pito" and "voz" settings, and the banner and exit
 * interstitial are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate. Every tick also uses it as the base of
     * the progress divisor, including ticks of a resumed timer.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the countdown. Any running timer checks it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left or right arrow or the exit dialog. Only the continue
     * button clears it again, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. A resumed timer starts from
     * this value, and it stays 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart restarts only a timer
     * that the system stopped, not one the user paused.
     */
    private boolean resumeOnStart = false;



    /**
     * ejercicio0Name is spoken when going back to M5. ejercicioName is spoken when moving on to M6
     * and is also shown as the title.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private InterstitialAd mInterstitialAd;

    /**
     * Separate store for subscription flags keyed by sku id, apart from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    // Test device ID for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any sku that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuId, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean value) {
        getPreferenceEditObject().putBoolean(skuId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Every action that leaves or covers the screen first stops the GIF and sets isPaused,
        // which halts the countdown on its next tick.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClases6Nivel1Entreno22(P6.this);
            }
        });



        // The displayed exercise is fixed here: the previous exercise name, this exercise's name
        // and description, the GIF asset and the video id passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView tvEjercicioName = (TextView) findViewById(R.id.titulo);
        tvEjercicioName.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView. On IOException the catch is
            // empty, so the view stays without a GIF and startAnimation is skipped.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); //comentar esta linea si no quieres que se reproduzca nada mas llamar el metodo
        } catch (IOException e) {
        }

        ImageView imgr = (ImageView) findViewById(R.id.ejer6);
        imgr.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        imgr.setColorFilter(ContextCompat.getColor(getApplicationContext(),  R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
            img.setImageResource(R.drawable.clases_06);

        // Final locals so the anonymous click listener below can capture the values.
        final String titulo    = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video    = ejercicioVideo;



        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the extras under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //BOTTOM BANNER//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

          // The banner is hidden only when the monthly flag is true. When it is false, the banner
          // is loaded whatever the other two flags hold.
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



        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, not from PREF_FILE. Both "pito" and
        // "voz" default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees so it is drawn flipped while its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s becomes 40000 ms, with a tick every 100 ms.
        int duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms left shows "39" and the label reads
                    // 0 during the last second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration*10 = 400, so 40000 ms maps to 100 and 20000 ms to
                    // 50. The progress value falls linearly from 100 toward 0.
                    int divisor = (duration * 10);
                    int progress = (int) (millisUntilFinished / (divisor));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by this self-cancel. timeRemaining keeps the value of the
                    // previous tick, so up to 100 ms can be lost.
                    cancel();
                }
            }

            // Whistle, then speech of ejercicioName, then M6. finishAffinity also closes the
            // earlier activities of this task, and the zero-duration transition makes the switch
            // instant.
            public void onFinish() {
                boolean play = sharedPref.getBoolean("pito", true);
                if (play) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows it. The local variable is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes the countdown by replacing the timer, because a cancelled timer cannot be
        // restarted. onStart also calls this through performClick.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running so that two timers never drive the label and bar
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining with the same tick and finish logic as the first
                // timer. Progress still divides by the full 40 s, so 20000 ms left shows 50 again.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int divisor = (duration * 10);
                            int progress = (int) (millisUntilFinished / (divisor));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        boolean play = sharedPref.getBoolean("pito", true);
                        if (play) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and speaks. The timer stops itself on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView lf = (ImageView) findViewById(R.id.left);
        lf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the old timer cancels itself on its next tick. This matters
                // because finish() closes only this screen, unlike the finishAffinity used when
                // the timer ends.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    ttsManager.initQueue(ejercicio0Name);
                }
               // Goes back to M5 and speaks the previous exercise's name, which was set from z43.
               Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips to M6 the same way the timer's onFinish does, but closes only this activity.
        ImageView rg = (ImageView) findViewById(R.id.right);
        rg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    ttsManager.initQueue(ejercicioName);
                }
               Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Uses the application context. The same instance is loaded again after each close by the
        // listener below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
       if (mInterstitialAd.isLoaded()) {
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready by the time the exit dialog's leave button calls
        // show().
        requestNewInterstitial();
    }

    /**
     * onCreate already started the GIF. This call restarts it after each return from the
     * background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    /**
     * Freezes only a countdown that is running. A countdown the user paused or cancelled is left
     * as it is and is not auto-resumed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not call super. It opens the exit dialog and pauses instead, so Back alone never
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a transparent, untitled dialog from its constructor alone. Cancelling or
     * dismissing it leaves the countdown paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar_dialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities and opens the plan screen. The interstitial is
                    // shown afterwards only when the monthly flag is false.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set last so that any timer still running cancels itself on its next tick.
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog. The countdown stays paused, and the screen's continue
            // button resumes it.
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }

    /**
     * Builds a request that names the test device id, then loads the shared interstitial. It is
     * called at startup and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with a request that names the same test device id. Both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestB);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    /**
     * Forwards lifecycle events to the banner. The null check skips this if findViewById returned
     * null in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground. It resumes in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
