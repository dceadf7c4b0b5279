/*
 * Runs a 40-second lead-in countdown for one exercise, showing its GIF, title, a progress bar and
 * seconds left, and opens M2 when the count reaches zero. The pause, continue, info, share and
 * close controls all share the isPaused and isCanceled flags. Each timer tick checks those flags
 * and cancels itself, so stopping only needs the flag and resuming builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause when the screen is hidden and
 * resume on return. Subscription flags kept in a private preference file decide whether the banner
 * and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Shared by every handler: most controls stop the animation, and onStart and continue restart
     * it.
     */
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, used as the divisor when turning remaining milliseconds into
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    String ejercicio0Name;
    /**
     * Current exercise data, passed to the detail screen and spoken as a cue; ejercicio0Name is
     * the cue used when going back to M1.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /* adss variables */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Created in onCreate and then used by the timers and buttons for spoken cues.
     */
    private TTSManager ttsManager = null;

    /**
     * File holding the subscription flags, separate from the default preferences that hold the
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {/*devuele El objeto de preferencias para leer*/
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() { /*devuele El objeto de preferencias para escribir*/
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A flag that has never been saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean valor) {
        getPreferenceEditObject().putBoolean(itemId, valor).commit();
    }

    /**
     * isPaused stops the countdown but can be undone by continue; isCanceled marks that the screen
     * is being left, so onStop does not schedule a resume.
     */
    private boolean isPaused = false, isCanceled = false;

    /**
     * Last remaining time seen by an unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*boton info rutina*/
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the dialog opens stops the countdown from finishing and changing
                // screens while the dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno13(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        ImageView ej11 = (ImageView)findViewById(R.id.ejer11);
        // The five extra exercise icons in the shared layout are hidden on this screen.
        ej11.setVisibility(View.GONE);

        ImageView ej12 = (ImageView)findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);

        ImageView ej13 = (ImageView)findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);

        ImageView ej14 = (ImageView)findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);

        ImageView ej15 = (ImageView)findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        /*titulo*/
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory; if it cannot be read, the view stays
            // empty and the countdown runs anyway.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        /*imagen icono de Ejercicio*/
        ImageView imgTypeExercise = (ImageView)findViewById(R.id.ejer2);
        imgTypeExercise.setImageResource(R.drawable.ic_ejercicios);
        imgTypeExercise.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*imagen nivel de atleta*/
        ImageView imgTypeEntreno = (ImageView)findViewById(R.id.image);
        imgTypeEntreno.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGifName = ejercicioGif;
        final String finalVideoUrl = ejercicioVideo;
        LinearLayout buttonInfoejercicio = (LinearLayout) findViewById(R.id.info);
        buttonInfoejercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGifName);
                intent.putExtra("video", finalVideoUrl);
                startActivity(intent);
            }
        });


        /*banner*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
        // ad request is made; the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        /*tiempo cuenta atras*/
        final TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int durationIntro = Integer.parseInt("40");
        duration = durationIntro;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain the other way as progress falls.
        progressBar.setRotation( 180 );
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // time count down for 40 seconds,
        // with 100 miliseconds count down interval
        countDownTimer = new CountDownTimer(durationIntro * 1000, 100) {


            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    // A pause or cancel is noticed here on the next tick, within about 100 ms, and
                    // the timer stops itself.
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 turns milliseconds into a 0–100 scale: with duration
                    // 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it keeps the value from the last
                    // tick before the pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // The next step is M2, the same screen the "next" button opens.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which call finish(), this clears every activity in the
                // task.
                finishAffinity();
            }
        }.start();

        /*cerrar ejercicio*/
        ImageView buttonExitExercise = (ImageView)findViewById(R.id.buttonClose);
        buttonExitExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the countdown is paused; since ticks only check the
                // flag, it stops on the next tick.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*comprtir*/
        ImageView buttonShareExercise = (ImageView)findViewById(R.id.buttonShare);
        buttonShareExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not finish while the chooser or another
                // app is in front.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        /*rodar tiempo cuenta atras*/
        ImageView buttonPlayCountDown = (ImageView)findViewById(R.id.continuar);
        buttonPlayCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume before restarting, so a resume started by onStart also
                // speaks this cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of where the paused countdown stopped, e.g. 23400 ms left gives a new
                // 23.4-second timer.
                long timeRemaining2 = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any timer still running, so two timers never tick together.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress still uses the full duration as the base, so the bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's onFinish, this one reads "pito" and "voz".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*pausa tiempo cuenta atras*/
        ImageView buttonPauseCountDown = (ImageView)findViewById(R.id.pausa);
        buttonPauseCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag alone pauses the countdown; the running timer cancels itself on its
                // next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /*Entreno anterior*/
        ImageView buttonBefore = (ImageView)findViewById(R.id.left);
        buttonBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume for this closing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Going back opens M1 and speaks ejercicio0Name as its cue.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /*Entreno siguiente*/
        ImageView buttonAfter = (ImageView)findViewById(R.id.right);
        buttonAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flag handling as the back button, so the countdown cannot fire its own
                // switch to M2 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        /*publicidad add entre paginas*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial after each one is closed, so one is ready for the next exit.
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
        super.onStart();
        // Restarts the GIF after onStop stopped it; this also runs on the first start, right after
        // onCreate began the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the restart uses the same
            // timer and voice logic as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; one paused by the user or ended by navigation
        // stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed(){

        // Back does not leave directly; it asks through the close dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
     * never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back closes it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button3 = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task, then starts the C5N3E13 screen as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E13.class));
                    // As with the banner, only the monthly flag is checked: without it the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left so onStop does not set up a resume.
                    isCanceled = true;
                }
            });

            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the countdown stays paused until the
                    // play button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the banner trigger nothing
        // here.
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
        // The null check guards the banner calls here and in onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the screen is not in the foreground; onResume resumes
            // it.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
