/*
 * A one-minute rest screen between exercises. It shows the next exercise's title and looping GIF,
 * and counts 60 seconds down on a text view and a rotated progress bar. At the end it plays a
 * whistle, speaks the exercise name and opens MainActivity9. The pause, info, share and close
 * controls only raise the isPaused flag, which the running CountDownTimer checks on each 100 ms
 * tick. The continue button builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to suspend a running countdown while the screen is hidden. The arrow buttons
 * cancel the countdown and jump to MainActivity8 or MainActivity9, and a banner ad loads unless
 * one of three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {


    private GifImageView gifImageView;
    private TextView textView;

    /**
     * Exercise data is set once in onCreate: ejercicioName is spoken when the rest ends or on the
     * right arrow, and all four values go to the detail screen.
     */
    String ejercicioName;
    /**
     * Spoken by the left arrow before it opens MainActivity8.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private TTSManager ttsManager = null;

    /**
     * Default preferences hold the "pito" (whistle) and "voz" (voice) switches, and each counts as
     * true when never written.
     */
    private SharedPreferences sharedPref;
    /***************Spiner***************************/
    private int duration;

    private ProgressBar progressBar;
    /**
     * Raised by every control that halts the countdown; onTick reads it to stop the timer and
     * onStop reads it to tell a running countdown from a halted one.
     */
    private boolean isPaused = false;
    /**
     * Raised only when leaving the screen; together with isPaused it keeps onStop from scheduling
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished shown on screen, used as the length of the timer that continue
     * creates.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every resume, so only the latest timer may keep ticking.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    //Admob
    private AdView mBottomBanner;

    //Preferences related
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in their own file, separate from sharedPref; mode 0 is
     * Context.MODE_PRIVATE, and the application context lets every screen reach the same file by
     * name.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a user with no stored subscription gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /************************ OnCreate ***************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Portrait is requested before the layout is inflated, so the view is built only for the
        // fixed orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the left and right arrows speak the
        // same text.
        ejercicio0Name = this.getResources().getString(R.string.man_m3_5);
        ejercicioName = this.getResources().getString(R.string.man_m3_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";


        /*****************Titulo**************************************/
        TextView textoT = (TextView) findViewById(R.id.titulo);
        textoT.setText(ejercicioName);

        /***************** Imagen Dinamica **************/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory because GifImageView takes a byte array; on an
        // IOException the screen carries on without an animation.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        /********************************ejercicio********************************************/
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
       /*************************** Imagen Informaciòn de ejercicios ********************************/

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);


        /******************Activity  información de ejercicios *******************************************/

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the detail screen sets isPaused before leaving, so onStop does not schedule a
        // resume; on return the user must press continue.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        //Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Admob
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        TextView pausa2= (TextView) findViewById(R.id.textPausa);
        pausa2.setText(R.string.preparate);

        /*----------------Estilo Spiner-----------------*/

        sharedPref   = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds; the timer length and the progress formula below both depend
        // on it.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms for the first timer.
        long milisegundos = duration * 1000;

        /**********************************Información***************************/

        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);

        // Info pauses the countdown and opens DialogInfoClase9Entreno3, whose constructor receives
        // this activity as its context.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase9Entreno3 dialogInfoColumnasPriorizar = new DialogInfoClase9Entreno3(Pause_9.this);

            }
        });



        // The 100 ms interval sets how quickly a raised flag stops the timer, since the flag is
        // checked only on ticks.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pause, cancel and navigation only set flags. The timer polls them every 100 ms
                // and cancels itself on the next tick. The check comes before timeRemaining is
                // written, so timeRemaining keeps the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 59950 ms shows 59, and the last second before
                    // finishing shows 0.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // ms / (60 * 10) = ms / 600: 60000 gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {

                // The whistle plays unless "pito" has been stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // The name of the exercise that follows is handed to the speech manager before the
                // switch.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0); // Necesario para progress en reverso
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from MainActivity9 does not land on this
                // rest screen.
                finishAffinity();
            }
        }.start();
        /************************************* Cerrar ************************************/

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        // Close opens the confirmation dialog and pauses; dismissing that dialog leaves the
        // countdown paused.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        /******************************** Compartir ********************************************/

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);

        // Sharing pauses the countdown and sends a plain-text intent through the system chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        /**************************** Continuar  *********************************************/

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        // Continue speaks the resume phrase if voice is on, restarts the GIF, clears both flags
        // and starts a new timer from timeRemaining.
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The old timer may not have ticked since the pause, and with the flags now
                // cleared it would keep running. Cancelling it first stops two timers from
                // updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so the bar picks up
                // where it stopped: 30000 ms left gives 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    // Ends the countdown like the first timer: whistle, spoken name, progress
                    // reset, then MainActivity9 with no transition.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0); // Necesario para progress en reverso
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });



        /********************************** Periodo de Pausa ********************************/


        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        // Pause only raises the flag, so the timer stops at its next tick within 100 ms, and the
        // last shown time stays in timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }

        });
        /********************************* Ir a Página anterior *****************************************/

        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are raised so that the onStop caused by leaving does not schedule a resume.
        // finish closes only this screen before MainActivity8 appears.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        /********************************* Ir a Página siguiente *****************************************/

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity9, again raising both
        // flags so onStop leaves the timer stopped.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


    }

     /************************ Fin OnCreate ***************************************/

    /****************Imagen Dinamica Onstart**********************/
    @Override
    protected void onStart() {
        // onStart runs on the first launch too, but resumeOnStart is false then, so only the GIF
        // starts.
        super.onStart();
        gifImageView.startAnimation();
        // A countdown that onStop interrupted is restarted by clicking continue, which also speaks
        // the resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted; one the user paused stays paused
        // after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on its next tick, because the activity is
            // no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**********************************Alerta Back****************************************************/

    @Override
    public void onBackPressed() {

        // Back does not close the screen; it pauses the countdown and asks for confirmation
        // through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }
    /********************************** Alerta Salir *************************************/

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so callers only need to create the
         * object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // Para pasar accion al Back
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit raises isCanceled so the onStop that follows does not schedule a resume, then
            // opens Clase12ActivityEntreno11.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));

                }
            });

            // Continue here only dismisses the dialog; the countdown stays paused until the
            // screen's own continue button is pressed.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only for users with no subscription flag, loading one banner request built with
     * DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);

        // Both callbacks are empty, so nothing happens on load or close beyond the AdView's own
        // display.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The AdView is resumed and paused together with the activity. The null check guards against
     * the layout having no view with av_bottom_banner.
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

    /**
     * The AdView is destroyed with the activity to release its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
