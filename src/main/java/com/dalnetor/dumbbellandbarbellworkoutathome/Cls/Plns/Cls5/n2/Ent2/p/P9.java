/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF loaded from assets, counts
 * down 50 seconds on a progress bar and a text field, and when time runs out it plays a whistle
 * and speaks the exercise name by text-to-speech, then opens M9. The info, detail, share, pause
 * and close actions and the back key only set isPaused, and the running timer cancels itself on
 * its next tick; the continue button builds a fresh timer from timeRemaining. onStop and onStart
 * use resumeOnStart to stop a running countdown while the screen is hidden and resume it
 * afterwards. A bottom banner ad is loaded unless the monthly subscription flag is stored in the
 * MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * Name of the private preferences file holding the subscription flags; it is separate from the
     * default preferences in sharedPref, which hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private TextView textView;

    private ProgressBar progressBar;
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick but can be undone by the continue button;
     * isCanceled is set when the screen is left through back, next or exit, so a timer still
     * ticking stops there too.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused, the start value used by the
     * continue button; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running, so onStart resumes it only in that case and
     * not on the first start after onCreate.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the preferences object
     * does not hold the activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown or missing subscription id counts
     * as not purchased.
     */
    public boolean getSubscribeItemValueFromPref(String subs_item) {
        return getPreferenceObject().getBoolean(subs_item, false);
    }

    /**
     * commit() writes to disk before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String subs_item, boolean value) {
        getPreferenceEditObject().putBoolean(subs_item, value).commit();
    }

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón info sobre entrenamiento ------------------
        ImageView buttonInfoClases5Nivel2Entreno2 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses; the timer stays stopped after the dialog closes
        // until the continue button is pressed.
        buttonInfoClases5Nivel2Entreno2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(P9.this);
            }
        });

        // Titulo Ejercico en esta actividad
        ejercicio0Name = getResources().getString(R.string.z37);
        // These values feed the title, the GIF asset name and the extras passed to DetailActCls
        // below.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF --------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory as a byte array before playback starts; if the
        // asset cannot be opened, the screen shows no animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Estado Ejercicios -------------------------------------------------------------------------------------
        ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer9);
        // The ejer9 slot is given the exercise icon tinted red, and slots ejer11 through ejer15
        // are hidden; the ejer10 slot is left as the layout defines it.
        ejercicio8.setImageResource(R.drawable.ic_ejercicios);
        ejercicio8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer11); ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer12); ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer13); ejercicio15.setVisibility(View.GONE);
        ImageView ejercicio16 = (ImageView) findViewById(R.id.ejer14); ejercicio16.setVisibility(View.GONE);
        ImageView ejercicio17 = (ImageView) findViewById(R.id.ejer15); ejercicio17.setVisibility(View.GONE);

        // Botón info - detalle de Ejercicio --------------------------------------------------------------
        ImageView imageEjercicio = (ImageView) findViewById(R.id.image);
        // Clase
        imageEjercicio.setImageResource(R.drawable.clases_05);
        // Ejercicio
        final String titulo2 = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfoEjercicios = (LinearLayout) findViewById(R.id.info);
        buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true when this activity stops, onStop does not set
                // resumeOnStart, so coming back from the detail screen leaves the countdown
                // paused.
                Intent detail = new Intent(P9.this, DetailActCls.class);
                detail.putExtra("titulo",titulo2);
                detail.putExtra("desc",desc);
                detail.putExtra("gif",gif);
                detail.putExtra("video",video);
                startActivity(detail);
            }
        });

        // Banner ----------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is false the banner loads no matter
        // what the biyearly and yearly flags hold, and the inner checks only hide an already
        // hidden view again.
        boolean isPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isPurchased == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isPurchased0 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isPurchased0 == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isPurchased1 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isPurchased1 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Texto Pausa ----------------------------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Cronómetro -----------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A 50-second exercise, which becomes 50000 ms below; the timer ticks every 100 ms.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned 180 degrees, so it shrinks from the opposite side as the time
        // left falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500, so the value is the percentage of time left: 50000 ms
                    // gives 100, 25000 ms gives 50 and 499 ms gives 0; integer division in the
                    // text line shows 49999 ms as 49.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both the whistle and the voice prompt default to on when the user has never set
                // them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent nextScreen = new Intent(P9.this, M9.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M9 is
                // left as the base of the sequence.
                finishAffinity();

            }
        }.start();

        // Botón - DialogCerrarRutina() ----------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown first, and the timer then stops on its next tick because isPaused is
        // set.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise and offers the store link as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resuming always builds a new timer from timeRemaining rather than restarting the old
        // one, so the bar and the text pick up from the last value shown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is still 0, so the new timer starts with
                // no time left.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer prevents two timers from updating the same
                    // views when continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer: percentage progress over the full
                // 50 seconds, then the whistle and voice prompt and the jump to M9.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P9.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent rutina5 = new Intent(P9.this, M9.class);
                        startActivity(rutina5);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Botón pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the timer sees it and cancels itself within 100 ms, and
        // timeRemaining keeps the last value shown for the continue button.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        // Botón atrás
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the timer before leaving; the voice prompt speaks the z37 name
        // before M8 opens.
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P9.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Uses finish() rather than finishAffinity(), so only this screen is removed from
                // the back stack.
                Intent nextScreen = new Intent(P9.this, M8.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón próximo ejercicio
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        // Skips the remaining time: it stops the timer and goes straight to M9, announcing this
        // screen's exercise name as onFinish does.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent nextScreen = new Intent(P9.this, M9.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * Also runs right after onCreate, where it restarts the GIF that onCreate already started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart does not resume twice; the
        // click goes through the continue handler and so also speaks its voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is remembered; a screen the user paused by hand stays
        // paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the screen; it pauses and asks through the close dialog instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates, wires and shows the dialog in one step; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close and continue
            // buttons, and in each case the exercise stays paused until the continue button is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Botón Cerrar el Dálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled makes any timer still ticking stop before the activity finishes
                    // and C5N2E2 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));
                }
            });

            // Botón Continuar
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
     * The request marks the DEVICE_ID device as a test device for the Google Mobile Ads SDK; the
     * listener is attached after loadAd is called.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // load the banner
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


    /**
     * The ad view is paused, resumed and destroyed along with the activity; the null check covers
     * a layout in which findViewById found no banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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
