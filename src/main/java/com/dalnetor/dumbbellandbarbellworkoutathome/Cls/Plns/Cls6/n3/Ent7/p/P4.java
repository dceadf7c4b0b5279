/*
 * Runs one timed exercise step of a workout. It shows the exercise title and its animated gif,
 * then counts down 35 seconds with a number readout and a progress bar. When the count ends it
 * plays a whistle and/or speaks the exercise name, as the user settings allow, and then opens M4.
 * The flags isPaused and isCanceled are shared by the timers and the buttons: an action sets a
 * flag, the running timer cancels itself on its next tick, and timeRemaining keeps the point where
 * a later resume restarts. onStop and onStart pause and resume the count on their own, and the
 * banner and interstitial ads are used only when none of the three subscription flags is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Added as a test device to each ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * onCreate looks up ejer11 to ejer15 and hides them.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15,ejer8,ejer9,ejer10;

    /**
     * ejercicio0Name is spoken only when the left button moves back to M3. ejercicioName is the
     * title and is spoken on finish or when moving right.
     */
    String ejercicio0Name, ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Created and initialised in onCreate. Each spoken prompt goes through initQueue.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It also sets the progress scale, because a tick divides
     * by duration*10.
     */
    private int duration;

    /**
     * Each running timer checks these two flags on every tick. While either one is true, the next
     * tick cancels that timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by an unpaused tick. The continue button restarts from it, so a
     * resume can lose up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * Holds the timer that is running now, so the continue button can cancel it before it starts a
     * new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stops a timer that was running. onStart reads it to resume the
     * count.
     */
    private boolean resumeOnStart = false;


    /**
     * Shared preference file that holds the subscription flags. The whistle and voice settings are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so the ads stay on until a subscription flag
     * has been saved.
     */
    public boolean getSubscribeItemValueFromPref(String productName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productName, false);
    }

    /**
     * commit() writes the value synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String productName, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productName, val).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the gif and setting isPaused freezes the step while the info dialog is
                // open. It resumes only through the continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(P4.this);
            }
        });

        /*--------------------------------------- Variables ----------------------------------------*/

        ejercicio0Name = getResources().getString(R.string.z32);
        // Title and description come from string resources. The gif and video values below are
        // passed as plain strings to the detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        /*-------------------------------- Reset Ejer Bar ------------------------------------*/

        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        /*-------------------------------- Cargar Datos al Título ----------------------------*/

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*------------------------------------ Cargar Gif ------------------------------------*/

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole gif asset into memory. If the open or read fails, the gif view is
            // left empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the gif the screen still works
        }

        /*----------------------------------- Ejer Bar ---------------------------------------*/

        final ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);

        ejer4.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN replaces the icon's colour with red and keeps its shape.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        /*---------------------------------------------------------------------------------------*/

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses the step and opens DetailActCls, passing title, description, gif file name and
        // video value as the extras titulo, desc, gif and video.
        LinearLayout e1 = (LinearLayout) findViewById(R.id.info);
        e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        /*--------------------------- Anuncios Admob ------------------------*/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Checks the monthly, biyearly and yearly flags in turn. If any of them is true, the
        // banner is hidden and no banner ad is requested. Only when all three are false is
        // setUpBottomBanner called.
        Boolean item = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (item == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            Boolean item1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (item1 == true) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                Boolean item2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (item2 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        /*-------------------------------------------CountedDown------------------------------------------*/

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The keys "pito" (whistle) and "voz" (voice) are read from here. Both default to true
        // when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step always lasts 35 seconds.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // 35 × 1000 = 35000 ms in total, with a tick every 100 ms.
        final int millisecondsUntilFinished = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisecondsUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A tick shows the time only while nothing has paused or cancelled the step.
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The progress divides by duration*10 = 350, so 35000 ms gives 100 and 17500
                    // ms gives 50, shown as "17" because of integer division, and the value falls
                    // to 0 at the end.
                    int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Saved on each unpaused tick so a resume can start from here.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause stops this timer. A paused timer therefore
                    // never reaches onFinish.
                    cancel();
                }
            }

            // Plays the whistle and speaks the title only when their settings allow. It then sets
            // the bar to empty and moves on to M4.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // overridePendingTransition(0, 0) turns off the switch animation. finishAffinity
                // closes this activity and the ones below it in the task that share its affinity,
                // so pressing back on M4 does not return here.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /*---------------------------------------- Boton Cerrar -------------------------------------------*/

        ImageView cerrarAccount = (ImageView) findViewById(R.id.buttonClose);
        cerrarAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close-workout dialog and pauses the countdown. The dialog's exit
                // button is the one that finishes the workout.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        /*---------------------------------- Share App -----------------------------------------------*/

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;


                // Sends a fixed plain-text message through the system share chooser, after pausing
                // the step.
                Intent MyIntent = new Intent(android.content.Intent.ACTION_SEND);
                MyIntent.setType("text/plain");
                String Mybody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                MyIntent.putExtra(android.content.Intent.EXTRA_TEXT,Mybody);
                startActivity(Intent.createChooser(MyIntent, "Share with"));
            }
        });

        /*--------------------------------------- Boton Continuar ----------------------------------------*/

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //unpause
                if (sharedPref.getBoolean("voz", true)) {
                    // Says the resume prompt only when voice is enabled.
                    final String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

                // The old timer is cancelled below. This one carries on from timeRemaining with the
                // same progress scale.
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run. It also lets onStop record a
                // pause again later.
                isPaused = false;
                isCanceled = false;

                // Cancels the current timer so that only one timer drives the screen. If continue
                // is pressed while the count is running, a fresh timer simply replaces the old one
                // at the last saved time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The length is timeRemaining, not duration. A step paused at 12000 ms restarts
                // with 12 seconds left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is still 350, as in the first timer, so the bar picks up
                            // where it stopped: 12000 ms gives 34.
                            int progress = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        /*--------------------------------------- Boton Pausa ----------------------------------------*/

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused makes the running timer cancel on its next tick. The voice prompt
                // depends on the "voz" setting.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
            }
        });

        /*-------------------------------------- Boton Izquierda -------------------------------------*/

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself, and makes onStop skip
                // arming resumeOnStart, because this screen is being left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                    // Goes back to M3 without an animation and finishes only this activity. The
                    // path at the end of the count uses finishAffinity instead.
                    Intent ejer5 = new Intent(P4.this, M3.class);
                    startActivity(ejer5);
                    overridePendingTransition(0,0);
                    finish();
            }
        });

        /*-------------------------------------- Boton Derecha -------------------------------------*/

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the count and goes to M4, the same screen the end of the count
                // opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                    Intent ejer5 = new Intent(P4.this, M4.class);
                    startActivity(ejer5);
                    overridePendingTransition(0,0);
                    finish();
            }
        });


        /*-------------------------------Admob full page ads-----------------------------------*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is read from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After an interstitial is closed, another one is requested so one can be ready to show
        // again.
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
        gifImageView.startAnimation();
        // Runs only after onStop stopped a running timer. Clicking continue in code restarts the
        // count from timeRemaining and clears both flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running gets a later auto-resume. If the user had already
        // paused or left the step, it stays that way when the screen comes back.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. Like the close button, it pauses the step and
        // shows the close-workout dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds a new request with the test device and loads it into the one interstitial object,
     * replacing what was loaded before.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when no subscription flag is set. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Passes the activity's resume, pause and destroy on to the banner, so it can resume,
        // pause or release its ad along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when the activity is paused */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows its dialog inside the constructor, so creating an instance is enough to
     * open it. It uses the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch. Like Cerrar
            // and Continuar, that leaves the step paused until continue is pressed on the main
            // screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog and does not resume the count.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Ends the workout: it closes the task's activities that share this affinity, opens
            // Clase6Nivel3Entreno7, and shows the interstitial unless a subscription flag is set.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));

                    /*-------------------------Logica Anuncios------------------------*/

                    Boolean item = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // Follows the same monthly, biyearly, yearly order as the banner check. The
                    // interstitial is shown only when all three are false.
                    if (item == true) {
                    } else {
                        Boolean item1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (item1 == true) {
                        } else {
                            Boolean item2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (item2 == true) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the step as cancelled, so no timer tick and no onStop can bring the
                    // count back.
                    isCanceled = true;
                }
            });
            // Dismisses the dialog only. The count stays paused until the continue button on the
            // screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



}
