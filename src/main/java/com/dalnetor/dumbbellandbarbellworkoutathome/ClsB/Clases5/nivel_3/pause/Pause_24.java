/*
 * A ten-second rest screen shown before a giant-set exercise. It displays the next exercise's
 * title and a looping GIF read from assets, counts down with a number and a progress bar, then
 * whistles, speaks the exercise name and opens MainActivity24 with finishAffinity. The pause,
 * continue, previous, next, info, share, close and back actions all coordinate through the shared
 * isPaused and isCanceled flags and timeRemaining. A tick that sees either flag cancels its own
 * timer, and continuing builds a fresh timer from the last remaining time. onStop and onStart
 * suspend and automatically resume a countdown that was still running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    //---ADS---//
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Assigned in onCreate and either hidden or loaded there; the lifecycle methods below forward
     * pause, resume and destroy to it.
     */
    private AdView mBottomBanner;

    /**
     * Created and initialised in onCreate and reused for every spoken cue: the exercise name,
     * "continue" and "pause".
     */
    private TTSManager ttsManager = null;
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by every action that leaves or interrupts the countdown. The next tick that sees it
     * cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop must not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick. The continue button restarts from this value.
     * It is still 0 if no tick has been recorded yet.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart consumes it and clears
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds. It is used for the initial timer length and as the divisor when
     * scaling progress.
     */
    private int duration;
    //implementamos sonido timer
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * ejercicioName is the exercise that follows the rest. ejercicio0Name is spoken only when
     * going back to the previous exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /*implementamos compras*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // All texts and assets for this screen are fixed here. The GIF name is an asset path, and
        // the video id is forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_5);
        ejercicioGif = "man_m8_5.gif";
        ejercicioVideo = "LqnD4MgXw-s";

        // Titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Convertir en bytes el gif
        byte[] bytes;
        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // cannot be read, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicios24 = (ImageView) findViewById(R.id.ejer24);
        ejercicios24.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon with the red colour resource.
        ejercicios24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageDesc = (ImageView) findViewById(R.id.image);
        imageDesc.setImageResource(R.drawable.clases_b_05);

        //boton descripcion del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The anonymous listener captures the final copies titu, des, g and v. Opening the detail
        // screen sets isPaused, so onStop will not arm a resume, and the user must press continue
        // after returning.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //AD-----------------------------------------------------------------------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Cualquier suscripcion activa oculta el banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags being true removes the banner completely;
            // otherwise an ad is requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //TIMER-----------------------------------------------------------------------//
        TextView giantsetDescanso = (TextView) findViewById(R.id.textPausa);
        giantsetDescanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the countdown runs 10 000 ms (see milisec).
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees, so it is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // init text to speach
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened: 10 * 1000 = 10000.
        final long milisec = duration * 1000;

        //Informacion
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Showing the info dialog only pauses. Nothing in this listener restarts the timer; the
        // continue button does that.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Primer Cuadro Dialogo
                new DialogInfoGiantSet(Pause_24.this);//Llamamos a la clase
            }
        });
//------------------------------------------------------------------------------------------//

        countDownTimer = new CountDownTimer(milisec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The next tick notices the flag, skips
                // the UI update and cancels, so timeRemaining keeps the value from the previous
                // tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9 950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 100. For example, 10 000 ms gives 100, 5 000
                    // ms gives 50 and 99 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                //Primer pito 1
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                //Quitando Animacion Entre Pantallas
                overridePendingTransition(0, 0);
                // finishAffinity also closes the earlier workout screens in this task, so back
                // from MainActivity24 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //Cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is built and shown inside its constructor, so the reference is not kept. The
        // countdown is paused while the dialog is open.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Primer Cuadro Dialogo
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);//Llamamos a la clase
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir Boton
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser, and pauses first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //----------------BOTONES------------------------------//
        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Also triggered by onStart through performClick, so an automatic resume after the app
        // returns also speaks the "continue" cue. Both flags are cleared before the new timer
        // starts.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //sonido VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick. If no tick has run yet, this is 0.
                long milisec = timeRemaining;
                // Cancelling the old timer first prevents two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisec, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the original 10 s, so a resumed timer continues
                            // the same scale: 4 200 ms left gives 42.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //sonido Voz ej
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same ending as the first timer: optional whistle and spoken name, then
                        // MainActivity24 with the task's earlier screens closed.
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        //Quitando Animacion Entre Pantallas
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and announces the pause. The running timer cancels itself on its next
        // tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //sonido VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        //anterior
        ImageView anterior = (ImageView) findViewById(R.id.left);
        // isCanceled keeps onStop from arming a resume. Here plain finish() is used, so only this
        // screen closes, unlike the finishAffinity used when the countdown ends.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Cambio de Voz
                //sonido VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                //iniciando actividad
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                //Quitando Animacion Entre Pantallas
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same next screen the timer would open, but
        // with no whistle and closing only this screen.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Cambio de Voz
                //sonido VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                //iniciando actividad
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                //Quitando Animacion Entre Pantallas
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF is restarted on every start. The countdown is restarted only when onStop interrupted
     * it, and that reuses the continue button's whole logic.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets an automatic resume. If the user had already
        // paused or left, it stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);//Llamamos a la clase
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog for abandoning the routine. Its buttons change state on the enclosing
     * activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or an outside tap simply dismisses the dialog. The
            // countdown stays paused either way, because the caller set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finish so that onStop does not arm a resume. The
                    // user is then returned to the Clase5ActivityNivel_3 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));
                }
            });

            // Dismissing only closes the dialog. The timer is not restarted here; the screen's
            // continue button must be pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //---ADS---//
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing events have no effect.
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
          /* Resume the AdView. */
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
          /* Pause the AdView. */
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //-----DESTROY---//
    @Override
    public void onDestroy() {
        // Destroying the AdView releases its resources once this screen is gone.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
