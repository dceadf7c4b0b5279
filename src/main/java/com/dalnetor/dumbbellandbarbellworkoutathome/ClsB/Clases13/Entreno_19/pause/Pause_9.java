/*
 * Runs a one-minute rest countdown screen that shows the exercise named by R.string.barra_m7_5
 * with its GIF and image, then opens MainActivity9 when the time runs out. The countdown, the
 * pause and resume buttons, the dialogs and the lifecycle callbacks all work through the shared
 * isPaused, isCanceled and timeRemaining fields. Any handler that sets isPaused makes the running
 * timer cancel itself on its next tick, and the resume handler starts a new timer from
 * timeRemaining. The left and right arrows leave at once for MainActivity8 or MainActivity9.
 * Subscription flags in a private preferences file decide whether a bottom ad banner loads, while
 * whistle and voice cues follow the "pito" and "voz" entries of the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; mode 0 in the two getters
     * below is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //BANNERS
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Opens the file through the application context on each call rather than caching it.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a device with no stored subscription is treated
     * as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref (String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref (String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    /**
     * ejercicio0Name feeds the left arrow's voice cue and ejercicioName feeds the cues of the
     * finish and the right arrow, though both come from the same string resource. ejercicioGif is
     * an asset file name, and ejercicioVideo is passed to DetailActCls as the "video" extra.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private int duration; // duración en segundos
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused is the shared stop signal: handlers set it and the running timer cancels itself on
     * its next tick. isCanceled marks that the screen is being left, and resumeOnStart records
     * that onStop, not the user, stopped the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Only ticks that run while not paused update this value, so a resumed countdown starts from
     * the last time shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_5);

        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array before being handed to the GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes1 = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes1);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin gif disponible: se continúa sin animación
        }

        ImageView ejer = (ImageView)findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so the anonymous listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info_ = (LinearLayout) findViewById(R.id.info);

        info_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen sets isPaused before onStop runs, so onStop schedules
                // no resume and the countdown stays stopped on return until continuar is pressed.
                isPaused = true;

                Intent i = new Intent(Pause_9.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        //BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthlyId flag is stored true the banner is hidden; in every other case an ad
        // is requested.
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 60 seconds, which gives milis = 60000 below.
        String durationString = "60";
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int before widening to long; for 60 it is 60000.
        final long milis = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the countdown stops on its next tick and stays
                // stopped until continuar is pressed.
                isPaused = true;
                DialogInfoClase9Entreno12 dialogClase = new DialogInfoClase9Entreno12(Pause_9.this);
            }
        });


        // Ticks every 100 ms over the full rest length.
        countDownTimer = new CountDownTimer(milis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds truncated, so 59950 ms displays 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // (duration * 1000) / 100 is 600 ms per percent, so 30000 ms left gives 50 and
                    // 59950 gives 99 after integer division.
                    int progress = (int) (millisUntilFinished / ((duration * 1000) / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled tick calls cancel() instead of updating, so
                    // timeRemaining keeps the last running value.
                    cancel();
                }
            }

            public void onFinish() {
                // Both cues default to on when the preference was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);

                Pause_9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from MainActivity9 does not return here.
                Pause_9.this.finishAffinity();
            }
        }.start();


        ImageView cerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; of the dialog's buttons, all but salir leave the countdown
                // stopped.
                Pause_9.DialogCerrarRutina dialogCerrarRutina = new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE //////////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses like the other overlays, and resuming needs continuar.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Solo se reanuda si está en pausa; si no, habría dos contadores a la vez
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs for timeRemaining, but the progress formula still divides by
                // the full duration, so percentages stay relative to 60 seconds.
                long millisUntil = timeRemaining ;

                if (countDownTimer != null) {
                    // The previous timer is canceled directly because isPaused is already cleared,
                    // so its next tick would keep counting alongside the new timer.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first countdown, built from the
                // remaining time.
                countDownTimer = new CountDownTimer(millisUntil, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration * 1000) / 100));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // This finish, like the first countdown's, follows the stored "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);

                        Pause_9.this.overridePendingTransition(0, 0);
                        Pause_9.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause announcement is spoken on every press, even when the countdown is
                // already paused.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled keeps onStop from scheduling a resume and stops the timer on
                // its next tick while the screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to MainActivity8 with plain finish(), so unlike the countdown's end it
                // leaves the other activities in the task.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                Pause_9.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest and opens MainActivity9 at once, announcing the same name the
                // countdown's end would.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                Pause_9.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after onStop halted it.
        gifImageView.startAnimation();
        // resumeOnStart is set only when onStop stopped a running countdown. performClick goes
        // through the continuar handler, which resumes because onStop set isPaused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused stays paused after returning; only a running one is
        // flagged for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the countdown stops on its next tick.
        Pause_9.DialogCerrarRutina dialogCerrarRutina = new Pause_9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so the instances created above need no
     * further calls.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog closes on an outside tap or back without resuming the
            // countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled marks the screen as leaving so onStop does not flag a resume.
                    // finish() runs before startActivity, which still launches from the finishing
                    // activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));
                }
            });

            // Only dismisses; the countdown stays paused until the screen's own continuar button
            // is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device, and the attached listener
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a layout in which findViewById found no banner view; the banner is
        // paused, resumed and destroyed along with the activity.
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
