/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a number and a progress bar, and then
 * moves on to the M14 screen. Two flags, isPaused and isCanceled, are shared by every button, by
 * the lifecycle callbacks and by the timer, and any action that sets one makes the running timer
 * cancel itself on its next tick. The Continue button is the only path that clears both flags and
 * starts a new timer from the last remaining time. onStop and onStart use resumeOnStart to carry a
 * running countdown across leaving the screen, and ads appear only when a stored monthly
 * subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Passed as the test-device id in each AdRequest built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds. It also scales the progress value, so the bar keeps the same 0
     * to 100 range whatever the length.
     */
    private int duration;
    /**
     * Set by every button that pauses, and read by both timers on each tick and by onStop.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog, so onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time Continue runs, and onStop cancels whichever timer is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only while the countdown was running, and used up once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Speaks the exercise names and the pause and continue prompts when the "voz" preference is
     * on.
     */
    private TTSManager ttsManager = null;

    // OBTENER PREFERENCIAS ACTIVIDAD
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any item never saved, so a fresh install counts as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotating the device never recreates the activity during the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Buton Info Rutina
        ImageView infoClasesEjercicio = findViewById(R.id.buttonInfoClases);
        // Opening the routine info dialog stops the GIF and pauses the countdown, which then needs
        // Continue to resume.
        infoClasesEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P14.this);
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////DATOS DEL EJERCICIO//////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////
        ejercicio0Name = getResources().getString(R.string.z95);
        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";

        //////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////// DAR DATOS A LA VISTA ////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////

        ///////TITULO
        TextView textView2 = findViewById(R.id.titulo);
        textView2.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory as a byte array before GifImageView decodes
            // it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ///////IMAGEN UI
        ImageView imageView1 = findViewById(R.id.ejer14);
        imageView1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colours with the red tint.
        int colorc = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        imageView1.setColorFilter(colorc, PorterDuff.Mode.SRC_IN);

        // IMAGEN ENTRENAMIENTO
        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_06);

        //////////////////////////////////////////////////////////////////////////////////////////
        /////////// BUTON INFO EJERCICIO =============================================/////////
        ///////////////////////////////////////////////////////////////////////////////////////////
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF file name and video id
                // under the keys "titulo", "desc", "gif" and "video". The countdown stays paused
                // after returning until Continue is pressed.
                Intent toDesc = new Intent(P14.this, DetailActCls.class);
                toDesc.putExtra("titulo", titu);
                toDesc.putExtra("desc", des);
                toDesc.putExtra("gif", gif);
                toDesc.putExtra("video", video);
                startActivity(toDesc);
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////// ANUNCIOS BANNER///////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch. When it is true, the banner is hidden and no
        // ad is requested. When it is false, setUpBottomBanner loads an ad whatever the biyearly
        // and yearly flags hold.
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

        //////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////// TEMPORIZADOR ////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" switch for the whistle and the "voz" switch for
        // speech, and each counts as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the shrinking fill drains from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Set up once here and shared by every spoken prompt on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms across duration * 1000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause or exit flag makes the timer cancel itself here. timeRemaining keeps the
                // last tick's value for resuming.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // set timer
                    textView.setText("" + ((millisUntilFinished / 1000)));
                    // fill progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Read when the timer finishes, so a setting changed during the countdown still
                // takes effect.
                boolean playSound = sharedPref.getBoolean("pito", true);
                if (playSound) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                boolean voc = sharedPref.getBoolean("voz", true);
                if (voc) {
                    String text = ejercicioName;
                    // Announces the current exercise name as the screen hands over to M14.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);


                Intent siguienteSerie = new Intent(P14.this, M14.class);startActivity(siguienteSerie);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from M14 does not return here.
                finishAffinity();

            }
        }.start();

        //////////////////////////////////////////////////////////////////////////////////////////
        /////////// BUTON DE CERRAR======================================================/////////
        ///////////////////////////////////////////////////////////////////////////////////////////

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown stays paused even if
                // the dialog is dismissed, until Continue is pressed.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////
        /////////// =======================BUTON DE COMPARTIR=================================/////////
        ///////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the chooser closes, because onStop skips arming
                // resumeOnStart when isPaused is already true.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wraps the plain-text send intent in the system chooser titled "Share with".
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////
        //////// BOTON CONTINUAR======================================================////////
        //////////////////////////////////////////////////////////////////////////////////////////
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue prompt, also when onStart triggers this button from code.
                boolean voc = sharedPref.getBoolean("voz", true);
                if (voc) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer so that two timers never update the label at the same
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. For example, a pause at 23400 ms resumes showing 23 s
                // with progress 58, from 23400 / 400.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            // set timer
                            textView.setText("" + ((millisUntilFinished / 1000)));
                            // fill progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer, this finish path follows the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        boolean playSound = sharedPref.getBoolean("pito", true);
                        if (playSound) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // Same hand-off as the first timer: it goes to M14 with no transition and
                        // closes the activities that share the affinity.
                        Intent siguienteCi = new Intent(P14.this, M14.class); startActivity(siguienteCi);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////// ================BOTON PAUSA================//////////
        //////////////////////////////////////////////////////////////////////////////////////////

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The timer cancels itself on its next tick, and Continue
                // resumes from the last recorded timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voc = sharedPref.getBoolean("voz", true);
                if (voc) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });
        //////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////// ================BOTONES NAVEGABLES IZQ DER================//////////
        //////////////////////////////////////////////////////////////////////////////////////////

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown and keeps onStop from arming a resume
                // while this screen finishes.
                isPaused = true;
                isCanceled =true;
                boolean voc = sharedPref.getBoolean("voz", true);
                if (voc) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to M13 and finishes only this activity, unlike the timer, which calls
                // finishAffinity.
                Intent siguienteDia = new Intent(P14.this, M13.class); startActivity(siguienteDia);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                boolean voc = sharedPref.getBoolean("voz", true);
                if (voc) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips ahead by hand to M14, the same screen the timer reaches when it runs out.
                Intent siguienteSerie = new Intent(P14.this, M14.class); startActivity(siguienteSerie);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////
        ////////////// ========================== NEW ANUNCIO INTERSTICIAL ================ //////
        //////////////////////////////////////////////////////////////////////////////////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String fullId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(fullId);
        mInterstitialAd.isLoaded();

        // cargar anuncio interstisial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // When the user returns, onStart runs after the earlier onStop and before onResume.
        super.onStart();
        // Restarts the animation on every return to the screen. A countdown paused by onStop
        // resumes; one the user paused stays stopped until Continue is pressed.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so resuming clears both flags, restarts from
            // timeRemaining and speaks the continue prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume. After a user pause or an exit,
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the countdown stays paused until the
        // user exits or presses Continue.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //////////////////////////////////////////////////////////////////////////////////////////
    ////=======================      DIALOG CERRAR EL TEMPORIZADOR          =================////
    //////////////////////////////////////////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        /**
         * Builds, wires up and shows the dialog inside the constructor. Callers do not keep the
         * instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it like the close and continue
            // buttons, and none of these restart the countdown.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase6Nivel3Entreno22 and marks the countdown cancelled, then dismisses
                    // this dialog and finishes the activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
                    // The interstitial is shown only when the monthly flag is false. When the flag
                    // is true, nothing more runs in this block.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show(); }
                    // Set before finish so that onStop does not arm resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, so the user still has to press the screen's
                    // Continue button to resume.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////  ANUNCIOS BANNER ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    private void requestNewInterstitial() {
        // Each request carries the test-device id. loadAd fetches in the background, and the exit
        // dialog shows the ad later.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate, when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so loading or closing the banner changes nothing else
        // on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the banner, which is set in onCreate whether or not
        // it is shown.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
