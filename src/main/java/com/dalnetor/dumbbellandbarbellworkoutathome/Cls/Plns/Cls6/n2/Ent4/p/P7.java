/*
 * Runs a ten-second countdown screen for one exercise. It shows the exercise GIF, counts down on a
 * text label and a progress bar, and opens M7 when the count reaches zero. The pause, close, info
 * and share handlers only set isPaused, and the running timer then cancels itself; the continue
 * button builds a fresh timer from timeRemaining. onStop and onStart reuse that resume path so
 * that a running count survives the screen going to the background. The "pito" and "voz" default
 * preferences switch the whistle and the speech, and a separate private preference file decides
 * whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, close, info, share, back and forward handlers and by onStop, and cleared
     * only by the continue handler. The timer callbacks read it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through back, forward or the exit dialog. Together with
     * isPaused it keeps onStop from scheduling a resume. The continue handler clears it.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Countdown length in seconds, fixed at 10 in onCreate. Every timer also uses it as the
     * progress divisor, so a resumed timer still reports progress against the full ten seconds.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran. The continue handler restarts from this
     * value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, and read and cleared once by onStart.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    /**
     * Holds the subscription flags. It is separate from the default preferences, which store the
     * sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a fresh install counts as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit() writes synchronously, so a following getSubscribeItemValueFromPref already sees
        // the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is only constructed here. Nothing in this handler clears isPaused, so
                // the count stays stopped until the continue button is pressed.
                new DialogInfoClases6Nivel2Entreno4(P7.this);
            }
        });

        // ejercicio0Name is spoken only by the back button. ejercicioName is spoken on finish and
        // by forward, and is also shown as the title.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset can't be opened, the exception
            // is swallowed and the view stays empty, while later start and stop calls still run on
            // it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView iconEjercicios = (ImageView) findViewById(R.id.ejer7);
        iconEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo and keeps its transparency.
        iconEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageCategoria = (ImageView) findViewById(R.id.image);
        imageCategoria.setImageResource(R.drawable.clases_06);

        // Copied into finals so that the info listener sends the values as they stand at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check subscribe item
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" switches, and both read as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "10";
        // Parsing "10" gives duration = 10, so the first timer runs 10 000 ms with 100 ms ticks.
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish and the button handlers can queue
        // speech.
        ttsManager.init(this);

        // Iniciar contador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through these flags: the timer stops on its next tick, at most
                // 100 ms later, and timeRemaining keeps the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 10 this is millis / 100. For example, 10 000 ms gives 100 and
                    // 4 350 ms gives 43. The label above truncates to whole seconds, so 9 950 ms
                    // shows "9".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Anuncio
                if ((sharedPref.getBoolean("pito", true))) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if ((sharedPref.getBoolean("voz", true))) {
                    String ejercicioName$ = ejercicioName;
                    ttsManager.initQueue(ejercicioName$);
                }
                progressBar.setProgress(0);
                Intent actividad = new Intent(P7.this, M7.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back from M7 does not land on them.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves like the back key: it shows the exit dialog and pauses
                // the count.
                new P7.DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sends the store link as plain text through the system chooser. The count stays
                // paused afterwards.
                P7.this.startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anuncio
                if ((sharedPref.getBoolean("voz", true))) {
                    Resources res = getResources();
                    String mensaje = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The resume point is read before the old timer is cancelled. If the count is
                // still running when continue is pressed, it simply restarts from the last tick,
                // losing at most 100 ms.
                long timeEntre = timeRemaining;
                // Volver a empezar contador
                if (countDownTimer != null) {
                    // Cancels the previous timer so that two timers never update the label and bar
                    // at once.
                    countDownTimer.cancel();
                }
                // This timer runs only timeRemaining ms, but progress still divides by duration *
                // 10. Resuming from 6 000 ms therefore starts the bar at 60, not 100.
                countDownTimer = new CountDownTimer(timeEntre, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same outcome as the first timer: whistle and voice per preference, then
                        // M7 with finishAffinity.
                        String ejercicioName$ = ejercicioName;
                        if ((sharedPref.getBoolean("pito", true))) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName$);
                        }
                        progressBar.setProgress(0);
                        Intent actividad = new Intent(P7.this, M7.class);
                        startActivity(actividad);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves timeRemaining at the last tick value, which the continue handler
                // later resumes from.
                isPaused = true;
                // Anuncio
                if ((sharedPref.getBoolean("voz", true))) {
                    Resources res = getResources();
                    String mensaje = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the running timer cancel itself on its next tick. It then cannot
                // reach onFinish and open M7 after this screen has already moved on.
                isPaused = true;
                isCanceled = true;
                // Anuncio
                if ((sharedPref.getBoolean("voz", true))) {
                    String ejercicio0Name$ = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name$);
                }
                Intent actividad = new Intent(P7.this, M6.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                // Only this screen closes here, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // As with back, the flags stop the old timer, so M7 is opened once by this handler
                // and not again by onFinish.
                isCanceled = true;
                // Anuncio
                if ((sharedPref.getBoolean("voz", true))) {
                    String ejercicioName$ = ejercicioName;
                    ttsManager.initQueue(ejercicioName$);
                }
                Intent actividad = new Intent(P7.this, M7.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only the GIF restarts. After an onStop
        // that interrupted the count, the continue handler runs, which also speaks its resume
        // message when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is suspended. A screen the user had already paused
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation as a side effect of its constructor. The instance
     * keeps no reference and needs none.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The title feature has to be requested before setContentView, which is why this comes
            // first.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isPaused is already true from whoever opened the dialog. Setting isCanceled
                    // as well keeps onStop from scheduling a resume while the screen closes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                }
            });
            // Like the close icon, this button only dismisses the dialog and does not restart the
            // timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it goes through the same exit dialog and pause as
        // the close button.
        new P7.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener callbacks below only delegate to the superclass.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, so these lifecycle calls
        // reach the view whether or not an ad was requested.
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
