/*
 * Runs one timed exercise screen in a workout routine: it shows the exercise's title and looping
 * GIF, counts down 40 seconds on a text label and progress bar, and plays a whistle and spoken
 * cues when time runs out. Pause, continue, back, close and share buttons all work through the
 * shared flags isPaused and isCanceled and the generation counter timerId, which every countdown
 * checks on each tick. Continuing starts a new countdown from the last saved timeRemaining rather
 * than resuming the old one. Subscription flags read from a private preferences file decide
 * whether banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {


    /**
     * Created and initialised near the end of onCreate; every voice cue goes through initQueue on
     * this instance.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set in onCreate and also used as the divisor base when turning
     * remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Set by every button that interrupts the exercise; a running countdown reads it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good (back arrow, exit, destroy) so any countdown still
     * ticking stops.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by a tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Generation number bumped each time a countdown starts, so only the newest countdown may
     * update the UI or fire the finish cue.
     */
    private int timerId = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    //DATOS Y ANUNCIOS DE LA ACTIVIDAD
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Mode 0 opens the file as private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a fresh editor; callers must commit or apply it themselves.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription counts as bought only if true was stored under itemId; a missing key reads as
     * false.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * Uses commit, so the write is synchronous and finishes before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so the activity is not recreated on rotation and the running timer is
        // not restarted.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //COLOCAR NOMBRE Y GIF
        ejercicioName = getResources().getString(R.string.z43);
        // These four values are copied into final locals below so the info button's listener can
        // pass them to the detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        //OCULTAR LAS QUE NO SE USAN
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Thumbnails ejer11 to ejer15 are hidden; the layout is shared with other exercise screens
        // that use more of them.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TITULO DE LA ACTIVIDAD
        TextView titulo =findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //IMAGEN GRANDE
        ImageView imageView3 = findViewById(R.id.image);
        imageView3.setImageResource(R.drawable.clases_10);

        //GIF PEQUENO DE LA ACTIVIDAD
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // The GIF is read as raw bytes from assets; if the file cannot be opened the exception is
        // swallowed and the view stays empty, while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener capture the exercise data.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //ACCION DEL BOTON INFO DEL EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Opening the detail screen sets the pause flag, so the countdown stops on its
                // next tick; the user resumes with the continue button.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;


                Intent i14 = new Intent(M15.this, DetailActCls.class);
                i14.putExtra("titulo", title);
                i14.putExtra("desc", desc);
                i14.putExtra("gif", gif);
                i14.putExtra("video", video);

                startActivity(i14);
            }
        });

        //IMAGEN PEQUENO DE LA ACTIVIDAD
        ImageView imageView2 = findViewById(R.id.ejer10);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        //PREFERENCIAS DE SONIDO Y VOZ
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //COLOCAR LA NUMERACION DEL TIEMPO DEL TEMPORIZADOR (ACTUAL EN 40 SEG)
        duration = Integer.parseInt("40");

        //BOTON DE INFO DE IR A ALGUN APARTADO EN ESPECIFICO
        ImageView ejercicios4 =(ImageView) findViewById(R.id.buttonInfoClases);
        ejercicios4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is enough; its class presumably shows it, and the timer
                // is paused first by the flag above.
                DialogInfoClases10NoEquip d1 = new DialogInfoClases10NoEquip(M15.this);
            }
        });

        ///BANNER DE GOOGLE ADMOB PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //SI SE COMPRA LA SUSCRIPCION MENSUAL QUE SE OCULTE EL BANNER
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner stays hidden whatever the
            // other two flags hold, and when it is false a banner request is made.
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

        //BOTON PARA QUE CONTINUE LA CUENTA ATRAS DESPUES DE UNA PAUSA
        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If continue is pressed while a countdown is still running, the old one sees the
                // bumped timerId on its next tick and cancels, so only one countdown updates the
                // screen.
                long newTimeRemaining = timeRemaining;
                // Captured as final so this countdown can compare it against the current timerId
                // on every tick.
                final int timerRun = ++timerId;
                new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(newTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Any of the three conditions ends this countdown; the paused case keeps
                        // timeRemaining at its last value for the next continue.
                        if (isPaused || isCanceled || timerRun != timerId) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, rounded down; for example
                            // 39999 ms shows 39.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Divides by duration*10, giving 100 at the full 40000 ms and 50 at
                            // 20000 ms; with duration 40 the divisor is 400.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so a later continue resumes from about where
                            // this one stopped, within one 100 ms tick.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A replaced countdown that still finishes is ignored, so the end whistle
                        // and voice cue play once.
                        if (timerRun == timerId) {
                            onCountdownFinish();
                        }
                    }
                }.start();

                //PONER VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" setting is on; a missing setting counts as on.
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        //BOTON PARA QUE PAUSE EL ENTRENAMIENTO
        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Pause
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                // The flag is set after the voice cue is queued; the countdown itself stops on its
                // next tick, up to 100 ms later.
                isPaused = true;
            }
        });

        //BOTON PARA QUE SE DEVUELVA AL EJERCICIO ANTERIOR Y QUE PAUSE LA RUTINA
        ImageView imageView2a = findViewById(R.id.left);
        imageView2a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //PAUSAR EL ENTRENAMIENTO
                isPaused = true;
                // Both flags are set so the running countdown cancels before the previous screen
                // opens.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Pause
                    String tts = getResources().getString(R.string.pausa);
                    String tts1 = ejercicioName;
                    ttsManager.initQueue(tts+tts1);
                }

                // Opens the previous step P15 with no transition animation and closes this screen,
                // so going back does not stack activities.
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON QUE OCULTA LA FLECHA PORQUE AUN NO HA LLEGADO AL EJERCICIO SIGUIENTE
        ImageView imageView3a = findViewById(R.id.right);
        // Hidden because the forward step is reached by finishing the exercise, not by skipping.
        imageView3a.setVisibility(View.GONE);

        //ACCION DEL BOTON CERRAR DE LA ACTIVIDAD REQUIERE CONFIRMACION ANTES DE SALIRSE
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina d1 = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //ACCION DEL BOTON COMPARTIR LA RUTINA
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //ENLACE DE GOOGLE PLAY CON CONTENIDO
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //PROGRESO DEL TIEMPO DEL EJERCICIO
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be set up before the first countdown finishes or any button speaks, since all cues
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Turns seconds into milliseconds: 40 becomes 40000 ms, ticking every 100 ms.
        long newDuration = duration * 1000;
        // The first countdown takes generation 1; pressing continue later raises timerId so this
        // one stops.
        final int firstRun = ++timerId;
        new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(newDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled || firstRun != timerId) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Same rule as the continue countdown: the finish cue only fires for the newest
                // countdown.
                if (firstRun == timerId) {
                    onCountdownFinish();
                }
            }
        }.start();

        // CONTROL DE ANUNCIOS INTERSTITIAL
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so the next exit has an ad ready
        // to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example after returning from
        // the detail screen; the countdown itself still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the timer and asks for confirmation through the
        // exit dialog.
        DialogCerrarRutina d1 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets the bar and label to the end state, stops the GIF, then plays the whistle and spoken
     * end cue, each gated by its own setting defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        //DETENER EL GIF
        gifImageView.stopAnimation();

        //SONIDO DE PITO
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only when the "pito" setting is on or missing.
            SoundPool.playWhistle(getApplicationContext());
        }
        //SONIDO DE VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.end);
            ttsManager.initQueue(tts);
        }
    }

    /**
     * Builds a new ad request each time, since a loaded interstitial is used up once shown.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false; the listener callbacks take no
     * action.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest1 = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                        }
                                    }
        );

    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner stays null if onCreate has not reached its lookup, hence the check here and
        // in the other lifecycle methods.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any countdown that is still ticking after the activity is gone, so it no longer
        // touches views.
        isCanceled = true;
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOGO DE CONFIRMACIÓN PARA SALIR DE LA RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation dialog inside the constructor, so callers only need to
         * create an instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close and continue
            // buttons, leaving the exercise paused until continue is pressed.
            dialog.setCancelable(true);

            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //SALIR Y VOLVER A LAS CLASES
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // ABRIR LA ACTIVIDAD DE LAS CLASES
                    Intent intent1 = new Intent(getApplicationContext(), Cl10Act.class);
                    // The class list screen is opened first, then the interstitial may be shown
                    // above it before this screen finishes.
                    startActivity(intent1);

                    // Check if the monthly subscription has been purchased.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The interstitial is shown only when the monthly flag is false; the inner
                        // reads of the other two flags do not affect the outcome.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //MOSTRAR EL ANUNCIO INTERSTITIAL
                        mInterstitialAd.show();
                    }
                    // Cancel flag stops any countdown before the dialog is dismissed and the
                    // activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown last, after all button listeners are attached.
            dialog.show();

        }
    }
}
