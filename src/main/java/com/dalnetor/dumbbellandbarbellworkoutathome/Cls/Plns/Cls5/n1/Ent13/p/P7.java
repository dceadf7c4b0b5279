/*
 * Runs one timed exercise step of a workout sequence. It shows an animated GIF read from assets
 * and counts down 40 seconds with a number and a progress bar. When the count ends it can whistle
 * and speak, then opens M7. The flags isPaused and isCanceled are shared by every button, both
 * timers and the lifecycle callbacks: setting either makes the running timer cancel itself on its
 * next tick, and timeRemaining, written on each tick, lets the continue button start a new timer
 * where the old one stopped. Subscription booleans kept in a private preference file decide
 * whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.DialogInfoClases5Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each click handler and lifecycle method below talks to the countdown only through the shared
 * flags and fields, never by calling the timer directly, except continue and onStop.
 */
public class P7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    /**
     * Created in onCreate and used for every spoken cue: the exercise name on finish and on
     * skipping, and the pause and continue phrases.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, details, close, share, pause, skip and back actions and by onStop; only the
     * continue handler clears it, so any of those leaves the countdown stopped until continue is
     * pressed.
     */
    private boolean isPaused = false;
    /**
     * Set by both skip buttons and the exit button of the close dialog. onStop checks it so that a
     * screen being left for good is not marked for resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It stays 0 until the first
     * tick, so pressing continue before then starts a timer of zero length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags. It is a different store from the default preferences that hold
     * the whistle and voice switches.
     */
    public final static String PREF_FILE = "MyPrfDB";//this will be used to store data into preference
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";//test device id, used to receive test ads during development

    /*
    * Use this method to obtain the shared preferences.
    * */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*
    * Use this method to get the editor that can edit the shared preferences
    * */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*
    * This method accepts subscription item id and returns true if it is subscribed otherwise false
    * */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        SharedPreferences pref = getPreferenceObject();
        // Keys never written read as false, so a device with no stored purchase counts as not
        // subscribed.
        return pref.getBoolean(skuId, false);
    }

    /*
    * Call this method on your Subscription purchase complete listener.
    * Params : subscription item id, isSubscribed = true ( If user purchased the item )
    * Params : subscription item id, isSubscribed = false ( If user cancelled the subscription)
    * */

    public void saveSubscribeItemValueToPref(String skuId, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes to disk synchronously on the calling thread.
        editor.putBoolean(skuId, isSubscribed).commit();
    }

    // todo ejercicios
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * ejercicioName is spoken when the timer finishes and when skipping forward; ejercicio0Name is
     * spoken when skipping back to M6.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so rotation cannot recreate the activity and lose the timer state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the dialog appears means the countdown stays stopped after the
                // dialog closes, until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno13(P7.this);
            }
        });

        // gifName must match a file in the assets folder, because it is opened by that exact name
        // below.
        final String postureName = getResources().getString(R.string.z102);
        final String desc = getResources().getString(R.string.Desc_z102);
        final String gifName = "z102.gif";
        final String video = "qWGC6RQJqGk";

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = desc;
        ejercicioGif = gifName;
        ejercicioVideo = video;

        // todo ejercicios

        ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 are hidden.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset raises IOException, which the catch absorbs, so the screen
        // carries on with no animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);//opens the gif from the assets
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView lista = findViewById(R.id.ejer7);
        lista.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but replaces its colours with the red tint.
        lista.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // todo video
        final String finalPostureName = postureName;
        // These copies are what the details listener below captures.
        final String finalDesc = desc;
        final String finalGifName = gifName;
        final String finalVideo= video;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When DetailActCls covers this screen, onStop runs with isPaused already true, so
                // resumeOnStart stays false and the countdown remains paused on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", finalPostureName);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGifName);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden; when it is false setUpBottomBanner
        // requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //show the bottom banner
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" switch that gates the whistle and the "voz"
        // switch that gates speech. Both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step lasts 40 seconds. The progress formula below also depends on this value.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips the end that its filled part grows from.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();//creates the text-to-speech helper
        ttsManager.init(this);//this is to initialize tts class
        // 40 * 1000 = 40000 ms in total, with a tick every 100 ms.
        long end=duration * 1000;//end time in milliseconds

        countDownTimer = new CountDownTimer(end,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, skip and exit set the flags, and the timer cancels itself on its next
                // tick, up to 100 ms later.
                if( isPaused || isCanceled) {
                    // The timer cancels itself here, from inside its own tick, once any action has
                    // set a flag.
                    this.cancel();
                } else {
                    // Integer division rounds down, so 39999 ms shows 39 and the final 999 ms show
                    // 0.
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, which scales 40000 ms to 100 and 20000 ms to
                    // 50, so the value falls from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only running ticks store this, so after a pause it keeps the value from the
                    // last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice cue are gated separately, so either one, both or
                // neither can play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The last tick can leave the bar just above zero, so it is cleared explicitly.
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities below it that
                // share its affinity, so going back from M7 does not land on earlier screens of
                // this sequence.
                finishAffinity();
            }
        };
        countDownTimer.start();


        // todo back home
        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows it, so creating the object is enough.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                // Closing the dialog with either of its dismiss buttons does not restart the
                // countdown.
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                // A chooser is shown so the user picks the app that receives the shared text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // todo continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaking happens before the restart, so the phrase plays while the new countdown
                // begins.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter); // todo continuar
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see a flag and cancel it at once.
                isPaused = false;
                isCanceled = false;


                // resume the countdown from the remaining time
                long end = timeRemaining;
                // Each press builds a new timer from timeRemaining; an old timer still running is
                // cancelled first.
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from ticking together and
                    // both writing timeRemaining.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Since duration is still 40,
                // progress continues on the same scale: resuming at 20000 ms shows 50.
                countDownTimer = new CountDownTimer(end,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if( isPaused || isCanceled){
                            this.cancel();
                        } else {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                        Intent intent = new Intent(P7.this, M7.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        // todo pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The running timer stops itself within 100 ms, and
                // timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause); // todo pause
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags cancels the timer and stops onStop from marking the screen
                // for resumption as it goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish, so only this screen is closed.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as skipping back, but it speaks the current exercise name and opens M7.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click restarts from timeRemaining. When voice is on it also
            // speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked to resume, so a screen the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the countdown now, rather than at the timer's next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back never leaves directly. It opens the close dialog and pauses
        // instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows the exit prompt from its constructor. Its close and continue buttons only
     * dismiss it; only its exit button leaves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or a touch outside also dismisses it, again without resuming.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so the onStop that follows does not mark the
                    // countdown for resumption.
                    isCanceled = true;
                    finish();
                    // C5N1E13 is opened after finish is requested, so it replaces this screen.
                    startActivity(new Intent(getApplicationContext(), C5N1E13.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*
    * Bottom Banner
    * */

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();//addTestDevice(DEVICE_ID) requests test ads for the development device
        // The ad is requested once per onCreate. The listener set afterwards has empty callbacks,
        // so load and close events have no effect.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded() {

            }
        });
    }

/*
* Admob ad
* */
@Override
public void onResume() {
    super.onResume();
    // mBottomBanner is assigned in onCreate even when it is hidden, so the lifecycle calls below
    // reach it whether or not an ad was requested.
    if(mBottomBanner!=null){
        mBottomBanner.resume();
    }
}
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            // Pausing the AdView stops its extra processing while the screen is not in the
            // foreground.
            mBottomBanner.pause();
        }

    }
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null) {
            // Destroying the AdView releases its resources along with the activity.
            mBottomBanner.destroy();
        }

    }

}
