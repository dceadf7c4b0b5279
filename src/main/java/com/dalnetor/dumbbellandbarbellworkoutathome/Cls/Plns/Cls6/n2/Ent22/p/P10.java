/*
 * Runs one timed exercise step: it shows the exercise's title and GIF, counts down 40 seconds on a
 * text and a progress bar, then whistles and speaks according to the "pito" and "voz" preferences,
 * starts M10 and calls finishAffinity. The countdown is steered by shared fields: the pause,
 * close, info, share and back actions set isPaused, and the arrows and the close dialog's exit set
 * isCanceled. The next tick that sees either flag cancels the timer, leaving timeRemaining at the
 * last value a running tick stored. Every restart goes through the continuar listener, which
 * builds a fresh timer from timeRemaining; onStop and onStart reuse it to pause and resume while
 * the screen is hidden. Banner and interstitial ads run unless the monthly subscription flag is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the info, info-card, share, close and back actions, the arrows and
     * onStop. A tick that sees it cancels its timer, and only the continuar listener clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by an arrow or by the close dialog's exit, so a timer that is still running
     * cancels itself on its next tick; continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which continuar restarts from.
     * Stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each continuar press. The old timer is cancelled first so two timers do not run
     * side by side.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that paused a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE= "MyPrfDB";

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;

    //Add in every activity for subscription
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
        //if ther is no value then by default return false
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        getPreferenceEditObject().putBoolean(pref_key, pref_value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The session info button stops the GIF and pauses the countdown before showing the list
        // dialog. Closing that dialog does not resume, so the user must press continuar.
        ImageView buttonInfoEjercicios = findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {

             @Override

             public void onClick(View v) {
                //Pause de gif al abrir info ejercicios
                 gifImageView.stopAnimation();
                 isPaused = true;

                 //Dialog
                 DialogInfoClases6Nivel2Entreno22 dialogInfoClases6Nivel2Entreno22 = new DialogInfoClases6Nivel2Entreno22(P10.this);

             }
        });



        //nombre del ejercicio anterior

        ejercicio0Name = getResources().getString(R.string.z70);


        //show description
        ejercicioName = getResources().getString(R.string.z78);
        // The current exercise is z78. Its name, description, asset GIF file name and video string
        // are also what the info card passes to DetailActCls.
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // A missing or unreadable GIF asset throws IOException, which is swallowed and leaves the
        // view without an animation; the timer and buttons still work.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //fila  del ejercicio play-puntos en rojo
        ImageView ejr10 = findViewById(R.id.ejer10);
        ejr10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints all its visible pixels in colorRojo, marking
        // slot 10 in the row of step icons.
        ejr10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView gif_image = findViewById(R.id.image);
        gif_image.setImageResource(R.drawable.clases_06);


        //make info card clickable
        final String titu = ejercicioName;
        // These are final local copies so the anonymous listener can capture them; the info card
        // sends them as the extras titulo, desc, gif and video.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pause de gif al abrir info ejercicios
                gifImageView.stopAnimation();
                // Pausing before startActivity matters: onStop then sees isPaused and leaves
                // resumeOnStart false, so returning from DetailActCls keeps the countdown stopped.
                isPaused = true;


                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });

        //Ocultar banner publicidad
        mBottomBanner= findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold, and in that case no banner request is made. Only a false monthly flag loads the
        // banner.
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

        //textView title buscando ejercicio
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. The timer below runs 1000 * 40 = 40000 ms, and the progress
        // formula divides by duration * 10 = 400.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees so the bar empties from the opposite end as progress falls.
        progressBar.setRotation(180);

        //textView icono temporizador
        textView = findViewById(R.id.timer);

        // Initialised here, before any timer callback or button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //Check Timers get value
        countDownTimer = new CountDownTimer((1000 * duration), 100) {
            // Each step shows whole seconds, truncated (39999 ms shows 39), and maps milliseconds
            // to 0-100 progress: 40000 / 400 = 100 and 20000 / 400 = 50. A paused or cancelled
            // state does not update the fields; it calls cancel() instead, so the stop takes
            // effect on the first tick after a flag is set.
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }


            // Both sound settings count as on when they were never stored.
            public void onFinish() {

                //if sound on
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                // Zeroes the bar, then starts M10 with no transition and finishes this activity
                // together with those below it in the task that share its affinity.
                progressBar.setProgress(0);



                //actividad temporizador
                Intent m = new Intent(P10.this, M10.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finishAffinity();



            }
        }.start();


        //closeRutina button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the confirmation dialog and pauses. The dialog's exit button leaves the session,
        // and its other two buttons only dismiss it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cuadro de dialogo al cerrar el ejercicio
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);

                //Pause de gif
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Compartir botón
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the GIF and countdown, then offers a fixed plain-text message through the system
        // share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pause de gif
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        //boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks sn_weiter when "voz" is on, then clears both flags so the new timer's
                // ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                //reanudar el temporizador con el tiempo restante
                long mseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder but still divides by duration * 10, so the bar
                // resumes at the same share: 25000 ms left gives 25000 / 400 = 62. If continuar is
                // pressed before any tick has run, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(mseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }


                    // Like the first timer, this path follows the "pito" and "voz" settings.
                    public void onFinish() {
                        //Play ttsManager________________________________________________________

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);



                        //actividad temporizador-clases-6
                        Intent m = new Intent(P10.this , M10.class);
                        startActivity(m);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        //boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pause de gif
                gifImageView.stopAnimation();
                // Unlike the info, share and close paths, this also speaks sn_pause. Because
                // isPaused is already set, onStop will not mark this countdown for auto-resume.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });


        //atras anterior swipe
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer at its next tick. The speech names
                // the previous exercise (z70), and finish() closes only this activity, unlike the
                // finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                //actividad run temporizador-clases
                Intent m = new Intent(P10.this, M9.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //adelante siguiente swipe
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead: speaks the current exercise name, the same text onFinish speaks,
                // then starts M10 as a finished countdown would, but closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                //actividad temporizador
                Intent m = new Intent(P10.this, M10.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // (4)Inicializamos mInterstitialAd con nuestra actividad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // (6) asignamos el id de anuncio que creamos en la consola de AdMob
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // (7)Agregamos un oyente para saber cuando cierren el anuncio, podemos pedir siempre otra solicitud de anuncio
        mInterstitialAd.setAdListener(new AdListener() {
            // Requests a fresh ad after each close.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load, so an ad can be ready when the close dialog's exit button calls show().
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();

        // Runs every time the activity becomes visible, including on return from DetailActCls.
        // A countdown paused by onStop resumes; one the user paused stays stopped until continuar.
        gifImageView.startAnimation();
        // The flag is cleared before performClick, so resuming goes through continuar's listener
        // exactly once, including its spoken sn_weiter when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here rather than waiting for a tick keeps timeRemaining at the last tick's
        // value. resumeOnStart marks that this pause came from the lifecycle, not from the user.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Stops the GIF while hidden. The countdown is paused above, not by this.
        gifImageView.stopAnimation();
    }



    /**
     * Does not call super, so back never closes the activity directly; it shows the same
     * confirmation dialog as the close button and pauses.
     */
    @Override
    public void onBackPressed() {
        //Opening Warning Dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        //Pause de gif
        gifImageView.stopAnimation();
        isPaused = true;

    }



    //Dialog Alert Progress
    private class DialogCerrarRutina {
        /**
         * An inner, non-static class, so its listeners can reach the activity's finishAffinity,
         * startActivity, preference helpers, interstitial and isCanceled. As with the info dialog,
         * the object is not kept; the Dialog lives through its window.
         */
        private DialogCerrarRutina(final Context context) {

            //cuadro de dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key and the close button dismiss without resuming, so the countdown stays
            // paused until continuar.
            dialog.setCancelable(true);
            //le aplicamos al background transparente al dialogo para redondear las esquinas
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Estraemos el objeto de el layout
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Listener
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Acciones
                    dialog.dismiss();
                }
            });


            //Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //activity
                    finishAffinity();
                    // finishAffinity, called just above, closes this activity and those below it
                    // that share its affinity; Clase6Nivel2Entreno22 is then started in their
                    // place.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));
                    // The interstitial is shown only when the monthly flag is false. When that
                    // flag is true, no ad is shown regardless of the other flags.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer cancelled so a tick that still arrives stops it.
                    isCanceled = true;

                }
            });

            //Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Acciones
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }


    /**
     * Called once from onCreate and again from the interstitial's onAdClosed, so each close is
     * followed by a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly flag is false. It loads the banner before attaching a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestTest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestTest);
        mBottomBanner.setAdListener(new AdListener () {
            @Override
            public void onAdLoaded () {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is resumed, paused and destroyed along with the activity. onCreate assigns it
     * before these run, even when it is hidden.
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
