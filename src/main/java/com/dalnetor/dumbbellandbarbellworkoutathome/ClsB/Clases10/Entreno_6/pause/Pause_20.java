package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;



    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously on the calling thread and returns only after the
        // write is done.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m9_10);
        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset is missing or cannot be read, the exception is ignored and the view stays
        // empty while the timer runs on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer20);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The countdown is paused before leaving for the detail screen, so it does not run
                // out and switch exercises in the background.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is true the banner is hidden and no ad is
        // loaded, whatever the other two flags hold. When it is false, the ad loads.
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

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest period is fixed at 60 seconds. The timer is started with 60 * 1000 = 60000 ms
        // and a 100 ms tick.
        String fDuration = "60";
        duration = Integer.parseInt(fDuration);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as the progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // duration is in seconds, the timer works in milliseconds
        long duration2 = duration * 1000;

        ImageView dialogo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        dialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialogo = new DialogInfoClase9Entreno2(Pause_20.this);
            }
        });

        // run the timer and when it completes play the whistle and move to the next exercise
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. Pause, close, share, info, back and the
                // left or right arrows only set the flags, and the next tick, at most 100 ms
                // later, cancels the timer. Because of that, onFinish does not run for a timer
                // stopped this way.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The bar runs from 100 down to 0. With duration 60, dur is 600, so 60000 ms
                    // left gives 100, 30000 ms gives 50, and under 600 ms gives 0. This relies on
                    // the timer starting at duration * 1000 ms.
                    int dur = duration * 10;
                    int i = (int) (millisUntilFinished / dur);
                    progressBar.setProgress(i);

                    // The value saved on the last tick that ran is where the resume button
                    // restarts the countdown. Ticks skipped after a pause do not overwrite it.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true, so the whistle and the spoken exercise name play
                // until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoLargo = ejercicioName;
                    ttsManager.initQueue(textoLargo);
                }
                //clear up the progress bar
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                //This statement kills the current Activity, in order to prevent the User from coming back to it afterwards
                finishAffinity();
            }
        }.start();

        // When user clicks on the close button, ask whether to leave the routine
        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogo2 = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) this.findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // When user click on the resume link
        ImageView button = (ImageView) this.findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textoLargo2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoLargo2);
                }

                gifImageView.startAnimation();
                // Resuming cancels the paused timer and starts a new one from timeRemaining rather
                // than continuing the old one. Both flags are cleared first so the new timer's
                // ticks are not cancelled at once.
                isPaused = false;
                isCanceled = false;
                // instantiate the timer object
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int dur = duration * 10;
                            // This uses the same progress scale as the first timer, based on the
                            // full duration rather than the remaining time. That way the bar
                            // carries on from where it stopped.
                            int i = (int) (millisUntilFinished / dur);
                            progressBar.setProgress(i);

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
                            String textoLargo = ejercicioName;
                            ttsManager.initQueue(textoLargo);
                        }

                        //clear up the progress bar
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        //This statement kills the current Activity, in order to prevent the User from coming back to it afterwards
                        finishAffinity();
                    }
                }.start();

            }
        });

        // When user click on the pause link
        ImageView pausButton = (ImageView) findViewById(R.id.pausa);
        pausButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoLargo2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoLargo2);
                }
            }
        });

        // When user clicks on the left button
        ImageView leftButton = (ImageView) this.findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled makes the running timer cancel itself on its next tick.
                // Without it, the timer would later finish and open MainActivity20 on top of the
                // screen the arrow just opened.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is set from the same string resource as ejercicioName, so
                    // both arrows announce the same name.
                    String textoLargo2 = ejercicio0Name;
                    ttsManager.initQueue(textoLargo2);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // When user clicks on the right button
        ImageView rightButton = (ImageView) this.findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoLargo2 = ejercicioName;
                    ttsManager.initQueue(textoLargo2);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts whenever the activity becomes visible and
        // stops in onStop. The countdown is resumed here only if onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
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

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and shows the close
        // dialog, and leaving happens only through its exit button.
        DialogCerrarRutina dialogo2 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // The banner is looked up in onCreate even when ads are hidden, so these lifecycle calls
        // also reach a banner that never loaded an ad.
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

    /**
     * The constructor builds and shows the dialog itself, so callers only create the object and
     * never keep it. It is cancelable, so tapping outside or pressing back dismisses it and leaves
     * the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This stops the countdown so it cannot fire onFinish and start the next
                    // exercise after the routine has been left.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
