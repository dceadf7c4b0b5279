/*
 * A rest screen between two exercises in a workout: it shows the upcoming exercise's title and
 * animated GIF and runs a 70-second countdown on a circular progress bar. When the countdown ends
 * it whistles and speaks the exercise name (each according to a preference) and opens
 * MainActivity5 while clearing the task. The pause, continue, previous, next, close, info and
 * share controls coordinate with the running timer only through the shared flags isPaused and
 * isCanceled and the saved timeRemaining. Each tick checks the flags and cancels the timer itself.
 * onStop and onStart use resumeOnStart to freeze a running countdown and restart it later through
 * the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate and used to speak cues when the timer ends and when the
     * user presses continue, pause, previous or next.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Total rest length in seconds. It also sets the divisor that scales the remaining
     * milliseconds into bar progress.
     */
    private int duration; // in second
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private SharedPreferences sharedPref;
    private TextView textView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Either flag makes the running timer cancel itself on its next tick. isPaused alone can be
     * undone by the continue button, while isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last remaining time seen by a tick that was not interrupted. The continue button starts
     * the new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a countdown that was still running, so onStart knows
     * to restart it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file private to the
        // app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when the user steps back to the previous exercise. The other
        // fields describe the exercise that follows this rest.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_2);
        ejercicioGif = "man_m6_2.gif";
        ejercicioVideo = "upB97ldQdbM";

        // Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF animado
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // The GIF is read from the app assets as raw bytes. If reading fails, the view stays
            // empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Icono ejercicio
        final ImageView imageV5 = (ImageView) findViewById(R.id.ejer5);
        imageV5.setImageResource(R.drawable.ic_ejercicios);
        imageV5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Final copies of the exercise data, captured by the info listener below and fixed at this
        // point.
        final String titulo2 = ejercicioName, desc2 = ejercicioDesc, gif2 = ejercicioGif, video2 = ejercicioVideo;

        // INFO + clickListener
        final ImageView imageV = (ImageView) findViewById(R.id.image);
        imageV.setImageResource(R.drawable.clases_b_07);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen sets isPaused, so the onStop that follows leaves
            // resumeOnStart false. The countdown therefore stays paused on return until the user
            // presses continue.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // SP - Compras PRO y StartBannerVisibility
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: if it is true the banner is hidden, and if it is
        // false the banner is set up no matter what the biyearly and yearly flags hold. The nested
        // checks only set the same GONE state again.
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

        // Cargamos el "Preparate..."
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Valor del progreso del temporizador
        String Duracion = "70";
        // With "70" the duration is 70 seconds, which makes the total 70000 ms and the progress
        // divisor 700.
        duration = Integer.parseInt(Duracion);

        // Progreso circular
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the circular bar half a turn, which changes where its drawn progress starts on
        // screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Start TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // Timer = 70 seconds to convert to milliseconds
        final long time = (duration * 1000);

        final ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            // This only stops the GIF and sets isPaused. The countdown stays frozen until the
            // continue button is pressed.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_5.this);
            }
        });

        // ANIMACION TEMPORIZADOR - TIMER
        // Start CountDownTimer
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, for example 69999 ms
                    // displays as 69.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Scales the remaining time to a 0–100 value: 70000 / (70 * 10) = 100 at the
                    // start, 35000 / 700 = 50 halfway, and near 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacena el valor de temporizador actual
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // WhistleSound On/Off - Compruebe la preferencia
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voice Sounds On/Off - Compruebe la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                /// Cambia siguiente Activity
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity5 does not return into the workout chain.
                finishAffinity();
            }
        }.start();

        // CERRAR RUTINA
        final ImageView imageView2 = (ImageView) findViewById(R.id.buttonClose);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the close dialog is shown. Dismissing the dialog
                // leaves it paused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR LINK
        final ImageView imageView3 = (ImageView) findViewById(R.id.buttonShare);
        imageView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means the onStop that follows does not set
                // resumeOnStart, so the countdown stays paused after sharing.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Click button next iterator
        final ImageView imageView8 = (ImageView) findViewById(R.id.continuar);
        imageView8.setOnClickListener(new View.OnClickListener() {
            // This both resumes a paused countdown and restarts a running one: any current timer
            // is cancelled and a fresh one starts from timeRemaining. Clearing both flags first
            // keeps the new timer's first tick from cancelling it at once.
            public void onClick(View v) {

                // Voice Sounds On/Off - Compruebe la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    String vozGo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozGo);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start CountDownTimer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time. For example, a pause at 42300 ms resumes showing 42 and progress
                // 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacena el valor de temporizador actual
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Voice Sounds On/Off - Compruebe la preferencia
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        /// Cambia siguiente Activity
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Click button pause iterator
        final ImageView imageView4 = (ImageView) findViewById(R.id.pausa);
        imageView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick and keeps
                // the last timeRemaining.
                isPaused = true;

                // Voice Sounds On/Off - Compruebe la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPause);
                }
            }
        });

        // Botón izquierdo, anterior
        final ImageView imageView5 = (ImageView) findViewById(R.id.left);
        imageView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself, so its onFinish cannot
                // later open MainActivity5 on top of the previous exercise.
                isPaused = true;
                isCanceled = true;
                // Voice Sounds On/Off - Compruebe la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses finish(), which closes only this screen.
                finish();
            }
        });

        // Botón derecho, siguiente
        final ImageView imageView6 = (ImageView) findViewById(R.id.right);
        imageView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause: the timer is stopped and the next exercise opens at
                // once, with its name announced if voice cues are on.
                isPaused = true;
                isCanceled = true;
                // Voice Sounds On/Off - Compruebe la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();

        // The GIF is restarted on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the usual voice cue is spoken and
            // a new timer is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume. If the user
        // had already paused or left, it stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // onTick cannot be relied on to cancel the timer while the activity is stopped, so it
            // is cancelled directly here.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // Mensaje, cerrar... (hacia atrás)
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never leaves directly. It pauses the
        // countdown and asks through the dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                // Dismissing does not resume the countdown, because isPaused stays true until
                // continue is pressed.
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // isCanceled keeps onStop from marking a resume while the screen closes and
                    // the workout overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ANUNCIO, Barra inferior
    private void setUpBottomBanner() {
        // The request is built with a fixed test device id. Loading starts before the listener is
        // set, and both listener callbacks do nothing.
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
        // Resume ADs
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy follow this activity's lifecycle. The null
            // check guards against the banner view not being found in the layout.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ADs
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ADs
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
