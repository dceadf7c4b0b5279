/*
 * Runs a 10-second countdown before the exercise handled by MainActivity10, showing that
 * exercise's name and GIF with a progress bar and second counter, then opens MainActivity10 when
 * time runs out. Control flows through one CountDownTimer field plus the shared isPaused,
 * isCanceled and timeRemaining fields: every pause path only sets a flag, the running timer
 * cancels itself on its next tick, and the continue button builds a new timer from timeRemaining.
 * onStop and onStart reuse that path to halt and resume the countdown while the screen is hidden.
 * Purchase flags in a private preferences file decide whether the banner and exit interstitial
 * appear, while whistle and voice cues follow the default preferences "pito" and "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens PREF_FILE in mode 0 (private). This is a different store from the default preferences
     * used for the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {

        // Each call creates a fresh editor, so every save is a separate, self-contained edit.
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName)
    {
        // A key that was never stored reads as false, so with no saved purchase the user is
        // treated as not subscribed.
        return getPreferenceObject().getBoolean(itemName,false);
    }

    public void saveSubscribeItemValueToPref(String itemName,boolean value)
    {
        // commit writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }

    // GIF
    private GifImageView gifImageView;
    // TTS (Voz)
    private TTSManager ttsManager = null;
    // COUNTDOWN
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, using integer division of the remaining milliseconds.
     */
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress value in onTick.
     */
    private int duration;
    /**
     * Set by every action that halts the countdown. A tick that sees it cancels the timer without
     * updating the display or timeRemaining.
     */
    private boolean isPaused=false;
    /**
     * Set when leaving through the arrows or the exit dialog. Like isPaused, it stops ticks, and
     * it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes automatically in
     * that case only.
     */
    private boolean resumeOnStart = false;
    // ANUNCIOS
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

// ACTIVIDAD DE STRINGS
        ejercicio0Name = getResources().getString(R.string.man_m9_8);
        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioGif = "man_m9_5.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "SvMKXlMRVh0";

// ACTIVIDAD DE LA UI
        // NOMBRE DEL EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // GIF DEL EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The asset is read fully into memory. A failed read is swallowed and leaves the GIF
            // view without an animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // DRAWABLE DE LOS EJERCICIOS
        ImageView ejercicio = (ImageView) this.findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its opaque pixels with the colorRojo resource.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // IMAGEN SUPERIOR
        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        // ICONO --> ABRIR INFORMACION POPUP
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only stops the GIF and raises isPaused. The timer cancels itself on its next
                // tick, and when the user returns nothing resumes because onStop saw isPaused
                // already set; the continue button is needed.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

// COMPRAS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // In practice only the monthly flag decides. The inner checks run only when it is already
        // true and set the same GONE state, and when it is false the banner request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {setUpBottomBanner();}

// TEXTO
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // VOZ Y PITO --> AJUSTES SHAREDPREF
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // TIEMPO DE LA RUTINA
        final String strtext = "10";
        // COUNTDOWN --> DURACION DEL EJERCICIO
        duration = Integer.parseInt(strtext);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // VOZ --> MANAGER
        ttsManager = new TTSManager();
        ttsManager.init(this);
// --------> INICIO DEL COUNTDOWN <--------
        // RUTINA --> PAUSA
        final long tiempo = (duration * 1000);
        // INFO
        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Creating the dialog object shows it, and the reference is not used again. The
                // countdown stays paused after the dialog closes.
                final DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_10.this);
            }
        });
        // COUNTDOWN
        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long l) {
                // Example: l = 7450 gives "7" on screen and progress 7450 / (10 * 10) = 74, so a
                // full 10000 ms maps to 100. Once paused, the first later tick cancels the timer,
                // and timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            // The whistle and voice settings are read at finish time, so changes made during the
            // countdown apply. finishAffinity then closes this activity and the ones below it with
            // the same affinity, so back does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { String text = ejercicioName;
                    ttsManager.initQueue(text); }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
// --------> FIN DEL COUNTDOWN <--------
// --------> BOTONES DE CERRAR | RUTINA | SHARE <--------
        // BOTON --> CERRAR (DIALOG)
        ImageView close = (ImageView) this.findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opens the exit dialog, then halts the GIF and countdown while it is up.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // COMPARTIR RUTINA
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed text through the system share chooser. The countdown stays paused
                // until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

// --------> PAUSA <--------
        // BOTON --> CONTINUAR
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voice cue first, then the GIF and both flags are restored before the new timer
                // starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // --------> INICIO DEL COUNTDOWN <--------
                final long tiempo2 = (timeRemaining);
                // COUNTDOWN
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo2, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: optional whistle and voice, reset the
                    // bar, open MainActivity10 and clear the affinity stack.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
                // --------> FIN DEL COUNTDOWN <--------
            }
        });
        // BOTON --> PAUSA
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts via isPaused alone. The timer stops on its next tick, and timeRemaining
                // holds where to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); }
            }
        });
// --------> FLECHAS DE NAVEGACION <--------
        // FLECHA IZQUIERDA
        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){
                // isCanceled makes the running timer cancel itself and stops onStop from arranging
                // a resume. Unlike a natural finish this calls finish(), not finishAffinity, and
                // announces ejercicio0Name rather than ejercicioName.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text); }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // FLECHA DERECHA
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0){
                // Skips the rest and goes to the same screen the countdown would open, but without
                // the whistle and closing only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // PUBLICIDAD $$$
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first, so the GIF restarts after any return to the
        // screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so an automatic resume also speaks the continue cue
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resume. Already
        // paused or cancelled states are left as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of finishing, and halts the countdown as the
        // close button does.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // PUBLICIDAD
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void requestNewInterstitial() {
        // Each call builds a new request tagged with DEVICE_ID as a test device.
        AdRequest intersAdrequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(intersAdrequest);
    }

    // PUBLICIDAD
    private void setUpBottomBanner() {
        // SETTINGS BOTTOM BANNER ADS
        AdRequest bottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }

        });
    }

    public static final String PREF_FILE= "MyPrfDB";

    // PUBLICIDAD
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is released
        // along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // PUBLICIDAD
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // PUBLICIDAD
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // DIALOGO DE CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Creating an instance builds and shows the dialog at once. It uses the outer activity's
         * fields and methods directly.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the level screen, shows the interstitial only when the monthly flag is
                    // false, then sets isCanceled so the stopped countdown is not resumed and
                    // finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The countdown stays paused because the caller already set
            // isPaused, so the user must press continue.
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
