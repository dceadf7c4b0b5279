/*
 * Runs one timed exercise screen. It shows the exercise title, an image and an animated GIF read
 * from assets, then counts down 25 seconds with a text readout and a progress bar. The isPaused
 * and isCanceled flags are shared by every button and by the timer callbacks. Buttons only set the
 * flags, and the next tick cancels the running timer while timeRemaining keeps the last value
 * shown, so the continue button can build a fresh timer from that value. Spoken cues and the
 * whistle are gated by switches in the default preferences, while subscription flags in a separate
 * preference file decide whether the banner and the exit interstitial appear. Closing or pressing
 * back opens DialogCerrarRutina, whose exit button returns to Clase6Nivel1Entreno8, and the left
 * arrow replaces this screen with P15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Stays null until near the end of onCreate; the click listeners that use it can only run
     * after onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, pause, share, close and back actions; while true, the next timer
     * tick cancels the timer instead of updating the views.
     */
    private boolean isPaused;
    /**
     * Also stops the timer on its next tick; unlike isPaused, it is set when the user leaves the
     * screen through the left arrow or the dialog's exit button.
     */
    private boolean isCanceled;
    /**
     * Exercise length in seconds. It scales both the first timer (duration * 1000 ms) and the
     * progress formula (millis / (duration * 10)).
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick,
     * and the continue button restarts from it.
     */
    private long timeRemaining;
    /**
     * Replaced by a new instance on each press of the continue button; onDestroy cancels whichever
     * instance is current.
     */
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences, read for the "voz" and "pito" switches. This is a different
     * store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * The four exercise strings are set once in onCreate and copied into the detail screen's
     * intent.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the private preference file that holds the boolean subscription flags, keyed by the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so every save commits on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
//*************************************************************************************************//
// CONTROL
//*************************************************************************************************///
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown; the countdown
                // resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(M15.this);
            }
        });

//*************************************************************************************************//
// VARIABLES
//*************************************************************************************************///
        ejercicioName =getResources().getString(R.string.z37);
        ejercicioDesc =getResources().getString(R.string.Desc_z37);
        ejercicioGif ="z37.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo ="rOmAC7jScvU";
        //*************************************************************************************************//
// NOMBRE
//*************************************************************************************************////
        String titulo = ejercicioName;
        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(titulo);
//*************************************************************************************************//
// IMAGEN
//*************************************************************************************************///

        int Img;
        Img=R.drawable.clases_06;
        ImageView imagenTemplate = (ImageView) findViewById(R.id.image);
        imagenTemplate.setImageResource(Img);
//**************************//
// GIF
//**************************//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            String gif = ejercicioGif;
            // Reads the whole asset into memory so the GIF view can decode it from bytes; the
            // bytes must be set before startAnimation.
            stream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
//**************************//
// VER DETALLE EJERCICIO
//**************************//
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout ver = (LinearLayout) findViewById(R.id.info);
        ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the GIF and the countdown before opening the detail screen, which
                // receives the four strings under the keys titulo, desc, gif and video.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);

            }
        });
//************************************************************************************************//
// INSTRUMENTOS
//************************************************************************************************////
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        // Only the ejer8 slot gets a tool icon on this screen.
        ejer8.setImageResource(R.drawable.ic_tool_8);
//************************************************************************************************//
// SETTINGS
//************************************************************************************************////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Starting state: running, not canceled, 25 seconds, with nothing remaining until the
        // first tick stores a value.
        isPaused = false;
        isCanceled = false;
        duration = Integer.parseInt("25");
        timeRemaining = 0;
//************************************************************************************************//
// OCULTAR IMAGENES SOBRANTES
//************************************************************************************************////
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // The layout's slots ejer9 to ejer15 are hidden because this exercise uses a single tool
        // icon.
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
//************************************************************************************************//
// BANNER
//************************************************************************************************////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // GONE removes the banner from the layout, and no ad is requested at all for
            // subscribers.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
//************************************************************************************************//
// CONTINUAR
//************************************************************************************************////
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the GIF and clears both flags before the new timer starts, so its first
                // tick is not canceled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer first so that two timers never both drive the text, the
                // progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the stored remainder: after a pause at 12,500 ms left, the new timer
                // runs 12,500 ms in 100 ms steps. If no unpaused tick ever ran, timeRemaining is
                // still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps milliseconds left to a 0 to 100 scale: with duration 25 the
                            // divisor is 250, so 12,500 ms left gives 50 and 25,000 gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue plays only when the "voz" switch is on; the default is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);

                }

            }
        });
//************************************************************************************************//
// PAUSA
//************************************************************************************************////
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The GIF stops at once, while the countdown stops on its next tick, which is at
                // most one 100 ms interval later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);

                }

                isPaused = true;
            }
        });
//************************************************************************************************//
// SIGUIENTE ENTRENAMIENTO
//************************************************************************************************////
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself before this screen
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cd = getResources().getString(R.string.pausa);

                    String ejer = ejercicioName;

                    // Speaks the pausa string followed by the exercise name, with no separator
                    // added between them.
                    ttsManager.initQueue(cd + ejer);

                }
                // Opens P15 without a transition animation and finishes this screen, so back does
                // not return here.
                Intent p1 = new Intent(M15.this, P15.class);
                startActivity(p1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//************************************************************************************************//
// ANTERIOR ENTRENAMIENTO
//************************************************************************************************////
        ImageView right = (ImageView) findViewById(R.id.right);
        // The right arrow is hidden on this screen and has no listener.
        right.setVisibility(View.GONE);
//************************************************************************************************//
// BOTON CERRAR
//************************************************************************************************////
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the reference is not used after
                // that.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
                // Closing also pauses the timer. In the dialog, only the exit button cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//************************************************************************************************//
// SHARE SOCIAL
//************************************************************************************************////

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the workout, then offers a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
//************************************************************************************************//
// TEMPORIZADOR
//************************************************************************************************////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the bar's direction on screen as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after every listener has been registered; the listeners read the field only when
        // clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run lasts duration * 1000 = 25,000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. It sets isPaused or isCanceled, and the
                // next tick cancels the timer while timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 12,999 ms left shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Same scale as in the continue button's timer: 2,500 ms left gives 10.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the first timer and every timer built by continue end in the same method.
                onCountdownFinish();
            }
        };
        countDownTimer.start();
//************************************************************************************************//
// ANUNCIOS
//************************************************************************************************////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user leaves through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start of the activity, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible; the countdown itself is not touched here.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, just as the close
        // button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets the bar to 0 and shows the end text whatever the last tick displayed, then plays the
     * whistle if "pito" is on and speaks the end string if "voz" is on. Both switches default to
     * on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String hecho = getResources().getString(R.string.end);
            ttsManager.initQueue(hecho);

        }
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener overrides are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity, even when it was hidden for
        // subscribers.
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
        // Cancelling here stops any further ticks from updating views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    /**
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
//*************************************************************************************************//
// SALIR DEL ENTRENAMIENTO
//*************************************************************************************************////

    private class DialogCerrarRutina {
        /**
         * A cancelable dialog with no title and a transparent window background, so only the drawn
         * content of dialog_cerrar_rutina is visible.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the same task,
                    // then Clase6Nivel1Entreno8 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                    // Interstitial only for users without any subscription
                    if (!(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                        mInterstitialAd.show();
                    }
                    // Set after leaving so that a timer still alive stops on its next tick.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the dialog goes away and the workout stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
