/*
 * Runs one timed exercise step. It shows the exercise title, a looping GIF read from assets and a
 * 30-second countdown that drives a progress bar and a seconds label. When the countdown runs out
 * it plays a whistle and speaks the exercise name, each according to the "pito" and "voz"
 * settings, then moves on to M5. Every control that pauses or leaves only sets the shared isPaused
 * or isCanceled flags, and the running timer notices them on its next tick and cancels itself.
 * Resuming builds a fresh timer from timeRemaining, and onStop and onStart carry a running
 * countdown across the activity leaving view by clicking the continue button on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

//Comiezo Barra tablero
public class P5 extends AppCompatActivity {

    //Block 4 - seconds left sound
    private TTSManager ttsManager = null;
    // Variables Points y número icon
    public static final String PREF_FILE = "MyPrfDB";
    //Implementar Pausar Timer
    private boolean isPaused = false;
    /**
     * Set by the arrows and by the exit dialog; with isPaused it makes any running tick cancel the
     * timer, and the continue button clears both flags.
     */
    private boolean isCanceled = false;
    //Animation gif
    private GifImageView gifImageView;
    //Implementar GooleID
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //Sound Nuevo
    private SharedPreferences sharedPref;
    //Variables Video
    String ejercicioVideo, ejercicioName, ejercicioGif, ejercicioDesc, ejercicio0Name;


    //Version Subscription
    private AdView mBottomBanner;

    //Timer configurar texto al entrar
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value, so time spent paused is never counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only that case; a
     * countdown the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Reads the app's own preference file; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription flag is
     * treated as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, blocking the calling thread until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Block 7 - Don't lock horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info Rutina
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses; nothing here resumes, so the user must press
        // continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //gif
                gifImageView.stopAnimation();
                //Timer
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno8(P5.this);
            }
        });

        //Comenzar a cargar con barra para el ejercicio de comenzar
        ejercicio0Name = this.getResources().getString(R.string.z01);

        //TODO  <<<<<<<<<<<<<<<<<<<<< Nombre del ejercicio
        ejercicioName = this.getResources().getString(R.string.z38);
        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        //Descricion del video
        ejercicioDesc = this.getResources().getString(R.string.Desc_z38);

        //Animation gif
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        //TODO  <<<<<<<<<<<<<<<<<<<<< Nombre del GIF
        ejercicioGif = "z38.gif";
        // The whole GIF asset is read into memory and handed to the view; if it cannot be opened
        // or read, the exception is ignored and the screen carries on without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Video
        //TODO  <<<<<<<<<<<<<<<<<<<<< Nombre del Link
        ejercicioVideo = "8XToAM3I8YE";

        ImageView ejer5;
        ejer5 = this.findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color, marking this step's
        // dot.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen del ejercicio
        ImageView Image;
        Image = this.findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_05);

        // Copied into locals so the info listener below can capture them and send them to
        // DetailActCls as the "titulo", "desc", "gif" and "video" extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        //TODO  <<<<<<<<<<<<<<<<<<<<< Nombre del GIF
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Video ----

                //gif
                gifImageView.stopAnimation();
                //Timer
                isPaused = true;

                // Because isPaused is set before the detail screen starts, onStop finds the
                // countdown already paused and leaves resumeOnStart false, so coming back keeps
                // the timer paused until continue is pressed.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Puntos
        final ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // Dots ejer9 to ejer15 are hidden on this screen, while ejer5 above is drawn as the red
        // exercise icon.
        ejer9.setVisibility(View.GONE);

        final ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        final ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        final ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        final ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Version Subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded without reading
        // them.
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

        //Textview configurar al entrar
        ((TextView) this.findViewById(R.id.textPausa)).setText(R.string.preparate);


        //Block 1 y block 4 Sound y Seconds Left
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Variables timer y views ids
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar is drawn flipped, so the shrinking progress value
        // empties it from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Punto 4 Block text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 30 this is 30000 ms, counted down with a tick every 100 ms.
        long millisInFuture = duration * 1000; // convert to milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the label: 29999 ms left shows 29, and the label
                    // reads 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100: with duration
                    // 30 the divisor is 300, so 30000 ms gives 100 and 15000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // Pause, the arrows and the exit dialog stop it through these flags. The next
                    // tick, within 100 ms, sees a flag and cancels the timer.
                    cancel(); // Cancel the timer if paused or cancel button is clicked
                }
            }

            // The whistle and the spoken name each play only when their setting is on, and both
            // default to true when the setting was never saved. finishAffinity then closes this
            // activity together with the activities below it in the task that share its affinity,
            // so back from M5 does not lead through them.
            public void onFinish() {


                // play whistle sound when time is up ----
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                //Punto 4 Block text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                //Salir pantalla proxima
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                P5.this.finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Like back, the close button opens the exit dialog and pauses; dismissing the dialog
        // leaves the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P5.this);

                //gif
                gifImageView.stopAnimation();
                //Timer
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pausing first keeps the countdown stopped while the user shares and after coming back,
        // until continue is pressed.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                //Timer
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //main nueva diseno
        ImageView continuar = findViewById(R.id.continuar);
        ImageView pausa = findViewById(R.id.pausa);
        ImageView right = (ImageView) findViewById(R.id.right);
        ImageView left = (ImageView) findViewById(R.id.left);

        //Main continuar
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Punto 4 Block text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //gif
                gifImageView.startAnimation();
                //Timer
                isPaused = false;
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would see a flag and cancel it again straight away.
                isCanceled = false;

                // Paused at 12400 ms left, the new timer counts those 12400 ms down again from the
                // moment of the click.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so only the new one updates the label, the
                    // bar and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped rather than refilling: 12400 ms left gives 41.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel(); // Cancel the timer if paused or cancel button is clicked
                        }
                    }

                    // Ends the same way as the first timer: the bar is emptied, M5 opens, and this
                    // activity and those below it with the same affinity are finished.
                    public void onFinish() {

                        //Punto 4 Block text to speech
                        String text = ejercicioName;
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        //Salir pantalla y empezar proxima
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        P5.this.finishAffinity();
                    }
                }.start();
            }
        });

        //pausar
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pausing only sets the flag and stops the GIF; the timer is cancelled by its own next
            // tick, and timeRemaining keeps the last running value for continue.
            @Override
            public void onClick(View view) {
                //gif
                gifImageView.stopAnimation();
                //Timer
                isPaused = true;

                //Punto 4 Block text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Flecha derecha
        right.setOnClickListener(new View.OnClickListener() {
            // Setting both flags makes the still-running timer stop on its next tick instead of
            // counting on after this screen has gone; the right arrow speaks the current exercise
            // name and opens M5.
            @Override
            public void onClick(View view) {
                //Timer
                isPaused = true;
                isCanceled = true;

                String text = ejercicioName;
                //Punto 4 Block text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, finish closes only this activity and leaves
                // the screens below it in place.
                finish();
            }
        });
        //Flecha izquierda
        left.setOnClickListener(new View.OnClickListener() {
            // The left arrow speaks the name stored in ejercicio0Name and opens M4, stopping the
            // timer through both flags the same way as the right arrow.
            @Override
            public void onClick(View view) {
                //Timer
                isPaused = true;
                isCanceled = true;

                String text = ejercicio0Name;
                //Punto 4 Block text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /* ***********************************************************************
     *   gif
     * ***********************************************************************/

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through a click runs exactly the user's path, so it also speaks the resume
            // phrase when "voz" is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resumption; it is paused and cancelled
        // at once, so it does not count down while the activity is out of view.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /* ***********************************************************************
     *   BACK
     * ***********************************************************************/
    @Override
    public void onBackPressed() {
        // Back never leaves directly because super is not called; it opens the exit dialog and
        // pauses the countdown.
        new DialogCerrarRutina(P5.this);

        //gif
        gifImageView.stopAnimation();
        //Timer
        isPaused = true;
    }

    /* ***********************************************************************
     *   Dialog Cerrar Rutina
     * ***********************************************************************/

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog during construction, so callers only create an
         * instance. Close, back and outside taps (setCancelable true) just dismiss it, leaving the
         * countdown paused; exit sets isCanceled, finishes this activity and opens C5N2E8.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the dialog layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;

            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Punto cerrar 1
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //Punto salir 2
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Detener el temporizador
                    isCanceled = true;
                    // isCanceled remains set as this activity finishes, so the running timer
                    // cancels itself on its next tick instead of reaching its finish.
                    finish();
                    Intent intent9 = new Intent(getApplicationContext(), C5N2E8.class);
                    startActivity(intent9);
                }
            });
            //Punto continuar 3
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only dismisses; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //Implementar banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it; the
        // listener callbacks below take no action.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /* ***********************************************************************
     *   Resume
     * ***********************************************************************/

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner so it restarts its ad work together
            // with the screen.
            mBottomBanner.resume();
        }
    }

    /* ***********************************************************************
     *   Pause
     * ***********************************************************************/

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the pause so the banner stops its ad work while the screen is not in front.
            mBottomBanner.pause();
        }
    }

    /* ***********************************************************************
     *   Destroy
     * ***********************************************************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner with the activity releases the ad view's resources.
            mBottomBanner.destroy();
        }
    }

}
