/*
 * A timed ten-second rest screen shown before a workout exercise: it shows that exercise's title,
 * looping GIF and trainer image, counts down on a text view and progress bar, then whistles,
 * speaks the exercise name and opens MainActivity12. Pause, Continuar, the info button, the
 * sharing button, the close button and the back key all work through two shared flags, isPaused
 * and isCanceled, which each countdown tick checks before it cancels itself. Resuming never
 * restarts the stopped timer; it builds a new one from timeRemaining. Subscription flags live in
 * the "MyPrfDB" preferences file and decide whether banner and interstitial ads appear. Sound and
 * voice switches come from the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Created and first loaded in onCreate, reloaded each time it closes, and shown only from the
     * exit dialog's leave button when the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Passed to addTestDevice in both ad requests, so the device with this ID gets test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //-------CONFIGURACIÓN SHARED PREF
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file; the subscription flags are
     * kept here and not in the default preferences used for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens a new editor, so a value must be put and committed on the same returned
     * object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, which counts as not subscribed and lets ads show.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //-------TERMINA CONFIGURACIÓN SHARED PREF

    private TTSManager ttsManager = null;

    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by every control that leaves or interrupts the countdown; the running timer sees it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen by an arrow or the exit dialog; only Continuar clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by an unpaused tick, in milliseconds; Continuar starts the new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * uses it to resume.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //EJERCICIO VIA DETAIL
        ejercicio0Name = getResources().getString(R.string.barra_m3_6);
        // ejercicioName is this exercise, shown and spoken on the way forward; ejercicio0Name is
        // only spoken when the left arrow goes back to MainActivity11.
        ejercicioName = getResources().getString(R.string.barra_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_21);
        // The same asset name is read here for the GIF and passed to the detail screen as "gif".
        ejercicioGif = "barra_m3_21.gif";
        ejercicioVideo = "c92QRrBHM30";
        //EJERCICIO VIA DETAIL

        //==========GIFT
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is caught and the GIF view simply stays
        // empty while the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){
        }
        //==========GIFT

        //==================ICONO GIANTSET
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //==================ICONO GIANTSET

        //==================IMAGEN ENTRENADOR
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_08);

        //==========DATA
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, so the rest time is not spent while the
        // user reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        //==========DATA
        //==================IMAGEN ENTRENADOR


        //================BANNER DOWN
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner is hidden depends only on the monthly flag; the nested biyearly and
        // yearly checks set the same GONE again, and with the monthly flag false the banner loads
        // whatever the other two hold.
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
        //================BANNER DOWN


        //================TEXT PREPARATE
        TextView texTPausa = findViewById(R.id.textPausa);
        texTPausa.setText(R.string.preparate);
        //================TEXT PREPARATE

        //==================TIMER PAUSE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length in seconds; both the starting time (duration * 1000) and the progress
        // scale (duration * 10) come from it.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because every finish path, Pausa, Continuar and
        // both arrows speak through it.
        ttsManager.init(this);
        //==================TIMER PAUSE

        //================DESCRIPCION_CLASE_PREPARACION
        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_12.this);
            }
        });
        //================DESCRIPCION_CLASE_PREPARACION

        ////==================PROGRESS-BAR
        long millisInFuture = duration * 1000L;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause works by letting the next tick see a flag and call cancel(), so up to
                // one 100 ms interval can pass after the tap before the timer stops.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    //progress
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();

                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so a missing setting still plays the whistle and
                // speaks the name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String rutina = ejercicioName;
                    ttsManager.initQueue(rutina);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity12 does not return here.
                finishAffinity();
            }
        }.start();
        ////==================PROGRESS-BAR

        //================CLOSE PAUSE PRINCIPAL
        ImageView close = findViewById(R.id.buttonClose);
        // The dialog only offers to leave; the countdown is paused here and stays paused if the
        // dialog is dismissed.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //================CLOSE PAUSE

        //================SHARE EN PAUSE
        ImageView share =  findViewById(R.id.buttonShare);
        // Sharing pauses the countdown the same way; it stays paused after the chooser closes
        // until Continuar is tapped.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        //================SHARE EN PAUSE

        //================CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also reached through performClick from onStart, so an automatic resume announces
                // itself too when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                // Reanudar la rutina
                gifImageView.startAnimation();
                // Resuming builds a fresh timer from timeRemaining after cancelling the old one.
                // Both flags are cleared first so the new timer's first tick doesn't cancel it
                // straight away.
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo CountDownTimer con el tiempo restante
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the old timer first keeps two timers from ticking and finishing
                // twice; if Continuar is tapped while running, the count restarts from the last
                // recorded tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The same flag test as the first timer, so Pausa, the info button and the
                        // other pausing controls also stop a resumed countdown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            // Keeps timeRemaining current so a later pause and resume can start a
                            // third timer from this point.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String rutina = ejercicioName;
                            ttsManager.initQueue(rutina);
                        }

                        // From here on this matches the first timer's finish: the bar is emptied,
                        // MainActivity12 opens without animation and the task's stack is cleared.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //================CONTINUAR


        //================PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the timer cancels itself on its next tick, and
        // timeRemaining keeps the value Continuar resumes from.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });
        //================PAUSA


        //================FLECHAS IZQUIERDA
        ImageView left = findViewById(R.id.left);
        // Both flags are set so the running timer cancels on its next tick and onStop does not
        // arrange a resume.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el temporizador actual
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String rutina = ejercicio0Name;
                    ttsManager.initQueue(rutina);
                }
                  // The left arrow uses finish() rather than finishAffinity(), so only this screen
                  // leaves the stack.
                  Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                  startActivity(intent);
                  overridePendingTransition(0,0);
                  finish();
            }
        });
        //================FLECHAS IZQUIERDA

        //================FLECHAS DERECHA
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause; it opens the same MainActivity12 as the finish path, but
        // closes only this screen.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el temporizador actual
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String rutina = ejercicioName;
                    ttsManager.initQueue(rutina);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //================FLECHAS DERECHA

        //==================INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());// Defining the InterstitialAd
        // The ad unit ID comes from a string resource, so it can change without editing this
        // class.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad when one is closed keeps one ready for the next exit from the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
        //==================INTERSTITIAL AD

    }


    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation whenever the screen becomes visible again, and resumes a
        // countdown onStop paused. One the user paused stays paused until Continuar.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the Continuar handler rebuilds the timer from timeRemaining and clears both
            // flags, without repeating the resume logic here.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user already paused or left leaves
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on its next tick, because no tick may run
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed() is never called, so the back key cannot close this screen
        // directly; only the dialog's leave button does.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //================DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog at construction, so callers just create an instance and
         * keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable dialogs close on back or an outside tap, which leaves the countdown
            // paused just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cancelar =  dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the class screen before possibly showing the interstitial; the
                    // interstitial is shown whenever the monthly flag is false, and the nested
                    // checks under it do nothing.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                    //=================================INTERSTITIAL AD
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    //=================================INTERSTITIAL AD
                    isCanceled = true;
                    // isCanceled is set just above, so no tick can resume or finish the pause
                    // before finish() closes the screen.
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown resumes only through the screen's own
            // Continuar button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //================DIALOGO CERRAR RUTINA

    private AdView mBottomBanner;
    /**
     * Called from onCreate and from onAdClosed, so each load follows either the first setup or a
     * shown ad.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Only called when the monthly subscription flag is false; the listener callbacks are empty,
     * so a failed load simply leaves the banner blank.
     */
    private void setUpBottomBanner() {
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

    /**
     * The banner is paused, resumed and destroyed along with the activity, as the ads library
     * expects for AdView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the case where the layout has no av_bottom_banner view; a hidden
        // banner still gets these calls.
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
