/*
 * Runs a ten-second get-ready countdown for one exercise, showing its looping GIF and title and a
 * draining progress bar, and then opens the next exercise screen, M5. Click handlers and lifecycle
 * callbacks stop the countdown by setting the isPaused and isCanceled flags, and the running
 * CountDownTimer reads them on each 100 ms tick and cancels itself. Resuming always builds a fresh
 * timer from timeRemaining, the value saved at the last tick. onStop and onStart reuse that path,
 * so a countdown halted by leaving the screen restarts through the continue button's handler.
 * Spoken cues and a whistle follow the default preferences "voz" and "pito", while a separate
 * preference file decides whether the bottom banner ad is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken when stepping back to M4; the other strings describe the
     * current exercise and are passed to DetailActCls.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor in every onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused halts the timer at its next tick and is set by pause, info, share, close and back;
     * only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * isCanceled marks that the screen is being left (arrows or the exit dialog), so onStop does
     * not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that hold
     * "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //boton de informacion
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, and it stays paused until the continue
        // button is tapped.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //quitar gif y audios
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno3 dialog = new DialogInfoClases6Nivel1Entreno3(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array. An IOException is swallowed, leaving the
        // view empty while the rest of the screen still works.
        try {
            byte[] gif = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException i) {
        }

        ImageView buttonTitulo = (ImageView) findViewById(R.id.ejer5);
        buttonTitulo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's shape with the red color, marking this exercise's entry in the
        // header.
        buttonTitulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView buttonTituloGif = (ImageView) findViewById(R.id.image);
        buttonTituloGif.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //quitar gif y audios
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise through the extras "titulo", "desc", "gif"
                // and "video".
                Intent intent1 = new Intent(P5.this, DetailActCls.class);
                intent1.putExtra("titulo", titu);
                intent1.putExtra("desc", des);
                intent1.putExtra("gif", gifName);
                intent1.putExtra("video", videoId);
                startActivity(intent1);

            }
        });

        //REMOVER ADS
        // Check if subscribed for removing ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Setup Bottom Banner AD
            setUpBottomBanner();
        }

        //PARTE PROGRESSBAR
        TextView tLado = (TextView) findViewById(R.id.textPausa);
        tLado.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durati = "10";
        // Always 10 here; the string is parsed to an int.
        duration = Integer.parseInt(durati);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts, so onFinish and the click handlers can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms total, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause and navigation only set these flags, and the timer cancels itself on its
                // next tick, within about 100 ms. Without this check it would still reach onFinish
                // and open M5.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division: 7450 ms left shows "7", and the last second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 100, so 10000 ms maps to 100 and 7450 ms to 74,
                    // giving a value that falls from 100 to 0 over the countdown.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    //Set the timeRemaining
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                //TERMINA NAVEGACION
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean s = sharedPref.getBoolean("voz", true);
                if (s) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, unlike the
                // arrow buttons, which only call finish.
                finishAffinity();
            }
        }.start();

        //BOTONES
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton de compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //quitar gif y audios
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonC = (ImageView) findViewById(R.id.continuar);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken confirmation of resuming, if voice is enabled.
                boolean s = sharedPref.getBoolean("voz", true);
                if (s) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
                //reanudar gif y temporizador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //PARTE PROGRESSBAR
                long timeRemains = timeRemaining;
                // A new timer is started from the saved time after the old one is cancelled. It
                // keeps the same tick and progress rules as the first timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its length is the saved remaining time, but progress below still divides by
                // duration * 10, so the bar continues from where it stopped: resuming at 4300 ms
                // shows 43.
                countDownTimer = new CountDownTimer(timeRemains, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            //Set the timeRemaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: optional whistle and spoken name,
                    // progress reset, then M5 with no transition animation.
                    public void onFinish() {
                        //TERMINA NAVEGACION
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonP = (ImageView) findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //quitar gif y audios
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself.
                isPaused = true;
                boolean s = sharedPref.getBoolean("voz", true);
                if (s) {
                    String paus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paus);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the next tick cancel the timer and keeps onStop from
                // arranging a resume after this screen goes away.
                isPaused = true;
                isCanceled = true;
                boolean s = sharedPref.getBoolean("voz", true);
                if (s) {
                    // The spoken name is the previous exercise's, matching the M4 screen being
                    // opened.
                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to M5, speaking the current
                // exercise's name as onFinish does.
                isPaused = true;
                isCanceled = true;
                boolean s = sharedPref.getBoolean("voz", true);
                if (s) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown that onStop paused. One the user
        // paused stays paused.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the animation starts; the countdown
        // from onCreate is already running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its handler: it clears both flags, speaks the cue
            // and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted. A user pause or a departure
        // leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for a tick, since ticks could still arrive
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; callers keep no reference to the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it too, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancelar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button aceptarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The buttonSalir button leaves the routine: isCanceled keeps onStop from arranging a
            // resume, and the routine's overview screen Clase6Nivel1Entreno3 is opened.
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    Intent intent1 = new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class);
                    startActivity(intent1);

                }
            });


            // Dismisses only; isPaused stays true, so the countdown resumes only when the continue
            // view is tapped.
            aceptarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's lifecycle; the null check guards the banner reference
        // before use.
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
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks have empty bodies, so loading or closing an ad triggers nothing
        // further.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
