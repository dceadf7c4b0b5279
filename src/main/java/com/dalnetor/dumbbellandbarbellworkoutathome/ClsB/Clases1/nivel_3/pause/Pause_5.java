/*
 * Runs a ten-second countdown screen that shows an exercise GIF from assets and, when the count
 * ends, plays a whistle, speaks the exercise name and opens MainActivity5. One CountDownTimer at a
 * time drives the on-screen seconds and a reversed progress bar. Pausing never stops it directly:
 * it sets isPaused, the next tick cancels the timer, and timeRemaining keeps the last value. The
 * continue button, and onStart after an onStop that cut into a running count, replace the timer
 * with a fresh one built from timeRemaining. A banner ad loads unless the monthly subscription
 * flag in the MyPrfDB preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's AdRequest is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";//Poner los ids de tu tablet pra ver los anuncios

    /**
     * Countdown length in seconds (10); the progress formula divides by duration * 10 so a full
     * count maps to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the next tick cancel the timer but keeps timeRemaining for a resume.
     * isCanceled is set when the screen is being left, so onStop does not arm an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;

    /**
     * Milliseconds left at the last accepted tick; continue builds its replacement timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    // Shared preferences file name
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * ejercicio0Name is spoken when going back to MainActivity4. The other four describe the
     * exercise that follows this pause and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Configuracion de comprobacion de subscripcion
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        // A SKU that was never saved reads as false, so the user is treated as unsubscribed.
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is
        // read whatever activity calls this.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    //FIN Configuracion de comprobacion de subscripcion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        // Asset file name opened below through AssetManager; the same name is also sent to the
        // detail screen as the "gif" extra.
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        
        gifImageView = findViewById(R.id.gifImageView);
        final AssetManager assetManager = getAssets();
        // The whole GIF is read into memory and handed to GifImageView as bytes. If the asset
        // cannot be opened, the view stays empty and the countdown still runs.
        try {
            final InputStream inputStream = assetManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);//colocando color al icono
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        final LinearLayout l=(LinearLayout) findViewById(R.id.info);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets isPaused; the timer is cancelled on its next tick. When this screen
                // returns, onStart finds resumeOnStart false because onStop saw isPaused, so the
                // count stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // Look up the AdView as a resource and load a request for users without a monthly subscription.
        mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true the banner is hidden, and the nested
        // checks only hide it again. If it is false, the ad is requested whatever the biyearly and
        // yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Subscribed "monthlyId" Subscriber User
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Subscribed "biyearlyId" Subscriber User
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Subscribed "yearlyId" Subscriber User
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //en vez de Tranquilo .... Ponemos nuestro  texto de preparate.
        TextView text =(TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech. Both default to on when unset.
        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The length is kept as a string, parsed into duration, and multiplied into millisFromSec
        // below, giving 10 * 1000 = 10000 ms.
        final String segundosTotal=10+"";
        String segundos= segundosTotal;
        duration = Integer.parseInt(segundos);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes a shrinking progress value draw from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // init must run before initQueue is called from the tick, finish or button handlers.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //INICIO CUADRO DE INFORMACION
        ImageView infoClaseButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_5.this);
            }
        });
        //FIN INICIO CUADRO DE INFORMACION

        final long millisFromSec = segundosTotal == "" ? 0 : Long.valueOf(segundosTotal) * 1000;
        // Asked to tick every 100 ms. On each tick the seconds label takes whole seconds, so 7300
        // ms shows 7. The bar gets 7300 / (10 * 10) = 73.
        countDownTimer = new CountDownTimer(millisFromSec, 100) {
            @Override
            public void onTick(long timeLeftInMilli) {
                //Poner el if para que al hacer clic en el boton pausa se detenga el audio y y el countdown timer
                if (!isPaused && !isCanceled) {
                    final String text = String.valueOf(timeLeftInMilli / 1000);
                    textView.setText(text);
                    final int percentage = (int) ((timeLeftInMilli / (duration * 10)));
                    progressBar.setProgress(percentage);
                    timeRemaining = timeLeftInMilli;
                } else {
                    // This is how a pause or cancel takes effect: the flag is checked here, and
                    // the running timer cancels itself on the next tick after the flag is set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    // audio is ON for sound effects (elementary beeps)
                    SoundPool.playWhistle(getApplicationContext());
                }

                // speak the name of the exercise
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task, so back from MainActivity5 does not return here.
                finishAffinity();
            }
        };

        countDownTimer.start();

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only offers leaving. Setting isPaused stops the count at the next
                // tick, so dismissing the dialog leaves it paused until continue is pressed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //INICIO BOTON PARA COMPARTIR LA APLICACION
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        //FIN BOTON PARA COMPARTIR LA APLICACION


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sen_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sen_weiter);
                }
                // Resumes from timeRemaining rather than from ten seconds. isCanceled is also
                // cleared, so a resume after a cancel still counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long millisFromSec1 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any timer still running, so two timers cannot update the label or
                    // fire onFinish twice.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but starting from the saved
                // remaining time. For example, 6400 ms left gives a label of 6 and a bar of 64 on
                // the first tick.
                countDownTimer = new CountDownTimer(millisFromSec1, 100) {
                    @Override

                    public void onTick(long timeLeftInMilli1) {
                        if (!isPaused && !isCanceled) {
                            final String text1 = String.valueOf(timeLeftInMilli1 / 1000);
                            textView.setText(text1);
                            final int percentage1 = (int) ((timeLeftInMilli1 / (duration * 10)));
                            progressBar.setProgress(percentage1);
                            timeRemaining = timeLeftInMilli1;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            // audio is ON for sound effects (elementary beeps)
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        // Identical hand-off to the first timer's onFinish: whistle, exercise
                        // name, then MainActivity5 with no transition animation.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            gifImageView.stopAnimation();
            // Does not cancel the timer itself. The next onTick sees the flag and cancels, so
            // timeRemaining keeps the value of the last tick that was accepted.
            isPaused = true;
            if(sharedPref.getBoolean("voz",true)){
                String senPause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(senPause);
            }}
        });

        final ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // Setting isCanceled as well as isPaused stops the count, and it keeps onStop from
            // setting resumeOnStart while the activity is being finished.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                final String name = ejercicio0Name;
                ttsManager.initQueue(name);
            }

            Intent intent = new Intent(Pause_5.this, MainActivity4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Unlike onFinish, only this activity is finished here, not the whole affinity stack.
            finish();
        }});

        final ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                final String name = ejercicioName;
                ttsManager.initQueue(name);
            }

            // Skips the remaining countdown and opens the next exercise directly. No whistle
            // plays, but the exercise name is still spoken when voice is on.
            Intent intent = new Intent(Pause_5.this, MainActivity5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});
    }

    // Dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        /**
         * Built only for its side effect: the constructor inflates, wires and shows the dialog,
         * and no reference is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
	            // Marks the screen as left so that onStop, which runs after finish, does not set
	            // up an automatic resume.
	            isCanceled = true;
                    finish();
                    // Leaves the routine for Clase1ActivityNivel_3. The timer has already been
                    // stopped by the isPaused flag set when the dialog opened.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF; a countdown paused by onStop resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's click handler. It builds the new timer
            // from timeRemaining and, when voice is on, also speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is remembered for resuming. A user pause or a
        // departure leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly instead of waiting for a tick, so nothing fires while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; it opens
        // the leave dialog and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Set Up Bottom Banner
    private void setUpBottomBanner(){
        // Reached only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            // Code to be executed when an ad finishes loading.
            public void onAdLoaded() {
            }
            public void onAdClosed(){

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner comes from findViewById in onCreate; the null check covers a layout without
        // that view.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            // Forwards the activity's lifecycle to the AdView so it pauses while the activity is
            // in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            // Releases the AdView when the activity is destroyed, including after finish and
            // finishAffinity.
            mBottomBanner.destroy();
        }
    }
}
