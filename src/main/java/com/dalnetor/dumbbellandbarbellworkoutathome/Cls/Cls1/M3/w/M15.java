/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF and a 40-second
 * countdown whose ticks update a seconds label and a progress bar, and it speaks status messages
 * through a text-to-speech helper. Pause, info, share, close and back set the shared isPaused
 * flag, so the running timer cancels itself on its next tick while timeRemaining keeps the last
 * value. The continue button then builds a new timer from that value. Subscription flags decide
 * whether ads load, and the "voz" and "pito" settings, both on by default, gate the spoken and
 * whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Private preferences file that holds only the subscription flags, keyed by product id; the
     * spoken and whistle settings are read from default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";     //Nombre del archivo de preferencias
    // GIF imageView
    private GifImageView gifImageView;
    // Info
    private SharedPreferences sharedPref;
    // Ejercicio
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo;
    // TTSManager
    private TTSManager ttsManager = null;
    // Durcion del ejercicio
    private int duration;
    // TextView time
    private TextView textView;
    // ProgressBar
    private ProgressBar progressBar;
    //Pausa
    private boolean isPaused = false;
    //Cancela el Timer
    private boolean isCanceled = false;
    //Tiempo restante
    private long timeRemaining = 0;
    //Temporizador en curso
    private CountDownTimer countDownTimer;
    // AdMob
    private AdView mBottomBanner;
    /**
     * Created and loaded in onCreate, reloaded after each close, and shown only from the exit
     * dialog when the monthly flag is not set.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Marks the device that AdMob should serve test ads to, for both the banner and the
     * interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /*-----------------------------------------------------------------------------------------------------------*/
    /**
     * Estado de las suscripciones guardado en preferencias
     * */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the product id was never stored, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        SharedPreferences pref = getPreferenceObject();
        boolean subscribeFlag = pref.getBoolean(productID, false);
        return subscribeFlag;
    }
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(productID, value);
        // commit() writes to disk synchronously on the calling thread; its boolean result is not
        // checked.
        edit.commit();
    }

    /*-----------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: progressBar, textView and ttsManager must be assigned before the
        // first timer starts, because its ticks and onFinish use them.
        super.onCreate(savedInstanceState);
        // Orientacion de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Layout
        setContentView(R.layout.activity_clase_ejercicio);
        // Ejercicio
        ejercicioGif = "z45.gif";
        // The name serves as the screen title, as an info extra and as part of the spoken message
        // on the back button.
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioVideo = "Gd_n6VHpwJQ";
        // Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        String text = ejercicioName;
        titulo.setText(text);
        // Image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);
        // GIF imageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before the view gets its bytes; if the asset
        // cannot be opened, the view stays empty and the rest of onCreate still runs.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        //Info
        String mTitulo = ejercicioName;
        String mDesc = ejercicioDesc;
        String mGif = ejercicioGif;
        String mVideo = ejercicioVideo;
        LinearLayout imInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses the animation and the timer before opening the detail screen, so the countdown
        // does not run while the user reads the description.
        imInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                // Shared preferences
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                // Pausar Cronometro
                isPaused = true;
                // Siguiente activity
                Intent intent = new Intent(M15.this, DetailActCls.class);
                // The extra keys must match those the detail screen reads.
                intent.putExtra("titulo", mTitulo);
                intent.putExtra("desc", mDesc);
                intent.putExtra("gif", mGif);
                intent.putExtra("video", mVideo);
                M15.this.startActivity(intent);
            }
        });
        // Image de ejercicios
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        // The default preferences loaded next are the source of the "voz" and "pito" settings read
        // by every listener and by onCountdownFinish.
        ejer15.setImageResource(R.drawable.ic_tool_8);
        // Shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Periodo del temporizador
        duration = Integer.parseInt("40");
        // InfoClase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                // Pausar Cronometro
                isPaused = true;
                // Detalle clase
                new DC1ActM3(M15.this);
            }
        });
        // AdMob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is set the banner stays hidden,
        // otherwise an ad request is sent.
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
        //Continur
        final ImageView buttonRanudar = (ImageView) findViewById(R.id.continuar);
        buttonRanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start animation
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a set flag and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Starts a new timer from the last saved remaining time, after cancelling any
                // earlier timer. If no tick has stored a value yet, timeRemaining is
                // still 0 and the timer finishes at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // duration * 10 is 400 for a 40 s period, so 40000 ms left gives 100
                            // and 20000 ms gives 50, the share of time left in percent.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops on its next tick, which is at most
                            // 100 ms after the flag is set; timeRemaining keeps the value from the
                            // last running tick.
                            cancel();
                        }

                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // ttsManager is assigned later in onCreate, but this listener runs only on a
                // click, after onCreate has completed.
                if (sharedPref.getBoolean("voz", true)) {
                    //If preference is set to yes
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    //Speak
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        //Pausa
        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //If preference is set to yes
                    String meldung = getResources().getString(R.string.sn_pause);
                    //Speak
                    ttsManager.initQueue(meldung);
                }
                // Setting only isPaused leaves the timer object in place until its next tick
                // cancels it; the continue button replaces it.
                isPaused = true;
            }
        });
        //Anterior
        final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled makes the current timer stop on its next tick, so it cannot reach
                // onFinish and play the end cues after this screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //If preference is set to yes
                    String voice1 = getResources().getString(R.string.pausa);
                    String voice2 = ejercicioName;
                    //Speak
                    ttsManager.initQueue(voice1 + voice2);
                }
                // Goes back to the preceding screen of this routine, with no transition animation,
                // and finishes this one so it is not left on the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                M15.this.overridePendingTransition(0, 0);
                M15.this.finish();
            }
        });
        //Siguiente
        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        // The next button is hidden, so this screen offers no forward step.
        buttonRight.setVisibility(View.GONE);
        //Cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown from its constructor; the timer stays paused after
                // dismissal until the continue button is pressed.
                new DialogCerrarRutina(M15.this);
                // Stop animation
                gifImageView.stopAnimation();
                // Pausar Cronometro
                isPaused = true;
            }
        });
        // Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                // Pausar Cronometro
                isPaused = true;
                // Compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // A chooser lets the user pick the app that receives the plain-text share message.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        // TextView for the time
        textView = (TextView) findViewById(R.id.timer);
        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cronometro
        int millis = duration * 1000;
        // The 40-second period becomes 40000 ms, ticking every 100 ms; the label shows whole
        // seconds truncated, so 39950 ms displays as 39.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }
            // Runs only if the timer was not canceled first; a tick that sees a set flag cancels
            // it before this point.
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        /*--------------------Anuncio Intersticial ----------------------*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Mensaje publicitario creado en AdMob.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Comprueba si el anuncio esta cargado
        boolean IS_AD_LOADED = mInterstitialAd.isLoaded();
        // Listener que será llamado con algunos eventos útiles.
        mInterstitialAd.setAdListener(new AdListener() {
            // Loading a new ad on close keeps one ready for the next exit, because a shown
            // interstitial cannot be shown again.
            @Override()
            public void onAdClosed() {
                // Carga un nuevo anuncio al cerrarse el actual.
                requestNewInterstitial();
            }
        });
        // The first load is started here so an ad may be ready when the user leaves through the
        // exit dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        // Restarts the GIF each time the screen becomes visible again, for example on return from
        // the detail or share screen; the timer stays paused.
        super.onStart();
        // Start animation
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stop animation
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly; it asks for confirmation through the exit dialog and pauses
     * the workout meanwhile.
     */
    @Override
    public void onBackPressed() {
        // DialogCerrarRutina Cerrar Rutina
        new DialogCerrarRutina(this);
        // Stop animation
        gifImageView.stopAnimation();
        // Pausar Cronometro
        isPaused = true;
    }
    /**
     * Resets the bar and label to their end state and plays the whistle and the spoken end
     * message, each only when its setting is on.
     */
    private void onCountdownFinish() {
        // Progressbar to zero
        progressBar.setProgress(0);
        //TextView
        textView.setText(R.string.end);
        // Stop animation
        gifImageView.stopAnimation();
        // Pito
        if(sharedPref.getBoolean("pito", true)) {
            // If preference is set to yes
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            //If preference is set to yes
            String meldung = getResources().getString(R.string.end);
            //Speak
            ttsManager.initQueue(meldung);
        }
    }

    /** DialogCerrarRutina */
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the exit dialog in one step; the outer activity's timer flags
         * and ad objects are reached through the inner-class reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog mCerrarDialog = new Dialog(context);

            mCerrarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog just like the close and
            // continue buttons do.
            mCerrarDialog.setCancelable(true);
            // The transparent background lets the layout's own shape show without the default
            // dialog frame.
            mCerrarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mCerrarDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mCerrarDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mCerrarDialog.findViewById(R.id.buttonSalir);
            Button buttonVolver = (Button) mCerrarDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCerrarDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent audioRutinaActivity = new Intent(M15.this.getApplicationContext(), C1ActM3.class);
                    startActivity(audioRutinaActivity);
                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is skipped.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Aparece el anuncio Intersticial cuando vuelce a la clase de inicio
                        mInterstitialAd.show();
                    }
                    // Set before finish so any tick that still arrives cancels the timer instead
                    // of updating views.
                    isCanceled = true;
                    mCerrarDialog.dismiss();
                    // The routine screen is started before this activity finishes, so the user
                    // lands there and this screen leaves the back stack.
                    finish();
                }
            });

            // Dismissing only closes the dialog; the user must press continue to resume the
            // countdown.
            buttonVolver.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCerrarDialog.dismiss();
                }
            });
            mCerrarDialog.show();
        }
    }
    /** AdMob banner */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is set after the request is sent and both of its callbacks do nothing.
        mBottomBanner.loadAd(request);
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pausing the banner stops ad refresh while the screen is hidden; onResume restarts it, and
     * the null checks cover any call before the banner is found.
     */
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
        // Stops timer callbacks after the activity is destroyed, since a still-running timer would
        // keep touching its views; this refers only to the latest timer object.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /** Anuncio Intersticial*/
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Uses the same test-device request as the banner; called once from onCreate and again
        // after each ad is closed.
        mInterstitialAd.loadAd(adRequest);
    }
}
