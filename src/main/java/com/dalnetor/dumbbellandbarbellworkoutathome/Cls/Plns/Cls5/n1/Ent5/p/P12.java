/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from assets,
 * counts down 60 seconds with a progress bar, and on finishing plays a whistle and/or speaks the
 * name before opening M12. The pause, play, previous (M11), next (M12) and close controls talk to
 * the timer through the shared isPaused and isCanceled flags and the saved timeRemaining. Each
 * tick checks the flags and cancels itself, and play starts a new timer from the saved time.
 * onStop and onStart pause and later resume a running countdown. Subscription flags in a private
 * preferences file decide whether banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;




    /**
     * Last milliseconds-left value seen by a running tick; play restarts the countdown from it, so
     * it only changes while the timer runs unpaused.
     */
    private long timeRemaining = 0 ;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it without resuming
     * one the user paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick; once true, the next tick cancels the timer, so pausing costs at most
     * one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or exit, so onStop does not mark a countdown for
     * resuming.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; also the divisor for the progress value, so both timers must
     * use the same value.
     */
    private int duration;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both default
     * to on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;



    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that was never saved reads as false, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        if (getPreferenceObject().getBoolean(itemSKU, false))
            return true;
        else
            return false;
    }
    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemSKU, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the recreation a rotation would cause, which would rebuild
        // the timer from 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Every control that leaves the countdown or opens something over it stops the GIF
                // and sets isPaused; the countdown stays stopped until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno5 dialogInfoClases = new DialogInfoClases5Nivel1Entreno5 (P12.this);

            }
        });



        // Name spoken when the user goes back to the previous step through the left button.
        ejercicio0Name = getResources().getString(R.string.z33);

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView tituloClase = (TextView) findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be read, the IOException is caught, no bytes are set and the
            // animation is not started; the rest of the screen still loads.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer12);
        ejercicio8.setImageResource(R.drawable.ic_ejercicios);
        ejercicio8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjer = (ImageView) findViewById(R.id.image);
        imagenEjer.setImageResource(R.drawable.clases_05);


        // Final copies that the info listener below captures and sends as the "titulo", "desc",
        // "gif" and "video" extras to DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks just hide it again. Otherwise the banner is loaded, whatever the other two flags
        // hold.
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



        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt( "60" );
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P12.this);

        //Milliseconds
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. The shown seconds are whole seconds rounded down: 59999 ms shows 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales remaining time to 0..100 by dividing by duration*10. With duration 60
                    // the divisor is 600: 60000 ms gives 100, 30000 gives 50, 599 gives 0. The bar
                    // is rotated 180 degrees, so it empties in the other direction.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((progress));
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Stops this timer once a flag is set. The last remaining time stays in
                    // timeRemaining because it is only written on unpaused ticks.
                    cancel();
                }
            }

            // Runs only if no tick saw a flag set. It plays the cues, empties the bar and hands
            // over to M12. finishAffinity closes this task's activities, so back does not return
            // to this step.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String descripcion = ejercicioName;
                    ttsManager.initQueue(descripcion);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);

                finishAffinity();


            }

        }.start();







        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ok) {


                // The dialog shows itself from its constructor; the reference is not used
                // afterwards.
                DialogCerrarRutina dialogAviso = new DialogCerrarRutina(P12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resumes from a pause, and is also clicked from onStart to resume after onStop. Any old
        // timer is cancelled first, so at most one keeps ticking. The new one runs for
        // timeRemaining but keeps dividing by the full duration, so the bar picks up where it
        // stopped.
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)) {
                    String descripcion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descripcion);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is still 0 and the new timer has no time
                // to count.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be made in
                // both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((progress));
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String descripcion = ejercicioName;
                            ttsManager.initQueue(descripcion);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        P12.this.overridePendingTransition(0, 0);

                        finishAffinity();


                    }
                }.start();
            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The voice cue follows the pause itself; the timer stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String descripcion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descripcion);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the running timer on its next tick. finish() then
                // closes only this screen, unlike onFinish, which closes the whole task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descripcion = ejercicio0Name;
                    ttsManager.initQueue(descripcion);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of this step: the timer is stopped through the flags and M12
                // opens straight away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String descripcion = ejercicioName;
                    ttsManager.initQueue(descripcion);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        // The unit id comes from resources. The listener loads a new ad each time one is closed,
        // so the next exit has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }






    /**
     * The GIF restarts on every start, including the first, even if the user had paused before
     * leaving.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so that the resumed timer's own run does not trigger another
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. A paused, cancelled or exiting screen
        // stays as it is, and the timer is cancelled at once rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the close dialog and pauses, and the user then
     * chooses to exit or keep going.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogAviso = new DialogCerrarRutina(P12.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit dialog in its constructor, so creating one is enough to display
     * it. It reads and changes the activity's ads, preferences and isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialogAviso = new Dialog(context);
            dialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close and continue
            // buttons; the step stays paused until play is pressed.
            dialogAviso.setCancelable(true);
            dialogAviso.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogAviso.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogAviso.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogAviso.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogAviso.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ok) {

                    dialogAviso.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ok) {

                    // Clears this task and opens C5N1E5. isCanceled is then set so onStop does not
                    // mark the countdown for resuming.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E5.class));


                    // As with the banner, only the monthly flag decides: if it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ok) {

                    dialogAviso.dismiss();

                }
            });

            dialogAviso.show();

        }


    }


    private void setUpBottomBanner() {
        // Requests from the listed device id are marked as test requests by the ad library.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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


    /**
     * Banner pause and resume follow the activity's own lifecycle. The null check covers calls
     * made before onCreate has assigned the view.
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


    @Override
    public void onDestroy() {
        // Releases the banner's resources; the interstitial and the TTS manager are not released
        // here.
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }



    /**
     * Builds a request with the same test-device id and loads it into the shared interstitial. It
     * is called once from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



}
