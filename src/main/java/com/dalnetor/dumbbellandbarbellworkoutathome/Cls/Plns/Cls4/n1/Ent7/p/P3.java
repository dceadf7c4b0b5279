/*
 * Runs one timed exercise screen inside a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, then counts down a fixed 40 seconds on a text label and a
 * progress bar. Two boolean flags, isPaused and isCanceled, are shared by every click handler and
 * by the timer callbacks. Setting either flag makes the running timer cancel itself on its next
 * tick, and timeRemaining keeps the last tick so Continue can restart from there. When the
 * countdown ends, or the right arrow is pressed, the screen moves on to M3; the left arrow goes
 * back to M2. Close and Back both open a quit dialog, and an ad banner shows unless a subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.DialogInfoClases4Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single activity in portrait mode. All timer, navigation and dialog wiring is set up in onCreate,
 * and the lifecycle methods below pause and resume that state.
 */
public class P3 extends AppCompatActivity {
    /**
     * Spoken by text-to-speech when the left arrow moves back to the previous screen.
     */
    String ejercicio0Name; // previous exercise

    String ejercicioName; //Name exercise
    String ejercicioDesc; //exercise description
    String ejercicioGif; //exercise gif
    String ejercicioVideo; //exercise video

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    //Timer
    private int duration;
    /**
     * Default preferences; the "pito" and "voz" booleans read from it switch the whistle and the
     * voice, and both default to true when absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Pausing only sets this flag; the timer sees it on its next 100 ms tick and cancels itself
     * there.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (arrows, quit dialog), so a timer still running stops on its
     * next tick instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; a Continue press builds a
     * new timer from this value.
     */
    private long timeRemaining = 0; //Añadimos una variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a timer the user
     * had paused stays paused.
     */
    private boolean resumeOnStart = false;

    //Gif
    private GifImageView gifImageView;

    //Admob Banner
    private AdView mBottomBanner;

    //Google Play
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags live in a file only this app can read.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //------- get saved data from preference using key ------//

    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so a device with no saved purchase is treated as not
        // subscribed and gets the banner.
        return getPreferenceObject().getBoolean(item, false);
    }

    //------- Save data in preference for corresponding item. i.e Subscribe -------//

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the orientation to portrait keeps a rotation from recreating the activity, which
        // would build a second timer over this one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Sección de inicialización de los detalles de este entrenamiento
        //-----------------------------------------------------------------------------------------------------------------
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Besides opening the info dialog, this pauses the GIF and the countdown; nothing here
        // resumes them, so the user has to press Continue afterwards.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno7 dlg = new DialogInfoClases4Nivel1Entreno7(P3.this);
            }
        });

        //1. Exercises
        //region
        ejercicio0Name = getResources().getString(R.string.z15);

        // Hard-coded data for this screen: the title and description come from string resources,
        // the GIF is an asset file name and the video value is passed through to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        // This screen hides these exercise indicators. The layout is shared, so each screen turns
        // off the slots it does not use.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // TEXT TITLE
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        TextView ejercicio_title = (TextView) findViewById(R.id.titulo);
        ejercicio_title.setText(title);

        //GIFIMAGEVIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //load animated GIF from assets folder.
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes. An
            // IOException is swallowed, leaving the view empty while the timer still runs.
            InputStream inputStream = null;
            AssetManager assetManager = getAssets();
            inputStream = assetManager.open(gifName);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //set bytes to gifImageView
            gifImageView.setBytes(bytes);
            // start animation
            gifImageView.startAnimation();
        } catch (
                IOException e) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's visible pixels red and keeps its transparency.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); //Cambio de color de resource

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //Info Desc
        LinearLayout button_view = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with the same four values shown here; it pauses the
        // countdown first, and nothing resumes it on return apart from Continue.
        button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });
        //endregion

        //Sección de inicialización ADMOB-AdView. ADMOB BOTTOM BANNER
        //-----------------------------------------------------------------------------------------------------------------
        //(AdView) admob-AdView banner Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check for Subscription ads free version
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags is enough to hide the banner, and then no ad
            // request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Admob-ad-Bottom
            setUpBottomBanner();
        }

        //Sección de inicialización del Timer
        //-----------------------------------------------------------------------------------------------------------------
        //Textview Timer
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //I. Crear una instancia de SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //II. Duración fija en segundos
        String durationString = "40";
        //III. Convierte el valor de la duración a un entero
        duration = Integer.parseInt(durationString);
        //IV. Configurar el ProgressBar con la duración especificada
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill shrinks from the opposite side as the
        // progress value falls toward 0.
        progressBar.setRotation(180);
        //V. Obtener texto
        textView = (TextView) findViewById(R.id.timer);

        //VI. Inicializar texto a voz
        ttsManager = new TTSManager();
        // Created once and shared by every handler and timer callback that speaks.
        ttsManager.init(this);

        //VII. Inicializar y configurar el temporizador con la duración en segundos
        // V. Convertir la duración a milisegundos
        long durationInMilis = duration * 1000;
        // VI. Crear un nuevo objeto CountDownTimer con la duración y el intervalo de actualización en milisegundos
        countDownTimer = new CountDownTimer(durationInMilis, 100) {
            // Before the first tick, timeRemaining is still 0, so a Continue press at that point
            // would start a zero-length timer.
            public void onTick(long millisUntilFinished) {
                // VII. Actualizar la barra de progreso
                if (!isPaused && !isCanceled) {
                    // Actualizar la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0; the label uses whole seconds, so 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //actualizar el tiempo restante
                } else {
                    // The timer is stopped from inside its own callback. timeRemaining is left at
                    // the last running tick, which is the point Continue resumes from.
                    cancel();
                }
            }

            // Reached when the full 40 seconds elapse without a pause or cancel.
            public void onFinish() {
                //Pito y Voz
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and the voice are independent settings; either, both or neither
                    // can fire.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                // VIII. Reiniciar la barra de progreso
                progressBar.setProgress(0);
                // Moves on to M3 with no animation. finishAffinity then closes this activity and
                // those below it in the task that share its affinity, so Back cannot return to
                // this exercise.
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Botón Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so no reference is kept.
                // The timer is paused alongside it and stays paused if the dialog is dismissed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Sección de share
        //-----------------------------------------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND shared through a system chooser with the app's store page
                // address. The countdown is paused first and stays paused after sharing.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //-----------------------------------------------------------------------------------------------------------------

        //Botón Continuar
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause: from this button, from the info, detail, share and close
        // actions, and from onStart through performClick.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announced before the flags are cleared, so the voice plays even though counting
                // only starts once the new timer begins ticking.
                if (sharedPref.getBoolean("voz", true)) {
                    String strContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strContinue);
                }
                //Reiniciar el gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last stored tick, not from the full duration. The
                // earlier timer is cancelled first, so only one counts down.
                long remainingTime = timeRemaining; // utilizamos el tiempo restante almacenado
                // VI. Crear un nuevo objeto CountDownTimer con la duración y el intervalo de actualización en milisegundos
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. The progress formula still divides by the
                // full duration, so a resume at 20000 ms continues from 50 instead of restarting
                // the bar at 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // VII. Actualizar la barra de progreso
                        if (!isPaused && !isCanceled) {
                            // Actualizar la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    // This runs only for a timer started by Continue. Like the first timer's
                    // finish, it follows the "pito" and "voz" settings.
                    public void onFinish() {
                        //VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        // VIII. Reiniciar la barra de progreso
                        progressBar.setProgress(0);
                        // Same exit path as the first timer, so the screen moves on to M3 whether
                        // the countdown ran straight through or was resumed.
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón Pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pausing is only a flag change: the current timer cancels itself on its next tick, within
        // 100 ms, and timeRemaining holds the value from the tick before.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener el gif
                gifImageView.stopAnimation();
                //Poner el tiempo en pausa
                isPaused = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String strPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strPausa);
                }
            }
        });

        //BOTÓN IZQ
        ImageView ivLeft = (ImageView) findViewById(R.id.left);
        // Both flags are set before navigating, so the timer stops on its next tick and cannot
        // reach onFinish and open M3 after this screen has gone to M2.
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Unlike onFinish, this uses finish(), which closes only this activity.
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTON DER
        ImageView ivRight = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes to the same next screen as onFinish; it uses
        // finish() rather than finishAffinity().
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name stored in ejercicioName, the same announcement onFinish
                    // makes.
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler so the resumed timer gets the same voice prompt, flag
            // reset and cancel-then-rebuild order as a user press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the timer was already paused or cancelled, nothing is flagged, so returning to the
        // screen leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled straight away rather than waiting for the next tick, since ticks may keep
            // arriving while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the same quit dialog and pause as the
        // close button.
        DialogCerrarRutina CL = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Admob Methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * admob-ad-bottom-BANNER
     */
    private void setUpBottomBanner() {
        // Builds the request with this class's fixed device identifier registered as a test
        // device, then loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //this class shows a dialog to quit the routine
    //-----------------------------------------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * The whole dialog lives in this constructor; it reads and writes the enclosing activity's
         * isCanceled and calls its finish().
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it the same way as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Según dialog view
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //Botón Cerrar del Dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until Continue is pressed
                    // on the screen.
                    dialog.dismiss();
                }
            });
            //Botón Salir
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before finishing so the paused timer cannot restart or finish into M3
                    // later.
                    isCanceled = true;
                    finish();
                    // Leaves the exercise sequence and opens C4N1E7. Because finish() is called
                    // rather than finishAffinity(), any earlier screens below this one stay in the
                    // back stack.
                    Intent intent = new Intent(getApplicationContext(), C4N1E7.class);
                    startActivity(intent);
                }
            });
            //Botón Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the close icon: it only dismisses, so resuming the countdown is
                    // still up to the Continue button.
                    dialog.dismiss();
                }
            });
            //Se muestra el dialog en pantalla
            dialog.show();
        }
    }

    //Admob Methods
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed in step with the activity; the null check
        // guards a layout without the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Called even when the banner was hidden for subscribers and never loaded an ad.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources as the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
