/*
 * Runs a 60-second "get ready" countdown before the next exercise, showing that exercise's title
 * and animated GIF, with an optional bottom banner and an exit interstitial ad. onCreate fills the
 * views and starts a CountDownTimer that ticks every 100 ms, drawing the seconds and progress and
 * saving the remaining time. Pause and the other buttons set the shared isPaused/isCanceled flags,
 * and the next tick cancels the timer. Resume builds a fresh timer from timeRemaining. When the
 * countdown ends, it whistles or speaks according to preferences and moves on to MainActivity14.
 * onStop and onStart pause the running countdown and resume it through the play button's click
 * handler.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches, both of
     * which default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown; a tick that sees it true
     * cancels its own timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set by navigation and exit; like isPaused it stops the timer on its next tick, and it also
     * keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; resume restarts from here, so a pause loses
     * at most one 100 ms tick of progress.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Holds the same string resource as ejercicioName; it is the name spoken when the left arrow
     * is pressed.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //preferencias subs
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // Leer el valor de la preferencia
    public boolean getSubscribeItemValueFromPref(String key) {
        // Subscription flags live in the private "MyPrfDB" file, not in the default preferences; a
        // key that was never saved reads as false, so ads are shown.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    // Guardar el valor de la preferencia
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }


    /**
     * Order matters here: the views must be found before the timer starts, because the first tick
     * writes to textView and progressBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name=getResources().getString(R.string.man_m2_3);
        ejercicioName=getResources().getString(R.string.man_m2_3);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif="man_m2_3.gif";
        ejercicioVideo="IlJeJOsm86A";

        TextView titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =(GifImageView)findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; if the asset cannot be opened, the
        // view is left empty and the countdown still runs.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        }
        catch (IOException ex){

        }

        ImageView numer14=(ImageView)findViewById(R.id.ejer14);
        numer14.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        numer14.setColorFilter(color, PorterDuff.Mode.SRC_IN);


        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);//imagen superior derecha

        final String titulo2=ejercicioName;
        final String desc2=ejercicioDesc;
        final String gif2=ejercicioGif;
        final String video2=ejercicioVideo;
        LinearLayout i2 = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it only continues when the user presses
        // play again, since isPaused stays true on return.
        i2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // pasa los datos del ejercicio a DetailActCls
                Intent intent=new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //desactivar banner si se pago por alguno de los item del in purchase
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides the banner: when it is true the banner is hidden,
            // whatever the other flags say, and when it is false the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                //menos aun si paga por una anualidad
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else  { setUpBottomBanner();}


        TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String prueba="60";
        // Countdown length in seconds; 60 gives millis = 60000 below and a progress divisor of
        // 600.
        duration = Integer.parseInt(prueba);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill shrink from the opposite end as the
        // remaining time falls.
        progressBar.setRotation(180);//tiempo sube
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millis = duration * 1000;
        //onclick info
        ImageView imageViewInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase9Entreno9 dialog = new DialogInfoClase9Entreno9(Pause_14.this );
            }
        });

        // Fires onTick every 100 ms for 60000 ms; the anonymous class reads the outer flags so
        // that buttons can stop it without holding their own reference.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {


                // Example: at 30000 ms left the text shows 30 and the progress is 30000 / 600 =
                // 50; at 59999 ms it shows 59.
                if (!isPaused && !isCanceled){
                    // Configura el texto del TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza el progreso en el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Pausing only sets a flag, so the timer is actually stopped here on the first
                    // tick after the flag changes.
                    cancel();
                }
            }
            // Reached only when the countdown runs out uninterrupted; the announcement uses the
            // exercise name shown on this screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_14.this .getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }


                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, unlike
                // the arrow buttons, which close only this one.
                Pause_14.this.finishAffinity();
            }
        }
                .start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's constructor builds and shows it; the countdown and GIF are paused
                // while it is open.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        //boton de compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;


                // Sharing pauses the countdown first, so the timer does not run out while the
                // chooser is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sendMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also run by onStart through performClick, so an automatic resume after the app
                // returns plays the same spoken cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // reanuda con el tiempo restante
                long millis = timeRemaining;
                // A new timer is needed here because a cancelled timer cannot restart; the earlier
                // one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer; it must stay in step with it,
                        // because either one may be the active timer.
                        if (!isPaused && !isCanceled) {
                            // Configura el texto del TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualiza el progreso en el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }
                    // Same completion path as the first timer: whistle, spoken name, then
                    // MainActivity14 with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_14.this .getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = ejercicioName;
                            ttsManager.initQueue(weiter);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        Pause_14.this.overridePendingTransition(0, 0);
                        Pause_14.this.finishAffinity();

                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only flips the flag; the running timer cancels itself on its next tick
                // and leaves timeRemaining at the last value it recorded.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the timer stops and onStop does not schedule a resume
                // for an activity that is finishing.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String zurck = ejercicio0Name;
                    ttsManager.initQueue(zurck);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward goes to the same MainActivity14 as a finished countdown, but
                // with finish instead of finishAffinity.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition(0, 0);
                Pause_14.this.finish();
            }
        });


        // The interstitial ad shown when the user exits the routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Loaded right away and reloaded each time it is closed, so that an ad is ready when the
        // user leaves through the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted; the countdown resumes only if onStop actually
        // interrupted a running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler so that a new timer is built from timeRemaining,
            // exactly as a manual resume would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, so returning does not
        // resume something the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //cuadro de dialogo para cerrar la actividad
    private class DialogCerrarRutina {
        /**
         * Building an instance is enough to show the dialog; nothing keeps the object, and its
         * buttons call back into the enclosing activity.
         */
        private DialogCerrarRutina(Context context) {
            // Cuadro de dialogo
            final Dialog dialog = new Dialog(context); //Contexto de la actividad
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Sin titulo
            dialog.setCancelable(true); //click afuera cerrar
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //Layout de la ventana

            ImageView cerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar); //icono cerrar
            Button salir= (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); //el cuadro desaparece cerrar la ventana de dialogo
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving mid-routine opens the routine screen, then shows the interstitial
                    // unless the monthly flag is set; only that flag is checked, as for the
                    // banner.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));//opcion q salga al la mitad de la rutina
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            //menos aun si paga por una anualidad
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }
                    else  {//start ads
                        Pause_14.this.mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so that onStop, which runs as the activity
                    // finishes, does not set up a resume.
                    isCanceled=true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the user presses
                    // play.
                    dialog.dismiss(); //el cuadro desaparece lo cerraste
                }
            });
            dialog.show(); // Para que se muestre el dialogo
        }
    }

    /**
     * Every request registers DEVICE_ID as a test device; this is called at startup and again
     * after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Show Google banner in the bottom of screen (bottom banner)
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false, so subscribers never make a banner request.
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause and resume to the banner so that it stops and restarts its
        // own work with the screen.
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Back does not leave directly: it opens the same exit dialog as the close button and pauses
     * the countdown and GIF.
     */
    @Override
    public void onBackPressed() {
        // boton de atras
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

}
