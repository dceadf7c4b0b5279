/*
 * Runs a single timed giant-set exercise screen: it shows the exercise GIF and name, counts down
 * 35 seconds with a text readout and progress bar, and then moves on to the following rest screen.
 * All the timers share the isPaused, isCanceled and timeRemaining fields, so the pause, continue,
 * info, share, close and navigation buttons and the lifecycle callbacks steer one countdown. The
 * continue button replaces the timer with a new one that starts from the last recorded remaining
 * time. Voice cues and the whistle depend on flags in the default preferences, and the banner ad
 * depends on subscription flags in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; both timers use it to scale progress, and the first timer runs
     * for duration*1000 ms.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioNext;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Any timer stops itself on its next tick once either flag is true; isCanceled marks that the
     * screen is being left rather than paused.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, which is where the continue button restarts the
     * countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in their own private preference file, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a subscription id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }



    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        ejercicioNext = getResources().getString(R.string.man_m3_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        /**
         * GifImageView - Gif
         */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The GIF is read from the app assets; if reading fails the exception is ignored, the
            // view stays empty and the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        ImageView com_ej = (ImageView) findViewById(R.id.ejer6);
        com_ej.setImageResource(R.drawable.ic_tool_8);



        LinearLayout layout_info = (LinearLayout) findViewById(R.id.info);
        layout_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /**
                 * GifImageView - Gif
                 */
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel on its next tick; because the
                // flag is set before onStop runs, coming back from the detail screen does not
                // resume the timer, and the user has to press continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this,DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                MainActivity6.this.startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 35 seconds; the progress formula below depends on this value.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * GifImageView - Gif
                 */
                gifImageView.stopAnimation();
                isPaused = true;

                // Creating the dialog object is enough, because its constructor builds and shows
                // the dialog.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity6.this);
            }
        });



        /**
         * Pagos
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Whether the banner loads depends only on the monthly flag; when it is set, the nested
        // checks leave the banner hidden in every case.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }




        ImageView buttonGo = (ImageView) findViewById(R.id.continuar);
        // Resumes a paused countdown by replacing the timer with a new one built from
        // timeRemaining, and announces the resume if voice is enabled.
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * GifImageView - Gif
                 */
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;



                // Cancels any previous timer first so two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel does not stop the timer at once; it stops on the next
                        // tick, up to 100 ms later, without changing the display.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Maps the remaining time onto 0 to 100: with duration 35, 35000 ms
                            // gives 35000/350 = 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (10*duration));

                            progressBar.setProgress(progress);
                            // Stored only while running, so after a pause it holds the last value
                            // shown.
                            timeRemaining = millisUntilFinished;

                        } else cancel();
                    }


                    @Override
                    public void onFinish() {
                        // Runs only when the timer reaches zero without being cancelled first.
                        onCountdownFinish();
                    }
                }.start();
                // The voice preference defaults to on when it has never been set; ttsManager is
                // assigned later in onCreate, before any click can reach this code.
                if (sharedPref.getBoolean("voz", true)) {
                    String string;
                    string = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(string);
                }

            }

        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * GifImageView - Gif
                 */
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string;
                    string = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(string);
                }
                // Only pauses; nothing moves to another screen, and continue resumes from
                // timeRemaining.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Both flags are set so the timer stops for good before the activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string;
                    string = getResources().getString(R.string.pausa) + ejercicioName;

                    ttsManager.initQueue(string);
                }

                //GoPause
                Intent myIntent = new Intent(MainActivity6.this, Pause_6.class);
                MainActivity6.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string;
                    // Announces the pause followed by the name of the following exercise, the same
                    // cue that onCountdownFinish gives.
                    string = getResources().getString(R.string.pausa) + ejercicioNext;

                    ttsManager.initQueue(string);
                }

                //GoPause
                Intent myIntent = new Intent(MainActivity6.this, Pause_7.class);
                MainActivity6.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                /**
                 * GifImageView - Gif
                 */
                gifImageView.stopAnimation();
                // The dialog is shown by its constructor; the countdown pauses while it is open
                // and stays paused after it is dismissed.
                isPaused = true;
                }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * GifImageView - Gif
                 */
                gifImageView.stopAnimation();
                // Pauses the countdown before the share chooser opens, so the exercise does not
                // run on while the app is in the background.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the progress shrinking from 100 to 0 is drawn from
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text-to-speech is started here; the click handlers and onCountdownFinish use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created, with ticks every 100 ms;
        // later timers come only from the continue button.
        countDownTimer = new CountDownTimer(duration*1000, 100) { // adjust the milli seconds here

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (10*duration));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else cancel();
            }


            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        /**
         * GifImageView - Gif
         */
        gifImageView.startAnimation();
        // Restarts the countdown by clicking continue programmatically, so the timer is rebuilt
        // from timeRemaining in the same way as a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one the user had
        // already paused stays paused after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        /**
         * GifImageView - Gif
         */
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation through the
        // close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        /**
         * GifImageView - Gif
         */
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Ends the exercise: clears the bar, gives the whistle and voice cues if they are enabled, and
     * then replaces this screen with the following rest screen.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        // The whistle preference, like the voice one, defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String string;
            string = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(string);
        }

        //GoPause
        Intent myIntent = new Intent(MainActivity6.this, Pause_7.class);
        MainActivity6.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Load bottom banner ad
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad loads; the listener
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whether or not an ad is loaded, so the AdView
        // lifecycle calls are forwarded in both cases.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Dialog Salir RUTINAS
     */

    private class DialogCerrarRutina {
        /**
         * Builds a borderless dialog with a transparent background and shows it at once; the
         * caller keeps no reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by Back or an outside tap, which leaves the
            // countdown paused just as the two dismiss buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView no = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops any running timer on its next tick, so
                    // onCountdownFinish cannot fire after the routine list has opened.
                    isCanceled = true;

                    Intent myIntent = new Intent(getApplicationContext(), Clase3ActivityNivel_3.class);
                    startActivity(myIntent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the continue
            // button on the screen is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
