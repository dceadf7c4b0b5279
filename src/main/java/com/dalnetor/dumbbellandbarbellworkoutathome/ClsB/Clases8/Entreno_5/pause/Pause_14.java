/*
 * Shows a 60-second countdown screen before the next exercise, with the exercise title, an
 * animated GIF loaded from assets, a progress bar and spoken prompts. A CountDownTimer ticks every
 * 100 ms, updating the seconds text, the progress bar and timeRemaining. The buttons and lifecycle
 * callbacks never stop the timer directly: they set the shared isPaused and isCanceled flags, and
 * the running timer cancels itself on its next tick. Continuing builds a new timer from
 * timeRemaining. When a timer finishes, it optionally whistles and speaks, then opens
 * MainActivity14. Ads are shown unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * ejercicioName is the title and is spoken when moving forward; ejercicio0Name is spoken when
     * moving back. Both are loaded from the same string resource in onCreate.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; it also scales the progress value in every tick.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran, starting at 0; continuing restarts the
     * countdown from this value, so up to one 100 ms interval can be repeated.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Shared by all the timers and click handlers; a true value makes the next onTick cancel its
     * own timer.
     */
    private boolean isPaused, isCanceled;
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Subscription flags are kept in this named store, apart from the default preferences that
     * hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the same value as Context.MODE_PRIVATE, so this reads the same file the editor
        // below writes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the user is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        isPaused = false;
        isCanceled = false;

        ejercicio0Name = getResources().getString(R.string.barra_m8_12);
        ejercicioName = getResources().getString(R.string.barra_m8_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_12);
        ejercicioGif = "barra_m8_12.gif";
        ejercicioVideo = "vxIsSxTHJj0";

        TextView textViewTitulo = (TextView)findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. If it cannot be opened or read, the
            // IOException is ignored, and the screen runs without an animation.
            byte[] bytes  = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView bolaEjer = findViewById(R.id.ejer14);
        bolaEjer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the marker for this exercise red with SRC_IN, so only the icon's opaque pixels
        // take the color.
        bolaEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag before leaving also keeps onStop from scheduling an automatic
                // resume, so the countdown stays paused until continuar is pressed.
                isPaused = true;
                final Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden whatever the biyearly and yearly flags hold, since the nested checks set the same
        // GONE state.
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

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // The "pito" and "voz" settings are read from the default preferences on each use, so a
        // change made elsewhere takes effect on the next check.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 60 seconds; millisInFuture below becomes 60 * 1000 = 60000 ms.
        int duracion = Integer.parseInt("60");
        duration = duracion;

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration*1000; //tiempo total
        long countDownInterval = 100; //intervalos del temporizador

        ImageView infoTimerView = findViewById(R.id.buttonInfoClases);
        infoTimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the dialog is built, so the timer stops on its next tick.
                isPaused = true;
                DialogInfoClases8 dialogInfo = new DialogInfoClases8(Pause_14.this);
            }
        });

        /******************** TIMER *****************************************************************/

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel from any handler takes effect here, within one 100 ms
                // interval, without a direct cancel() call from that handler.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    //mostrar el tiempo
                    textView.setText("" + millisUntilFinished / 1000);
                    //progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The progress value is millisUntilFinished / (duration * 10). With duration
                    // 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives
                    // 0. The seconds text uses integer division, so 59999 ms shows 59.
                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause it keeps the last tick's value
                    // for continuar to resume from.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if no tick has cancelled the timer. Each sound cue is skipped only when
            // its preference has been set to false, since a missing key defaults to on.
            public void onFinish() {
                /**********************notificacion con pito*************************************/
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                /**********************texto a voz***********************************************/
                if (sharedPref.getBoolean("voz", true) == true) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this,  MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() also finishes the activities below this one in the task that
                // share its affinity, not just this screen.
                finishAffinity();

            }
        }.start();

        /****************** PULSAR BOTON CERRAR **************************************************/

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cerrar ventana
                final DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so returning from it leaves the countdown
                // paused.
                isPaused = true;

                String urlApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urlApp);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        for (int i=0; i<1; i++) {
            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            // Resumes from timeRemaining with a fresh timer, because a timer that cancelled itself
            // in onTick is not restarted. The voice cue is spoken first, and both flags are
            // cleared so the new timer's ticks run.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**************************ttstext a voz***************************************************/
                    if (sharedPref.getBoolean("voz", true) == true) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    long millisInFuture = timeRemaining;
                    long countDownInterval = 100;

                    // Cancels any timer still running before replacing it, so that two timers can
                    // never both reach onFinish and open the next screen twice.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer. It writes the same
                    // timeRemaining, so continuar can be pressed again after a later pause.
                    countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();

                            } else {
                                textView.setText("" + millisUntilFinished / 1000);
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;
                            }
                        }

                        // Like the first timer, this one follows the "pito" and "voz" preferences.
                        public void onFinish() {
                            /**************************** texto a voz *****************************************************/

                            if (sharedPref.getBoolean("pito", true) == true) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String texto = ejercicioName;
                                ttsManager.initQueue(texto);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_14.this,  MainActivity14.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });
        }

        for (int i=0; i<1; i++) {
            ImageView pausar = (ImageView) findViewById(R.id.pausa);
            pausar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only stops the GIF and sets the flag; the timer cancels itself on its next
                    // tick and leaves timeRemaining for continuar.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    /**************************ttstext a voz***************************************************/
                    if (sharedPref.getBoolean("voz", true) == true) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });
        }


        for (int i=0; i<1; i++) {
            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are set so the running timer cancels itself instead of finishing
                    // and opening MainActivity14 after this screen is gone.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true) == true) {
                        String texto = ejercicio0Name;
                        ttsManager.initQueue(texto);
                    }

                    Intent intent = new Intent(Pause_14.this,  MainActivity13.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finish() closes only this activity, unlike the timer's finishAffinity().
                    finish();
                }
            });
        }

        ImageView right = (ImageView)findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Skips the rest of the countdown. The destination is the same as when the timer
                // finishes, but no whistle plays and only this activity is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true ) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /************************************************ ANUNCIOS ********************************************************************/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial after one is closed, so a later show() has an ad to
                // use.
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial now, so it can be ready by the time the close dialog's exit
        // button calls show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF, which onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continuar, so that the same path runs as for a manual resume,
            // including its voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. A pause made by a button leaves
        // resumeOnStart false, so it stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the close dialog instead of leaving directly, and pauses the countdown while
        // it is open.
        final DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /****************************************************** ANUNCIOS *******************************************************************************/

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call builds a new request and reloads the same InterstitialAd object.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // Called only from onCreate, when the monthly flag is false. The listener is set after
        // loadAd() and has empty callbacks.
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
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Keeps the banner's lifecycle in step with the activity; the null check guards
            // against the view lookup returning null.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /****************************************************** DIALOGO CERRAR RUTINA *******************************************************************************/

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor, so callers only create an instance. It
         * has no title, a transparent window background, and can be dismissed with back or by an
         * outside tap.
         */
        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes only the dialog; isPaused stays true, so the countdown remains paused
                    // until continuar is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine screen is started, and this activity is finished below.
                    final Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno5.class);
                    // Opens the routine screen before this activity finishes, so it is what the
                    // user returns to.
                    startActivity(intent);

                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // show() is called only when the monthly flag is false; the biyearly and
                        // yearly reads above do not change this outcome.
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so onStop will not schedule a resume and
                    // any timer still running stops on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
