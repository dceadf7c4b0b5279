/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, a GIF read from assets
 * and a 40-second countdown whose seconds text and progress bar update on each tick. When the
 * countdown ends it may whistle and speak the name, per the "pito" and "voz" default preferences,
 * then opens M3 and finishes this task's activities. Pausing is cooperative: buttons, dialogs and
 * onStop set isPaused or isCanceled, the next tick cancels the timer, and timeRemaining keeps the
 * last recorded time so the continue button can build a fresh timer from it. Arrow buttons jump to
 * M2 or M3, and a banner ad loads unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3  extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this named file, separate from the default preferences read into
     * sharedPref for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Every tick reads this flag; pause, info, share, close and back set it, and the running timer
     * then cancels itself on its next tick.
     */
    private boolean isPaused = false; // variable para controlar si el contador ha sido pausado
    /**
     * Set when the screen is being left through an arrow or the exit dialog; onStop checks it so a
     * screen on its way out is not marked for resume.
     */
    private boolean isCanceled = false;
    /**
     * Only written by ticks that run while neither flag is set, so after a pause it holds the last
     * value a tick saw.
     */
    private long timeRemaining = 0; // tiempo restante del temporizador cuando se pausa
    /**
     * Replaced by a new instance on each continue press; onStop cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String mDbPrefKey ){
        // A key that was never stored reads as false.
        return getPreferenceObject().getBoolean(mDbPrefKey,false);
    }

    public void saveSubscribeItemValueToPref(String mDbPrefKey,boolean isSubs){
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(mDbPrefKey,isSubs).commit();
    }
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //NOMBRE ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z15);
        //NOMBRE
        ejercicioName = getResources().getString(R.string.z17);
        //DESCRIPCIÓN
        ejercicioDesc = getResources().getString(R.string.Desc_z17);
        //GIF
        ejercicioGif = "z17.gif";
        //VIDEO
        ejercicioVideo = "mDIeogZ8SYQ" ;
        ///MAS EJERCICIOS
        ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 of the shared layout are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //TITULO
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty; the rest of setup still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //COLOR DE ICONO
        final ImageView icon = (ImageView) findViewById(R.id.ejer3);
            icon.setImageResource(R.drawable.ic_ejercicios);
            icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        //IMAGEN
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        //INFO RUTINA
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoRutina = (LinearLayout)findViewById(R.id.info);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CERRAR GIF
                gifImageView.stopAnimation();
                // isPaused keeps the countdown stopped while the detail screen is open; since
                // onStop then sees a paused timer, it is not resumed on return and the user must
                // press continue.
                isPaused = true;
                Intent intent= new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //ANUNCIOS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding and loading the banner; the biyearly and
        // yearly checks run only when it is true and set the same GONE state.
        boolean isSub=getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isSub){
            mBottomBanner.setVisibility(View.GONE);
            isSub=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSub){
                mBottomBanner.setVisibility(View.GONE);
                isSub=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSub){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //TEXTO PREPARATE
        TextView preparate = (TextView)findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        // Both "pito" and "voz" read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P3.this);
        String duracion = "40";
        // 40 seconds; also the base for the progress divisor in both tick handlers.
        duration = Integer.parseInt(duracion);
        //BARRA DE PROGRESO
        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation makes the bar's fill start from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //INICIAR VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed as an int and widened to long.
        long millisInFuture = duration * 1000;
        //BOTTON INFO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CERRAR GIF
                gifImageView.stopAnimation();
                // The countdown stays stopped after the dialog; only the continue button restarts
                // it.
                isPaused = true;
                //DIALOG INFO RUTINA
                DialogInfoClases7NoEquip dialog = new DialogInfoClases7NoEquip(P3.this);
            }
        });
        //CUENTA ATRAS PREPARATE
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling happens on the first tick after a flag is set, not at the button
                // press, and that tick leaves timeRemaining unchanged.
                if (isPaused || isCanceled) {
                    // Si el contador ha sido pausado, detenerlo
                    this.cancel();
                } else {
                    // Actualizar la barra de progreso y el texto del temporizador
                    String textoTimer = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(textoTimer);
                    // Divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // anything under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //SONIDO DESCANSO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ NOMBRE DEL EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                //RESET BARRA PROGRESO
                progressBar.setProgress(0);
                //ACTIVITY NUEVO EJERCICIO
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BOTTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Building DialogCerrarRutina shows it; the countdown is paused while it is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //DIALOG CERRAR RUTINA
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
                //CERRAR GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //BOTTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CERRAR GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through a system chooser; the countdown pauses
                // meanwhile.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        //BOTTON CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VOZ CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                //CONTINUAR GIF
                gifImageView.startAnimation();
                //INICIA LA CUENTA ATRAS
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;
                // Resumes from the last value a tick recorded; pressing continue while already
                // running also restarts from that value.
                long millisInFuturePause = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking together and both
                    // starting M3 when they finish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuturePause, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Si el contador ha sido pausado, detenerlo
                            this.cancel();
                        } else {
                            // Actualizar la barra de progreso y el texto del temporizador
                            String textoTimer = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(textoTimer);
                            // The divisor still uses the full 40 s, so resuming at 20000 ms shows
                            // 50 rather than a full bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first countdown, this one follows the "pito" and "voz" settings when
                    // it finishes.
                    @Override
                    public void onFinish() {
                        //VOZ NOMBRE DEL EJER
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        //RESET BARRA PROGRESO
                        progressBar.setProgress(0);
                        //ACTIVITY NUEVO EJERCICIO
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Iniciar la cuenta atras
                countDownTimer.start();
            }
        });
        //BOTTON PAUSA
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CERRAR GIF
                gifImageView.stopAnimation();
                // Unlike continue, pause does not cancel the timer itself; it relies on the next
                // tick seeing the flag.
                isPaused = true;
                //VOZ PAUSE
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //BOTTON IZQUIERDO - VOLVER A EJERCICIO ANTERIOR
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from scheduling a resume; finish removes only this screen.
                isPaused = true;
                isCanceled = true;
                //VOZ NOMBRE EJER1
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, the one M2 is expected to show.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                //ACTIVITY EJER1
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTTON DERECHO - IR AL SIGUIENTE EJERCICIO
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //VOZ NOMBRE EJER2
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks this screen's own name, the same text the countdown's finish path
                    // speaks before opening M3.
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                //ACTIVITY EJER2
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF restarts after each return to the
        // screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so a resume also speaks the continue prompt
            // when "voz" is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since ticks may not be handled
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //DIALOG CERRAR RUTINA
        DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
        //CERRAR GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CLASES ANUNCIOS
    // Inicia Anuncio en Banner
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device; both listener
        // callbacks do nothing.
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
        // Resume ad
        super.onResume();
        // The AdView receives the activity's resume, pause and destroy so it can manage its own
        // loading and refresh.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Pause ad
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // Free resources
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //VENTANA CERRAR DIALOG
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog and keeps no reference, so creating an
         * instance is the whole use of this class.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and taps outside dismiss it, like the close and continue buttons, and all three
            // leave the countdown paused until the screen's continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //View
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
                    // isCanceled stops any remaining ticks and keeps onStop from marking a resume
                    // before Cl7Act is opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl7Act.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
