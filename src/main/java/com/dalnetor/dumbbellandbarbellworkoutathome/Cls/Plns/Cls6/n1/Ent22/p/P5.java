/*
 * Runs one timed exercise screen: it shows an exercise title and a looping GIF from assets, counts
 * down 40 seconds on a text view and a progress bar, then plays a whistle and speech and moves to
 * M5. The timer callbacks, buttons and lifecycle methods share isPaused, isCanceled, timeRemaining
 * and resumeOnStart. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a new timer from timeRemaining. Left and right buttons jump to M4 or M5, a
 * close dialog can return to Clase6Nivel1Entreno22, and a private subscription flag decides
 * whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    //Basics
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Timer
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the timer runs for duration * 1000 ms and the bar value is
     * millis / (duration * 10), which goes from 100 at the start down to 0.
     */
    private int duration;
    private GifImageView gifImageView;

    //TTS
    private TTSManager ttsManager = null;

    //pause
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it makes a ticking timer cancel itself, and
     * it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, where the continue button's timer starts; it can lag
     * the real value by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    //In App Purchases
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String string) {
        return getPreferenceObject().getBoolean(string, false);
    }

    public void saveSubscribeItemValueToPref(String string, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(string, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused is the whole pause; the timer cancels
                // itself on its next tick, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(P5.this);
            }
        });

        //Basics
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view. If the asset can't be
        // opened, the IOException is dropped and the countdown still starts with no animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Image left
        ImageView imageViewLeft = findViewById(R.id.ejer5);
        imageViewLeft.setImageResource(R.drawable.ic_ejercicios);
        imageViewLeft.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView view = findViewById(R.id.image);
        view.setImageResource(R.drawable.clases_06);

        //Details
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(P5.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        //In App Purchases
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true, whatever the other two flags
        // hold; when it is false an ad is requested.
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

        //Progressbar
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, separate from PREF_FILE; both sound keys default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking value is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 40000 ms. Each tick either updates the display or, once a flag
        // is set, cancels this timer, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 30000 ms left, 30000 / (40 * 10) = 75, so the bar shows 75.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and speech are independent; with both keys unset both play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P5.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String LinksV = ejercicioName.toString();
                    ttsManager.initQueue(LinksV);
                }

                // The bar is cleared because no tick arrives with 0 ms left.
                progressBar.setProgress(0);
                Intent I = new Intent(P5.this, M5.class);
                startActivity(I);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from M5 does not return to this routine.
                finishAffinity();
            }
        }.start();

        //Close and share
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is created before the pause flag is set; the order has no effect on
                // the timer, because both run on the UI thread before the next tick.
                new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String uriText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, uriText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Buttons
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speech is queued before the new timer starts, so the resume phrase plays as
                // counting restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String LinksV2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(LinksV2);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers can't tick at once and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so the count and the bar continue from
                // where they stopped instead of from 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish steps as the first timer: optional whistle and speech, clear the
                    // bar, go to M5 and close this task's routine activities.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P5.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String LinksV = ejercicioName.toString();
                            ttsManager.initQueue(LinksV);
                        }

                        progressBar.setProgress(0);
                        Intent I = new Intent(P5.this, M5.class);
                        startActivity(I);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // No cancel call is needed; the running timer sees isPaused on its next tick and
                // stops itself, leaving timeRemaining at its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String LinksV3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(LinksV3);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the countdown stops on its next tick and onStop will not
                // schedule a resume while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String LinksV3 = ejercicio0Name.toString();
                    ttsManager.initQueue(LinksV3);
                }

                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike onFinish, so only this activity closes.
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String LinksV3 = ejercicioName.toString();
                    ttsManager.initQueue(LinksV3);
                }

                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; resumeOnStart is false then, so only the GIF restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The continue handler is reused, so an automatic resume also speaks the continue
            // phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had paused or left is not resumed later; only a running one is
        // marked for onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers create it only for that effect and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing does not resume the countdown; isPaused stays true until the continue
            // button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps onStop from marking a resume while this activity finishes
                    // and the class activity opens.
                    isCanceled = true;

                    finish();

                    //Start class activity
                    Intent I = new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class);
                    startActivity(I);
                }
            });

            // Like the close icon, this only dismisses the dialog, and the countdown stays paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*******************
     * Load Ads
     ****************/

    private void setUpBottomBanner() {
        // The request names the DEVICE_ID constant as a test device for the Mobile Ads SDK.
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
        // The null check guards these lifecycle calls; the banner's pause, resume and destroy
        // follow this activity's.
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
